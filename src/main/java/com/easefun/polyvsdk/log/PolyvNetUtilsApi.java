/*
 * Base for network helpers: it lazily builds a single-thread executor and a NetUtils from a bean,
 * runs work on that executor, and posts listener callbacks to the main thread. Shared state is the
 * executor, the NetUtils and the last posted callback. Call init before getData, and expect
 * shutdown to clear both, so a later init rebuilds them.
 */
package com.easefun.polyvsdk.log;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在PolyvELogStore.NetUtils 类上做了一层包装
 */
abstract class PolyvNetUtilsApi {

    /**
     * Bound to the main looper, so listener callbacks always run on the UI thread whatever thread
     * posts them.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    protected ExecutorService executorService;
    protected PolyvELogStore.NetUtils netUtils;
    protected Runnable runnable;

    /**
     * NetUtils is only built when the executor is null, so if getData runs first and creates the
     * executor, a later init leaves netUtils null.
     */
    protected void init(PolyvELogStore.NetUtils.NetBean netBean){
        if(executorService == null){
            executorService = Executors.newSingleThreadExecutor();
            netUtils = PolyvELogStore.NetUtils.withNeatBean(netBean);
        }
    }

    protected void getData(final Runnable runnable){
        if(executorService == null){
            executorService = Executors.newSingleThreadExecutor();
        }
        executorService.submit(runnable);
    }

    /**
     * Success and fail variants behave the same: they call the listener on the main thread, then
     * shut down if asked. Each call overwrites the runnable field, so shutdown can only remove the
     * latest posted callback.
     */
    protected void callOnSuccess(final PolyvELogStore.NetUtilOnListener onListener, final boolean isShutdown) {
        runnable = new Runnable() {
            @Override
            public void run() {
                if (onListener != null) {
                    onListener.on();
                }
                if(isShutdown){
                    shutdown(true);
                }
            }
        };
        handler.post(runnable);
    }

    protected void callOnFail(final PolyvELogStore.NetUtilOnListener onListener, final boolean isShutdown) {
        runnable = new Runnable() {
            @Override
            public void run() {
                if (onListener != null) {
                    onListener.on();
                }
                if(isShutdown){
                    shutdown(true);
                }
            }
        };
        handler.post(runnable);
    }

    /**
     * These overloads always shut down with isFinished true after the listener runs.
     */
    protected void callOnSuccess(final PolyvELogStore.NetUtilOnListener onListener) {
        runnable = new Runnable() {
            @Override
            public void run() {
                if (onListener != null) {
                    onListener.on();
                }
                shutdown(true);
            }
        };
        handler.post(runnable);
    }

    protected void callOnFail(final PolyvELogStore.NetUtilOnListener onListener) {
        runnable = new Runnable() {
            @Override
            public void run() {
                if (onListener != null) {
                    onListener.on();
                }
                shutdown(true);
            }
        };
        handler.post(runnable);
    }

    /**
     * Public shutdown passes false, marking the work as not finished for NetUtils.
     */
    public void shutdown(){
        shutdown(false);
    }

    /**
     * Hands the executor to NetUtils when one exists, and otherwise calls shutdownNow directly. It
     * then clears both fields and removes the pending callback, so a posted listener does not fire
     * after an outside shutdown.
     */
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

}
