package com.pellalio.vcs;

import java.security.MessageDigest;

/**
 * Content hash of an upload: the server's addFile takes it as the file's "unique" value, so the
 * same bytes always give the same text.
 */
public class HashUtils {

    /** Lowercase hex MD5 of data (32 characters); an empty string when the digest fails. */
    public static String digest(byte[] data) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (Exception e) {
            Logger.d("HashUtils digest failed:" + e.getMessage());
            return "";
        }
    }
}
