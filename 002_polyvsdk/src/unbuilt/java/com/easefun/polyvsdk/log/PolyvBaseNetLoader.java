/*
 * A base for loaders that run network work on a lazily created single-thread executor and send
 * completion callbacks back to the main thread through a Handler. Subclasses call init or getData
 * to set up and submit work, then call one of the callOnSuccess or callOnFail variants when it
 * ends. Every callback variant stores its Runnable in the shared runnable field before posting it,
 * so shutdown can remove a pending callback. shutdown cancels the task or stops the executor and
 * clears both fields, so the next init or getData starts from a fresh executor.
 */
package com.easefun.polyvsdk.log;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @description: 封装网络请求类
 */
abstract class PolyvBaseNetLoader {

    /**
     * Set only by init, together with the executor; when it is non-null, shutdown cancels through
     * it instead of calling shutdownNow itself.
     */
    protected PolyvELogStore.HttpTask netUtils;

    protected ExecutorService executorService;

    /**
     * Holds only the most recently posted callback; shutdown removes just this one from the
     * handler.
     */
    protected Runnable runnable;

    /**
     * Bound to the main looper, so onDone always runs on the main thread, whatever thread posted
     * it.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 初始化ExecutorService（线程池）和网络请求任务
     *
     * @param netBean 请求实体
     */
    protected void init(PolyvELogStore.HttpTask.HttpRequest netBean) {
        // The task is built only when no executor exists yet, so a second init with another
        // request is ignored until shutdown clears the executor.
        if (executorService == null) {
            //创建线程池
            executorService = Executors.newSingleThreadExecutor();
            //创建网络请求任务
            netUtils = PolyvELogStore.HttpTask.newTask(netBean);
        }
    }

    /**
     * Submits to the same executor as init if one exists; a single thread runs submitted runnables
     * one at a time, in order.
     */
    protected void getData(Runnable runnable) {
        if (executorService == null) {
            executorService = Executors.newSingleThreadExecutor();
        }
        executorService.submit(runnable);
    }

    /**
     * Same body as the two-argument callOnFail: onDone runs first, and the loader shuts itself
     * down only when isError is true.
     */
    protected void callOnSuccess(final PolyvELogStore.DoneCallback onListener, final boolean isError) {
        runnable = new Runnable() {
            @Override
            public void run() {
                if (onListener != null) {
                    onListener.onDone();
                }
                if (isError) {
                    shutdown(true);
                }
            }
        };
		/* 回调成功方法 */
        handler.post(runnable);
    }

    protected void callOnFail(final PolyvELogStore.DoneCallback onListener, final boolean isError) {
        runnable = new Runnable() {
            @Override
            public void run() {
                if (onListener != null) {
                    onListener.onDone();
                }
                if (isError) {
                    shutdown(true);
                }
            }
        };
		/* 回调失败方法 */
        handler.post(runnable);
    }

    /**
     * 成功回调方法
     */
    protected void callOnSuccess(final PolyvELogStore.DoneCallback onListener) {
        // Unlike the two-argument variant, this one always calls shutdown(true) after onDone.
        runnable = new Runnable() {
            @Override
            public void run() {
                if (onListener != null) {
                    onListener.onDone();
                }
                shutdown(true);
            }
        };
		/* 回调成功方法 */
        handler.post(runnable);
    }

    /**
     * 失败回调方法
     */
    protected void callOnFail(final PolyvELogStore.DoneCallback onListener) {
        runnable = new Runnable() {
            @Override
            public void run() {
                if (onListener != null) {
                    onListener.onDone();
                }
                shutdown(true);
            }
        };
		/* 回调失败方法 */
        handler.post(runnable);
    }

    public void shutdown() {
        shutdown(false);
    }

    /**
     * 调用removeCallbacks（删除调用的Runnable）、shutdownNow（停止线程池）
     */
    protected void shutdown(boolean isDestory) {
        // When a task exists, the executor is handed to cancel and is not shut down here directly;
        // the isDestory flag is passed through unchanged.
        if (netUtils != null) {
            netUtils.cancel(executorService, isDestory);
        } else if (executorService != null) {
            executorService.shutdownNow();
        }

        netUtils = null;
        executorService = null;
        // Fields are cleared before this call, so a callback that is still pending and later runs
        // sees null fields.
        handler.removeCallbacks(runnable);
    }


}
