/*
 * Performs one blocking HTTP or HTTPS request per instance and reports every outcome, including
 * failures, in a single reusable Data object instead of throwing. A caller builds a NetBean (URL,
 * method, headers, optional proxy, body, NetSet tuning), wraps it with withNeatBean and calls
 * getData. That runs connectAndResponse to open the connection, send the body and read the status,
 * then readInputStreamData to read a 200 body. I/O failures in either phase sleep and retry,
 * sharing one reconnectCount budget. shutdown may come from another thread: it sets the volatile
 * interrupted flag that the read loops poll, and takes the instance lock those loops hold per read
 * before stopping the executor.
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
 * 网络模块，用于网络请求
 */
public class PolyvNetUtils {
    /**
     * Each message is paired with a code that setData stores in Data.responseCode; the codes lie
     * outside the 100-599 HTTP range, so callers can tell local failures from server status codes.
     */
    public static final String INVALIDPARAM = "无效参数";
    public static final int INVALIDPARAM_CODE = 1199;
    public static final String PARSEEXCEPTION = "数据解析异常";
    public static final int PARSEEXCEPTION_CODE = 1200;

    /**
     * The success text is only a placeholder stored after a 200 until the body is read; the fail
     * text is stored for a non-200 reply whose error body is not a JSON object.
     */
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
    private NetBean netBean;
    /**
     * Set by openConnection and nulled by disconnect; a null value tells readInputStreamData that
     * the connect phase already decided the outcome.
     */
    private HttpURLConnection conn;
    /**
     * Counts retries across both phases and nested retries, and is never reset, so a later getData
     * call on the same instance has less budget left.
     */
    private long reconnectCount;
    /**
     * The one result object that every setData call overwrites; getData returns this same
     * instance.
     */
    private PolyvNetUtils.Data data;
    /**
     * Written by shutdown on another thread and polled by the read loops; once true it stays true.
     */
    private volatile boolean interrupted;

    /**
     * 一些网络参数，扩展时直接添加比较方便。
     */
    public static class NetSet {
        //连接超时时间(毫秒)
        public int connectTimeout = 8000;
        //读取超时时间(毫秒)
        public int readTimeout = 8000;
        //重连间隔时间(毫秒)
        public int reconnectPeriod = 3000;
        //缓存区大小(字节)
        public int bufferSize = 1024;
        //重连次数，1代表连接后重连1次
        public int maxReconnectCount = 1;
        //是否调用请求中断
        public boolean isCallRequestInterrupt;
        //重连监听器
        public ReconnectListener reconnectListener;

        /**
         * With no arguments this gives a 3000 ms retry period and one retry; the other fields keep
         * their initializer values (8000 ms timeouts, 1024-byte buffer).
         */
        public static NetSet getDefault() {
            return getDefault(1);
        }

        /**
         * A maxReconnectCount of 0 allows no retry; 1 allows one retry after the first failure.
         */
        public static NetSet getDefault(int maxReconnectCount) {
            return getDefault(3000, maxReconnectCount);
        }

        public static NetSet getDefault(int reconnectPeriod, int maxReconnectCount) {
            return new NetSet(reconnectPeriod, maxReconnectCount);
        }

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

        public NetSet withCallRequestInterrupt(boolean isCallRequestInterrupt) {
            this.isCallRequestInterrupt = isCallRequestInterrupt;
            return this;
        }
    }

    /**
     * 创建连接的一些属性，扩展时直接添加比较方便。
     */
    public static class NetBean {
        private static final String Mothod_Post = "POST";
        private static final String Mothod_Get = "GET";
        private String url;
        private String requestMothod = Mothod_Get;
        private Map<String, String> headers;
        private String ip;
        /**
         * -1 means no proxy; a proxy is used only when ip is also non-null.
         */
        private int port = -1;
        private String postData;
        private boolean jsonFormat;
        private NetSet netSet;
        /**
         * Receives a copy of a successful body, and is closed by this class when the request ends,
         * whether or not anything was written to it.
         */
        private OutputStream outputStream;

        public static NetBean getDefault(String url, String requestMothod) {
            return new NetBean(url, requestMothod);
        }

        /**
         * A null method keeps GET; every bean starts with the default NetSet.
         */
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
         * A null argument is ignored, so the previous NetSet stays.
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

    /**
     * 请求后返回的数据
     */
    public static class Data {
        //响应的json数据或错误异常信息
        public String data;
        //响应的字节数据
        public byte[] dataArr;
        //获取json数据或错误异常时抛出的异常
        public Throwable throwable;
        //文件大小
        public long contentLength;
        //响应码(响应成功：200,响应失败：服务器返回的响应码或PolyvNetUtils定义的错误码)
        public int responseCode;
        //是否可解析的json
        public boolean canParse;
        //是否因为调用PolyvNetUtils.shutdown方法导致请求中断
        public boolean isCallRequestInterrupt;

        /**
         * 是否请求成功(成功：true，失败：false)
         */
        public boolean isSuccess() {
            // A non-200 reply also counts as success when its error body parsed as JSON; for
            // example a 404 with body {"msg":"x"} gives canParse true and isSuccess true.
            return (responseCode == 200 || canParse);
        }

        /**
         * 获得字符串数据
         */
        public String getString() {
            return data;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "data='" + data + '\'' +
                    ", dataArr=" + Arrays.toString(dataArr) +
                    ", throwable=" + throwable +
                    ", contentLength=" + contentLength +
                    ", responseCode=" + responseCode +
                    ", canParse=" + canParse +
                    ", isCallRequestInterrupt=" + isCallRequestInterrupt +
                    '}';
        }
    }

    /**
     * 重连监听器
     */
    public interface ReconnectListener {
        /**
         * Receives the already incremented count, so the first retry reports 1.
         */
        void onReconnect(long reconnectCount);
    }

    public Data setData(String msg, int responseCode, Throwable th) {
        return setData(msg, responseCode, th, false);
    }

    public Data setData(String msg, int responseCode, Throwable th, boolean canParse) {
        return setData(msg, responseCode, th, canParse, 0);
    }

    /**
     * Overwrites message, code, throwable, canParse and contentLength on the shared object;
     * dataArr and isCallRequestInterrupt are left untouched. The shorter overloads pass canParse
     * false and contentLength 0.
     */
    public Data setData(String msg, int responseCode, Throwable th, boolean canParse, long contentLength) {
        data.data = msg;
        data.responseCode = responseCode;
        data.throwable = th;
        data.canParse = canParse;
        data.contentLength = contentLength;
        return data;
    }

    private void callReconnect() {
        // The listener is read on each call, and shutdown nulls it, so no callback fires after
        // shutdown.
        ReconnectListener listener = netBean.netSet.reconnectListener;
        if (listener != null) {
            listener.onReconnect(reconnectCount);
        }
    }

    //构造函数
    private PolyvNetUtils(NetBean netBean) {
        this.netBean = netBean;
        data = new Data();
        // The flag is copied once; later changes to the NetSet are not reflected in the result.
        data.isCallRequestInterrupt = netBean.netSet.isCallRequestInterrupt;
    }

    /**
     * 创建PolyvNetUtils的实例
     */
    public static PolyvNetUtils withNeatBean(NetBean neatBean) {
        return new PolyvNetUtils(neatBean);
    }

    /**
     * 开启连接请求，并返回响应数据
     * 该方法比较耗时，建议在子线程中调用
     */
    public Data getData() {
        // When the connect phase fails or gets a non-200 reply it leaves conn null, and the read
        // step then returns the Data it already filled in.
        connectAndResponse();
        return readInputStreamData();
    }

    /**
     * 关闭网络连接
     */
    public void shutdown(final ExecutorService executorService) {
        shutdown(executorService, false);
    }

    /**
     * 关闭网络连接
     */
    public void shutdown(final ExecutorService executorService, boolean isFinished) {
        // Clearing the listener and setting the flag happen before the executor check, so
        // interruption still takes effect when no executor is given.
        netBean.netSet.reconnectListener = null;
        interrupted = true;
        if (executorService == null) {
            return;
        }
        // When the request is still running, shutdownNow runs on a new thread that first takes
        // this instance's lock, so it waits for any in-progress buffer read to return without
        // blocking the caller. Its thread interrupt then ends a retry sleep or a channel read,
        // both mapped to REQUESTINTERRUPT.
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
            executorService.shutdownNow();
        }
    }

    /**
     * 断开连接
     */
    private void disconnect() {
        if (conn != null) {
            conn.disconnect();
            // Nulling conn makes a later readInputStreamData return the stored result at once.
            conn = null;
        }
    }

    /**
     * 读取请求返回数据
     */
    private PolyvNetUtils.Data readInputStreamData() {
        // conn is null when the connect phase disconnected after an error, a non-200 reply or an
        // interruption, or never opened, so its stored result is returned unchanged.
        if (conn == null) {
            return data;
        }
        if (interrupted) {
            disconnect();
            return setData(REQUESTINTERRUPT, REQUESTINTERRUPT_CODE, null);
        }
        ReadableByteChannel rbc = null;
        ByteArrayOutputStream bos = null;
        try {
            rbc = Channels.newChannel(conn.getInputStream());
            bos = new ByteArrayOutputStream();

            ByteBuffer buf = ByteBuffer.allocate(netBean.netSet.bufferSize);
            int len;
            // Reads up to bufferSize bytes per pass and rechecks the flag between passes; each
            // read holds the instance lock that shutdown's stopping thread waits on.
            while (!interrupted) {
                synchronized (this) {
                    if ((len = rbc.read(buf)) != -1) {
                        buf.flip();
                        // clear resets the position each pass, so the bytes just read always start
                        // at index 0 of the backing array.
                        bos.write(buf.array(), 0, len);
                        buf.clear();
                    } else {
                        break;
                    }
                }
            }
            if (interrupted) {
                return setData(REQUESTINTERRUPT, REQUESTINTERRUPT_CODE, null);
            }
            if (netBean.outputStream != null) {
                // The caller's stream gets the whole body only after a read that completed without
                // interruption.
                bos.writeTo(netBean.outputStream);
            }
            // Decodes with the platform default charset; dataArr keeps the raw bytes.
            data.data = bos.toString();
            data.dataArr = bos.toByteArray();
            // An empty body counts as a failure even when the status was 200.
            if (data.data.equals("")) {
                return setData(DATAISEMPTY, DATAISEMPTY_CODE, null);
            }
            String contentLength = conn.getHeaderField("Content-Length");
            if (TextUtils.isEmpty(contentLength)) {
                // A missing Content-Length header is reported as -1.
                contentLength = "-1";
            }
            return setData(data.data, 200, null, false, Long.parseLong(contentLength));
        } catch (ClosedByInterruptException e) {
            return setData(REQUESTINTERRUPT, REQUESTINTERRUPT_CODE, null);
        } catch (IOException e) {
            // Records the network error first, so it stays the result when the budget runs out on
            // a non-timeout error.
            setData(NETWORKEXCEPTION, NETWORKEXCEPTION_CODE, e);
            if (interrupted) {
                return setData(REQUESTINTERRUPT, REQUESTINTERRUPT_CODE, null);
            }
            // Budget check before sleeping: with maxReconnectCount 1, the first failure gives
            // 0+1>1 false and retries; a second failure gives 1+1>1 and stops. A timeout is then
            // reported as REQUESTTIMEOUT.
            if (reconnectCount + 1 > netBean.netSet.maxReconnectCount) {
                Log.d(TAG, "readInputStreamData1:" + getExceptionStackTrace(e));
                if (e instanceof SocketTimeoutException) {
                    return setData(REQUESTTIMEOUT, REQUESTTIMEOUT_CODE, e);
                }
                return data;
            }
            try {
                // Sleeps on the worker thread; shutdownNow's interrupt ends the wait and reports
                // an interruption.
                Thread.sleep(netBean.netSet.reconnectPeriod);
            } catch (InterruptedException e1) {
                return setData(REQUESTINTERRUPT, REQUESTINTERRUPT_CODE, null);
            }
            reconnectCount++;
            if (reconnectCount > netBean.netSet.maxReconnectCount) {
                Log.d(TAG, "readInputStreamData2:" + getExceptionStackTrace(e));
                if (e instanceof SocketTimeoutException) {
                    return setData(REQUESTTIMEOUT, REQUESTTIMEOUT_CODE, e);
                }
                return data;
            }
            // The retry opens a new connection and reads again; its outcome lands in the shared
            // data, which the final return yields after this finally block runs.
            callReconnect();
            connectAndResponse();
            readInputStreamData();
        } finally {
            // Runs on every exit, including after a nested retry, and also closes the caller's
            // output stream.
            disconnect();
            closeStream(rbc);
            closeStream(netBean.outputStream);
            closeStream(bos);
        }
        return data;
    }

    /**
     * 连接并响应
     */
    private void connectAndResponse() {
        // If opening failed before conn was assigned, the OPENCONNECTFAIL result stays and nothing
        // is sent.
        openConnection();
        if (conn == null) {
            return;
        }
        PrintWriter pw = null;
        try {
            if (interrupted) {
                disconnect();
                setData(REQUESTINTERRUPT, REQUESTINTERRUPT_CODE, null);
                return;
            }
            // A body is written only when postData is non-empty.
            if (!TextUtils.isEmpty(netBean.postData)) {
                pw = new PrintWriter(conn.getOutputStream());
                pw.print(netBean.postData);
                pw.flush();
            }
            // Reading the status is what actually sends the request and waits for the reply.
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                String contentLength = conn.getHeaderField("Content-Length");
                if (TextUtils.isEmpty(contentLength)) {
                    contentLength = "-1";
                }
                // On 200 the connection stays open so readInputStreamData can read the body.
                setData(RESPONSESTATUSSUCCESS, code, null, false, Long.parseLong(contentLength));
            } else {
                ReadableByteChannel rbc = null;
                ByteArrayOutputStream bos = null;
                try {
                    // A non-200 error body is read with the same interruptible loop as the success
                    // body.
                    rbc = Channels.newChannel(conn.getErrorStream());
                    bos = new ByteArrayOutputStream();
                    ByteBuffer buf = ByteBuffer.allocate(netBean.netSet.bufferSize);
                    int len;
                    while (!interrupted) {
                        synchronized (this) {
                            if ((len = rbc.read(buf)) != -1) {
                                buf.flip();
                                bos.write(buf.array(), 0, len);
                                buf.clear();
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
                    String tempData = bos.toString();
                    //校验错误响应是否为可解析的json
                    new JSONObject(tempData);
                    disconnect();
                    setData(tempData, code, null, true);
                    return;
                } catch (ClosedByInterruptException e) {
                    disconnect();
                    setData(REQUESTINTERRUPT, REQUESTINTERRUPT_CODE, null);
                    return;
                } catch (Exception e) {
                } finally {
                    closeStream(rbc);
                    closeStream(netBean.outputStream);
                    closeStream(bos);
                }
                disconnect();
                setData(RESPONSESTATUSFAIL, code, null);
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
            // Same retry scheme as the read phase, drawing on the same reconnectCount budget.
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
            // Only the connect phase is repeated here; getData then reads from whatever connection
            // the last attempt left open.
            connectAndResponse();
        } finally {
            // Closing the writer also closes the request output stream.
            closeStream(pw);
        }
    }

    /**
     * 创建Http连接
     * By HttpURLConnection
     */
    private void openConnection() {
        try {
            Proxy proxy = null;
            if (netBean.ip != null && netBean.port != -1) {
                String str[] = netBean.ip.split("\\.");
                byte b[] = new byte[str.length];
                for (int i = 0, len = str.length; i < len; i++) {
                    b[i] = (byte) Integer.parseInt(str[i], 10);
                }
                proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getByAddress(b), netBean.port));//使用代理访问
            }
            // The scheme test ignores case. Initializing the TLS context with null managers uses
            // the platform defaults, and any failure during that setup falls back to a plain
            // connection without the custom socket factory.
            if (netBean.url.toLowerCase().startsWith("https")) {
                try {
                    HttpsURLConnection httpsConn = (HttpsURLConnection) (proxy == null ? new URL(netBean.url).openConnection() : new URL(netBean.url).openConnection(proxy));
                    SSLContext sc = SSLContext.getInstance("TLS");
                    sc.init(null, null, new SecureRandom());
                    httpsConn.setSSLSocketFactory(sc.getSocketFactory());
                    conn = httpsConn;
                } catch (Exception e) {
                    Log.d(TAG, "openConnection1:" + getExceptionStackTrace(e));
                    conn = (HttpURLConnection) (proxy == null ? new URL(netBean.url).openConnection() : new URL(netBean.url).openConnection(proxy));
                }
            } else {
                conn = (HttpURLConnection) (proxy == null ? new URL(netBean.url).openConnection() : new URL(netBean.url).openConnection(proxy));
            }
            // The method test ignores case, and any method other than POST is sent as GET; the
            // JSON content type is only added for POST.
            if ("POST".equals(netBean.requestMothod.toUpperCase(Locale.getDefault()))) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                if (netBean.jsonFormat) {
                    conn.addRequestProperty("Content-Type", "application/json");
                }
            } else {
                conn.setRequestMethod("GET");
            }
            conn.setConnectTimeout(netBean.netSet.connectTimeout);
            conn.setReadTimeout(netBean.netSet.readTimeout);
            if (netBean.headers != null) {
                for (String key : netBean.headers.keySet()) {
                    String value = netBean.headers.get(key);
                    conn.addRequestProperty(key, value);
                }
            }
        } catch (IOException | NumberFormatException e) {
            Log.d(TAG, "openConnection2:" + getExceptionStackTrace(e));
            setData(OPENCONNECTFAIL, OPENCONNECTFAIL_CODE, e);
        }
    }

    /**
     * 关闭流
     */
    private void closeStream(Closeable closeable) {
        // A null argument is ignored and close errors are dropped, so cleanup never throws.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * 获取打印异常堆栈的字符串
     */
    private String getExceptionStackTrace(Throwable throwable) {
        // Renders the full stack trace into a string for the debug log.
        PrintWriter printWriter = null;
        try {
            StringWriter errors = new StringWriter();
            printWriter = new PrintWriter(errors);
            throwable.printStackTrace(printWriter);
            return errors.toString();
        } finally {
            if (printWriter != null) {
                printWriter.close();
            }
        }
    }
}
