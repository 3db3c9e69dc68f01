package com.easefun.polyvsdk.live;

import android.text.TextUtils;

import com.easefun.polyvsdk.PolyvSDKClient;

/**
 * 直播SDK的客户端：解密加密的频道信息（AES/CBC，Base64）。
 * 密钥和向量由 {@link #setAesKeyAndIv(String, String)} 设置；未设置时加密的频道信息无法解密，
 * 播放器改用未加密的频道信息。
 */
public class PolyvLiveSDKClient {
    private static PolyvLiveSDKClient instance;
    private volatile String aesKey = "YOUR_LIVE_AES_KEY";
    private volatile String iv = "YOUR_LIVE_AES_IV";

    private PolyvLiveSDKClient() {
    }

    public static synchronized PolyvLiveSDKClient getInstance() {
        if (instance == null) {
            instance = new PolyvLiveSDKClient();
        }
        return instance;
    }

    /**
     * @param aesKey 16 characters
     * @param iv     16 characters
     */
    public void setAesKeyAndIv(String aesKey, String iv) {
        this.aesKey = aesKey;
        this.iv = iv;
    }

    /**
     * @param body the "body" of the encrypted channel json (Base64 of the AES/CBC ciphertext)
     * @return the channel json, "" when it does not decrypt
     */
    public String getChannelData2String(String body) {
        if (TextUtils.isEmpty(body)) {
            return "";
        }
        String key = aesKey;
        String vector = iv;
        if (key == null || vector == null || key.length() != 16 || vector.length() != 16) {
            return "";
        }
        return PolyvSDKClient.getAES(body, key, vector);
    }
}
