/*
 * Entry point for HTTP requests. The GET and POST methods return NETWORK_DENIED at once when a
 * context is given and the network is not open; otherwise they hand the request to a new
 * PLVNetWorkManager created for that call. A null context skips the network check. The remaining
 * helpers support connections made to an address resolved by HTTP-DNS: detecting redirect codes,
 * resolving the redirect target, and setting up an HTTPS connection so that TLS and certificate
 * checks use the real host name.
 */
package com.easefun.polyvsdk.net;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.net.manager.PLVNetWorkManager;
import com.easefun.polyvsdk.util.PolyvUtils;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class PolyvNetWorker {
    // <editor-fold defaultstate="collapsed" desc="变量">

    private static final String TAG = "PolyvNetWorker";

    // </editor-fold>


    // <editor-fold defaultstate="collapsed" desc="get请求">

    @NonNull
    public static PolyvNetRequestResult getUrl2String(@Nullable Context context, @NonNull PolyvNetUrlVO netUrlVO,
                                                      @Nullable List<String> exceptionList, @Nullable List<String> logList) {
        // Uses the SDK's default user agent.
        return getUrl2String(context, netUrlVO, PolyvUtils.getUserAgent(), exceptionList, logList);
    }

    @NonNull
    public static PolyvNetRequestResult getUrl2String(@Nullable Context context, @NonNull PolyvNetUrlVO netUrlVO, String userAgent,
                                                      @Nullable List<String> exceptionList, @Nullable List<String> logList) {
        PolyvNetRequestResult result = new PolyvNetRequestResult();
        if (context != null && !PolyvSDKUtil.isOpenNetwork(context)) {
            result.setResultType(PolyvNetRequestResult.NETWORK_DENIED);
            return result;
        }

        PLVNetWorkManager manager = new PLVNetWorkManager();
        return manager.httpsGetConnect(context, netUrlVO, userAgent, exceptionList, logList);
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="post请求">

    @NonNull
    public static PolyvNetRequestResult postUrl2String(@Nullable Context context, @NonNull PolyvNetUrlVO netUrlVO, @Nullable String postContent,
                                                       @Nullable ArrayList<String> exceptionList, @Nullable ArrayList<String> logList) {
        PolyvNetRequestResult result = new PolyvNetRequestResult();
        if (context != null && !PolyvSDKUtil.isOpenNetwork(context)) {
            result.setResultType(PolyvNetRequestResult.NETWORK_DENIED);
            return result;
        }

        PLVNetWorkManager manager = new PLVNetWorkManager();
        result = manager.httpsPostConnect(context, netUrlVO, postContent, exceptionList, logList);
        return result;
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="公共方法">

    private static String getHttpResponseHeader(HttpURLConnection http) {
        // Returns an empty string for a null connection or for no headers; otherwise it appends
        // each entry's string form with no separator between them.
        if (http == null) {
            return "";
        }
        Map<String, String> header = PolyvSDKUtil.getHttpResponseHeader(http);
        if (header.isEmpty()) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : header.entrySet()) {
            sb.append(entry);
        }
        return sb.toString();
    }

    // </editor-fold>

    public static boolean needRedirect(int code) {
        // Covers 300 through 399 inclusive, so 302, 304 and 307 return true and 400 returns false.
        return code >= 300 && code < 400;
    }

    /**
     * 获取重定向地址
     *
     * @param connection:代表HttpURLConnection连接
     * @param urlStr:代表执行该次请求的地址
     */
    public static String getLocation(HttpURLConnection connection, String urlStr) throws MalformedURLException {
        // Both spellings of the header are looked up. A response with neither throws
        // MalformedURLException rather than returning null.
        String location = connection.getHeaderField("Location");
        if (location == null)
            location = connection.getHeaderField("location");
        if (location == null)
            throw new MalformedURLException("no Location header in response");
        if (!(location.startsWith("http://") || location.startsWith("https://"))) {
            //某些时候会省略host，只返回后面的path，所以需要补全url
            URL origin = new URL(urlStr);
            location = origin.getProtocol() + "://" + origin.getHost()
                    + (origin.getPort() != -1 ? ":" + origin.getPort() : "") + location;
        }
        return location;
    }

    public static void setupHttpsHttpDns(final HttpsURLConnection connection, String httpDnsHost) {
        // Automatic redirects are turned off, so callers must follow 3xx responses themselves with
        // needRedirect and getLocation. As with HttpsURLConnection in general, this setup must be
        // done before the connection is opened.
        connection.setInstanceFollowRedirects(false);
        PolyvHttpDnsTLSSniSocketFactory tlsSniSocketFactory = new PolyvHttpDnsTLSSniSocketFactory(connection);
        //设置自定义的SSLSocketFactory
        connection.setSSLSocketFactory(tlsSniSocketFactory);
        // The Host header carries httpDnsHost, and the verifier below reads it back.
        connection.setRequestProperty("Host", httpDnsHost);
        connection.setHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                // Checks the certificate against the Host header instead of the URL host, falling
                // back to the URL host when the header is absent, and delegates to the platform's
                // default verifier.
                String host = connection.getRequestProperty("Host");
                if (null == host) {
                    host = connection.getURL().getHost();
                }
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
            }
        });
    }
}
