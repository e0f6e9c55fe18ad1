// Stand-in for the maker's engine bridge helper us.renbenix.u3dengine.edit.GsonUtilKt: one shared, real Gson.
package us.renbenix.u3dengine.edit;

import com.google.gson.Gson;

public final class GsonUtilKt {
    private static final Gson CACHED_GSON = new Gson();

    private GsonUtilKt() {
    }

    public static Gson getCachedGson() {
        return CACHED_GSON;
    }
}
