/*
 * Has no fields, so both callbacks return at once and the same instance can be registered for any
 * number of sensors without interfering.
 */
package com.google.android.exoplayer2.video.spherical;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Sensor readings and accuracy changes are both ignored, so registering this listener has no
 * effect.
 */
final class NoOpSensorEventListener implements SensorEventListener {

  @Override
  public void onSensorChanged(SensorEvent event) {}

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {
    // Do nothing.
  }
}
