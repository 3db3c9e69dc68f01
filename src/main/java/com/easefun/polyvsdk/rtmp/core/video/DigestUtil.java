/*
 * Package-private helpers that return the lowercase hex MD5 or SHA-256 digest of a string's bytes
 * in the platform default charset, or an empty string if the algorithm is unavailable. Both
 * methods use the same byte-to-hex loop.
 */
package com.easefun.polyvsdk.rtmp.core.video;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要算法工具类
 */
class DigestUtil {

    static String md5(String message) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");

            byte[] bs = md5.digest(message.getBytes());
            StringBuilder stringBuilder = new StringBuilder();
            for (byte b : bs) {
                int i = b & 0xff;
                //int为32位,取int的低8位
                String hexString = Integer.toHexString(0x100 | i).substring(1, 3);
                stringBuilder.append(hexString);
            }
            return stringBuilder.toString();
        } catch (NoSuchAlgorithmException e) {
        }
        return "";
    }

    static String sha256(String message){
        try {
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            // SHA-256 gives 32 bytes, so the result is 64 hex characters; MD5 gives 32 characters.
            byte[] bs = sha256.digest(message.getBytes());
            StringBuilder stringBuilder = new StringBuilder();
            for (byte b : bs) {
                int i = b & 0xff;
                //int为32位,取int的低8位
                String hexString = Integer.toHexString(0x100 | i).substring(1, 3);
                stringBuilder.append(hexString);
            }
            return stringBuilder.toString();
        } catch (NoSuchAlgorithmException e) {
        }
        return "";
    }
}
