package com.plv.httpdns;

import android.content.Context;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in of the vendor's HttpDNS client: instead of asking an HttpDNS server it resolves hosts
 * in the background through the JVM's resolver (which a hosts file can point at this machine) and
 * hands out the cached addresses.
 */
public class PLVHttpDnsServiceFactory {

    public static IPLVHttpDnsService create(Context context, String accountId, String key) {
        return new Service();
    }

    private static class Service implements IPLVHttpDnsService {
        private final Map<String, String> ips = new ConcurrentHashMap<>();
        private final ExecutorService executor = Executors.newSingleThreadExecutor();
        private final String sessionId = UUID.randomUUID().toString();
        private boolean dnsOptimizeEnabled;

        @Override
        public void setPreResolveAfterNetworkChanged(boolean enable) {
        }

        @Override
        public void setExpiredIPEnabled(boolean enable) {
        }

        @Override
        public void setPreResolveHosts(ArrayList<String> hosts) {
            for (String host : hosts) {
                resolve(host);
            }
        }

        @Override
        public void setDnsOptimizeEnabled(boolean enable) {
            dnsOptimizeEnabled = enable;
        }

        @Override
        public boolean isDnsOptimizeEnabled() {
            return dnsOptimizeEnabled;
        }

        @Override
        public String getIpByHostAsync(String host) {
            String ip = ips.get(host);
            if (ip == null) {
                resolve(host);
            }
            return ip;
        }

        @Override
        public String getSessionId() {
            return sessionId;
        }

        private void resolve(final String host) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        ips.put(host, InetAddress.getByName(host).getHostAddress());
                    } catch (Exception e) {
                        // unknown host: callers fall back to the system resolver
                    }
                }
            });
        }
    }
}
