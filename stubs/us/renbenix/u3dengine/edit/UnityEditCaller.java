// Stand-in for the maker's engine bridge us.renbenix.u3dengine.edit.UnityEditCaller: the app's calls into the
// Unity edit engine. Every call is logged and recorded (see sent()); the calls the engine answers are answered
// the way it does, always later (posted to the main looper), to the UnityEditCallbackApi registered with
// UnityEditCallback.registerImpl. Nothing is rendered: the "current picture" is the source file it was given.
package us.renbenix.u3dengine.edit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import us.renbenix.nativeinterface.UnityInterface;

public final class UnityEditCaller {
    private static final String TAG = "UnityEditCaller";

    private static final List<String> SENT = new ArrayList<>();

    // Engine state.
    private static String currentPicture;
    private static int step;
    private static int stepTotal;
    private static int lastMagnifierTextureId;

    private UnityEditCaller() {
    }

    /** Every call made so far, oldest first, as "method(arg1, arg2, ...)". A copy. */
    public static List<String> sent() {
        synchronized (SENT) {
            return new ArrayList<>(SENT);
        }
    }

    /** Clears the sent log and the engine state (current picture, step count, magnifier ids). */
    public static void reset() {
        synchronized (SENT) {
            SENT.clear();
            currentPicture = null;
            step = 0;
            stepTotal = 0;
            lastMagnifierTextureId = 0;
        }
    }

    private static void record(String method, Object... args) {
        StringBuilder sb = new StringBuilder(method).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) sb.append(", ");
            sb.append(args[i]);
        }
        sb.append(')');
        String entry = sb.toString();
        Log.d(TAG, entry);
        synchronized (SENT) {
            SENT.add(entry);
        }
    }

    private interface Answer {
        void run(UnityEditCallbackApi impl) throws Exception;
    }

    /** Runs the answer later on the main looper, against the impl registered at that time. */
    private static void later(final String what, final Answer answer) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                UnityEditCallbackApi impl = UnityEditCallback.getImpl();
                if (impl == null) {
                    Log.w(TAG, "no callback registered for " + what);
                    return;
                }
                Log.d(TAG, "answer: " + what);
                try {
                    answer.run(impl);
                } catch (FileNotFoundException e) {
                    Log.w(TAG, what + ": " + e);
                } catch (RuntimeException e) {
                    throw e;
                } catch (Exception e) {
                    Log.w(TAG, what + ": " + e);
                }
            }
        });
    }

    private static void reportStepState() {
        final boolean canUndo;
        final boolean canRedo;
        synchronized (SENT) {
            canUndo = step > 0;
            canRedo = stepTotal > step;
        }
        later("reportUnityStepManagerState(" + canUndo + ", " + canRedo + ")", new Answer() {
            @Override
            public void run(UnityEditCallbackApi impl) throws Exception {
                impl.reportUnityStepManagerState(canUndo, canRedo);
            }
        });
    }

    private static void newStep() {
        synchronized (SENT) {
            step++;
            stepTotal = step;
        }
    }

    public static final class Edit {
        private Edit() {
        }

        public static void editEngineLaunch() {
            record("editEngineLaunch");
        }

        public static void editEngineExit() {
            record("editEngineExit");
        }

        /** "0,W,H,PATH": PATH becomes the current picture; the app is asked for faces, then told it is prepared. */
        public static void setEditSourceTexture(String params) {
            record("setEditSourceTexture", params);
            String[] fields = params == null ? new String[0] : params.split(",", 4);
            if (fields.length < 4) {
                Log.w(TAG, "setEditSourceTexture: expected 0,W,H,PATH");
                return;
            }
            final int width;
            final int height;
            try {
                width = Integer.parseInt(fields[1].trim());
                height = Integer.parseInt(fields[2].trim());
            } catch (NumberFormatException e) {
                Log.w(TAG, "setEditSourceTexture: bad size in " + params);
                return;
            }
            synchronized (SENT) {
                currentPicture = fields[3];
                step = 0;
                stepTotal = 0;
            }
            later("editUpdateFaceData(" + width + ", " + height + ", 0)", new Answer() {
                @Override
                public void run(UnityEditCallbackApi impl) {
                    impl.editUpdateFaceData(width, height, 0);
                }
            });
            later("unityEditComponentPrepared()", new Answer() {
                @Override
                public void run(UnityEditCallbackApi impl) {
                    impl.unityEditComponentPrepared();
                }
            });
        }

        public static void setRenderingParams(String params) {
            record("setRenderingParams", params);
            later("reportInitRendererComplete()", new Answer() {
                @Override
                public void run(UnityEditCallbackApi impl) {
                    impl.reportInitRendererComplete();
                }
            });
        }

        public static void setStrengthWithMode(String params) {
            record("setStrengthWithMode", params);
        }

        public static void setChangeBackground(String params) {
            record("setChangeBackground", params);
        }

        public static void resetToPreviewTexture(String params) {
            record("resetToPreviewTexture", params);
        }

        public static void changeMakeup(String params) {
            record("changeMakeup", params);
        }

        public static void cancelStyleMakeup() {
            record("cancelStyleMakeup");
        }

        public static void updateStickerTransformation(String params) {
            record("updateStickerTransformation", params);
        }

        public static void cancelSticker() {
            record("cancelSticker");
        }

        public static void setBackgroundMaskTexture(String params) {
            record("setBackgroundMaskTexture", params);
        }

        public static void setBrushSize(String params) {
            record("setBrushSize", params);
        }

        /** Ends the brush session ("0" discards, "1" keeps the mask): the step history is cleared. */
        public static void resetBrushMaskToNormalState(String params) {
            record("resetBrushMaskToNormalState", params);
            synchronized (SENT) {
                step = 0;
                stepTotal = 0;
            }
            reportStepState();
        }

        /** Switches the brush mode; the step history is unchanged and reported. */
        public static void setCurrentBrushMode(String params) {
            record("setCurrentBrushMode", params);
            reportStepState();
        }

        /** "X,Y,LEVEL": level 2 (a touch that ends) makes a new step, which drops any redo. */
        public static void onBrushTouchPositionChanged(String params) {
            record("onBrushTouchPositionChanged", params);
            String[] fields = params == null ? new String[0] : params.split(",");
            if (fields.length >= 3 && "2".equals(fields[2].trim())) {
                newStep();
                reportStepState();
            }
        }

        public static void updateMagnifierRenderCameraFocusPoint(float x, float y) {
            record("updateMagnifierRenderCameraFocusPoint", x, y);
        }

        public static void onCanvasScaleTransformWithTouchChange(String params) {
            record("onCanvasScaleTransformWithTouchChange", params);
        }

        /** "MODE#PATH#...": writes the current picture as PNG to PATH, then reports it saved. */
        public static void requestFinalTexture(String params) {
            record("requestFinalTexture", params);
            String[] fields = params == null ? new String[0] : params.split("#");
            if (fields.length < 2 || fields[1].isEmpty()) {
                Log.w(TAG, "requestFinalTexture: no output path in " + params);
                return;
            }
            final String path = fields[1];
            later("onEditImagedSavedSuccess(" + path + ")", new Answer() {
                @Override
                public void run(UnityEditCallbackApi impl) throws Exception {
                    boolean ok = writeCurrentPicture(path);
                    impl.onEditImagedSavedSuccess(path, ok);
                }
            });
        }

        /** Reports a new magnifier texture of the requested view size, its render, then calls the edit-render listener. */
        public static void requestMagnifierTexture(final int width, final int height, float textureWidth, float textureHeight) {
            record("requestMagnifierTexture", width, height, textureWidth, textureHeight);
            final int textureId;
            synchronized (SENT) {
                textureId = ++lastMagnifierTextureId;
            }
            later("reportMagnifierTexture(" + textureId + ", " + width + ", " + height + ")", new Answer() {
                @Override
                public void run(UnityEditCallbackApi impl) {
                    impl.reportMagnifierTexture(textureId, width, height);
                    impl.reportMagnifierRenderer();
                    UnityInterface.EditRenderListener listener = UnityInterface.getEditRenderListener();
                    if (listener != null) {
                        listener.onEditRender();
                    }
                }
            });
        }
    }

    public static final class Common {
        private Common() {
        }

        public static void changedToEditComponent(EditModel model) {
            record("changedToEditComponent", model);
        }

        /** Undo: back one step if any; the state is reported. */
        public static void movePrevious() {
            record("movePrevious");
            synchronized (SENT) {
                if (step > 0) step--;
            }
            reportStepState();
        }

        /** Redo: forward one step if any; the state is reported. */
        public static void moveNext() {
            record("moveNext");
            synchronized (SENT) {
                if (step < stepTotal) step++;
            }
            reportStepState();
        }

        public static void showOriginalTexture(boolean show) {
            record("showOriginalTexture", show);
        }
    }

    public static final class AutoDeformation {
        private AutoDeformation() {
        }

        public static void setAutoDeformationFaceIndex(int index) {
            record("setAutoDeformationFaceIndex", index);
        }
    }

    private static boolean writeCurrentPicture(String path) {
        String source;
        synchronized (SENT) {
            source = currentPicture;
        }
        if (source == null) {
            Log.w(TAG, "requestFinalTexture: no source picture set");
            return false;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(source);
        if (bitmap == null) {
            Log.w(TAG, "requestFinalTexture: cannot decode " + source);
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.w(TAG, "requestFinalTexture: cannot write " + path + ": " + e);
            return false;
        }
    }
}
