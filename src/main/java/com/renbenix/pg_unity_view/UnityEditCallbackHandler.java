/*
 * Receives editing callbacks from the Unity engine and forwards some of them to Kotlin function
 * callbacks that owners set through the setters. A single shared instance comes from getInstance
 * and must be handed to the engine with registerCallbacks before events reach it. Most forwarders
 * read their callback into a local and skip the call when it is null. The one exception is the
 * component-prepared callback, which starts as a no-op. editUpdateFaceData pulls the detector
 * plugin's latest result, transforms and mirrors it, and converts it with NativeFacesKt for the
 * engine.
 */
package com.renbenix.pg_unity_view;

import java.io.FileNotFoundException;

import app.face.track.model.FaceDetectionResult;
import app.face.util.log.Logger;
import com.minerio.idcamerason.pguniversaldetector.UniversalDetectorPlugin;
import kotlin.NotImplementedError;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import us.renbenix.u3dengine.api.NativeFacesData;
import us.renbenix.u3dengine.edit.HSLAdjustColor;
import us.renbenix.u3dengine.edit.NativeFilterRet;
import us.renbenix.u3dengine.edit.UnityEditCallback;
import us.renbenix.u3dengine.edit.UnityEditCallbackApi;
import us.renbenix.u3dengine.edit.UnityEditCaller;

/**
 * <pre>
 *   desc: UnityEditCallbackApi callback实现
 * </pre>
 */
public final class UnityEditCallbackHandler implements UnityEditCallbackApi {
    /**
     * Shared instance, created on the first getInstance call and never cleared in this class.
     */
    private static UnityEditCallbackHandler instance = null;


    private UnityEditCallbackHandler() {
    }

    public static final Companion Companion = new Companion();

    public static UnityEditCallbackHandler getInstance() {
        return Companion.getInstance();
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Lazy creation guarded only by a null check, with no locking.
         */
        private UnityEditCallbackHandler getOrCreateInstance() {
            if (null == UnityEditCallbackHandler.instance) {
                UnityEditCallbackHandler.instance = new UnityEditCallbackHandler();
            }
            return UnityEditCallbackHandler.instance;
        }

        public final UnityEditCallbackHandler getInstance() {
            return getOrCreateInstance();
        }
    }

    /**
     * The face data most recently returned by editUpdateFaceData when a detection result existed;
     * it is left unchanged when there is none.
     */
    private NativeFacesData lastFacesData;

    private Function0<Unit> initRendererCallback;

    private Function0<Unit> magnifierRendererCallback;

    /**
     * Receives canUndo then canRedo, in the order reportUnityStepManagerState passes them.
     */
    private Function2<? super Boolean, ? super Boolean, Unit> unityStepStateCallback;

    /**
     * Receives texture id, width and height, in that order.
     */
    private Function3<? super Integer, ? super Integer, ? super Integer, Unit> magnifierTextureCallback;

    /**
     * Starts as a no-op so that unityEditComponentPrepared can call it without a null check; the
     * setter must therefore not be given null.
     */
    private Function0<Unit> componentPreparedCallback = UnityEditNoOpAction.noOpAction;

    private Function2<? super String, ? super Boolean, Unit> imageSavedCallback;

    /**
     * Receives width, height and orientation from unityEditMainPrepared.
     */
    private Function3<? super Integer, ? super Integer, ? super Integer, Unit> mainPreparedCallback;

    @Override
    public String getGLExtensions() {
        throw new NotImplementedError("An operation is not implemented: " + "Not yet implemented");
    }
    //是否使用自定义sport点
    @Override
    public int getCustomSpotDetected() {
        return 0;
    }
    @Override
    public NativeFilterRet getNativeFilterRet() {
        return new NativeFilterRet(0, 0, 0);
    }

    @Override
    public void onEditImagedSavedSuccess(String path, boolean hasOpenGLFilter) throws FileNotFoundException {
        // If no callback has been set, the saved path is dropped silently.
        Function2<? super String, ? super Boolean, Unit> result = this.imageSavedCallback;

        if (null != result) {
            result.invoke(path, hasOpenGLFilter);
        }

    }

    @Override
    public NativeFacesData editUpdateFaceData(int width, int height, int orientation) {
        Logger.log("editUpdateFaceData ");
        long startTime = System.currentTimeMillis();
        // Reads the detector plugin's shared result; when it is null, an empty NativeFacesData is
        // returned and lastFacesData is not touched.
        FaceDetectionResult faceResult = UniversalDetectorPlugin.UniversalDetectorCompanion.getDetectionResult();
        if (faceResult != null) {
            Logger.log("faceResult " + faceResult);
            // With at least one face, automatic deformation targets the first face.
            if (faceResult.getFaceCount() > 0) {
                UnityEditCaller.AutoDeformation.setAutoDeformationFaceIndex(0);
            }
            // Both calls act on faceResult itself, since their return values are not used, so
            // rotation and mirroring are applied before conversion.
            FaceDetectionResult.transformFaces$default(faceResult, 180, true, 0, 0, 12, null);
            faceResult.mirrorAllFaces();
            // Elapsed time is measured from the start of this method.
            Logger.log("face result:" + faceResult.getFaceCount() + "   time:" + (System.currentTimeMillis() - startTime));
            // The result is normalized as front camera and portrait.
            this.lastFacesData = NativeFacesKt.toNativeFacesData(faceResult, true, true);

            return lastFacesData;
        } else {
            // A new empty object is created on every call that finds no result.
            return new NativeFacesData();
        }
    }

    @Override
    public void onClipViewChanged(float l, float t, float r, float b) {
        throw new NotImplementedError("An operation is not implemented: " + "Not yet implemented");
    }

    @Override
    public void onHistorySavedSuccess(String path, boolean hasFilter) {
        // Only logs; no callback is forwarded.
        Logger.print("onHistorySavedSuccess:" + path + "    " + hasFilter);
    }

    @Override
    public void onEditCurrentTextureUpdate(int textureId, int textureWidth, int textureHeight) {
    }

    @Override
    public void onVipStatus(String vips) {
    }

    @Override
    public void unityEditMainPrepared(int width, int height, int orientation) {
        Logger.log("unityEditMainPrepared", width + "  " + height + "  " + orientation);
        // Forwards the engine's main-prepared event with width, height and orientation unchanged.
        Function3<? super Integer, ? super Integer, ? super Integer, Unit> result = this.mainPreparedCallback;

        if (null != result) {
            result.invoke(width, height, orientation);
        }
    }

    @Override
    public void reportEditMainStepManagerState(boolean canRedo, boolean canUndo, int stepTotal, int step, int filterStartId, int filterEndId) {
        // Only canRedo and canUndo are logged; the step counts and filter ids are ignored.
        Logger.log("reportEditMainStepManagerState", canRedo + "  " + canUndo);
    }

    @Override
    public void receiveBlurProtectedAreaInfos(boolean needBlurProtectedArea, float a, float b, float c, float d, float e) {
    }

    @Override
    public void onUnityRenderEnd() {
    }

    @Override
    public void preCustomSpotDetected(int imgWidth, int imgHeight, int direction, float faceInfos) {
    }

    @Override
    public void onCanvasTransformChanged(float offsetX, float offsetY, float rotate, float scale, float canvasWidth, float canvasHeight, float canvasRotate, float mTouchCenterX, float mTouchCenterY) {
    }

    @Override
    public void reportEditMainStepManagerDetail(String info) {
    }
    //手动调整颜色值回调
    @Override
    public void reportColorAfterHSLAdjust(HSLAdjustColor hslColor, int type) {
    }

    @Override
    public void preNativeFilterRendering(int filterAlpha, int filterId, int alphaType) {
    }

    public final void setComponentPreparedCallback(Function0<Unit> componentPreparedCallback) {
        this.componentPreparedCallback = componentPreparedCallback;
    }

    @Override
    public void unityEditComponentPrepared() {
        // Invoked without a null check, relying on the no-op default or a non-null value from the
        // setter.
        this.componentPreparedCallback.invoke();
    }

    public final void registerCallbacks() {
        // Until this runs, the engine has no handler, and none of the callbacks set here can fire.
        UnityEditCallback.registerImpl(this);
    }

    public final void setInitRendererCallback(Function0<Unit> initRendererCallback) {
        this.initRendererCallback = initRendererCallback;
    }

    @Override
    public void reportInitRendererComplete() {
        Logger.log("reportInitRendererComplete");
        // Does nothing when no renderer callback has been set.
        Function0<Unit> result = this.initRendererCallback;

        if (null != result) {
            result.invoke();
        }
    }

    public final void setMagnifierRendererCallback(Function0<Unit> magnifierRendererCallback) {
        this.magnifierRendererCallback = magnifierRendererCallback;
    }

    @Override
    public void reportMagnifierRenderer() {
        // Does nothing when no magnifier renderer callback has been set.
        Function0<Unit> result = this.magnifierRendererCallback;

        if (null != result) {
            result.invoke();
        }
    }

    public final void setUnityStepStateCallback(Function2<? super Boolean, ? super Boolean, Unit> unityStepStateCallback) {
        this.unityStepStateCallback = unityStepStateCallback;
    }

    @Override
    public void reportUnityStepManagerState(boolean canUndo, boolean canRedo) throws FileNotFoundException {
        // Unlike reportEditMainStepManagerState, which passes canRedo first, this method passes
        // canUndo first.
        Function2<? super Boolean, ? super Boolean, Unit> result = this.unityStepStateCallback;

        if (null != result) {
            result.invoke(canUndo, canRedo);
        }
    }

    public final void setMagnifierTextureCallback(Function3<? super Integer, ? super Integer, ? super Integer, Unit> magnifierTextureCallback) {
        this.magnifierTextureCallback = magnifierTextureCallback;
    }

    @Override
    public void reportMagnifierTexture(int textureId, int width, int height) {
        // Does nothing when no magnifier texture callback has been set.
        Function3<? super Integer, ? super Integer, ? super Integer, Unit> result = this.magnifierTextureCallback;

        if (null != result) {
            result.invoke(textureId, width, height);
        }
    }

    public final void setImageSavedCallback(Function2<? super String, ? super Boolean, Unit> imageSavedCallback) {
        // Passing null stops saved-image events from being forwarded.
        this.imageSavedCallback = imageSavedCallback;
    }

}
