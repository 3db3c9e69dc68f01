/*
 * Computes MD5 digests of strings and of files and renders them as uppercase hexadecimal. On
 * failure the string version gives an empty string and the file version gives null.
 */
package com.easefun.polyvsdk.util;

import android.text.TextUtils;

import com.easefun.polyvsdk.log.PolyvCommonLog;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.security.MessageDigest;

public class PolyvMD5Util {
    /**
     * Uppercase, so digests compare equal only against uppercase hex.
     */
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8',
            '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    public static String toHexString(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // Masking before the unsigned shift keeps negative bytes correct: 0xA5 gives 'A' then
            // '5'.
            stringBuilder.append(HEX_DIGITS[(bytes[i] & 0xf0) >>> 4]);
            stringBuilder.append(HEX_DIGITS[bytes[i] & 0xf]);
        }
        return stringBuilder.toString();
    }

    public static String md5(String string) {
        // Null or empty input gives "" rather than the digest of an empty string.
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            // Encoded with the platform default charset.
            md5.update(string.getBytes());
            return toHexString(md5.digest());
        } catch (Exception e) {
            PolyvCommonLog.e("MD5Utils","exception: " + e);
        }
        return "";
    }

    public static String md5File(String filePath) {
        BufferedInputStream fileInput = null;
        byte[] buf = new byte[4096];
        int bytesReaded = 0;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            fileInput = new BufferedInputStream(new FileInputStream(filePath));
            // Reads until the stream reports end of data, feeding only the bytes actually read.
            while ((bytesReaded = fileInput.read(buf)) > 0) {
                md5.update(buf, 0, bytesReaded);
            }
            fileInput.close();
            return toHexString(md5.digest());
        } catch (Exception e) {
            PolyvCommonLog.exception(e);
            // Null on any failure, such as a missing or unreadable file.
            return null;
        } finally {
            if (fileInput != null) {
                try {
                    fileInput.close();
                } catch (Exception e) {
                    PolyvCommonLog.exception(e);
                }

            }
        }

    }
}
