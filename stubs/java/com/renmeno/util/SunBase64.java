/* Stand-in for the maker's utility library, which can't be had here: hands the work on to the JDK and BouncyCastle. */
package com.renmeno.util;

import java.util.Base64;

/**
 * Base64 encoding and decoding.
 */
public class SunBase64 {
    /**
     * @return the Base64 text of the bytes
     */
    public static String byteArrayToBase64(byte[] b) {
        return Base64.getEncoder().encodeToString(b);
    }

    /**
     * @return the bytes of the Base64 text
     */
    public static byte[] base64ToByteArray(String s) {
        return Base64.getMimeDecoder().decode(s);
    }
}
