package com.easefun.polyvsdk.log;

// 日志Marker
public interface PolyvLogMarker {
}
