/*
 * Computes MD5 digests as lower-case hex through Okio's ByteString. md5String hashes the string's
 * bytes in the platform default charset.
 */
package com.SelneTix.tools;

import okio.ByteString;

public class Md5Utils {
    public static String md5Hex(byte[] bytes) {
        return ByteString.of(bytes).md5().hex();
    }

    public static String md5String(String source) {
        return md5Hex(source.getBytes());
    }
}
