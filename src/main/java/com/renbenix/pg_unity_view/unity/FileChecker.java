/*
 * Reports whether a path names something on disk, directories included, and turns down null and
 * empty paths before touching the file system.
 */
package com.renbenix.pg_unity_view.unity;

import java.io.File;

public final class FileChecker {
    private FileChecker() {
    }

    /**
     * False for a null or empty path.
     */
    public static boolean exists(String path) {
        return path != null && !path.isEmpty() && new File(path).exists();
    }
}
