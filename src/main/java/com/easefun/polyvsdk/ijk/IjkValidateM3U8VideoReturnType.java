package com.easefun.polyvsdk.ijk;

import com.easefun.polyvsdk.video.PolyvValidateM3U8VideoReturnType;

/**
 * 验证M3U8加密视频接口返回的类型
 */
public class IjkValidateM3U8VideoReturnType extends PolyvValidateM3U8VideoReturnType {
}
