/*
 * Implements both listener interfaces; it has no fields, so the camera motion callbacks leave no
 * state behind and one instance can serve any number of sources.
 */
package com.google.android.exoplayer2.video.spherical;

import com.google.android.exoplayer2.video.p12c13eg;

/**
 * Both callbacks are empty, so camera motion updates and resets are ignored.
 */
final class NoOpCameraMotionListener implements p12c13eg, CameraMotionListener {
  @Override
  public void onCameraMotion(long timeUs, float[] rotation) {}

  @Override
  public void onCameraMotionReset() {}

  public void pc4df17g(int value) {
    throw null;
  }
}
