// Stand-in for the maker's BigData SDK device-id helper (us.renbenix.bigdata.utils.BDLocalUtils):
// an id made once (a random UUID) and kept in SharedPreferences.
package us.renbenix.bigdata.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class BDLocalUtils {
    /** The SharedPreferences file and key that hold the id. */
    public static final String PREFS_NAME = "bigdata_local";
    public static final String KEY_EID = "eid";

    private BDLocalUtils() {
    }

    public static synchronized String getEid(Context context) {
        SharedPreferences prefs = context.getApplicationContext() != null
                ? context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String eid = prefs.getString(KEY_EID, null);
        if (eid == null || eid.isEmpty()) {
            eid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_EID, eid).commit();
        }
        return eid;
    }
}
