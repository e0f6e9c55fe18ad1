/*
 * Provides shared Rational constants for 4:3 and 16:9, created once when the class loads and
 * returned as the same instances on every call.
 */
package com.renbenix.pg_camera;

import android.util.Rational;

public final class FrameRatios {
    private static final Rational RATIO_4_3 = new Rational(4,3);
    private static final Rational RATIO_16_9 = new Rational(16,9);

    public static final Rational getRatio4_3() {
        return RATIO_4_3;
    }

    public static final Rational getRatio16_9() {
        return RATIO_16_9;
    }
}
