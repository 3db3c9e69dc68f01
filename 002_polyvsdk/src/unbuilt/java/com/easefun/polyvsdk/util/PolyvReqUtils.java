/*
 * Performs one blocking HTTP or HTTPS request and fills a single reusable Data object with the
 * body, a status code and any error. Callers build a NetBean (URL, method, body, headers, optional
 * HTTP proxy, output stream), usually with a NetSet holding timeouts and retry limits, then call
 * withNeatBean and getData on a worker thread. getData runs openConnection, connectAndResponse and
 * readInputStreamData in that order; each phase sets conn to null on failure, so later phases
 * return the Data already written. Both phases share one reconnect counter. shutdown, called from
 * another thread, sets a volatile flag and locks the same monitor as the read loops, so every
 * chunk read finishes before the executor is stopped.
 */
package com.easefun.polyvsdk.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.ReadableByteChannel;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class PolyvReqUtils {
    private static final String TAG = PolyvReqUtils.class.getSimpleName();

    /**
     * Each message is stored in Data.data with its paired code in Data.responseCode. The codes
     * 1199–1299 sit outside the HTTP status range, so isSuccess stays false for them; the two
     * RESPONSESTATUS messages are stored with the real HTTP status instead.
     */
    public static final String INVALIDPARAM = "无效参数";
    public static final int INVALIDPARAM_CODE = 1199;
    public static final String PARSEEXCEPTION = "数据解析异常";
    public static final int PARSEEXCEPTION_CODE = 1200;
    public static final String RESPONSESTATUSSUCCESS = "响应状态成功";
    public static final String RESPONSESTATUSFAIL = "响应状态失败";
    public static final int STATUSISERROR = 1299;
    public static final String OPENCONNECTFAIL = "打开连接失败";
    public static final int OPENCONNECTFAIL_CODE = 1201;
    public static final String NETWORKEXCEPTION = "网络异常";
    public static final int NETWORKEXCEPTION_CODE = 1202;
    public static final String REQUESTTIMEOUT = "请求超时";
    public static final int REQUESTTIMEOUT_CODE = 1203;
    public static final String REQUESTINTERRUPT = "请求中断";
    public static final int REQUESTINTERRUPT_CODE = 1204;
    public static final String DATAISEMPTY = "无效数据";
    public static final int DATAISEMPTY_CODE = 1205;

    /**
     * Request state for one request. conn is the open connection and is nulled by disconnect.
     * reconnectCount is shared by the connect and read phases, so the retry limit covers both
     * together. interrupted is volatile because shutdown writes it from another thread while the
     * loops poll it.
     */
    private NetBean netBean;
    private HttpURLConnection conn;
    private long reconnectCount;
    private volatile boolean interrupted;
    private Data data;

    /**
     * Reports the number of the retry about to run, starting at 1. Nothing is reported after
     * shutdown, because shutdown clears the listener.
     */
    private void callReconnect() {
        if (netBean.netSet.reconnectListener != null) {
            netBean.netSet.reconnectListener.onReconnect(reconnectCount);
        }
    }

    /**
     * Called on the request thread just before each retry, after the reconnect period has passed.
     */
    public interface ReconnectListener {
        void onReconnect(long reconnectCount);
    }

    /**
     * A single result instance is created per PolyvReqUtils and overwritten by each phase. data
     * holds either the body text or one of the message constants, and dataArr is set only after a
     * whole body has been read.
     */
    public static class Data {
        public String data;
        public byte[] dataArr;
        public Throwable throwable;
        public long contentLength;
        public int responseCode;
        public boolean canParse;
        public boolean isCallRequestInterrupt;

        /**
         * True only for HTTP 200. The internal codes 1199–1205 and any other HTTP status give
         * false.
         */
        public boolean isSuccess() {
            return responseCode == 200;
        }

        public String getString() {
            return data;
        }

        @Override
        public String toString() {
            return "Data{" + "data='" + data + '\'' + ", dataArr=" + Arrays.toString(dataArr) + ", throwable=" + throwable + ", contentLength=" + contentLength + ", responseCode=" + responseCode + ", canParse=" + canParse + ", isCallRequestInterrupt=" + isCallRequestInterrupt + '}';
        }
    }

    /**
     * Request tuning, built only through getDefault and the chained with-methods. Timeouts and
     * reconnectPeriod are in milliseconds, because they go to HttpURLConnection's timeout setters
     * and Thread.sleep. bufferSize is the byte size of each read chunk.
     */
    public static class NetSet {
        public int connectTimeout = 8000;
        public int readTimeout = 8000;
        public int reconnectPeriod = 3000;
        public int bufferSize = 1024;
        public int maxReconnectCount = 1;
        public boolean isCallRequestInterrupt = false;
        public ReconnectListener reconnectListener;

        /**
         * Defaults to a 3000 ms wait before retrying and at most one retry.
         */
        public static NetSet getDefault() {
            return getDefault(1);
        }

        public static NetSet getDefault(int maxReconnectCount) {
            return getDefault(3000, maxReconnectCount);
        }

        public static NetSet getDefault(int reconnectPeriod, int maxReconnectCount) {
            return new NetSet(reconnectPeriod, maxReconnectCount);
        }

        /**
         * Field initializers run first and are then overwritten here, so the other fields keep
         * their defaults, such as 8000 ms timeouts and a 1024-byte buffer.
         */
        private NetSet(int reconnectPeriod, int maxReconnectCount) {
            this.reconnectPeriod = reconnectPeriod;
            this.maxReconnectCount = maxReconnectCount;
        }

        public NetSet withReconnectPeriod(int reconnectPeriod) {
            this.reconnectPeriod = reconnectPeriod;
            return this;
        }

        public NetSet withMaxReconnectCount(int maxReconnectCount) {
            this.maxReconnectCount = maxReconnectCount;
            return this;
        }

        public NetSet withTimeout(int connectTimeout, int readTimeout) {
            this.connectTimeout = connectTimeout;
            this.readTimeout = readTimeout;
            return this;
        }

        public NetSet withBufferSize(int bufferSize) {
            this.bufferSize = bufferSize;
            return this;
        }

        public NetSet withReconnectListener(ReconnectListener reconnectListener) {
            this.reconnectListener = reconnectListener;
            return this;
        }

        public NetSet withCallRequestInterrupt(boolean callRequestInterrupt) {
            isCallRequestInterrupt = callRequestInterrupt;
            return this;
        }
    }

    /**
     * Describes the request. requestMothod is compared with POST ignoring case, and any other
     * value, or null, sends GET. A proxy is used only when ip is non-null and port is not -1. The
     * output stream, if given, receives a copy of the body and is closed by this class when the
     * request ends.
     */
    public static class NetBean {
        private static final String Mothod_Get = "GET";
        private static final String Mothod_Post = "POST";

        private String requestMothod = Mothod_Get;
        private String url;
        private String postData;
        private boolean jsonFormat;
        private String ip;
        private int port = -1;
        private Map<String, String> headers;
        private NetSet netSet;
        private OutputStream outputStream;

        public static NetBean getDefault(String url, String requestMothod) {
            return new NetBean(url, requestMothod);
        }

        private NetBean(String url, String requestMothod) {
            this.url = url;
            if (requestMothod != null) {
                this.requestMothod = requestMothod;
            }
            netSet = NetSet.getDefault();
        }

        public NetBean withJsonFormat(boolean jsonFormat) {
            this.jsonFormat = jsonFormat;
            return this;
        }

        public NetBean withIp(String ip, int port) {
            this.ip = ip;
            this.port = port;
            return this;
        }

        public NetBean withPostData(String postData) {
            this.postData = postData;
            return this;
        }

        /**
         * A null argument keeps the current NetSet, which by default comes from NetSet.getDefault.
         */
        public NetBean withNetSet(NetSet netSet) {
            if (netSet != null) {
                this.netSet = netSet;
            }
            return this;
        }

        public NetBean withOutputStream(OutputStream outputStream) {
            this.outputStream = outputStream;
            return this;
        }

        public NetBean withHeaders(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }
    }

    public Data setData(String data, int code, Throwable tr) {
        return setData(data, code, tr, false);
    }

    public Data setData(String data, int code, Throwable tr, boolean canParse) {
        return setData(data, code, tr, canParse, 0);
    }

    /**
     * Overwrites five fields of the shared result and leaves dataArr and isCallRequestInterrupt as
     * they were. For example, setData(REQUESTINTERRUPT, REQUESTINTERRUPT_CODE, null) resets
     * canParse to false and contentLength to 0.
     */
    public Data setData(String data, int code, Throwable tr, boolean canParse, long contentLength) {
        this.data.data = data;
        this.data.responseCode = code;
        this.data.throwable = tr;
        this.data.canParse = canParse;
        this.data.contentLength = contentLength;
        return this.data;
    }

    private PolyvReqUtils(NetBean neatBean) {
        this.netBean = neatBean;
        this.data = new Data();
        // The flag is copied once, so changing the NetSet after construction does not affect this
        // result.
        this.data.isCallRequestInterrupt = neatBean.netSet.isCallRequestInterrupt;
    }

    /**
     * 实例化
     */
    public static PolyvReqUtils withNeatBean(NetBean netBean) {
        return new PolyvReqUtils(netBean);
    }

    /**
     * 获取返回数据
     */
    public Data getData() {
        // Order matters: connectAndResponse must run first, because readInputStreamData returns at
        // once when conn is null. On a non-200 status or a failure, the first phase has already
        // disconnected and written the result.
        connectAndResponse();
        readInputStreamData();
        return data;
    }

    /**
     * 关闭请求，非阻塞，适用于普通流程调用
     */
    public void shutdown(ExecutorService executorService) {
        shutdown(executorService, false);
    }

    /**
     * 关闭请求
     *
     * @param runOnCurrentThread 为 true 时在当前线程直接关闭
     */
    public void shutdown(final ExecutorService executorService, boolean runOnCurrentThread) {
        // Clearing the listener first stops any further onReconnect calls. The flag makes the read
        // loops stop at their next check.
        netBean.netSet.reconnectListener = null;
        interrupted = true;

        if (executorService != null) {
            if (!runOnCurrentThread) {
                // The shutdown happens on a new thread because taking the monitor can block until
                // the current locked chunk read finishes, and this overload promises not to block
                // the caller.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (PolyvReqUtils.this) {
                            executorService.shutdownNow();
                        }
                    }
                }).start();
            } else {
                // Runs on the caller's thread and can wait for the monitor held by a read in
                // progress.
                executorService.shutdownNow();
            }
        }
    }

    private void disconnect() {
        if (conn != null) {
            conn.disconnect();
            conn = null;
        }
    }

    /**
     * Reads the success body. It is reached only with a live connection after a 200 response, and
     * it always disconnects and closes its streams in the finally block, including the caller's
     * output stream.
     */
    private Data readInputStreamData() {
        if (conn == null) {
            return data;
        }

        if (interrupted) {
            disconnect();
            setData(REQUESTINTERRUPT, REQUESTINTERRUPT_CODE, null);
            return data;
        }
        ReadableByteChannel readableByteChannel = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            readableByteChannel = Channels.newChannel(conn.getInputStream());
            byteArrayOutputStream = new ByteArrayOutputStream();
            ByteBuffer buffer = ByteBuffer.allocate(netBean.netSet.bufferSize);
            int readLen;
            // Each chunk is read while holding this object's monitor, the same lock shutdown's
            // thread takes, so interruption happens between chunks. The interrupted flag is
            // checked before every chunk.
            while (!interrupted) {
                synchronized (this) {
                    if ((readLen = readableByteChannel.read(buffer)) != -1) {
                        buffer.flip();
                        byteArrayOutputStream.write(buffer.array(), 0, readLen);
                        buffer.clear();
                    } else {
                        break;
                    }
                }
            }

            if (interrupted) {
                setData(REQUESTINTERRUPT, REQUESTINTERRUPT_CODE, null);
                return data;
            }

            // The whole body is buffered in memory before it is copied to the caller's stream.
            // Nothing is copied if the request was interrupted.
            if (netBean.outputStream != null) {
                byteArrayOutputStream.writeTo(netBean.outputStream);
            }
            data.data = byteArrayOutputStream.toString();
            data.dataArr = byteArrayOutputStream.toByteArray();

            // A body that decodes to an empty string is reported as DATAISEMPTY_CODE instead of
            // 200.
            if (data.data.equals("")) {
                setData(DATAISEMPTY, DATAISEMPTY_CODE, null);
                return data;
            }

            // A missing Content-Length header is stored as -1. The body text is kept in data, and
            // the code becomes 200.
            String contentLength = conn.getHeaderField("Content-Length");
            if (TextUtils.isEmpty(contentLength)) {
                contentLength = "-1";
            }
            setData(data.data, 200, null, false, Long.parseLong(contentLength));
        } catch (ClosedByInterruptException e) {
            setData(REQUESTINTERRUPT, REQUESTINTERRUPT_CODE, null);
        } catch (IOException e) {
            // Written first so that NETWORKEXCEPTION stays as the result when no later branch
            // replaces it.
            setData(NETWORKEXCEPTION, NETWORKEXCEPTION_CODE, e);
            if (interrupted) {
                setData(REQUESTINTERRUPT, REQUESTINTERRUPT_CODE, null);
            } else {
                // Retries only while the shared count allows it. With the default limit of 1, the
                // first failure sleeps 3000 ms, raises the count to 1, notifies the listener and
                // repeats both phases. A second failure fails the check, so the result stays
                // NETWORKEXCEPTION, or becomes REQUESTTIMEOUT for a socket timeout.
                if ((reconnectCount + 1) <= netBean.netSet.maxReconnectCount) {
                    try {
                        Thread.sleep(netBean.netSet.reconnectPeriod);
                    } catch (InterruptedException e1) {
                        setData(REQUESTINTERRUPT, REQUESTINTERRUPT_CODE, null);
                        return data;
                    }
                    reconnectCount++;
                    if (reconnectCount <= netBean.netSet.maxReconnectCount) {
                        callReconnect();
                        connectAndResponse();
                        readInputStreamData();
                    } else {
                        Log.d(TAG, "readInputStreamData2:" + getExceptionStackTrace(e));
                        if (e instanceof SocketTimeoutException) {
                            setData(REQUESTTIMEOUT, REQUESTTIMEOUT_CODE, e);
                        }
                    }
                } else {
                    Log.d(TAG, "readInputStreamData1:" + getExceptionStackTrace(e));
                    if (e instanceof SocketTimeoutException) {
                        setData(REQUESTTIMEOUT, REQUESTTIMEOUT_CODE, e);
                    }
                }
            }
        } finally {
            disconnect();
            closeStream(readableByteChannel);
            closeStream(netBean.outputStream);
            closeStream(byteArrayOutputStream);
        }
        return data;
    }

    /**
     * Sends the POST body, if any, and reads the status. On 200 it records only the status and
     * Content-Length and leaves conn open for readInputStreamData. On any other status or failure
     * it disconnects and writes the final result.
     */
    private void connectAndResponse() {
        openConnection();
        if (conn == null) {
            return;
        }
        PrintWriter printWriter = null;
        try {
            // Checked after opening so that a shutdown during openConnection stops the request
            // before anything is sent.
            if (interrupted) {
                disconnect();
                setData(REQUESTINTERRUPT, REQUESTINTERRUPT_CODE, null);
                return;
            }
            // The body is written only when postData is non-empty. PrintWriter uses the platform
            // default charset here.
            if (!TextUtils.isEmpty(netBean.postData)) {
                printWriter = new PrintWriter(conn.getOutputStream());
                printWriter.print(netBean.postData);
                printWriter.flush();
            }

            int status = conn.getResponseCode();
            if (status == 200) {
                String contentLength = conn.getHeaderField("Content-Length");
                if (TextUtils.isEmpty(contentLength)) {
                    contentLength = "-1";
                }
                setData(RESPONSESTATUSSUCCESS, status, null, false, Long.parseLong(contentLength));
            } else {
                ReadableByteChannel readableByteChannel = null;
                ByteArrayOutputStream byteArrayOutputStream = null;
                try {
                    // Reads the server's error body in locked chunks, in the same way as the
                    // success path.
                    readableByteChannel = Channels.newChannel(conn.getErrorStream());
                    byteArrayOutputStream = new ByteArrayOutputStream();
                    ByteBuffer buffer = ByteBuffer.allocate(netBean.netSet.bufferSize);
                    int readLen;
                    while (!interrupted) {
                        synchronized (this) {
                            if ((readLen = readableByteChannel.read(buffer)) != -1) {
                                buffer.flip();
                                byteArrayOutputStream.write(buffer.array(), 0, readLen);
                                buffer.clear();
                            } else {
                                break;
                            }
                        }
                    }

                    if (interrupted) {
                        disconnect();
                        setData(REQUESTINTERRUPT, REQUESTINTERRUPT_CODE, null);
                        return;
                    }

                    // If the error body parses as a JSON object, it is returned with the HTTP
                    // status and canParse true. Any parse failure, or any other exception, is
                    // swallowed, and the code falls through to RESPONSESTATUSFAIL with the same
                    // status.
                    String dString = byteArrayOutputStream.toString();
                    // only keep the error body when it is valid JSON
                    new JSONObject(dString);
                    disconnect();
                    setData(dString, status, null, true);
                    return;
                } catch (ClosedByInterruptException e1) {
                    disconnect();
                    setData(REQUESTINTERRUPT, REQUESTINTERRUPT_CODE, null);
                    return;
                } catch (Exception e) {
                } finally {
                    closeStream(readableByteChannel);
                    // The caller's output stream is closed on this path as well, even though
                    // nothing is written to it for an error response.
                    closeStream(netBean.outputStream);
                    closeStream(byteArrayOutputStream);
                }
                disconnect();
                setData(RESPONSESTATUSFAIL, status, null);
            }
        } catch (SecurityException e) {
            Log.d(TAG, "connectAndResponse1:" + getExceptionStackTrace(e));
            disconnect();
            setData(NETWORKEXCEPTION, NETWORKEXCEPTION_CODE, e);
        } catch (IOException e) {
            disconnect();
            setData(NETWORKEXCEPTION, NETWORKEXCEPTION_CODE, e);
            // Uses the same retry rules as readInputStreamData and the same shared counter. A
            // retry here repeats only this phase, and getData then reads the body.
            if (interrupted) {
                setData(REQUESTINTERRUPT, REQUESTINTERRUPT_CODE, null);
            } else {
                if ((reconnectCount + 1) <= netBean.netSet.maxReconnectCount) {
                    try {
                        Thread.sleep(netBean.netSet.reconnectPeriod);
                    } catch (InterruptedException e1) {
                        setData(REQUESTINTERRUPT, REQUESTINTERRUPT_CODE, null);
                        return;
                    }
                    reconnectCount++;
                    if (reconnectCount <= netBean.netSet.maxReconnectCount) {
                        callReconnect();
                        connectAndResponse();
                    } else {
                        Log.d(TAG, "connectAndResponse3:" + getExceptionStackTrace(e));
                        if (e instanceof SocketTimeoutException) {
                            setData(REQUESTTIMEOUT, REQUESTTIMEOUT_CODE, e);
                        }
                    }
                } else {
                    Log.d(TAG, "connectAndResponse2:" + getExceptionStackTrace(e));
                    if (e instanceof SocketTimeoutException) {
                        setData(REQUESTTIMEOUT, REQUESTTIMEOUT_CODE, e);
                    }
                }
            }
        } finally {
            closeStream(printWriter);
        }
    }

    /**
     * Builds the connection without connecting. On an IOException, such as a malformed URL or a
     * bad proxy address, it records OPENCONNECTFAIL. If conn stays null, the later phases then
     * skip the request.
     */
    private void openConnection() {
        try {
            Proxy proxy = null;
            if (netBean.ip != null && netBean.port != -1) {
                // Each dot-separated part is parsed in base 10 and cast to a byte, so 200 becomes
                // -56 and is read back as 200. getByAddress accepts only 4 or 16 bytes and throws
                // UnknownHostException for any other count.
                String[] hosts = netBean.ip.split("\\.");
                byte[] bytes = new byte[hosts.length];
                for (int i = 0, hostsLen = hosts.length; i < hostsLen; i++) {
                    int octet = Integer.parseInt(hosts[i], 10);
                    bytes[i] = (byte) octet;
                }
                SocketAddress address = new InetSocketAddress(InetAddress.getByAddress(bytes), netBean.port);
                proxy = new Proxy(Proxy.Type.HTTP, address);
            }
            // The check is case-insensitive because the URL is lowercased first.
            if (netBean.url.toLowerCase().startsWith("https")) {
                try {
                    HttpsURLConnection httpsURLConnection = (HttpsURLConnection) (proxy == null ? new URL(netBean.url).openConnection() : new URL(netBean.url).openConnection(proxy));
                    // Passing null key and trust managers makes the TLS context use the platform
                    // defaults. If this setup fails, the code falls back to the connection without
                    // a custom socket factory.
                    SSLContext sslContext = SSLContext.getInstance("TLS");
                    sslContext.init(null, null, new SecureRandom());
                    httpsURLConnection.setSSLSocketFactory(sslContext.getSocketFactory());
                    conn = httpsURLConnection;
                } catch (Exception e) {
                    Log.d(TAG, "openConnection1:" + getExceptionStackTrace(e));
                    conn = (HttpURLConnection) (proxy == null ? new URL(netBean.url).openConnection() : new URL(netBean.url).openConnection(proxy));
                }
            } else {
                conn = (HttpURLConnection) (proxy == null ? new URL(netBean.url).openConnection() : new URL(netBean.url).openConnection(proxy));
            }
            if (netBean.requestMothod.toUpperCase(Locale.getDefault()).equals(NetBean.Mothod_Post)) {
                conn.setRequestMethod(NetBean.Mothod_Post);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                // Content-Type is set only for POST requests with jsonFormat. Caller headers are
                // added afterwards with addRequestProperty, which appends values rather than
                // replacing them.
                if (netBean.jsonFormat) {
                    conn.addRequestProperty("Content-Type", "application/json");
                }
            } else {
                conn.setRequestMethod(NetBean.Mothod_Get);
            }
            conn.setConnectTimeout(netBean.netSet.connectTimeout);
            conn.setReadTimeout(netBean.netSet.readTimeout);
            if(netBean.headers != null){
                for(String key : netBean.headers.keySet()){
                    String value = netBean.headers.get(key);
                    conn.addRequestProperty(key, value);
                }
            }
        } catch (IOException e) {
            Log.d(TAG, "openConnection2:" + getExceptionStackTrace(e));
            setData(OPENCONNECTFAIL, OPENCONNECTFAIL_CODE, e);
        }
    }

    /**
     * Close failures are ignored, so cleanup in finally blocks cannot replace the result already
     * recorded.
     */
    private void closeStream(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Renders the full stack trace as a string for the debug log calls.
     */
    private String getExceptionStackTrace(Throwable tr) {
        PrintWriter printWriter = null;
        try {
            StringWriter stringWriter = new StringWriter();
            printWriter = new PrintWriter(stringWriter);
            tr.printStackTrace(printWriter);
            return stringWriter.toString();
        } finally {
            if (printWriter != null) {
                printWriter.close();
            }
        }
    }
}
