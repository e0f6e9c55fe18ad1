/*
 * Reads a whole file into memory and decodes it as UTF-8, turning read failures into null so
 * callers test for null instead of catching.
 */
package com.renbenix.pg_unity_view.unity;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class FileUtils {
    private FileUtils() {
    }

    /**
     * The file's text as UTF-8, or null when it can't be read.
     */
    public static String readText(String path) {
        try {
            // Malformed UTF-8 bytes are replaced during decoding, not reported.
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
