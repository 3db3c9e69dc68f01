/*
 * Holds one request address together with its host and a strategy flag. getUrl decides the address
 * actually used. A plain-http address with a known host and the NORMAL strategy has its host
 * swapped for an IP from PolyvDnsUtil when one is available. Any other address is returned
 * unchanged. All three fields are final, so a PolyvNetUrlVO is fixed once it is built.
 */
package com.easefun.polyvsdk.net;

import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.log.PolyvCommonLog;
import com.easefun.polyvsdk.util.PolyvDnsUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 网络请求URL实体类
 *
 */
public class PolyvNetUrlVO {
    private static final String TAG = "PolyvNetUrlVO";

    /**
     * Default strategy: getUrl may replace the host with an IP resolved through HTTPDNS.
     */
    public static final int NORMAL = 0;
    /**
     * 不使用HTTPDNS
     */
    public static final int NOT_USE_HTTPDNS = 1;

    @IntDef({NORMAL, NOT_USE_HTTPDNS})
    @Retention(RetentionPolicy.RUNTIME)
    public @interface StrategyType {

    }

    /**
     * 策略类型
     */
    @StrategyType
    private final int strategyType;
    /**
     * 原始地址
     */
    private final String originUrl;
    /**
     * 域名地址
     */
    private final String urlHost;

    /**
     * Takes the host from the address itself.
     */
    public PolyvNetUrlVO(@StrategyType int strategyType, @NonNull String originUrl) {
        this.strategyType = strategyType;
        this.originUrl = originUrl;

        String urlHost = "";
        try {
            // If the address is malformed, the host stays empty. getUrl then always returns
            // originUrl untouched.
            urlHost = new URL(originUrl).getHost();
        } catch (MalformedURLException e) {
            PolyvCommonLog.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
        }

        this.urlHost = urlHost;
    }

    /**
     * The host is taken as given and is not checked against originUrl. If it does not occur in the
     * address, the replace in getUrl has no effect.
     */
    public PolyvNetUrlVO(@StrategyType int strategyType, @NonNull String originUrl, String urlHost) {
        this.strategyType = strategyType;
        this.originUrl = originUrl;
        this.urlHost = urlHost;
    }

    @StrategyType
    public int getStrategyType() {
        return strategyType;
    }

    /**
     * 获取最终请求地址
     */
    @NonNull
    public String getUrl() {
        //检查域名，没有域名或是https绕过HTTPDNS，直接返回原始地址
        if (TextUtils.isEmpty(urlHost)) {
            // With no host there is nothing to substitute.
            return originUrl;
        }
        if (!originUrl.startsWith("http://")) {
            return originUrl;
        }

        String url = originUrl;
        if (strategyType == NORMAL) { //用HTTPDNS解析到的IP替换域名
            // The lookup is given the whole address, not just the host.
            String ip = PolyvDnsUtil.getIP(url);
            if (!TextUtils.isEmpty(ip)) {
                // String.replace substitutes every occurrence of the host text, including any copy
                // in the path or query. If the lookup returns nothing, the original domain address
                // is used.
                url = url.replace(urlHost, ip);
            }
        }
        return url;
    }

    /**
     * 获取域名
     */
    @NonNull
    public String getUrlHost() {
        return urlHost;
    }

    /**
     * Shows originUrl, not the possibly rewritten address that getUrl returns.
     */
    @Override
    public String toString() {
        return "PolyvNetUrlVO{" +
                "strategyType=" + strategyType +
                ", originUrl='" + originUrl + '\'' +
                ", urlHost='" + urlHost + '\'' +
                '}';
    }
}
