/*
 * Holds one timed event, whose start and end times the tracer stamps.
 */
package com.easefun.polyvsdk.qos.loading

/**
 * qos 事件
 */
data class PLVQosLoadingTraceEvent(
    val type: PLVQosLoadingTraceEventType,
    @get:JvmSynthetic
    internal var startTime: Long = 0L, // 事件开始时间
    @get:JvmSynthetic
    internal var endTime: Long = 0L // 事件结束时间
) {
    /**
     * Clamped so an unset or earlier end gives 0: start 200 and end 100 gives 0, not -100.
     */
    @get:JvmSynthetic
    val duration: Long
        get() = (endTime - startTime).coerceAtLeast(0)

}
