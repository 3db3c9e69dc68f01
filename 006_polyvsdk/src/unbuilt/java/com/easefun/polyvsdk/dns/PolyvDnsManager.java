/*
 * Resolves host names to IP lists through an HTTP DNS query and caches each answer per host in a
 * process-wide singleton. getIpsByHost returns a cached entry while it is younger than that
 * entry's cache time. Otherwise it blocks on a network request with 10-second timeouts and caches
 * any non-empty answer. getIpByHost takes the first address. Concurrent misses for the same host
 * can each fetch, and the later put wins.
 */
package com.easefun.polyvsdk.dns;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.easefun.polyvsdk.SDKUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PolyvDnsManager {
    private static PolyvDnsManager instance = null;

    // 缓存毫秒数
    private int cacheMillisecond = 30 * 60 * 1000;
    // 缓存IP
    private Map<String, PolyvDnsVO> cache = null;

    private PolyvDnsManager(){
        cache = new ConcurrentHashMap<>();
    }

    public static synchronized PolyvDnsManager getInstance(){
        if(instance == null){
            instance = new PolyvDnsManager();
        }
        return instance;
    }

    /**
     *
     * @param host 域名
     * @return 域名对应的IP地址（默认取第一个ip地址，不能保证线路的负载均衡）
     */
    @NonNull
    public String getIpByHost(String host){
        String[] ipList = getIpsByHost(host);
        if(ipList.length > 0){
            return ipList[0];
        }else{
            // Returns an empty string instead of null to keep the @NonNull contract.
            return "";
        }
    }

    /**
     * 如果缓存超时了，[阻塞获取IP并缓存]，否则获取缓存IP
     * @param host 域名
     * @return 域名对应的IP地址列表
     */
    @NonNull
    public String[] getIpsByHost(String host){
        String ipList = "";
        PolyvDnsVO dnsVO = cache.get(host);
        // 存在缓存
        if(dnsVO != null){
            // 缓存未过期，直接使用
            if(System.currentTimeMillis() - dnsVO.getSaveTime() < dnsVO.getCacheTime()){
                // The answer is a semicolon-separated list, so "a;b" yields two addresses.
                return dnsVO.getIpList().split(";");
            }
        }

        ipList = SDKUtil.getUrl2String("http://119.29.29.29/d?dn=" + host, true, "UTF-8", 10000, 10000, null);
        // An empty or failed response is not cached and yields an empty array. Any expired entry
        // stays in the map unused until a successful fetch replaces it.
        if(!TextUtils.isEmpty(ipList)){
            PolyvDnsVO newDnsVO = new PolyvDnsVO(host, ipList, System.currentTimeMillis(), cacheMillisecond);
            cache.put(host, newDnsVO);
            return ipList.split(";");
        }else{
            return new String[0];
        }
    }

    public void setCacheMillisecond(int cacheMillisecond) {
        this.cacheMillisecond = cacheMillisecond;
    }

    /**
     * 清空缓存
     */
    public void clearCache(){
        cache.clear();
    }

}
