/*
 * Runs one GET request on a single-thread executor and passes its Data to a listener on the main
 * thread. init creates the executor and the PolyvNetUtils instance, and getData submits the
 * blocking request. The callback posted to the main thread then calls shutdown(true), which stops
 * the executor and clears both references, so init must be called again before the next request.
 */
package com.easefun.polyvsdk.screencast.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络工具类帮助类
 */
public class PolyvNetUtilsHelper {
    protected Handler handler;
    protected ExecutorService executorService;
    /**
     * Holds the last posted callback so that shutdown can remove it if it has not run yet.
     */
    protected volatile Runnable runnable;
    protected PolyvNetUtils netUtils;

    public PolyvNetUtilsHelper () {
        handler = new Handler(Looper.getMainLooper());
    }

    public void init(String url, int maxReconnectCount, Map<String, String> headers) {
        // A second init is ignored while an executor exists, even with a different url.
        if (executorService == null) {
            executorService = Executors.newSingleThreadExecutor();
            netUtils = PolyvNetUtils.withNeatBean(
                    PolyvNetUtils.NetBean.getDefault(url,
                            "GET")
                            .withHeaders(headers)
                            .withNetSet(PolyvNetUtils.NetSet.getDefault(maxReconnectCount)));
        }
    }

    public void getData(final PolyvNetUtilsDataListener netUtilsDataListener) {
        if (executorService == null) {
            return;
        }
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                // Copied to a local because shutdown may set the field to null from another
                // thread.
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
                        // Each helper serves a single request: this releases the executor after
                        // delivery.
                        shutdown(true);
                    }
                });
            }
        });
    }

    public void shutdown() {
        shutdown(false);
    }

    protected void shutdown(boolean isFinished) {
        if (netUtils != null) {
            netUtils.shutdown(executorService, isFinished);
        } else {
            if (executorService != null) {
                executorService.shutdownNow();
            }
        }
        netUtils = null;
        executorService = null;
        handler.removeCallbacks(runnable);
    }

    /**
     * Joins the current time in milliseconds and a random number from 1000000 to 1999999 with an
     * X.
     */
    private static String generateNewPid() {
        long second =  System.currentTimeMillis();
        int ranDom = new Random().nextInt(1000000) + 1000000;
        return second + "X" + ranDom;
    }

}
