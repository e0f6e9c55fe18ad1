// Stand-in for the maker's engine bridge type us.renbenix.u3dengine.edit.HSLAdjustColor:
// only used as a callback parameter type by the app, so it carries nothing.
package us.renbenix.u3dengine.edit;

public class HSLAdjustColor {
    public HSLAdjustColor() {
    }
}
