/*
 * Computes an MD5 digest of a string and renders it as lowercase hexadecimal, two digits per byte,
 * giving 32 characters. Failures are swallowed and reported as a null return.
 */
package com.pellalio.vcs.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * 类描述 ：MD5加密工具类
 */
public class MD5Util {
    private static final String[] hexDigIts = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};

    /**
     * A null or empty charset falls back to the platform default encoding, so non-ASCII input can
     * hash differently across devices; an unknown charset name throws inside the try and returns
     * null.
     */
    public static String MD5Encode(String origin, String charset) {
        String strRet = null;
        try {
            String s = new String(origin);
            MessageDigest md;

            md = MessageDigest.getInstance("MD5");

            if (charset == null || "".equals(charset))
                strRet = byteArrayToHexString(md.digest(s.getBytes()));
            else
                strRet = byteArrayToHexString(md.digest(s.getBytes(charset)));
        } catch (Exception ex) {
        }
        return strRet;
    }

    /**
     * 返回长度为32的十六进制
     */
    public static String MD5Encode(String origin) {
        String strRet = null;
        try {
            String s = new String(origin);
            MessageDigest md;
            md = MessageDigest.getInstance("MD5");
            strRet = byteArrayToHexString(md.digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception ex) {

        }
        return strRet;
    }

    public static String byteArrayToHexString(byte[] bytes) {
        StringBuilder stringBuffer = new StringBuilder();
        for (byte aByte : bytes) {
            stringBuffer.append(byteToHexString(aByte));
        }
        return stringBuffer.toString();
    }

    /**
     * A negative byte is first shifted into 0–255: -1 becomes 255, which gives digits 15 and 15,
     * so "ff"; 10 gives 0 and 10, so "0a".
     */
    public static String byteToHexString(byte b) {
        int iRet = b;
        if (iRet < 0) iRet = 256 + iRet;
        int iD1 = iRet / 16;
        int iD2 = iRet % 16;
        return hexDigIts[iD1] + hexDigIts[iD2];
    }
}
