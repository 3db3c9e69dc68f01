/*
 * Selects which of the three loading durations a tracer calculates for each QoS loading report.
 */
package com.easefun.polyvsdk.qos.loading

/**
 * qos事件归类：总计时、业务请求计时、播放器计时
 */
enum class PLVQosLoadingTraceEventCategory {
    TIME,
    TIME_BUSINESS,
    TIME_PLAYER
}
