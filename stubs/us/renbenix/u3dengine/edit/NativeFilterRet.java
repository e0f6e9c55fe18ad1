// Stand-in for the maker's engine bridge data holder us.renbenix.u3dengine.edit.NativeFilterRet:
// three ints the app hands back to the engine (filter alpha, filter id, alpha type).
package us.renbenix.u3dengine.edit;

public class NativeFilterRet {
    private final int filterAlpha;
    private final int filterId;
    private final int alphaType;

    public NativeFilterRet(int filterAlpha, int filterId, int alphaType) {
        this.filterAlpha = filterAlpha;
        this.filterId = filterId;
        this.alphaType = alphaType;
    }

}
