/*
 * Wraps a token response: a status code, a status text, a message, optional token data, and a host
 * that is set after construction. The constructor records the current wall-clock time as
 * saveTimeMillis. CATCH_TIME_MILLIS is 5 * 60 * 1000 = 300000 ms.
 */
package com.easefun.polyvsdk.vo;

import android.support.annotation.NonNull;

import org.json.JSONObject;

/**
 * 播放器生成的token信息，从返回结果中获得
 */
public class PolyvTokenVO {
    // 当前token保存的时长为5分钟
    public static final int CATCH_TIME_MILLIS = 5 * 60 * 1000;
    /**
     * 状态码
     */
    private final int code;
    /**
     * 状态
     */
    private final String status;
    /**
     * 提示信息
     */
    private final String message;
    /**
     * token的域名
     */
    private String tokenHost = "";
    /**
     * 播放器生成的token信息
     */
    private final PolyvTokenDataVO tokenDataVO;
    // 表示token保存的时间
    private final long saveTimeMillis;

    /**
     * 构造器
     *
     * @param code          状态码
     * @param status        状态
     * @param message       提示信息
     * @param tokenDataVO   token数据
     */
    public PolyvTokenVO(int code, String status, String message, PolyvTokenDataVO tokenDataVO) {
        this.code = code;
        this.status = status;
        this.message = message;
        this.tokenDataVO = tokenDataVO;
        // Taken when this object is built, both through formatJSONObject and through the public
        // constructor, so it marks the time of saving, not the time the token was issued;
        // createdTime inside the token data is a separate value.
        this.saveTimeMillis = System.currentTimeMillis();
    }

    public int getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public PolyvTokenDataVO getTokenDataVO() {
        return tokenDataVO;
    }

    @Override
    public String toString() {
        return "PolyvTokenVO{" +
                "code=" + code +
                ", status='" + status + '\'' +
                ", message='" + message + '\'' +
                ", tokenHost='" + tokenHost + '\'' +
                ", tokenDataVO=" + tokenDataVO +
                ", saveTimeMillis=" + saveTimeMillis +
                '}';
    }

    /**
     * A missing or non-object "data" leaves tokenDataVO null, so getTokenDataVO can return null.
     * code defaults to 0 and status and message to empty strings.
     */
    @NonNull
    public static PolyvTokenVO formatJSONObject(@NonNull JSONObject jsonObject) {
        int code = jsonObject.optInt("code", 0);
        String status = jsonObject.optString("status", "");
        String message = jsonObject.optString("message", "");
        JSONObject childJSONObject = jsonObject.optJSONObject("data");
        PolyvTokenDataVO tokenDataVO = null;
        if (childJSONObject != null) {
            tokenDataVO = PolyvTokenDataVO.formatJSONObject(childJSONObject);
        }
        return new PolyvTokenVO(code, status, message, tokenDataVO);
    }

    public String getTokenHost() {
        return tokenHost;
    }

    /**
     * formatJSONObject never sets this, so the host stays an empty string until this setter is
     * called.
     */
    public void setTokenHost(String tokenHost) {
        this.tokenHost = tokenHost;
    }

    public long getSaveTimeMillis() {
        return saveTimeMillis;
    }
}
