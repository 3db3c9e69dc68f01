package com.easefun.polyvsdk.util;

/**
 * 十六进制转换
 */
public class PolyvHex {
}
