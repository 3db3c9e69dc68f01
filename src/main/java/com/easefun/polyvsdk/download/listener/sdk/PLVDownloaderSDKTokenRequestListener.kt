/*
 * Supplies download tokens by reading the current viewer's ID and name from the SDK client and
 * passing them, with the video ID and current time, to the video utility's token request. A
 * successful result yields the token string. Any other result type is logged with its message and
 * the collected exception texts, and null is returned.
 */
package com.easefun.polyvsdk.download.listener.sdk

import android.support.annotation.WorkerThread

import com.easefun.polyvsdk.PolyvSDKClient
import com.easefun.polyvsdk.download.listener.IPLVDownloaderTokenRequestListener
import com.easefun.polyvsdk.log.PolyvCommonLog
import com.easefun.polyvsdk.net.PolyvNetRequestResult
import com.easefun.polyvsdk.video.PolyvVideoUtil

import java.util.ArrayList

/**
 * 这是一个更新 token 的观察者类，内部通过 `PolyvSDKClient` 获取视频的观看者信息并请求 token
 */
object PLVDownloaderSDKTokenRequestListener : IPLVDownloaderTokenRequestListener {
    private val TAG = PLVDownloaderSDKTokenRequestListener::class.java.simpleName

    @WorkerThread
    override fun onRequestToken(videoId: String, bitRate: Int): String? {
        val viewerInfo = PolyvSDKClient.getInstance().viewerInfo
        // requestToken fills this list with error texts, which are read back only for logging when
        // the request fails.
        val exceptionList = ArrayList<String>()
        val requestResult = PolyvVideoUtil.requestToken(
            PolyvSDKClient.getApplicationContext(),
            videoId,
            viewerInfo.viewerId,
            viewerInfo.viewerName,
            "",
            System.currentTimeMillis(),
            exceptionList,
            ArrayList()
        )
        if (requestResult.resultType == PolyvNetRequestResult.SUCCESS) {
            return requestResult.tokenVO.tokenDataVO.token
        } else {
            // Any Throwable from this logging, including one from reading the failed result's
            // tokenVO, is swallowed, so the method still returns null.
            try {
                PolyvCommonLog.e(TAG, "request token failed, error type: " + requestResult.resultType + ", message: " + requestResult.tokenVO.message)
                for (exception in exceptionList) {
                    PolyvCommonLog.e(TAG, exception)
                }
            } catch (e: Throwable) {
            }
        }
        return null
    }
}
