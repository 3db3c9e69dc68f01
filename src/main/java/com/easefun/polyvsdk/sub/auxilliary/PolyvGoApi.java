/*
 * Retrofit declarations for the snapshot, danmaku fetch and danmaku send endpoints, each taking
 * its parameters as a map.
 */
package com.easefun.polyvsdk.sub.auxilliary;

import com.easefun.polyvsdk.danmaku.DanmakuInfo;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface PolyvGoApi {
    @GET("snapshot/videoimage.php")
    Call<ResponseBody> screenshot(@QueryMap Map<String, Object> options);

    @GET("admin/printjson.php")
    Call<List<DanmakuInfo>> getDanmaku(@QueryMap Map<String, Object> options);

    /**
     * Map entries go as form fields in the POST body, not as query parameters.
     */
    @FormUrlEncoded
    @POST("admin/add.php")
    Call<ResponseBody> sendDanmaku(@FieldMap Map<String, Object> options);
}
