/*
 * Sends one blocking HTTP or HTTPS request described by a NetBean and writes its outcome into a
 * single shared Data object. getData first runs connectAndResponse, which opens the connection
 * through openConnection, writes any post body and reads the status code. It then runs
 * readInputStreamData, which reads the body into memory. Each step records its result through
 * setData on the same Data instance. After an IOException either step sleeps for reconnectPeriod,
 * increments reconnectCount and calls itself again until the retry budget is used up. shutdown
 * sets the interrupted flag that the read loops check, and the loops hold the instance lock for
 * each chunk, the same lock a background shutdown thread takes.
 */
package com.easefun.polyvsdk.screencast.utils;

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

/**
 * 网络工具类
 */

public class PolyvNetUtils {
    /**
     * Message and code pairs that setData writes into Data; the local codes 1199 to 1299 are kept
     * apart from HTTP status codes such as 200.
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

    private static final String TAG = PolyvNetUtils.class.getSimpleName();
    /**
     * Request settings fixed at construction; its netSet supplies the timeouts, buffer size and
     * retry limits for every attempt.
     */
    private PolyvNetUtils.NetBean netBean;
    /**
     * Current connection; openConnection replaces it and disconnect sets it to null, so null tells
     * readInputStreamData that the request already ended.
     */
    private HttpURLConnection conn;
    /**
     * The one result object returned to callers; every setData call overwrites its fields in
     * place, so the last status written is the one returned.
     */
    private Data data;
    /**
     * Set by shutdown and checked before sending, between read chunks and after failures; once
     * set, the result becomes REQUESTINTERRUPT.
     */
    private boolean interrupted;
    /**
     * Retries made so far, shared by the connect and read phases, so retries in either phase count
     * against the same maxReconnectCount.
     */
    private long reconnectCount;

    /**
     * On success data holds the body decoded with the platform charset and dataArr holds the raw
     * bytes; on failure data holds one of the message constants and responseCode holds the
     * matching code.
     */
    public static class Data {
        public String data;
        public byte[] dataArr;
        public Throwable throwable;
        /**
         * 数据内容长度(没有返回则为-1)
         */
        public long contentLength;
        public int responseCode;
        /**
         * 是否可以解析
         */
        public boolean canParse;
        /**
         * 是否调用了网络请求中断
         */
        public boolean isCallRequestInterrupt;

        public Data() {
        }

        /**
         * 是否获取数据结果为成功
         * <pre>
         *     responseCode为200表示获取数据结果为成功
         *     canParse为true表示获取数据结果为成功
         * </pre>
         *
         * @return true 为获取数据结果为成功
         */
        public boolean isSuccess() {
            // A non-200 reply still counts as success when its error body parsed as a JSON object;
            // for example a 403 with body {"code":1} sets canParse in connectAndResponse, so this
            // returns true.
            return responseCode == HttpURLConnection.HTTP_OK || canParse;
        }

        /**
         * 获取数据的字符串形式
         */
        public String getString() {
            return data;
        }

        @Override
        public String toString() {
            return "Data{"
                    + "data='" + data + '\''
                    + ", dataArr=" + Arrays.toString(dataArr)
                    + ", throwable=" + throwable
                    + ", contentLength=" + contentLength
                    + ", responseCode=" + responseCode
                    + ", canParse=" + canParse
                    + ", isCallRequestInterrupt=" + isCallRequestInterrupt
                    + '}';
        }
    }

    /**
     * Request description built with getDefault and the chained with methods; PolyvNetUtils reads
     * its private fields directly because it is a nested class.
     */
    public static class NetBean {
        private static final String Mothod_Get = "GET";
        private static final String Mothod_Post = "POST";
        private String url;
        private String requestMothod = Mothod_Get;
        private NetSet netSet;
        private String ip;
        /**
         * -1 means no proxy; openConnection uses a proxy only when ip is non-null and port is not
         * -1.
         */
        private int port = -1;
        private Map<String, String> headers;
        private String postData;
        /**
         * 传入的数据类型是否是JSON
         */
        private boolean jsonFormat;
        /**
         * Optional sink that receives a copy of the whole body after it is read; the finally
         * blocks of both read paths close it.
         */
        private OutputStream outputStream;

        /**
         * 获取数据的网络集合的初始化对象
         *
         * @param url           数据url，通过此url获取数据
         * @param requestMothod 网络请求方式，null表示使用{@link NetBean#Mothod_Get}
         * @return 网络集合的初始化对象
         */
        public static NetBean getDefault(String url, String requestMothod) {
            return new NetBean(url, requestMothod);
        }

        /**
         * Each NetBean starts with its own default NetSet (one retry, 3000 ms apart), so beans
         * share settings only when the same NetSet is passed to withNetSet.
         */
        private NetBean(String url, String requestMothod) {
            this.url = url;
            if (requestMothod != null) {
                this.requestMothod = requestMothod;
            }
            netSet = NetSet.getDefault();
        }

        /**
         * 设置数据的请求头
         */
        public NetBean withHeaders(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        /**
         * 设置网络发送数据的类型是否为JSON
         *
         * @param value
         * @return
         */
        public NetBean withJsonFormat(boolean value) {
            this.jsonFormat = value;
            return this;
        }

        /**
         * 设置代理
         *
         * @param ip   代理的ip地址
         * @param port 代理的端口
         * @return 网络集合的初始化对象
         */
        public NetBean withIp(String ip, int port) {
            this.ip = ip;
            this.port = port;
            return this;
        }

        /**
         * 设置post传输的数据
         *
         * @param postData
         * @return 网络集合的初始化对象
         */
        public NetBean withPostData(String postData) {
            // Only a non-empty string is sent; it goes through a PrintWriter, so it is encoded
            // with the platform default charset.
            this.postData = postData;
            return this;
        }

        /**
         * 设置网络的集合对象
         *
         * @param netSet {@link NetSet#getDefault()} 用于获取一个{@link NetSet}的初始化对象
         * @return 网络集合的初始化对象
         */
        public NetBean withNetSet(NetSet netSet) {
            // A null argument keeps the default NetSet created in the constructor.
            if (netSet != null) {
                this.netSet = netSet;
            }
            return this;
        }

        /**
         * 设置网络获得的数据输出流
         *
         * @param outputStream 网络输出流
         * @return 网络集合的初始化对象
         */
        public NetBean withOutputStream(OutputStream outputStream) {
            this.outputStream = outputStream;
            return this;
        }
    }

    /**
     * Timing and retry settings; the fields are public and are read again on each attempt, and
     * shutdown clears reconnectListener here.
     */
    public static class NetSet {
        /**
         * 网络连接超时时间
         */
        public int connectTimeout = 8000;
        /**
         * 读取数据超时时间
         */
        public int readTimeout = 8000;
        /**
         * 每次重试之间的间隔
         */
        public int reconnectPeriod = 3000;
        /**
         * 读流数据的缓冲大小
         */
        public int bufferSize = 1024;
        /**
         * 最大重连次数
         */
        public int maxReconnectCount = 1;
        /**
         * 网络重连回调
         */
        public ReconnectListener reconnectListener;
        /**
         * 是否调用了网络请求中断
         */
        public boolean isCallRequestInterrupt;

        /**
         * 获取默认的网络集合的初始化对象
         *
         * @return 默认的网络集合的初始化对象
         */
        public static NetSet getDefault() {
            // One retry allows up to two attempts per phase: the first attempt, then one more
            // after reconnectPeriod; with 0 the first failure ends the request.
            return getDefault(1);
        }

        /**
         * 获取默认的网络集合的初始化对象
         *
         * @param maxReconnectCount 重连次数设置
         * @return 默认的网络集合的初始化对象
         */
        public static NetSet getDefault(int maxReconnectCount) {
            return getDefault(3000, maxReconnectCount);
        }

        /**
         * 获取默认的网络集合的初始化对象
         *
         * @param reconnectPeriod   重连时间间隔(毫秒)
         * @param maxReconnectCount 重连次数设置
         * @return 默认的网络集合的初始化对象
         */
        public static NetSet getDefault(int reconnectPeriod, int maxReconnectCount) {
            return new NetSet(reconnectPeriod, maxReconnectCount);
        }

        private NetSet(int reconnectPeriod, int maxReconnectCount) {
            this.reconnectPeriod = reconnectPeriod;
            this.maxReconnectCount = maxReconnectCount;
        }

        public NetSet withReconnectPeriod(int ms) {
            this.reconnectPeriod = ms;
            return this;
        }

        public NetSet withMaxReconnectCount(int count) {
            this.maxReconnectCount = count;
            return this;
        }

        /**
         * 设置连接超时时间以及读数据超时时间(单位：毫秒，如果不设置，默认：连接超时时间为8s，读数据超时间为8s)
         *
         * @param connectTimeout 连接超时时间
         * @param readTimeout    读数据超时时间
         * @return 网络集合的初始化对象
         */
        public NetSet withTimeout(int connectTimeout, int readTimeout) {
            this.connectTimeout = connectTimeout;
            this.readTimeout = readTimeout;
            return this;
        }

        /**
         * 设置网络的读数据的缓冲大小(如果不设置，默认是1024个长度)
         *
         * @param bufferSize 缓冲大小
         * @return 网络集合的初始化对象
         */
        public NetSet withBufferSize(int bufferSize) {
            // Sets the ByteBuffer capacity, which is the most bytes copied in each read made while
            // holding the instance lock.
            this.bufferSize = bufferSize;
            return this;
        }

        /**
         * 设置网络重连的监听器
         *
         * @param reconnectListener
         * @return 网络集合的初始化对象
         */
        public NetSet withReconnectListener(ReconnectListener reconnectListener) {
            this.reconnectListener = reconnectListener;
            return this;
        }

        /**
         * 设置网络是否执行请求中断的监听器通知
         *
         * @param isCallRequestInterrupt
         * @return 网络集合的初始化对象
         */
        public NetSet withCallRequestInterrupt(boolean isCallRequestInterrupt) {
            // The PolyvNetUtils constructor copies this into Data.isCallRequestInterrupt once, so
            // changing it later does not affect that request's Data.
            this.isCallRequestInterrupt = isCallRequestInterrupt;
            return this;
        }
    }

    /**
     * Called on the requesting thread just before each retry with the count after it is
     * incremented, for example 1 for the first retry.
     */
    public interface ReconnectListener {
        /**
         * 重连监听
         *
         * @param reconnectTimes 已经重连次数
         */
        void onReconnect(long reconnectTimes);
    }

    private void callReconnect() {
        // The listener is read on each call because shutdown may clear it from another thread.
        if (netBean.netSet.reconnectListener != null) {
            netBean.netSet.reconnectListener.onReconnect(reconnectCount);
        }
    }

    private PolyvNetUtils(PolyvNetUtils.NetBean netBean) {
        this.netBean = netBean;
        data = new Data();
        data.isCallRequestInterrupt = netBean.netSet.isCallRequestInterrupt;
    }

    /**
     * 设置网络工具集合的初始化对象(配置如何获取数据)
     *
     * @param netBean {@link NetBean#getDefault(String, String)}用来获得初始化对象
     * @return 网络工具类
     */
    public static PolyvNetUtils withNeatBean(PolyvNetUtils.NetBean netBean) {
        // Each request needs its own instance, because data, interrupted and reconnectCount are
        // kept per instance and getData does not reset them.
        return new com.easefun.polyvsdk.screencast.utils.PolyvNetUtils(netBean);
    }

    /**
     * 创建连接，获取服务端返回数据
     *
     * @return Data 数据
     */
    public Data getData() {
        // connectAndResponse disconnects and sets conn to null when it gives up or gets a non-200
        // reply, so readInputStreamData then returns the status already written; after a 200 reply
        // conn stays open for the body.
        connectAndResponse();
        return readInputStreamData();
    }

    /**
     * 关闭并清除网络数据连接操作
     *
     * @param executorService ExecutorService对象！
     */
    public void shutdown(final ExecutorService executorService) {
        shutdown(executorService, false);
    }

    /**
     * 关闭并清除网络数据连接操作
     *
     * @param executorService ExecutorService对象！
     * @param isFinished      获取数据是否已经完成
     */
    public void shutdown(final ExecutorService executorService, boolean isFinished) {
        // Clearing the listener stops further onReconnect calls, and interrupted makes the read
        // loops and retry checks end with REQUESTINTERRUPT.
        netBean.netSet.reconnectListener = null;
        interrupted = true;
        if (executorService != null) {
            // While a request may still be running, shutdownNow runs on a new thread that first
            // takes the instance lock, so the caller never blocks while a read chunk holds that
            // lock.
            if (!isFinished) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (PolyvNetUtils.this) {
                            executorService.shutdownNow();
                        }
                    }
                }).start();
            } else {
                // A finished request holds no lock, so shutdownNow is called directly.
                executorService.shutdownNow();
            }
        }
    }

    /**
     * 关闭连接
     */
    private void disconnect() {
        // Sets conn to null after disconnecting, so repeated calls do nothing and
        // readInputStreamData can tell the connection is closed.
        if (conn != null) {
            conn.disconnect();
            conn = null;
        }
    }

    /**
     * 读取流对象数据
     *
     * @return Data
     */
    private Data readInputStreamData() {
        // conn is null when connectAndResponse already gave up or received a non-200 reply, and in
        // that case data already holds the outcome.
        if (conn == null) {
            return data;
        }
        if (interrupted) {
            disconnect();
            return data = setData(REQUESTINTERRUPT, REQUESTINTERRUPT_CODE, null);
        }
        ReadableByteChannel rbc = null;
        ByteArrayOutputStream baos = null;
        try {
            // Wrapping the stream in a channel means an interrupt of the reading thread closes it
            // and raises ClosedByInterruptException, which is handled below.
            rbc = Channels.newChannel(conn.getInputStream());
            baos = new ByteArrayOutputStream();
            ByteBuffer buffer = ByteBuffer.allocate(netBean.netSet.bufferSize);
            int len;
            while (!interrupted) {
                // Each chunk is read under the instance lock, the same lock the background
                // shutdown thread takes before it calls shutdownNow.
                synchronized (this) {
                    if ((len = rbc.read(buffer)) != -1) {
                        buffer.flip();
                        // clear() resets the position before every read, so the new bytes always
                        // start at index 0 of the backing array and the slice 0..len holds exactly
                        // them.
                        baos.write(buffer.array(), 0, len);
                        buffer.clear();
                    } else {
                        break;
                    }
                }
            }
            if (interrupted) {
                return setData(REQUESTINTERRUPT, REQUESTINTERRUPT_CODE, null);
            }
            // The caller's stream gets its copy only after the whole body is in memory and only if
            // no interrupt happened.
            if (netBean.outputStream != null) {
                baos.writeTo(netBean.outputStream);
            }
            data.data = baos.toString();
            data.dataArr = baos.toByteArray();
            // An empty body is recorded as DATAISEMPTY even though the status was 200.
            if (data.data.equals("")) {
                return setData(DATAISEMPTY, DATAISEMPTY_CODE, null);
            }

            // A missing Content-Length header is recorded as -1; a present value is parsed as it
            // is.
            String contentLength = conn.getHeaderField("Content-Length");
            return setData(data.data, HttpURLConnection.HTTP_OK, null, false,
                    Long.parseLong(TextUtils.isEmpty(contentLength) ? "-1" : contentLength));
        } catch (ClosedByInterruptException e) {
            return data = setData(REQUESTINTERRUPT, REQUESTINTERRUPT_CODE, null);
        } catch (IOException e) {
            // NETWORKEXCEPTION is written first, so when the request gives up on an error that is
            // not a timeout it is returned as the final status.
            setData(NETWORKEXCEPTION, NETWORKEXCEPTION_CODE, e);
            if (interrupted) {
                return data = setData(REQUESTINTERRUPT, REQUESTINTERRUPT_CODE, null);
            }
            // The budget is checked before sleeping, so the last failure returns at once; for
            // example, with maxReconnectCount 1 and reconnectCount 1 it returns without waiting.
            if (reconnectCount + 1 > netBean.netSet.maxReconnectCount) {
                Log.d(TAG, "readInputStreamData1:" + getExceptionStackTrace(e));
                if (e instanceof SocketTimeoutException) {

                    return data = setData(REQUESTTIMEOUT, REQUESTTIMEOUT_CODE, e);

                }
                return data;
            }
            try {
                // An interrupt during this wait, such as the one executorService.shutdownNow
                // sends, ends the request as REQUESTINTERRUPT.
                Thread.sleep(netBean.netSet.reconnectPeriod);
            } catch (InterruptedException e1) {
                return data = setData(REQUESTINTERRUPT, REQUESTINTERRUPT_CODE, null);
            }
            reconnectCount++;
            if (reconnectCount > netBean.netSet.maxReconnectCount) {
                Log.d(TAG, "readInputStreamData2:" + getExceptionStackTrace(e));
                if (e instanceof SocketTimeoutException) {
                    return data = setData(REQUESTTIMEOUT, REQUESTTIMEOUT_CODE, e);

                }
                return data;
            }
            // A retry reruns both phases on a new connection; the nested call writes into the same
            // data object, which the return below hands back.
            callReconnect();
            connectAndResponse();
            readInputStreamData();
        } finally {
            // Runs on every exit, including after the retry above; it also closes the caller's
            // outputStream, so that stream cannot be reused for a later request.
            disconnect();
            closeStream(rbc);
            closeStream(netBean.outputStream);
            closeStream(baos);
        }
        return data;
    }

    /**
     * Opens the connection, sends any body and reads the status, storing the outcome in data.
     */
    private void connectAndResponse() {
        openConnection();
        // When openConnection leaves conn null, it has already recorded OPENCONNECTFAIL.
        if (conn == null) {
            return;
        }
        PrintWriter out = null;
        try {
            if (interrupted) {
                disconnect();
                setData(REQUESTINTERRUPT, REQUESTINTERRUPT_CODE, null);
                return;
            }
            if (!TextUtils.isEmpty(netBean.postData)) {
                // The body must be written before getResponseCode, because reading the status
                // completes the request.
                out = new PrintWriter(conn.getOutputStream());
                out.print(netBean.postData);
                out.flush();
            }
            // Sends the request if it is not yet sent and blocks until the status line arrives or
            // readTimeout passes.
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                String contentLength = conn.getHeaderField("Content-Length");
                setData(RESPONSESTATUSSUCCESS, responseCode, null, false,
                        Long.parseLong(TextUtils.isEmpty(contentLength) ? "-1" : contentLength));
            } else {
                ReadableByteChannel rbc = null;
                ByteArrayOutputStream baos = null;
                try {
                    // For non-200 replies the server's body comes from getErrorStream, not
                    // getInputStream.
                    rbc = Channels.newChannel(conn.getErrorStream());
                    baos = new ByteArrayOutputStream();
                    ByteBuffer buffer = ByteBuffer.allocate(netBean.netSet.bufferSize);
                    int len;
                    while (!interrupted) {
                        synchronized (this) {
                            if ((len = rbc.read(buffer)) != -1) {
                                buffer.flip();
                                baos.write(buffer.array(), 0, len);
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

                    String errorData = baos.toString();
                    // Parsed only as a check: a body that is a JSON object is kept with canParse
                    // true, and anything else throws and leads to RESPONSESTATUSFAIL; for example
                    // a 500 with {"msg":"x"} keeps that text, while an HTML error page records
                    // RESPONSESTATUSFAIL with code 500.
                    new JSONObject(errorData);
                    disconnect();
                    setData(errorData, responseCode, null, true);
                    return;
                } catch (ClosedByInterruptException e) {
                    disconnect();
                    setData(REQUESTINTERRUPT, REQUESTINTERRUPT_CODE, null);
                    return;
                } catch (Exception e) {

                } finally {
                    closeStream(rbc);
                    closeStream(netBean.outputStream);
                    closeStream(baos);
                }

                disconnect();
                setData(RESPONSESTATUSFAIL, responseCode, null);
            }
        } catch (SecurityException e) {
            Log.d(TAG, "connectAndResponse1:" + getExceptionStackTrace(e));
            disconnect();
            setData(NETWORKEXCEPTION, NETWORKEXCEPTION_CODE, e);
        } catch (IOException e) {
            disconnect();
            setData(NETWORKEXCEPTION, NETWORKEXCEPTION_CODE, e);
            if (interrupted) {
                setData(REQUESTINTERRUPT, REQUESTINTERRUPT_CODE, null);
                return;
            }
            // With maxReconnectCount 0 the first failure returns here, leaving NETWORKEXCEPTION,
            // or REQUESTTIMEOUT for a timeout.
            if (reconnectCount + 1 > netBean.netSet.maxReconnectCount) {
                Log.d(TAG, "connectAndResponse2:" + getExceptionStackTrace(e));
                if (e instanceof SocketTimeoutException) {
                    setData(REQUESTTIMEOUT, REQUESTTIMEOUT_CODE, e);
                }
                return;
            }
            try {
                Thread.sleep(netBean.netSet.reconnectPeriod);
            } catch (InterruptedException e1) {
                setData(REQUESTINTERRUPT, REQUESTINTERRUPT_CODE, null);
                return;
            }
            reconnectCount++;
            if (reconnectCount > netBean.netSet.maxReconnectCount) {
                Log.d(TAG, "connectAndResponse3:" + getExceptionStackTrace(e));
                if (e instanceof SocketTimeoutException) {
                    setData(REQUESTTIMEOUT, REQUESTTIMEOUT_CODE, e);
                }
                return;
            }
            callReconnect();
            // A successful retry leaves the new conn open, and getData then reads the body from
            // it.
            connectAndResponse();
        } finally {
            closeStream(out);
        }
    }

    public Data setData(String data, int responseCode, Throwable throwable) {
        return setData(data, responseCode, throwable, false);
    }

    /**
     * These overloads set canParse to false and contentLength to 0 rather than -1, so a length of
     * 0 can mean that no length was recorded.
     */
    public Data setData(String data, int responseCode, Throwable throwable, boolean canParse) {
        return setData(data, responseCode, throwable, canParse, 0);
    }

    /**
     * Changes and returns the single Data instance, so a reference returned earlier sees later
     * writes.
     */
    public Data setData(String data, int responseCode, Throwable throwable, boolean canParse, long length) {
        this.data.data = data;
        this.data.responseCode = responseCode;
        this.data.throwable = throwable;
        this.data.canParse = canParse;
        this.data.contentLength = length;
        return this.data;
    }

    private void openConnection() {
        try {
            Proxy proxy = null;
            // The proxy address is built from numeric parts, so there is no DNS lookup; a part
            // count that is neither four nor sixteen makes getByAddress throw
            // UnknownHostException, which is recorded as OPENCONNECTFAIL.
            if (netBean.ip != null && netBean.port != -1) {
                String[] ips = netBean.ip.split("\\.");
                byte[] ip = new byte[ips.length];
                for (int i = 0, len = ips.length; i < len; i++) {
                    ip[i] = (byte) Integer.parseInt(ips[i], 10);
                }
                proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getByAddress(ip), netBean.port));
            }
            // For https URLs a new TLS context is set up, and its null managers make init use the
            // platform's default key and trust managers.
            if (netBean.url.toLowerCase().startsWith("https")) {
                try {
                    HttpsURLConnection httpsConn = (HttpsURLConnection) (proxy == null ? (HttpsURLConnection) new URL(netBean.url).openConnection() : (HttpsURLConnection) new URL(netBean.url).openConnection(proxy));
                    SSLContext sslContext = SSLContext.getInstance("TLS");
                    sslContext.init(null, null, new SecureRandom());
                    httpsConn.setSSLSocketFactory(sslContext.getSocketFactory());
                    conn = httpsConn;
                } catch (Exception e) {
                    Log.d(TAG, "openConnection1:" + getExceptionStackTrace(e));
                    // If the TLS setup fails, a connection is opened on the same URL with its
                    // default socket factory instead.
                    conn = (HttpURLConnection) (proxy == null ? (HttpURLConnection) new URL(netBean.url).openConnection() : (HttpURLConnection) new URL(netBean.url).openConnection(proxy));
                }
            } else {
                conn = (HttpURLConnection) (proxy == null ? (HttpURLConnection) new URL(netBean.url).openConnection() : (HttpURLConnection) new URL(netBean.url).openConnection(proxy));
            }
            // The method is compared ignoring case, so any value other than POST, such as PUT, is
            // sent as GET.
            if (netBean.requestMothod.toUpperCase(Locale.getDefault()).equals(NetBean.Mothod_Post)) {
                conn.setRequestMethod(NetBean.Mothod_Post);
                // setDoOutput is needed before connectAndResponse can call getOutputStream to send
                // the body.
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                if (netBean.jsonFormat) {
                    conn.addRequestProperty("Content-Type", "application/json"); // 声明传来的数据格式为json
                }
            } else {
                conn.setRequestMethod(NetBean.Mothod_Get);
            }
            conn.setConnectTimeout(netBean.netSet.connectTimeout); //设置连接超时时间
            conn.setReadTimeout(netBean.netSet.readTimeout);    //设置读取超时时间
            if (netBean.headers != null) {
                for (String key : netBean.headers.keySet()) {
                    String value = netBean.headers.get(key);
                    // addRequestProperty adds to existing values rather than replacing them, so a
                    // Content-Type given here is added alongside the JSON one.
                    conn.addRequestProperty(key, value);
                }
            }
        } catch (IOException e) {
            // Failures while building the connection, such as a malformed URL, are recorded as
            // OPENCONNECTFAIL, and conn may then stay null.
            Log.d(TAG, "openConnection2:" + getExceptionStackTrace(e));
            setData(OPENCONNECTFAIL, OPENCONNECTFAIL_CODE, e);
        }
    }

    /**
     * Errors on close are ignored, so cleanup in finally blocks cannot replace the result being
     * returned.
     */
    private void closeStream(Closeable out) {
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {

            }
        }
    }


    /**
     * Turns a stack trace into text for the debug log lines written on failure.
     */
    private String getExceptionStackTrace(Throwable e) {
        PrintWriter printWriter = null;
        try {
            StringWriter sw = new StringWriter();
            printWriter = new PrintWriter(sw);
            e.printStackTrace(printWriter);
            return sw.toString();
        } finally {
            if (printWriter != null) {
                printWriter.close();
            }
        }
    }
}
