package com.easefun.polyv.mediasdk.jni;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;

/**
 * Stand-in of the native part of the vendor's player library (no registry serves it).
 */
public class PLVPlayerNative {

    /**
     * Turns the private playlist data of a video package (the Base64-decoded body of its playlist
     * reply) into playlist text. The stand-in server sends the plain playlist, so this is the
     * bytes as UTF-8 text; seedConst and hlsPrivate are not used.
     */
    public static String decryptPdx(byte[] pdx, int len, String seedConst, int hlsPrivate) {
        try {
            return new String(pdx, 0, len, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * Migrates a key file of a download made before 2.19: returns the check value that the caller
     * stores in the video's .checksums file (hex SHA-1 of the secret, the video pool id and the
     * 16 key bytes), or null when the key file is missing or is no 16-byte key.
     */
    public static String migrateLocalVideoPlaylist(String keyPath, String secretKey, String videoPoolId) {
        try {
            byte[] key = Files.readAllBytes(new File(keyPath).toPath());
            if (key.length != 16) {
                return null;
            }
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.update((secretKey + videoPoolId).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest(key)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
