/*
 * Callback run on a worker thread that returns a token, or null, for a video and bit rate.
 */
package com.easefun.polyvsdk.download.listener

import android.support.annotation.WorkerThread

/**
 * 更新token的监听器
 *
 */
interface IPLVDownloaderTokenRequestListener {

    @WorkerThread
    fun onRequestToken(videoId: String, bitRate: Int): String?

}
