/*
 * Wraps one candidate request URL with a strategy flag and its host name, so getUrl can decide at
 * request time whether to substitute an HTTPDNS-resolved address for the host. The first two
 * constructors parse the host once from the URL; the third takes it as given. getUrl uses the host
 * both as a guard and as the text it replaces. NORMAL asks PolyvDnsUtil for an address and falls
 * back to the original URL when none comes back, while NOT_USE_HTTPDNS and unknown values return
 * the original URL.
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
 * URL值对象
 */
public class PolyvNetUrlVO {

    private final static String TAG = "PolyvNetUrlVO";
    //<editor-fold desc="常量">
    /** 正常使用 */
    public final static int NORMAL = 0;

    /** 不使用httpDNS */
    public final static int NOT_USE_HTTPDNS = 1;

    @IntDef({NORMAL, NOT_USE_HTTPDNS})
    @Retention(RetentionPolicy.RUNTIME)
    public @interface StrategyType {

    }
    //</editor-fold>

    private final int strategyType;

    private final String originUrl;

    private final String urlHost;

    /**
     * Passed to PolyvDnsUtil.getIP. It is false unless the constructor taking a boolean is used.
     */
    private boolean freeIfInNoHttpDnsHosts;

    public PolyvNetUrlVO(@StrategyType int strategyType, @NonNull String url) {
        this.strategyType = strategyType;
        this.originUrl = url;
        // A malformed URL is logged and leaves the host empty, which makes getUrl return the
        // original URL untouched.
        String urlHost = "";
        try {
            URL urlResult = new URL(url);
            urlHost = urlResult.getHost();
        } catch (MalformedURLException e) {
            PolyvCommonLog.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
        }
        this.urlHost = urlHost;
    }

    public PolyvNetUrlVO(@StrategyType int strategyType, @NonNull String url,boolean freeIfInNoHttpDnsHosts) {
        this(strategyType, url);
        this.freeIfInNoHttpDnsHosts = freeIfInNoHttpDnsHosts;
    }

    /**
     * 域名和域名ip地址生成的url
     * @param url 以ip地址代替域名的url
     * @param host 域名
     */
    public PolyvNetUrlVO(@StrategyType int strategyType, @NonNull String url, String host){
        // The host is taken as given instead of being parsed from url. If that host text does not
        // occur in url, the replace in getUrl changes nothing.
        this.strategyType = strategyType;
        this.originUrl = url;
        this.urlHost = host;
    }

    @StrategyType
    public int getStrategyType() {
        return this.strategyType;
    }
    
    /**
     * 获取最适合的url
     * @return 最适合的url
     */
    @NonNull
    public String getUrl() {
        // Without a host there is nothing to replace, whatever the strategy.
        if (TextUtils.isEmpty(urlHost)) {
            /* 没有域名时无法替换为ip地址，直接使用源url */
            return originUrl;
        }
        String result;
        switch (strategyType) {
            case NORMAL://使用httpDNS解析的ip替换域名生成新url
                String source = PolyvDnsUtil.getIP(originUrl, freeIfInNoHttpDnsHosts);
                if (!TextUtils.isEmpty(source)) {
                    result = originUrl.replace(urlHost, source);
                } else {
                    result = originUrl;//降级采用默认的源url
                }
                break;
            // Unknown flag values fall through here too, so they behave like NOT_USE_HTTPDNS.
            case NOT_USE_HTTPDNS://强制使用源url
            default:
                result = originUrl;
        }
        return result;
    }

    @NonNull
    public String getUrlHost() {
        return urlHost;
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public boolean isFreeIfInNoHttpDnsHosts() {
        return freeIfInNoHttpDnsHosts;
    }

    @Override
    public String toString() {
        return "PolyvNetUrlVO{" +
                "strategyType=" + strategyType +
                ", originUrl='" + originUrl + '\'' +
                ", urlHost='" + urlHost + '\'' +
                '}';
    }
}
