/*
 * Describes one login failure. It holds an integer code taken from the constants below, fixed when
 * the object is built, and a message that starts empty. The message is filled only where the login
 * code has text to show.
 */
package com.easefun.polyvsdk.rtmp.core.login;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PolyvRTMPLoginErrorReason {

    /**
     * 登录错误码
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LoginErrorCode {

    }

    private final int type;
    /**
     * Defaults to empty rather than null, so callers can show it without a null check.
     */
    private String msg = "";

    /**
     * 服务器返回的状态码为空
     */
    public static final int SERVER_STATUS_EMPTY = 0x01;
    /**
     * 服务器返回的信息指示登录失败
     */
    public static final int SERVER_STATUS_FAIL = 0x02;
    /**
     * 网络请求被拒绝
     */
    public static final int NETWORK_DENIED = 0x03;
    /**
     * 数据错误
     */
    public static final int DATA_ERROR = 0x04;
    /**
     * 直播间号不能为空
     */
    public static final int CHANNEL_ID_EMPTY = 0x05;
    /**
     * 直播间密码不能为空
     */
    public static final int PASSWORD_EMPTY = 0x06;
    /**
     * 请求服务器失败
     */
    public static final int REQUEST_SERVER_FAIL = 0x08;
    /**
     * 请使用普通直播场景频道登录
     */
    public static final int LIVE_SCENE_INCORRECT = 0x09;

    public PolyvRTMPLoginErrorReason(@LoginErrorCode int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

}
