/*
 * Collects network diagnostics for one playback: load times for several requests, background and
 * cache flags, the IP resolved for the player host, the client's IP addresses, the active
 * network's DNS servers, and free-form exception and log lines. setLoadPlayerVideoJsonTime records
 * the time, fills the host IP and client IPs on the calling thread, and queues the DNS server
 * lookup on a shared background thread. toLogList flattens the state into strings, and
 * toExceptionList returns a copy of the exceptions. reset clears only the timings, the retry flag
 * and the two free-form lists; the flags, IPs and DNS servers survive it.
 */
package com.easefun.polyvsdk.video;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.os.Build;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.util.PolyvDnsUtil;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class PolyvNetLogInfo {
    /**
     * Static, so all instances share one worker thread and DNS lookups run one at a time in the
     * order they were queued.
     */
    private final static Executor SINGLE_POOL_EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * For each timing field, 0 means not recorded, and toLogList leaves out zero timings.
     */
    private float loadPlayerVideoJsonTime;// 播放json加载请求时间
    private float loadV3VideoJsonTime;// v3 json加载时间
    private float loadHlsTokenTime;// hls的token加载时间
    private float loadHls2TokenTime;// hls2的token加载时间
    private float loadPdxTime;// pdx地址加载时间
    private boolean windowInBackground;// 是否在后台
    private boolean loadVideoJsonFromCache;// 是否从缓存获取视频json

    private boolean isRetryBackupHls; //是否已经开始重试备用hls
    private List<String> exceptionList;
    private List<String> logList;

    private String playerVideoJsonIp; //播放json请求的ip
    private List<String> dnsServerList; //dns服务器地址
    private List<String> clientIpList; //客户端ip列表

    /**
     * windowInBackground, loadVideoJsonFromCache, playerVideoJsonIp, clientIpList and
     * dnsServerList are not touched here.
     */
    public void reset() {
        loadPlayerVideoJsonTime = 0;
        loadV3VideoJsonTime = 0;
        loadHlsTokenTime = 0;
        loadHls2TokenTime = 0;
        loadPdxTime = 0;

        isRetryBackupHls = false;

        exceptionList = null;
        logList = null;
    }

    public List<String> toLogList() {
        return toLogList(null);
    }

    public List<String> toLogList(List<String> excludeLogList) {
        // A CopyOnWriteArrayList fresh for each call; callers get their own list.
        List<String> list = new CopyOnWriteArrayList<>();

        // A timing that is exactly 0 is skipped, so a real measurement of 0 would not appear
        // either.
        if (loadPlayerVideoJsonTime != 0) {
            list.add("loadPlayerVideoJsonTime: " + loadPlayerVideoJsonTime);
        }
        if (loadV3VideoJsonTime != 0) {
            list.add("loadV3VideoJsonTime: " + loadV3VideoJsonTime);
        }
        if (loadHlsTokenTime != 0) {
            list.add("loadHlsTokenTime: " + loadHlsTokenTime);
        }
        if (loadHls2TokenTime != 0) {
            list.add("loadHls2TokenTime: " + loadHls2TokenTime);
        }
        if (loadPdxTime != 0) {
            list.add("loadPdxTime: " + loadPdxTime);
        }
        // The retry flag, background flag and host IP are always written; the IP prints as "null"
        // if setLoadPlayerVideoJsonTime has not run yet.
        list.add("isRetryBackupHls: " + isRetryBackupHls);

        list.add("windowInBackground: " + windowInBackground);
        list.add("playerVideoJsonIp: " + playerVideoJsonIp);

        //httpdns信息
        list.add("httpDnsEnabled: " + PolyvDnsUtil.checkEnableHttpDns());
        // The session id and optimize flag appear only when the SDK client holds an HTTP DNS
        // service.
        if (PolyvSDKClient.getInstance().getHttpDnsService() != null) {
            list.add("httpDnsSessionId：" + PolyvSDKClient.getInstance().getHttpDnsService().getSessionId());
            list.add("dnsOptimizeEnabled：" + PolyvSDKClient.getInstance().getHttpDnsService().isDnsOptimizeEnabled());
        }

        if (clientIpList != null) {
            list.add("clientIpList: " + clientIpList);
        }
        // This list is filled on the executor thread, so it may still be missing, or hold the
        // previous lookup's servers, when this runs.
        if (dnsServerList != null) {
            list.add("dnsServerList: " + dnsServerList);
        }

        list.add("loadVideoJsonFromCache: " + loadVideoJsonFromCache);

        if (logList != null) {
            list.addAll(logList);
        }
        // removeAll drops every entry equal to one in the exclude list. Passing a list returned by
        // an earlier call therefore leaves only lines that are new or have changed since then.
        if (excludeLogList != null) {
            list.removeAll(excludeLogList);
        }
        return list;
    }

    public float getLoadPlayerVideoJsonTime() {
        return loadPlayerVideoJsonTime;
    }

    public void setLoadPlayerVideoJsonTime(float loadPlayerVideoJsonTime) {
        setLoadPlayerVideoJsonTime(loadPlayerVideoJsonTime, null);
    }

    /**
     * A null context skips the DNS server lookup; the IP fields are still refreshed.
     */
    public void setLoadPlayerVideoJsonTime(float loadPlayerVideoJsonTime, final Context context) {
        this.loadPlayerVideoJsonTime = loadPlayerVideoJsonTime;

        // Both IP lookups run synchronously on the caller's thread, before the DNS work is queued.
        addPlayerVideoJsonIpToLogField();
        addClientIpToLogField();
        // The task writes dnsServerList from the worker thread. That list is a
        // CopyOnWriteArrayList, so toLogList can iterate it while it is being rewritten.
        SINGLE_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                addDnsServersToLogField(context);
            }
        });
    }

    public float getLoadV3VideoJsonTime() {
        return loadV3VideoJsonTime;
    }

    public void setLoadV3VideoJsonTime(float loadV3VideoJsonTime) {
        this.loadV3VideoJsonTime = loadV3VideoJsonTime;
    }

    public float getLoadHlsTokenTime() {
        return loadHlsTokenTime;
    }

    public void setLoadHlsTokenTime(float loadHlsTokenTime) {
        this.loadHlsTokenTime = loadHlsTokenTime;
    }

    public float getLoadHls2TokenTime() {
        return loadHls2TokenTime;
    }

    public void setLoadHls2TokenTime(float loadHls2TokenTime) {
        this.loadHls2TokenTime = loadHls2TokenTime;
    }

    public float getLoadPdxTime() {
        return loadPdxTime;
    }

    public void setLoadPdxTime(float loadPdxTime) {
        this.loadPdxTime = loadPdxTime;
    }

    public boolean isWindowInBackground() {
        return windowInBackground;
    }

    public void setWindowInBackground(boolean windowInBackground) {
        this.windowInBackground = windowInBackground;
    }

    public boolean isLoadVideoJsonFromCache() {
        return loadVideoJsonFromCache;
    }

    public void setLoadVideoJsonFromCache(boolean loadVideoJsonFromCache) {
        this.loadVideoJsonFromCache = loadVideoJsonFromCache;
    }

    public boolean isRetryBackupHls() {
        return isRetryBackupHls;
    }

    public void setRetryBackupHls(boolean retryBackupHls) {
        isRetryBackupHls = retryBackupHls;
    }

    public List<String> getExceptionList() {
        return exceptionList;
    }

    public List<String> toExceptionList() {
        return toExceptionList(null);
    }

    /**
     * Returns a new ArrayList, so changing it does not touch the stored list; a null stored list
     * gives an empty result.
     */
    public List<String> toExceptionList(List<String> excludeExceptionList) {
        List<String> list = new ArrayList<>();
        if (exceptionList != null)
            list.addAll(exceptionList);
        if (excludeExceptionList != null)
            list.removeAll(excludeExceptionList);
        return list;
    }

    /**
     * Stores the reference as given, so later changes by the caller show up here.
     */
    public void setExceptionList(List<String> exceptionList) {
        this.exceptionList = exceptionList;
    }

    /**
     * Null or empty input does nothing. Otherwise the list is created on first use and entries are
     * appended, keeping duplicates.
     */
    public void addAllExceptionList(List<String> exceptionList) {
        if (exceptionList == null || exceptionList.isEmpty()) {
            return;
        }

        if (this.exceptionList == null) {
            this.exceptionList = new ArrayList<>();
        }

        this.exceptionList.addAll(exceptionList);
    }

    public List<String> getLogList() {
        return logList;
    }

    public void setLogList(List<String> logList) {
        this.logList = logList;
    }

    /**
     * Same rules as addAllExceptionList: empty input is ignored, the list is created lazily and
     * duplicates are kept.
     */
    public void addAllLogList(List<String> logList) {
        if (logList == null || logList.isEmpty()) {
            return;
        }

        if (this.logList == null) {
            this.logList = new ArrayList<>();
        }

        this.logList.addAll(logList);
    }

    private void addPlayerVideoJsonIpToLogField() {
        // Overwritten on every call with the result for the fixed player host.
        playerVideoJsonIp = PolyvDnsUtil.getIP("https://player.vendor.example");
    }

    private void addClientIpToLogField() {
        if (clientIpList == null) {
            clientIpList = new ArrayList<>();
        }
        // Cleared before refilling, so repeated calls replace the addresses instead of piling them
        // up.
        clientIpList.clear();
        clientIpList.addAll(PolyvSDKUtil.getAllIPAddresses());
    }

    private void addDnsServersToLogField(Context context) {
        // With no context there is no system service to ask, and any earlier DNS list is kept.
        if (context == null) {
            return;
        }
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return;
        }
        // Runs only on API 23 and above, where getActiveNetwork exists; on older devices
        // dnsServerList stays as it was.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = connectivityManager.getActiveNetwork();
            LinkProperties linkProperties = connectivityManager.getLinkProperties(network);
            // If no link properties come back, the previous list is left intact rather than
            // cleared.
            if (linkProperties != null) {
                if (dnsServerList == null) {
                    dnsServerList = new CopyOnWriteArrayList<>();
                }
                //防止重复add
                dnsServerList.clear();
                for (InetAddress inetAddress : linkProperties.getDnsServers()) {
                    // Each entry is host name, a dash, then the address. getHostName can block on
                    // a reverse lookup, and this code runs on the worker thread.
                    dnsServerList.add(inetAddress.getHostName() + "-" + inetAddress.getHostAddress());
                }
            }
        }
    }
}
