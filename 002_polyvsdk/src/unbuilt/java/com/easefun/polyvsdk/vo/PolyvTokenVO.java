/*
 * Wraps a token response: a code, a status and a message, plus a PolyvTokenDataVO when the
 * response carries a "data" object. The constructor stamps the creation moment into
 * saveTimeMillis. tokenHost is the only mutable field and is set after construction through
 * setTokenHost.
 */
package com.easefun.polyvsdk.vo;

import android.support.annotation.NonNull;

import org.json.JSONObject;

public class PolyvTokenVO {

    /**
     * Five minutes in milliseconds: 5 * 60 * 1000 = 300000.
     */
    public static final int CATCH_TIME_MILLIS = 5 * 60 * 1000;

    private final int    code;
    private final String status;
    private final String message;
    /**
     * Starts as "" rather than null, so getTokenHost returns empty text until setTokenHost is
     * called. setTokenHost stores whatever it is given, null included.
     */
    private String       tokenHost = "";
    private final PolyvTokenDataVO tokenDataVO;
    private final long   saveTimeMillis;// 数据保存时间

    public PolyvTokenVO(int code, String status, String message, PolyvTokenDataVO tokenDataVO) {
        this.code = code;
        this.status = status;
        this.message = message;
        this.tokenDataVO = tokenDataVO;
        // Taken at construction time. For a parsed response this is the moment of parsing, not any
        // time carried in the response.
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

    @NonNull
    public static PolyvTokenVO formatJSONObject(@NonNull JSONObject jsonObject) {
        int code = jsonObject.optInt("code", 0);
        String status = jsonObject.optString("status", "");
        String message = jsonObject.optString("message", "");
        JSONObject dataJO = jsonObject.optJSONObject("data");
        // Stays null when "data" is missing or is not a JSON object, so callers of getTokenDataVO
        // must handle null.
        PolyvTokenDataVO tokenDataVO = null;
        if (dataJO != null) {
            tokenDataVO = PolyvTokenDataVO.formatJSONObject(dataJO);
        }
        return new PolyvTokenVO(code, status, message, tokenDataVO);
    }

    public String getTokenHost() {
        return tokenHost;
    }

    public void setTokenHost(String tokenHost) {
        this.tokenHost = tokenHost;
    }

    public long getSaveTimeMillis() {
        return saveTimeMillis;
    }
}
