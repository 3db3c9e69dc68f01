package com.easefun.polyvsdk.net.api

import com.easefun.polyvsdk.net.api.vo.PLVPlayProgressResponseVO
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The script service of the vendor (base URL in PLVScriptApiKt).
 */
interface PLVScriptApi {

    /**
     * The viewer's saved play position of a video, in seconds (cts).
     */
    @GET("vod/play-progress")
    suspend fun getPlayProgress(
        @Query("videoPoolId") videoPoolId: String,
        @Query("viewerId") viewerId: String
    ): PLVPlayProgressResponseVO?
}
