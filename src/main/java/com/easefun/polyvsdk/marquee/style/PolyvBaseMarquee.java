package com.easefun.polyvsdk.marquee.style;

/**
 * 过期类，跑马灯样式的基类
 */
@Deprecated
public class PolyvBaseMarquee {
}
