/*
 * Callback contract for timestamped camera rotation updates and for motion resets.
 */
package com.google.android.exoplayer2.video.spherical;

public interface CameraMotionListener {
  void onCameraMotion(long timeUs, float[] rotation);

  void onCameraMotionReset();
}
