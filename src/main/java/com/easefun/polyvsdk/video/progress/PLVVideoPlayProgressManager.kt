/*
 * Works out where a video should resume, in milliseconds, by asking up to three sources at once: a
 * network record, a local record keyed by video id and a local record keyed by play path.
 * getPlayProgress blocks its worker thread while the lookups run on the IO dispatcher. It then
 * takes the first non-negative answer in that fixed order. Positions too near either end are
 * rejected, and no answer or any error gives -1. The network lookup is capped at three seconds.
 */
package com.easefun.polyvsdk.video.progress

import android.support.annotation.WorkerThread
import com.easefun.polyvsdk.PolyvSDKClient
import com.easefun.polyvsdk.log.PolyvCommonLog
import com.easefun.polyvsdk.net.api.apiScriptPolyvNet
import com.easefun.polyvsdk.vo.PolyvVideoVO
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull

object PLVVideoPlayProgressManager {

    @WorkerThread
    fun getPlayProgress(
        video: PolyvVideoVO?,
        videoId: String?,
        viewerId: String?,
        playPath: String?,
        searchNetworkProgress: Boolean,
        searchLocalProgress: Boolean
    ): Long {
        return runCatching {
            runBlocking {
                // Every lookup starts before any await, so they run concurrently. The order of
                // adding sets priority: network first, then video id, then path.
                val deferreds: MutableList<Deferred<Long?>> = mutableListOf<Deferred<Long?>>().apply {
                    if (searchNetworkProgress) {
                        val deferredNetworkProgress = async(Dispatchers.IO) {
                            getNetworkProgress(video, videoId, viewerId)
                        }
                        add(deferredNetworkProgress)
                    }
                    if (searchLocalProgress) {
                        val deferredLocalProgressByVideoId = async(Dispatchers.IO) {
                            getLocalProgressByVideoId(videoId)
                        }
                        val deferredLocalProgressByPlayPath = async(Dispatchers.IO) {
                            getLocalProgressByPlayPath(playPath)
                        }
                        add(deferredLocalProgressByVideoId)
                        add(deferredLocalProgressByPlayPath)
                    }
                }
                val awaitAll: List<Long?> = deferreds.map { it.await() }
                // Nulls and negatives are skipped. For example, [null, -5, 42000] picks 42000.
                val targetTime: Long? = awaitAll.firstOrNull { time -> time != null && time >= 0 }

                // A progress within the first or last 10 seconds fails the requirement and ends in -1
                return@runBlocking if (targetTime != null) {
                    // A failing require throws, and the outer getOrElse turns that into -1. The
                    // test is strict, so exactly 10000 ms fails. With a duration of 60000 ms,
                    // 55000 fails because the upper limit is 50000.
                    require(targetTime > 10L.secondsToMilliseconds())
                    if (video != null) {
                        require(targetTime < video.duration2Millisecond - 10L.secondsToMilliseconds())
                    }
                    targetTime
                } else {
                    -1L
                }
            }
        }.getOrElse { throwable: Throwable ->
            throwable.printStackTrace()
            -1L
        }
    }

    private suspend fun getNetworkProgress(
        video: PolyvVideoVO?,
        videoId: String?,
        viewerId: String?,
    ): Long? {
        // Returning null lets the next source in priority order decide, so keep-play must be on
        // and both ids must be present.
        if (video == null
            || !video.isKeepPlay
            || viewerId.isNullOrBlank()
            || videoId == null
        ) {
            return null
        }
        // For example, "abc_1" becomes "abc". An id without an underscore is used whole.
        val videoPoolId: String = videoId.substringBeforeLast("_")
        return runCatching {
            // After 3000 ms this yields null, so a slow server counts the same as having no
            // record.
            withTimeoutOrNull(3L.secondsToMilliseconds()) {
                val vo = apiScriptPolyvNet.getPlayProgress(videoPoolId, viewerId)
                val time: Long? = vo?.cts
                PolyvCommonLog.d("PLVVideoPlayProgressManager", "=== time is $time")
                // A missing cts stays null, so the local progress is looked at next.
                time?.secondsToMilliseconds()
            }
        }.getOrElse { throwable: Throwable ->
            throwable.printStackTrace()
            null
        }
    }

    private suspend fun getLocalProgressByVideoId(videoId: String?): Long? {
        if (videoId == null) return null
        // The stored value is returned as is, with no seconds-to-milliseconds conversion, unlike
        // the network value.
        val videoProgress: Long? =
            PolyvSDKClient.getInstance().videoProgressService.getVideoProgress(videoId)?.progress?.toLong()

        PolyvCommonLog.d(
            "PLVVideoPlayProgressManager",
            "=== 通过vid查找进度，当前vid是：${videoId} 进度是： $videoProgress"
        )
        return videoProgress
    }

    private suspend fun getLocalProgressByPlayPath(playPath: String?): Long? {
        if (playPath == null) return null
        val pathProgress: Long? =
            PolyvSDKClient.getInstance().pathProgressService.getPathProgress(playPath)?.progress?.toLong()

        PolyvCommonLog.d(
            "PLVVideoPlayProgressManager",
            "=== 通过路径查找进度，当前path是：${playPath} 进度是： $pathProgress"
        )
        return pathProgress
    }

    /**
     * For example, 10 becomes 10000. A null receiver gives 0, not null.
     */
    private fun Long?.secondsToMilliseconds(): Long = if (this != null) this * 1000L else 0L
}
