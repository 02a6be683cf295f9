/*
 * Compresses a string into gzip bytes entirely in memory.
 */
package com.ixtaren.internal.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

/**
 * Gzip compression of text.
 */
public final class GzipUtils {
    private GzipUtils() {
    }

    /** The UTF-8 bytes of the text, gzipped. */
    public static byte[] gzip(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Closing the gzip stream at the end of the try block writes its trailer, so the byte
        // array is read only after the block, as below.
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // The checked IOException is rethrown unchecked, so callers of gzip need no throws
            // clause.
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
