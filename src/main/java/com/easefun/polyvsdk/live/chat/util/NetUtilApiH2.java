package com.easefun.polyvsdk.live.chat.util;

import com.easefun.polyvsdk.rtmp.chat.util.NetUtil;
import com.easefun.polyvsdk.rtmp.chat.util.NetUtilApiListener;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * A request repeated at a fixed interval (polling), whose body may start a second request on the
 * same thread (init2/getData22).
 */
public class NetUtilApiH2 extends NetUtilApiH1 {
    private NetUtil netUtil2;

    /**
     * Starts polling: the request runs after initialDelay, then every intervalTime ms (once when
     * intervalTime is not positive), each time as a fresh request. Any polling already running
     * is stopped first.
     */
    protected void init_getData11(final String url, final String method, final int count, final boolean jsonFormat, final boolean nullReturn,
                                  final NetUtilApiListener listener, final NetUtilCallListener callListener, final int[] failCodes,
                                  long intervalTime, long initialDelay) {
        shutdown();
        ScheduledExecutorService schedule = Executors.newSingleThreadScheduledExecutor();
        executorService = schedule;
        Runnable poll = new Runnable() {
            @Override
            public void run() {
                NetUtil request = NetUtil.with(url, method, count, jsonFormat, nullReturn);
                request.setNetUtilApiListener(listener);
                netUtil = request;
                String[] fail = deliver(request.getData(), callListener, failCodes);
                if (fail != null) {
                    callOnFail(listener, fail[0], Integer.parseInt(fail[1]));
                }
            }
        };
        if (intervalTime > 0) {
            schedule.scheduleAtFixedRate(poll, Math.max(0, initialDelay), intervalTime, TimeUnit.MILLISECONDS);
        } else {
            schedule.schedule(poll, Math.max(0, initialDelay), TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Prepares the second request, run by getData22.
     */
    protected void init2(String url, String method, int count, boolean jsonFormat, boolean nullReturn) {
        netUtil2 = NetUtil.with(url, method, count, jsonFormat, nullReturn);
    }

    /**
     * Runs the second request on the calling thread (the first one's callback); a failure goes to
     * listener.fail on the main thread.
     */
    protected void getData22(NetUtilApiListener listener, NetUtilCallListener callListener, int[] failCodes) {
        NetUtil request = netUtil2;
        request.setNetUtilApiListener(listener);
        String[] fail = deliver(request.getData(), callListener, failCodes);
        if (fail != null) {
            callOnFail(listener, fail[0], Integer.parseInt(fail[1]));
        }
    }

    @Override
    protected void shutdown(boolean isFinished) {
        if (netUtil2 != null) {
            netUtil2.shutdown(null);
            netUtil2 = null;
        }
        super.shutdown(isFinished);
    }
}
