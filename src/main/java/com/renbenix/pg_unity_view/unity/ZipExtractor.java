/*
 * Unzips one asset of the app into a destination folder through the single shared instance. Each
 * entry's name is joined to destDir; folders are created as they come and files are copied through
 * one 8 KB buffer, overwriting existing files.
 */
package com.renbenix.pg_unity_view.unity;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unzips an asset of the app into a folder.
 */
public final class ZipExtractor {
    public static final ZipExtractor instance = new ZipExtractor();

    private ZipExtractor() {
    }

    /**
     * Returns false when the asset can't be read.
     */
    public boolean extract(Context context, String assetName, String destDir) {
        File root = new File(destDir);
        // One buffer per call, reused for every entry, so concurrent calls never share it.
        byte[] buf = new byte[8192];
        try (InputStream in = context.getAssets().open(assetName);
             ZipInputStream zip = new ZipInputStream(in)) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(root, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Creates the parent folders of files whose folder entry is missing from the
                // archive or comes after them.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int len;
                    // zip.read stops at the end of the current entry, so this loop copies a single
                    // entry before getNextEntry moves on.
                    while ((len = zip.read(buf)) != -1) {
                        os.write(buf, 0, len);
                    }
                }
            }
            // When an IOException stops the run partway, the entries already written stay on disk
            // while the method returns false.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
