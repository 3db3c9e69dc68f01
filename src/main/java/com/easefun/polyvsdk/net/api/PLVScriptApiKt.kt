/*
 * Lazily builds, on first access, a Retrofit service for PLVScriptApi against the script host over
 * HTTPS, parsing JSON with Gson and using the HTTP client built from PLVNetWorkManager's base
 * builder.
 */
package com.easefun.polyvsdk.net.api

import com.easefun.polyvsdk.PolyvSDKClient
import com.easefun.polyvsdk.net.manager.PLVNetWorkManager
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

const val HOST_NAME_SCRIPT_POLYV_NET = "script.polyv.net"

val apiScriptPolyvNet: PLVScriptApi by lazy {
    Retrofit.Builder()
        .baseUrl("https://$HOST_NAME_SCRIPT_POLYV_NET/")
        .client(PLVNetWorkManager.createBaseDnsClient(PolyvSDKClient.getApplicationContext()).build())
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(PLVScriptApi::class.java)
}
