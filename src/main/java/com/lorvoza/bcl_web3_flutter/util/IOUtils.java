/*
 * Creates folders and reads whole streams into strings.
 */
package com.lorvoza.bcl_web3_flutter.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class IOUtils {

    public static boolean createFolder(File dir) {
        // True when the path already exists, or when mkdirs created it along with any missing
        // parents.
        return dir.exists() || dir.mkdirs();
    }

    /**
     * Reads the whole stream as UTF-8 and closes it.
     */
    public static String toString(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The bytes are decoded only once at the end, so a multi-byte character split across
            // two buffers still decodes whole.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
