/*
 * Runs one GET request through PolyvNetUtils on a single-thread executor and delivers the result
 * on the main thread. init creates the executor and request once. getData submits the blocking
 * call, then posts the listener callback to the main Looper, and that callback shuts the helper
 * down. shutdown also cancels from outside, and after either kind of shutdown, init must run again
 * before getData does anything.
 */
package com.easefun.polyvsdk.screencast.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络模块帮助类
 */
public class PolyvNetUtilsHelper {
    protected ExecutorService executorService;
    protected PolyvNetUtils netUtils;

    protected Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Volatile because it is written on the worker thread and read by shutdown on the caller's
     * thread; it holds the last posted callback so shutdown can remove it.
     */
    protected volatile Runnable runnable;

    /**
     * 初始化PolyvNetUtils
     */
    public void init(String url, int maxReconnectCount, Map<String, String> headers) {
        // A call while already initialized does nothing, so a different URL or headers passed then
        // are ignored.
        if (executorService == null) {
            executorService = Executors.newSingleThreadExecutor();
            netUtils = PolyvNetUtils.withNeatBean(PolyvNetUtils.NetBean.getDefault(
                    url,
                    "GET")
                    .withHeaders(headers)
                    .withNetSet(PolyvNetUtils.NetSet.getDefault(maxReconnectCount)));
        }
    }

    /**
     * 开启子线程获取网络请求的数据
     */
    public void getData(final PolyvNetUtilsDataListener netUtilsDataListener) {
        if (executorService == null) {
            return;
        }
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                // The field is copied to a local because shutdown may null it concurrently.
                final PolyvNetUtils currentNetUtils = netUtils;
                if (currentNetUtils == null) {
                    return;
                }
                final PolyvNetUtils.Data data = currentNetUtils.getData();
                handler.post(runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (netUtilsDataListener != null) {
                            netUtilsDataListener.onGetDataFinish(data);
                        }
                        // Passes true because the request has ended, so the executor is stopped
                        // directly rather than on a new thread.
                        shutdown(true);
                    }
                });
            }
        });
    }

    /**
     * 关闭网络连接和销毁资源
     */
    public void shutdown() {
        shutdown(false);
    }

    /**
     * 关闭网络连接和销毁资源
     */
    protected void shutdown(boolean isFinished) {
        if (netUtils != null) {
            netUtils.shutdown(executorService, isFinished);
        } else if (executorService != null){
            executorService.shutdownNow();
        }
        netUtils = null;
        executorService = null;
        // Removes a callback not yet run, so the listener is not called after a cancel.
        handler.removeCallbacks(runnable);
    }

    /**
     * 生成唯一码
     */
    private static String generateNewPid() {
        long currentTimeMillis = System.currentTimeMillis();
        // nextInt(1000000) + 1000000 lies in 1000000..1999999, so the suffix is always seven
        // digits, giving values like 1700000000000X1234567.
        long random = new Random().nextInt(1000 * 1000) + 1000 * 1000;
        return currentTimeMillis + "X" + random;
    }
}
