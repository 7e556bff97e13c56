/*
 * Computes an HMAC-SHA1 of a string under a key, both encoded as UTF-8, and returns the 20-byte
 * digest as 40 lowercase hex characters.
 */
package com.pellalio.vcs;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacSha1Util {
    public static String hmacSha1(String value, String key) {
        try {
            byte[] keyBytes = key.getBytes("UTF-8");
            SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "HmacSHA1");

            Mac mac = Mac.getInstance("HmacSHA1");

            mac.init(secretKey);
            byte[] bytes = mac.doFinal(value.getBytes("UTF-8"));
            return toHex(bytes);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 转换方法
     */
    private static String toHex(byte[] bytes) {
        StringBuilder hexValue = new StringBuilder();
        for (int i = 0; bytes != null && i < bytes.length; i++) {
            // Masking turns a signed byte such as -1 into 255, which formats as ff.
            int val = ((int) bytes[i]) & 0xFF;
            String str = Integer.toHexString(val);
            // Single-digit values are zero-padded so each byte takes two characters, e.g. 10
            // becomes 0a.
            if (str.length() == 1)
                hexValue.append('0');
            hexValue.append(str);
        }
        return hexValue.toString().toLowerCase();
    }
}
