/*
 * Helpers for one-off API calls: getPPTJson fetches a video's PPT JSON through PolyvReqUtils, and
 * the other methods run tasks on one lazily created, shared single-thread executor.
 */
package com.easefun.polyvsdk.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 一些零时的api调用帮助类
 */
public class PolyvAPIHelper {

    /**
     * Created on demand by genSingleExecutor and cleared by shutdown; both are synchronized on the
     * class, so they cannot race on this field.
     */
    private static ExecutorService singleExecutor;

    /**
     * 获取ppt内容，这里借助{@link PolyvReqUtils}
     *
     * @param vid 视频vid
     * @return 请求结果数据
     */
    public static PolyvReqUtils.Data getPPTJson(String vid) {
        String requestUrl = String.format("https://player.polyv.net/pptjson/%s.js", vid);
        return PolyvReqUtils.withNeatBean(PolyvReqUtils.NetBean.getDefault(requestUrl, "GET")
                .withNetSet(PolyvReqUtils.NetSet.getDefault(0))).getData();
    }

    public static Future submitTask(Runnable runnable) {
        return genSingleExecutor().submit(runnable);
    }

    public static ExecutorService getSingleExecutor() {
        return genSingleExecutor();
    }

    /**
     * A reference taken earlier from getSingleExecutor stays shut down, but the next submitTask or
     * getSingleExecutor call creates a new executor, so work submitted after shutdown still runs.
     */
    public static synchronized void shutdown() {
        if (singleExecutor != null && !singleExecutor.isShutdown()) {
            singleExecutor.shutdown();
            singleExecutor = null;
        }
    }

    private static synchronized ExecutorService genSingleExecutor() {
        if (singleExecutor == null || singleExecutor.isShutdown()) {
            singleExecutor = Executors.newSingleThreadExecutor();
        }
        return singleExecutor;
    }

}
