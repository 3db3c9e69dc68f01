package com.easefun.polyvsdk;

/**
 * 视频SDK工具类
 */
@Deprecated
public class SDKUtil extends PolyvSDKUtil {
}
