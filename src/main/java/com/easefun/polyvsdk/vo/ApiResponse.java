/*
 * Immutable holder for a parsed API reply: an integer code, status and message strings, and a
 * VideoToken payload. fromJson builds it from a JSONObject without throwing on missing keys.
 */
package com.easefun.polyvsdk.vo;

import android.support.annotation.NonNull;

import org.json.JSONObject;

public class ApiResponse {
    private final int code;
    private final String status;
    private final String message;
    private final VideoToken data;

    public ApiResponse(int code, String status, String message, VideoToken data) {
        this.code = code;
        this.status = status;
        this.message = message;
        this.data = data;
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

    public VideoToken getData() {
        return data;
    }

    @Override
    public String toString() {
        // Delegates the payload to VideoToken.toString; any response built by fromJson has a
        // non-null data.
        return "code:" + getCode() + " status:" + getStatus()
                + " message:" + getMessage() + " data:" + getData().toString();
    }

    @NonNull
    public static ApiResponse fromJson(@NonNull JSONObject jsonObject) {
        // A missing or non-numeric code becomes 0, and a missing status or message becomes an
        // empty string.
        int code = jsonObject.optInt("code", 0);
        String status = jsonObject.optString("status", "");
        String message = jsonObject.optString("message", "");
        JSONObject dataJson = jsonObject.optJSONObject("data");
        // Without a "data" object an empty token is used instead of null
        VideoToken data = dataJson != null ? VideoToken.fromJson(dataJson) : new VideoToken("", "", "", "", "", "", "", 0, 0, 0);
        return new ApiResponse(code, status, message, data);
    }

}
