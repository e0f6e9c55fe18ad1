/*
 * Callback interface with a single method that receives one int.
 */
package com.google.android.exoplayer2.video;

/**
 * Takes one int value.
 */
public interface p12c13eg {
  void pc4df17g(int value);
}
