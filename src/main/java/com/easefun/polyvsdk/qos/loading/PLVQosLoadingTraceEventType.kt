/*
 * Lists the traced loading event types. Each type carries the category that calculateDuration
 * groups by, and the number of newest ended events the tracer keeps for that type. Every type here
 * keeps only one, so a repeated event replaces the earlier one.
 */
package com.easefun.polyvsdk.qos.loading

/**
 * qos事件类型
 */
enum class PLVQosLoadingTraceEventType(
    @get:JvmSynthetic internal val category: PLVQosLoadingTraceEventCategory, // 事件所属归类，仅内部使用
    @get:JvmSynthetic internal val maxCountTimes: Int, // 事件最大计数次数
) {

    /**
     * 播放器总计时（包括网络请求、加载映射文件、tokern、视频加载）
     */
    PLAYER_TIME(PLVQosLoadingTraceEventCategory.TIME, 1),

    /**
     * 请求视频数据
     */
    REQUEST_VIDEO_JSON(PLVQosLoadingTraceEventCategory.TIME_BUSINESS, 1),

    /**
     * 请求题目信息
     */
    REQUEST_QUESTION(PLVQosLoadingTraceEventCategory.TIME_BUSINESS, 1),

    /**
     * 请求token
     */
    REQUEST_TOKEN(PLVQosLoadingTraceEventCategory.TIME_BUSINESS, 1),

    /**
     * 播放器初始化时间（从发出播放请求到渲染第一帧）
     */
    PLAYER_FROM_START_TO_RENDER(PLVQosLoadingTraceEventCategory.TIME_PLAYER, 1),

    ;

}
