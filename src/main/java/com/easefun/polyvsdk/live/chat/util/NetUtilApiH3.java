package com.easefun.polyvsdk.live.chat.util;

import com.easefun.polyvsdk.rtmp.chat.util.NetUtil;
import com.easefun.polyvsdk.rtmp.chat.util.NetUtilApiListener;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A request with an overall time limit whose body is kept for a while: within cacheTimeout ms of
 * a successful request to the same url the kept body is delivered without a request.
 */
public class NetUtilApiH3 extends NetUtilApiH1 {
    /**
     * url -> {millis when fetched, body}
     */
    private static final Map<String, Object[]> CACHE = new ConcurrentHashMap<>();
    private String url;

    protected void initS(String url, String method, int count, boolean jsonFormat, boolean nullReturn) {
        this.url = url;
        init(url, method, count, jsonFormat, nullReturn);
    }

    /**
     * @param socketTimeout ms the request may take in all (retries included); past it failCodes[3]
     *                      (time-out) is reported. Not positive: no limit
     * @param cacheTimeout  ms a successful body is reused for
     */
    protected void getDataS(final NetUtilApiListener listener, final NetUtilCallListener callListener, final int[] failCodes,
                            final long socketTimeout, final long cacheTimeout) {
        final NetUtil request = netUtil;
        final String key = url;
        request.setNetUtilApiListener(listener);
        getData(new Runnable() {
            @Override
            public void run() {
                Object[] kept = CACHE.get(key);
                String data;
                if (kept != null && System.currentTimeMillis() - (Long) kept[0] < cacheTimeout) {
                    data = (String) kept[1];
                } else {
                    data = fetch(request, socketTimeout);
                    if (data != null && !data.isEmpty() && !NetUtil.isFailData(data) && !NetUtil.isRequestInterrupt(data)) {
                        CACHE.put(key, new Object[]{System.currentTimeMillis(), data});
                    }
                }
                String[] fail = deliver(data, callListener, failCodes);
                if (fail != null) {
                    callOnFail(listener, fail[0], Integer.parseInt(fail[1]));
                }
            }
        });
    }

    private static String fetch(final NetUtil request, long socketTimeout) {
        FutureTask<String> task = new FutureTask<>(new Callable<String>() {
            @Override
            public String call() {
                return request.getData();
            }
        });
        new Thread(task).start();
        try {
            return socketTimeout > 0 ? task.get(socketTimeout, TimeUnit.MILLISECONDS) : task.get();
        } catch (TimeoutException e) {
            request.shutdown(null);
            return NetUtil.REQUESTTIMEOUT;
        } catch (Exception e) {
            return NetUtil.REQUESTINTERRUPT;
        }
    }
}
