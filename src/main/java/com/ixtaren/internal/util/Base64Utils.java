/*
 * Turns bytes into Base64 characters with Android's encoder and returns them as a char array
 * instead of a String.
 */
package com.ixtaren.internal.util;

import android.util.Base64;

/**
 * Base64 in the standard alphabet, on one line.
 */
public final class Base64Utils {
    private Base64Utils() {
    }

    public static char[] encode(byte[] bytes) {
        // NO_WRAP leaves out the line breaks Android's encoder would otherwise insert, so the
        // whole result stays one unbroken run of characters.
        return Base64.encodeToString(bytes, Base64.NO_WRAP).toCharArray();
    }
}
