/*
 * Resolves host names for OkHttp by first asking PolyvDnsUtil for an address and falling back to
 * the system resolver when it returns none. One instance is kept in a static field and given to
 * every client built by PLVNetWorkManager.createBaseDnsClient.
 */
package com.easefun.polyvsdk.net.manager;

import android.content.Context;
import android.text.TextUtils;

import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.log.PolyvCommonLog;
import com.easefun.polyvsdk.util.PolyvDnsUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

import okhttp3.Dns;

public class PLVOkhttpDns implements Dns {

    private static final String TAG = "PLVOkhttpDns";

    private volatile static PLVOkhttpDns instance = null;

    private PLVOkhttpDns(Context context) {
    }

    /**
     * Lazily creates the single instance. The constructor keeps nothing from context, so the
     * argument does not affect the object returned.
     */
    public static PLVOkhttpDns getInstance(Context context) {
        if (instance == null) {
            instance = new PLVOkhttpDns(context);
        }
        return instance;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        if (TextUtils.isEmpty(hostname)) {
            List<InetAddress> lookup = Dns.SYSTEM.lookup(hostname);
            PolyvCommonLog.d(TAG, "lookup:" + lookup + " form host: " + hostname);
            return lookup;
        }
        List<InetAddress> inetAddresses;
        // The text from PolyvDnsUtil has its IPv6 formatting removed by detachIPv6Format before
        // getAllByName. When that text is an address literal, getAllByName parses it without a
        // further DNS query. An empty answer falls back to Dns.SYSTEM.
        String ip = PolyvDnsUtil.getIpFromHost(hostname, false);
        if (TextUtils.isEmpty(ip)) {
            inetAddresses = Dns.SYSTEM.lookup(hostname);
            PolyvCommonLog.d(TAG, "lookup:" + inetAddresses + " form host: " + hostname);
        } else {
            ip = PolyvSDKUtil.detachIPv6Format(ip);
            inetAddresses = Arrays.asList(InetAddress.getAllByName(ip));
            PolyvCommonLog.d(TAG, "inetAddresses:" + inetAddresses + " form host: " + hostname);
        }
        return inetAddresses;
    }
}
