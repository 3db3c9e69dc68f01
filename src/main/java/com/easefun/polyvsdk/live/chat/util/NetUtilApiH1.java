package com.easefun.polyvsdk.live.chat.util;

import android.os.Handler;
import android.os.Looper;

import com.easefun.polyvsdk.rtmp.chat.util.NetUtil;
import com.easefun.polyvsdk.rtmp.chat.util.NetUtilApiListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of the live http api classes: one request at a time on a single-thread executor, results
 * handed to the api listener on the main thread.
 * <p>
 * The outcome of a request is mapped to the caller's fail codes in this order (callers that check
 * the body's own code use a sixth one themselves):
 * <ol start="0">
 * <li>no answer (network error after the retries)</li>
 * <li>an empty body</li>
 * <li>an http status other than 200</li>
 * <li>a time-out</li>
 * <li>a body that the call listener cannot parse (it threw)</li>
 * </ol>
 * A request that was shut down reports nothing.
 */
public class NetUtilApiH1 {
    protected ExecutorService executorService;
    /**
     * Delivers success and fail on the main thread.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The delivery last posted to the handler; shutdown removes it if it has not run yet.
     */
    protected Runnable runnable;
    protected NetUtil netUtil;

    /**
     * Prepares the next request. count is the number of retries after a failed attempt (3 s apart).
     */
    protected void init(String url, String method, int count, boolean jsonFormat, boolean nullReturn) {
        netUtil = NetUtil.with(url, method, count, jsonFormat, nullReturn);
    }

    /**
     * Runs the request prepared by init in the background; the body goes to callListener on that
     * thread, a failure to listener.fail on the main thread.
     */
    protected void getData(final NetUtilApiListener listener, final NetUtilCallListener callListener, final int[] failCodes) {
        final NetUtil request = netUtil;
        request.setNetUtilApiListener(listener);
        getData(new Runnable() {
            @Override
            public void run() {
                String[] fail = deliver(request.getData(), callListener, failCodes);
                if (fail != null) {
                    callOnFail(listener, fail[0], Integer.parseInt(fail[1]));
                }
            }
        });
    }

    protected void getData(Runnable task) {
        if (executorService == null || executorService.isShutdown()) {
            executorService = Executors.newSingleThreadExecutor();
        }
        executorService.execute(task);
    }

    protected void callOnSuccess(final NetUtilApiListener listener, final NetUtilOnListener onListener) {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    onListener.on();
                }
            }
        });
    }

    protected void callOnFail(final NetUtilApiListener listener, final String message, final int code) {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.fail(message, code);
                }
            }
        });
    }

    private void post(Runnable delivery) {
        runnable = delivery;
        handler.post(delivery);
    }

    /**
     * Stops the running request (nothing is reported for it) and drops a delivery not yet run.
     */
    public void shutdown() {
        shutdown(false);
    }

    /**
     * @param isFinished true when the request has ended, so the executor may stop at once
     */
    protected void shutdown(boolean isFinished) {
        if (netUtil != null) {
            netUtil.shutdown(executorService, isFinished);
        } else if (executorService != null) {
            executorService.shutdownNow();
        }
        executorService = null;
        handler.removeCallbacks(runnable);
    }

    /**
     * A request run on the calling thread; getListener gets its NetUtil first.
     */
    protected static NetUtil syncInit(String url, String method, int count, boolean jsonFormat, boolean nullReturn, NetUtilGetListener getListener) {
        NetUtil util = NetUtil.with(url, method, count, jsonFormat, nullReturn);
        if (getListener != null) {
            getListener.get(util);
        }
        return util;
    }

    /**
     * Runs the request on the calling thread; the body goes to callListener and a failure to
     * listener.fail, both on this thread.
     */
    protected static void syncGetData(NetUtilApiListener listener, NetUtilCallListener callListener, int[] failCodes, NetUtil util) {
        util.setNetUtilApiListener(listener);
        String[] fail = deliver(util.getData(), callListener, failCodes);
        if (fail != null && listener != null) {
            listener.fail(fail[0], Integer.parseInt(fail[1]));
        }
    }

    /**
     * Hands a body to callListener.
     *
     * @return null when it was delivered (or the request was shut down), else {message, code}
     */
    static String[] deliver(String data, NetUtilCallListener callListener, int[] failCodes) {
        int index;
        String message = data;
        if (data == null) {
            index = 0;
            message = NetUtil.NETWORKEXCEPTION;
        } else if (NetUtil.isRequestInterrupt(data)) {
            return null;
        } else if (data.isEmpty()) {
            index = 1;
            message = NetUtil.DATAEXCEPTION + "(empty)";
        } else if (NetUtil.isResponseCodeFail(data)) {
            index = 2;
        } else if (NetUtil.isRequestTimeout(data)) {
            index = 3;
        } else {
            try {
                callListener.success(data);
                return null;
            } catch (Exception e) {
                index = 4;
                message = NetUtil.DATAEXCEPTION + "(" + e.getMessage() + ")";
            }
        }
        return new String[]{message, String.valueOf(failCodes[index])};
    }
}
