/*
 * Resolves hosts to IP addresses through the SDK's HTTP DNS service and rewrites playlist text
 * with them. getIP and the proxy cache handler reduce a URL to its host and pass it to
 * getIpFromHost. getIpFromHost first asks checkEnableHttpDns, which combines the static IPv6 and
 * enable flags with a server-provided switch, then sets up the service on first use and validates
 * the answer. Failure paths return an empty string rather than null.
 */
package com.easefun.polyvsdk.util;

import android.text.TextUtils;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.constant.PolyvHttpDnsConstant;
import com.easefun.polyvsdk.log.PolyvCommonLog;
import com.easefun.polyvsdk.net.dns.PLVAliHttpDnsStorage;
import com.plv.httpdns.IPLVHttpDnsService;
import com.plv.video.cache.dns.IPLVDnsHandler;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * dns服务工具类
 */
public class PolyvDnsUtil {

    private static final String TAG = "PolyvDnsUtil";

    /**
     * Local fallback switch, consulted only when the server-side flag in PLVAliHttpDnsStorage is
     * null.
     */
    private static boolean isEnable = false;
    /**
     * When true, checkEnableHttpDns returns false whatever the other switches say.
     */
    private static boolean isEnableIPV6 = false;

    private static final String URL_HOST_REG = "([\\da-z\\.-]+)\\.([a-z\\.]{2,6})";
    private static final String HTTP_HOST_REG = "^(https?:\\/\\/)+([\\da-z\\.-]+)\\.([a-z\\.]{2,6})([\\/\\w\\.-]*)(\\?\\w*=.*)?";
    private static Pattern HTTPPATTERN = Pattern.compile(HTTP_HOST_REG);

    /**
     * 将m3u8中http协议的videocc.net的ts地址的主机替换为httpdns解析出的ip
     */
    public static String tsReplaceInM3U8(String m3u8Data) {
        // The greedy .* does not cross line breaks, so each match runs from an http(s):// on a
        // line to the last .ts on that same line.
        String tsReg = "https?://.*\\.ts";
        Pattern tsPattern = Pattern.compile(tsReg);
        Matcher matcher = tsPattern.matcher(m3u8Data);
        // The loop body ends in break on every path, so only the first .ts URL in the playlist is
        // inspected; if that URL is https, nothing is rewritten.
        while (matcher.find()) {
            String group0 = matcher.group();
            URL tsUrl = null;
            try {
                tsUrl = new URL(group0);
            } catch (MalformedURLException e) {
            }
            if (tsUrl != null) {
                String tsProtocol = tsUrl.getProtocol();
                if ("https".equals(tsProtocol) || "HTTPS".equals(tsProtocol)) {
                    break;
                }
                String tsHost = tsUrl.getHost();
                if (tsHost.contains("videocc.net")) {
                    String ip = PolyvDnsUtil.getIpFromHost(tsHost, false);
                    if (!TextUtils.isEmpty(ip)) {
                        String replace = ip + "/" + tsHost;
                        m3u8Data = m3u8Data.replaceAll(tsHost, replace);
                    }
                }
            }
            break;
        }
        return m3u8Data;
    }

    public static String getIP(String url) {
        return getIP(url, false);
    }

    /**
     * With freeIfInNoHttpDnsHosts true, hosts in PolyvHttpDnsConstant.NO_HTTP_DNS_HOSTS get an
     * empty string instead of a lookup.
     */
    public static String getIP(String url, boolean freeIfInNoHttpDnsHosts) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // The pattern only filters out non-HTTP strings; the host itself comes from java.net.URL
        // in getUrlHost, so it never includes a port.
        Matcher mat = HTTPPATTERN.matcher(url);
        if (!mat.find()) {
            PolyvCommonLog.d(TAG, "cannot find host :" + url);
            return "";
        }
        String host = PolyvDnsUtil.getUrlHost(url);
        if (TextUtils.isEmpty(host)) {
            return "";
        }

        return getIpFromHost(host, freeIfInNoHttpDnsHosts);
    }

    /**
     * @param host                    主机名
     * @return 从主机名获取ip
     */
    public static String getIpFromHost(String host, boolean freeIfInNoHttpDnsHosts) {
        if (!checkEnableHttpDns()) {
            return "";
        }
        if (freeIfInNoHttpDnsHosts && PolyvHttpDnsConstant.NO_HTTP_DNS_HOSTS.contains(host)) {
            return "";
        }
        // The service is created on the first lookup that finds none; if setup also gives null,
        // the lookup returns an empty string.
        IPLVHttpDnsService httpDnsService = PolyvSDKClient.getInstance().getHttpDnsService();
        if (httpDnsService == null) {
            httpDnsService = PolyvSDKClient.getInstance().setupHttpDns();
        }
        if (httpDnsService == null) {
            return "";
        }
        String ip = httpDnsService.getIpByHostAsync(host);
        // An answer passing isIpAddr is returned as is; an IPv6 answer is used only when the
        // device supports IPv6, wrapped by attachIPv6Format; anything else is logged and dropped.
        if (PolyvSDKUtil.isIpAddr(ip)) {
            PolyvCommonLog.d(TAG, "http dns get ip:" + ip + " from host:" + host);
            return ip;
        }
        if (PolyvSDKUtil.isIPv6IP(ip) && PolyvSDKUtil.isIPv6Supported()) {
            PolyvCommonLog.e(TAG, "http dns get ip:" + ip + " ipv6 from host:" + host);
            return PolyvSDKUtil.attachIPv6Format(ip);
        }
        PolyvCommonLog.e(TAG, "http dns get ip:" + ip + " error from host:" + host);
        return "";
    }

    public static boolean checkEnableHttpDns() {
        // Precedence: the IPv6 flag turns HTTP DNS off first, then a non-null server flag decides,
        // and only then the local flag; for example, local true with server false gives false.
        if (isEnableIPV6()) {
            return false;
        }
        Boolean serverEnableHttpDns = PLVAliHttpDnsStorage.INSTANCE.getServerEnableHttpDns();
        if (serverEnableHttpDns != null) {
            return serverEnableHttpDns;
        }
        return isEnable();
    }

    /**
     * 获取url的host信息 <br/>
     * http://google.com.hk/ => google.com.hk <br/>
     */
    public static String getUrlHost(String urlStr) {
        if (TextUtils.isEmpty(urlStr)) {
            return "";
        }

        URL url = null;
        try {
            url = new URL(urlStr);
            return url.getHost();
        } catch (MalformedURLException e) {
            PolyvCommonLog.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
            return "";
        }
    }

    /**
     * @return 是否启用dns服务
     */
    public static boolean isEnable() {
        return isEnable;
    }

    /**
     * 设置是否启用dns服务
     *
     * @param enable 是否启用
     */
    public static void setEnable(boolean enable) {
        isEnable = enable;
        PolyvCommonLog.d(TAG, "setEnable HttpDns: " + isEnable);
    }

    public static boolean isEnableIPV6() {
        return isEnableIPV6;
    }

    public static void setEnableIPV6(boolean enableIPV6) {
        isEnableIPV6 = enableIPV6;
        PolyvCommonLog.d(TAG, "setEnableIPV6: " + isEnableIPV6);
    }

    /**
     * The handler ignores its host argument and resolves the full URL through getIP, so the
     * exclusion list is not applied.
     */
    public static IPLVDnsHandler createProxyCacheDnsHandler() {
        return new IPLVDnsHandler() {
            @Override
            public String getIp(String host, String fullUrl) {
                return PolyvDnsUtil.getIP(fullUrl);
            }
        };
    }

}
