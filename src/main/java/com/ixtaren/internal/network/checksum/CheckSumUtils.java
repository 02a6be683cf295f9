/*
 * Hashes a list of identifiers with SHA-256 into lower-case hex, feeding each one followed by a
 * newline so the boundaries between them affect the hash.
 */
package com.ixtaren.internal.network.checksum;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Checksums that let the server compare identifiers without reading them.
 */
public final class CheckSumUtils {
    private CheckSumUtils() {
    }

    /** The SHA-256 of the identifiers, each ended by a newline, as lower-case hex; null for null. */
    public static String checksum(List<String> identifiers) {
        if (identifiers == null) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            for (String identifier : identifiers) {
                // With the newline, the list a, b hashes the text a, newline, b, newline, which
                // differs from the one-item list ab; order counts, and an empty list hashes no
                // bytes.
                digest.update((identifier + '\n').getBytes(StandardCharsets.UTF_8));
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // Masking gives 0 to 255, printed as two hex digits, so the 32-byte digest always
                // yields 64 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
