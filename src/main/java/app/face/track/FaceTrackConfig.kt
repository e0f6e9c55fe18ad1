/*
 * Mutable holder of a detector's settings; it starts in the only mode, STATIC_NORMAL, with
 * threshold 0 and mirroring off.
 */
package app.face.track

/**
 * Settings a face detector runs with: its mode, the score a face needs, and whether the input is
 * mirrored.
 */
class FaceTrackConfig {
    var mode: Mode = Mode.STATIC_NORMAL
    var threshold: Float = 0f
    var isMirror: Boolean = false

    enum class Mode {
        STATIC_NORMAL
    }
}
