/*
 * Records timed loading events and totals them by category. startEvent only stamps a start time on
 * a new event. The caller must pass that event back to endEvent, which stamps the end and stores
 * it, so events never ended are not counted. Stored events are grouped by type and trimmed to that
 * type's limit.
 */
package com.easefun.polyvsdk.qos.loading

/**
 * qos 事件追踪器
 */
internal class PLVQosLoadingTracer {

    /**
     * Each list is in the order the events ended, oldest first.
     */
    private val eventMap: MutableMap<PLVQosLoadingTraceEventType, MutableList<PLVQosLoadingTraceEvent>> =
        mutableMapOf()

    /**
     * 开启一个事件
     */
    fun startEvent(event: PLVQosLoadingTraceEventType): PLVQosLoadingTraceEvent {
        return PLVQosLoadingTraceEvent(
            type = event,
            startTime = System.currentTimeMillis()
        )
    }

    /**
     * 结束某个事件
     */
    fun endEvent(event: PLVQosLoadingTraceEvent) {
        event.endTime = System.currentTimeMillis()
        // The first end of a type creates its list.
        eventMap.getOrPut(event.type) { mutableListOf() }
            .apply {
                add(event)
                // 留最新的n
                while (size > event.type.maxCountTimes) {
                    // Index 0 is the oldest because add appends, so this keeps the newest entries.
                    removeAt(0)
                }
            }
    }

    /**
     * 计算某个归类下所有时间的总时长
     * 合并时间重叠的并集排除叠加时间
     * @param category 事件分类
     * @return 事件时间总长度
     */
    fun calculateDuration(category: PLVQosLoadingTraceEventCategory): Long {
        // Any exception during the sum gives 0.
        return runCatching {
            eventMap
                .filterKeys { it.category == category }
                .values
                .flatten()
                .sortedBy { it.startTime } // 按开始时间排序
                .fold(mutableListOf<PLVQosLoadingTraceEvent>()) { acc, curr ->
                    if (acc.isEmpty().not() && acc.last().endTime >= curr.startTime) { // 重叠，合并
                        // Example: 0–100 and 50–150 merge into 0–150, giving 150 rather than 200.
                        acc.last().endTime = maxOf(acc.last().endTime, curr.endTime)
                    } else { // 无重叠，添加
                        // Adding a copy means the merge step extends the copy's endTime, not a
                        // stored event's.
                        acc.add(curr.copy())
                    }
                    acc
                }
                .sumOf { it.duration }
        }.getOrDefault(0L)
    }

    /**
     * This private version sums Long values only.
     */
    private inline fun <T> Iterable<T>.sumOf(selector: (T) -> Long): Long {
        var sum = 0L
        for (element in this) {
            sum += selector(element)
        }
        return sum
    }

}
