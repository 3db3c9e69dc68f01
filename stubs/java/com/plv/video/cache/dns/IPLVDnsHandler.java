package com.plv.video.cache.dns;

/**
 * Stand-in of the video cache library's DNS hook (no registry serves it): the interface only.
 */
public interface IPLVDnsHandler {

    String getIp(String host, String fullUrl);
}
