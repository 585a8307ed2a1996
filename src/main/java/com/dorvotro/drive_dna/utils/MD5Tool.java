/*
 * Wraps the JDK MessageDigest so callers get an MD5 hex string without handling the checked
 * algorithm exception, which is rethrown as an IllegalStateException.
 */
package com.dorvotro.drive_dna.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5签名的工具类
 */
public class MD5Tool {

    /**
     * 字符串(UTF-8)的MD5，小写十六进制
     */
    public static String md5(String content) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // A negative byte is formatted as its unsigned value, so each byte gives exactly
                // two digits; -1 gives "ff".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
