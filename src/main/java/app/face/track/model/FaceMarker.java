/*
 * Empty interface that declares no methods or constants.
 */
package app.face.track.model;

public interface FaceMarker
{
}
