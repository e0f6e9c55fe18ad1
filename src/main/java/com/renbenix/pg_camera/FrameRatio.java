/*
 * Four camera frame shape choices: 1:1, 4:3, 16:9 and full.
 */
package com.renbenix.pg_camera;

public enum FrameRatio {
    FRAME_1_1,
    FRAME_4_3,
    FRAME_16_9,
    FRAME_FULL
}
