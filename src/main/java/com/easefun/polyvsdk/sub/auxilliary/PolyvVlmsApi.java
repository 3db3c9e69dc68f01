/*
 * Retrofit declarations for a course platform's token, course, curriculum, order and
 * question-and-answer endpoints, with every response kept as a raw ResponseBody for the caller to
 * parse.
 */
package com.easefun.polyvsdk.sub.auxilliary;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface PolyvVlmsApi {
    //获取访问令牌
    @GET("oauth2/authorize")
    Call<ResponseBody> getAccessToken(@QueryMap Map<String, Object> options);

    //刷新访问令牌
    @GET("oauth2/refresh_token")
    Call<ResponseBody> refreshAccessToken(@QueryMap Map<String, Object> options);

    //获取课程
    @GET("api/courses")
    Call<ResponseBody> getCourses(@QueryMap Map<String, Object> options);

    //获取单个课程
    @GET("api/course/{courseId}")
    Call<ResponseBody> getCourseDetail(@Path("courseId") String courseId, @QueryMap Map<String, Object> options);

    //单独登录
    @POST("api/login")
    Call<ResponseBody> login(@Body Map<String, Object> options);

    //获取课表
    @GET("api/curriculum")
    Call<ResponseBody> getCurriculum(@QueryMap Map<String, Object> options);

    //订单相关
    @POST("api/myorder")
    Call<ResponseBody> addOrder(@Body Map<String, Object> options);

    //获取提问
    @GET("api/question")
    Call<ResponseBody> getQuestion(@QueryMap Map<String, Object> options);

    //获取回答
    @GET("api/answer")
    Call<ResponseBody> getAnswer(@QueryMap Map<String, Object> options);

    //提交新提问
    @POST("api/question")
    Call<ResponseBody> addNewQuestion(@Body Map<String, Object> options);

    //添加新回答
    @POST("api/answer")
    Call<ResponseBody> addNewAnswer(@Body Map<String, Object> options);
}
