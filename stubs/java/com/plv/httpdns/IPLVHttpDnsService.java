package com.plv.httpdns;

import java.util.ArrayList;

/**
 * Stand-in of the vendor's HttpDNS client interface (no registry serves it).
 */
public interface IPLVHttpDnsService {

    void setPreResolveAfterNetworkChanged(boolean enable);

    void setExpiredIPEnabled(boolean enable);

    void setPreResolveHosts(ArrayList<String> hosts);

    void setDnsOptimizeEnabled(boolean enable);

    boolean isDnsOptimizeEnabled();

    /**
     * @return the cached IP of the host, or null while it is not resolved yet (a lookup is started)
     */
    String getIpByHostAsync(String host);

    String getSessionId();
}
