// Stand-in for the maker's engine bridge interface us.renbenix.u3dengine.edit.UnityEditCallbackApi:
// the engine's calls back into the app, exactly those the app's UnityEditCallbackHandler implements.
package us.renbenix.u3dengine.edit;

import java.io.FileNotFoundException;

import us.renbenix.u3dengine.api.NativeFacesData;

/**
 * Calls made on the implementation registered through UnityEditCallback.registerImpl. Several pass
 * a texture id with its size, or a width, height and orientation. onEditImagedSavedSuccess and
 * reportUnityStepManagerState may throw FileNotFoundException.
 */
public interface UnityEditCallbackApi {
    String getGLExtensions();

    int getCustomSpotDetected();

    NativeFilterRet getNativeFilterRet();

    void onEditImagedSavedSuccess(String path, boolean hasOpenGLFilter) throws FileNotFoundException;

    NativeFacesData editUpdateFaceData(int width, int height, int orientation);

    void onClipViewChanged(float l, float t, float r, float b);

    void onHistorySavedSuccess(String path, boolean hasFilter);

    void onEditCurrentTextureUpdate(int textureId, int textureWidth, int textureHeight);

    void onVipStatus(String vips);

    void unityEditMainPrepared(int width, int height, int orientation);

    void reportEditMainStepManagerState(boolean canRedo, boolean canUndo, int stepTotal, int step, int filterStartId, int filterEndId);

    void receiveBlurProtectedAreaInfos(boolean needBlurProtectedArea, float a, float b, float c, float d, float e);

    void onUnityRenderEnd();

    void preCustomSpotDetected(int imgWidth, int imgHeight, int direction, float faceInfos);

    void onCanvasTransformChanged(float offsetX, float offsetY, float rotate, float scale, float canvasWidth, float canvasHeight, float canvasRotate, float touchCenterX, float touchCenterY);

    void reportEditMainStepManagerDetail(String info);

    void reportColorAfterHSLAdjust(HSLAdjustColor hslColor, int type);

    void preNativeFilterRendering(int filterAlpha, int filterId, int alphaType);

    void unityEditComponentPrepared();

    void reportInitRendererComplete();

    void reportMagnifierRenderer();

    void reportUnityStepManagerState(boolean canUndo, boolean canRedo) throws FileNotFoundException;

    void reportMagnifierTexture(int textureId, int width, int height);
}
