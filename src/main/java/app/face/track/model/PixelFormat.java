/*
 * Names five pixel layouts: GRAY, BGR, NV21, RGBA and RGB.
 */
package app.face.track.model;

public enum PixelFormat {
    GRAY, BGR, NV21, RGBA, RGB;
}
