/*
 * Holds the test account's constants and builds its encrypted config string. config encrypts the
 * record "userId,secret,readToken,writeToken" with AES/CBC/PKCS5Padding under the given key and
 * IV, then Base64-encodes the result. Tests call config directly to build configs that differ in
 * one field.
 */
package com.easefun.polyvsdk;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The test account, and its config string encrypted the way an account's config is handed out.
 */
public class TestAccount {
    public static final String USER_ID = "a1b2c3d4e5";
    public static final String SECRET = "testsecretkey01";
    public static final String READ_TOKEN = "read-token-01";
    public static final String WRITE_TOKEN = "write-token-01";
    /**
     * Both are 16 ASCII characters, which gives 16 bytes each: an AES-128 key and the 16-byte IV
     * that CBC requires.
     */
    public static final String AES_KEY = "0123456789abcdef";
    public static final String IV = "fedcba9876543210";
    public static final String CONFIG = config(USER_ID + "," + SECRET + "," + READ_TOKEN + "," + WRITE_TOKEN, AES_KEY, IV);

    public static String config(String record, String aesKey, String iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            return Base64.getEncoder().encodeToString(cipher.doFinal(record.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            // Turns checked crypto exceptions into an unchecked one, so a failure surfaces when
            // CONFIG is initialised.
            throw new IllegalStateException(e);
        }
    }
}
