/*
 * Error codes 10001 through 10017, a holder object that wraps one code, and two package-private
 * translators that map small numeric failure codes onto these values. The @IntDef lists all
 * seventeen constants, so lint can check int arguments annotated with ErrorReason.
 */
package com.easefun.polyvsdk.rtmp.core.video;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 错误值
 */
public class PolyvRTMPErrorReason {
    /**
     * 没有相机
     */
    public static final int NOT_CAMERA = 10001;
    /**
     * 没有网络权限
     */
    public static final int NETWORK_DENIED = 10002;
    /**
     * 获取推流的url为空
     */
    public static final int GET_NGB_PUSH_URL_EMPTY = 10003;
    /**
     * 相机不支持
     */
    public static final int CAMERA_NOT_SUPPORT = 10004;
    /**
     * 相机已被禁用
     */
    public static final int CAMERA_DISABLED = 10005;
    /**
     * 相机打开失败
     */
    public static final int CAMERA_OPEN_FAILED = 10006;

    /**
     * 视频数据类型错误
     */
    public static final int VIDEO_TYPE_ERROR = 10007;
    /**
     * 音频数据类型错误
     */
    public static final int AUDIO_TYPE_ERROR = 10008;

    /**
     * 视频配置错误（获取编码器失败）
     */
    public static final int VIDEO_CONFIGURATION_ERROR = 10009;

    /**
     * 音频配置错误（获取编码器失败）
     */
    public static final int AUDIO_CONFIGURATION_ERROR = 10010;

    /**
     * 相机错误
     */
    public static final int CAMERA_ERROR = 10011;
    /**
     * 音频报错
     */
    public static final int AUDIO_ERROR = 10012;

    /**
     * 音频回声消除错误
     */
    public static final int AUDIO_AEC_ERROR = 10013;
    /**
     * 设备API版本过低
     */
    public static final int SDK_VERSION_ERROR = 10014;

    /**
     * 未登录或登录失败
     */
    public static final int NOT_LOGIN = 10015;

    /**
     * 直播重连失败达到限制
     */
    public static final int RELOGIN_FAIL = 10016;
    /**
     * 设置了非法的参数
     */
    public static final int PARAM_ERROR = 10017;

    /**
     * Set once in the constructor. The constructor does not check the value against the listed
     * codes.
     */
    private final int type;

    public PolyvRTMPErrorReason(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    // 相机打开失败的错误码转为本类的错误值
    static int cameraOpenFailErrorCodeToPolyvRTMPErrorReason(int cameraOpenFailErrorCode){
        // Inputs 1 to 4 are mapped. Any other input falls back to CAMERA_OPEN_FAILED, the same as
        // 4; for example, 3 gives 10005 and 9 gives 10006.
        int errorCode = CAMERA_OPEN_FAILED;
        switch (cameraOpenFailErrorCode) {
            case 1:
                errorCode = CAMERA_NOT_SUPPORT;
                break;
            case 2:
                errorCode = NOT_CAMERA;
                break;
            case 3:
                errorCode = CAMERA_DISABLED;
                break;
            case 4:
                errorCode = CAMERA_OPEN_FAILED;
                break;
        }
        return errorCode;
    }

    // 直播开始失败的错误码转为本类的错误值
    static int livingStartErrorCodeToPolyvRTMPErrorReason(int livingStartErrorCode){
        // Inputs 1 to 8 are mapped. Any other input falls back to CAMERA_ERROR, the same as 5; for
        // example, 8 gives 10014 and 0 gives 10011.
        int errorCode = CAMERA_ERROR;
        switch (livingStartErrorCode) {
            case 1:
                errorCode = VIDEO_TYPE_ERROR;
                break;
            case 2:
                errorCode = AUDIO_TYPE_ERROR;
                break;
            case 3:
                errorCode = VIDEO_CONFIGURATION_ERROR;
                break;
            case 4:
                errorCode = AUDIO_CONFIGURATION_ERROR;
                break;
            case 5:
                errorCode = CAMERA_ERROR;
                break;
            case 6:
                errorCode = AUDIO_ERROR;
                break;
            case 7:
                errorCode = AUDIO_AEC_ERROR;
                break;
            case 8:
                errorCode = SDK_VERSION_ERROR;
                break;
        }
        return errorCode;
    }

    /**
     * Source retention means this only guides lint; nothing checks the codes at runtime.
     */
    @IntDef({PolyvRTMPErrorReason.NOT_CAMERA,
            PolyvRTMPErrorReason.NETWORK_DENIED,
            PolyvRTMPErrorReason.GET_NGB_PUSH_URL_EMPTY,
            PolyvRTMPErrorReason.CAMERA_NOT_SUPPORT,
            PolyvRTMPErrorReason.CAMERA_DISABLED,
            PolyvRTMPErrorReason.CAMERA_OPEN_FAILED,
            PolyvRTMPErrorReason.VIDEO_TYPE_ERROR,
            PolyvRTMPErrorReason.AUDIO_TYPE_ERROR,
            PolyvRTMPErrorReason.VIDEO_CONFIGURATION_ERROR,
            PolyvRTMPErrorReason.AUDIO_CONFIGURATION_ERROR,
            PolyvRTMPErrorReason.CAMERA_ERROR,
            PolyvRTMPErrorReason.AUDIO_ERROR,
            PolyvRTMPErrorReason.AUDIO_AEC_ERROR,
            PolyvRTMPErrorReason.SDK_VERSION_ERROR,
            PolyvRTMPErrorReason.NOT_LOGIN,
            PolyvRTMPErrorReason.PARAM_ERROR,
            PolyvRTMPErrorReason.RELOGIN_FAIL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ErrorReason {
    }
}
