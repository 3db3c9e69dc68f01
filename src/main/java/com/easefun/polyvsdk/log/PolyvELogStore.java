/*
 * Builds and uploads diagnostic logs of two kinds: a form-urlencoded VOD log keyed by user id and
 * a multipart live log keyed by channel id, each signed with an upper-case MD5 over timestamped
 * fields. Both go through sendLog, which sets up a NetUtils request with no retries and
 * five-second timeouts. It runs the request inline when called off the main thread and through the
 * inherited async helpers when called on it. NetUtils wraps HttpURLConnection: NetBean describes
 * the request, NetSet holds timeouts and retry policy, and one reused Data object collects the
 * outcome. getData must run connectAndResponse before readInputStreamData, and both share the
 * retry counter and the interrupted flag that shutdown sets.
 */
package com.easefun.polyvsdk.log;

import android.os.Build;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.net.PolyvNetHelper;
import com.easefun.polyvsdk.net.PolyvNetUrlVO;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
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
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.ReadableByteChannel;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

/**
 * The asynchronous path in sendLog relies on the inherited init, getData(Runnable), shutdown and
 * netUtils members.
 */
public class PolyvELogStore extends PolyvNetUtilsApi{

    private static final String TAG = "PolyvELogStore";

    /**
     * Sends one VOD log line as a urlencoded POST body; an empty or null userId returns without
     * any request.
     */
    void sendVodLog(@NonNull String userId, @NonNull String sdkVersion, @NonNull String logStr) {
        if(TextUtils.isEmpty(userId))
            return;

        // Empty or null values become "" so the concatenations below never print "null".
        sdkVersion = TextUtils.isEmpty(sdkVersion) ? "":sdkVersion;
        logStr = TextUtils.isEmpty(logStr) ? "":logStr;

        PolyvNetUrlVO polyvnetUrlVO = PolyvNetHelper.createVodElogRequestUrl(userId);

        // The same millisecond value goes into the signature input and into the timestamp field of
        // the body.
        long timestamp = System.currentTimeMillis();
        StringBuilder sb = new StringBuilder();
        String sign = sb.append("log=").append(logStr).append("&ltype=").append(2).append("&ptime=").append(timestamp).toString();
        if(PolyvSDKClient.getInstance().isChildAccount()) {
            sb.delete(0, sb.length());
            sign = sb.append("appId").append(PolyvSDKClient.getInstance().getChildAppId()).append("ltype").append(2).append("ptime").append(timestamp).toString();
        }
        // Clears the builder so the same instance can hold the request body; the signature is
        // rebuilt from scratch on the next line.
        sb.delete(0, sb.length());
        // The signature input is the fixed wrapper string, then the pairs ltype 2, timestamp and
        // userId glued with no separators, then the wrapper again; timestamp 1000 and userId u1
        // give wrapper + "ltype2timestamp1000userIdu1" + wrapper.
        sign = "SIGN_SECRET_PLACEHOLDER" + "ltype2timestamp" + timestamp + "userId" + userId + "SIGN_SECRET_PLACEHOLDER";
        // MD5 hex digest of the input, upper-cased, so it must match whatever case the receiver
        // compares against.
        sign = PolyvSDKUtil.MD5(sign).toUpperCase();

        // Only the log value is URL-encoded, and the one-argument URLEncoder.encode uses the
        // platform default charset; userId goes in raw.
        sb.append("userId=").append(userId);
        sb.append("&timestamp=").append(timestamp)
                .append("&sign=").append(sign)
                .append("&log=").append(URLEncoder.encode(logStr))
                .append("&ltype=").append(2);
        // Child accounts add their app id as one more field after ltype.
        if(PolyvSDKClient.getInstance().isChildAccount()) {
            sb.append("&appId=").append(PolyvSDKClient.getInstance().getChildAppId());
        }

        Map<String, String> headers = new HashMap<>();
        headers.put("Sdk-Version", sdkVersion);

        // Network I/O is not allowed on the Android main thread, so a call from that thread takes
        // the async branch; the empty boundary keeps the body from being sent as multipart.
        sendLog(polyvnetUrlVO.getUrl(), headers, sb.toString(), Looper.getMainLooper() == Looper.myLooper(), "");
    }

    /**
     * Sends one live log line as a multipart/form-data POST; an empty channelId, appId or
     * appSecret returns without any request.
     */
    void sendLiveLog(@NonNull  String channelId, @NonNull String appId, @NonNull String appSecret, @NonNull String sdkVersion, @NonNull String logStr) {
        if(TextUtils.isEmpty(channelId))
            return;
        if(TextUtils.isEmpty(appId))
            return;
        if(TextUtils.isEmpty(appSecret))
            return;

        sdkVersion = TextUtils.isEmpty(sdkVersion) ? "":sdkVersion;
        logStr = TextUtils.isEmpty(logStr) ? "":logStr;

        PolyvNetUrlVO polyvnetUrlVO = PolyvNetHelper.createLiveElogRequestUrl(channelId);

        long timestamp = System.currentTimeMillis();
        StringBuilder sb = new StringBuilder();
        Map<String, String> headers = new HashMap<>();
        headers.put("Sdk-Version", sdkVersion);

        // This call stores a fresh boundary in the static field that every createEntity call below
        // reads. The entities must be built after it, with no other getBoundary call in between,
        // so their delimiters match the header.
        String boundary = NetUtils.getBoundary();

        // The live signature wraps channelId, its value, ltype 52 and the timestamp in the same
        // fixed string at both ends, with no separators, and is hashed the same way as the VOD
        // one.
        String sign = "SIGN_SECRET_PLACEHOLDER" + "channelId" + channelId + "ltype" + 52 + "timestamp" + timestamp + "SIGN_SECRET_PLACEHOLDER";
        sign = PolyvSDKUtil.MD5(sign).toUpperCase();

        //多段上传形式
        String channelIdEntity = NetUtils.createEntity("channelId", channelId, false);
        sb.append(channelIdEntity);

        // The log text goes into its part verbatim with no encoding, so a line equal to the
        // boundary delimiter would split the part.
        String logEntity = NetUtils.createEntity("log", logStr, false);
        sb.append(logEntity);

        //ltype=52
        String ltypeEntity = NetUtils.createEntity("ltype", 52+"", false);
        sb.append(ltypeEntity);

        String timestampEntity = NetUtils.createEntity("timestamp", (timestamp+""), false);
        sb.append(timestampEntity);

        // Only the last part passes isEnd, which appends the closing "--boundary--" line that ends
        // the body.
        String signEntity = NetUtils.createEntity("sign", sign, true);
        sb.append(signEntity);

        // The same boundary is passed on so the Content-Type header names the delimiter used in
        // the body.
        sendLog(polyvnetUrlVO.getUrl(), headers, sb.toString(),Looper.getMainLooper() == Looper.myLooper(), boundary);
    }

    /**
     * Runs one POST. isAysnc true means the caller is on the main thread, and the request is then
     * handed to the inherited async machinery.
     */
    private void sendLog( String requestUrl, Map<String, String> header,  String data, boolean isAysnc, String boundary) {
        // NetSet.getDefault would allow one retry after 3000 ms; here retries are turned off and
        // both timeouts become 5000 ms.
        NetUtils.NetBean netBean = NetUtils.NetBean.getDefault(requestUrl, "POST")
                .withHeaders(header)
                .withNetSet(NetUtils.NetSet.getDefault().withMaxReconnectCount(0).withTimeout(5000, 5000)).withPostData(data);
        // A non-empty boundary switches the bean to multipart, which makes openConnection add the
        // multipart Content-Type header.
        if(!TextUtils.isEmpty(boundary))
            netBean.withMultipartFormat(boundary);

        // Synchronous path: performs the request on the current thread and blocks until it
        // succeeds or fails.
        if(!isAysnc) {
            netUtils = NetUtils.withNeatBean(netBean);
            NetUtils.Data downResult = netUtils.getData();
            // Data.toString returns only the body or status message, so that is all that gets
            // logged.
            Log.d(TAG, downResult.toString());
        }
        else {
            // The runnable reads the inherited netUtils field, logs the outcome and then calls
            // shutdown(true).
            init(netBean);
            getData(new Runnable() {
                @Override
                public void run() {
                    NetUtils.Data downResult = netUtils.getData();
                    Log.d(TAG, downResult.toString());
                    shutdown(true);
                }
            });
        }
    }

    /**
     * Formats a multi-line plain-text download report with full-width colons. Fields cover the
     * event, local time, SDK version, vid, bitrate, download directories and Build device
     * properties.
     */
    @Deprecated
    public static String generateLogMsg(String vid, int bitrate, String downloadLogEvent) {
        String downloadDir = "";
        if (PolyvSDKClient.getInstance().getDownloadDir() != null)
            downloadDir = PolyvSDKClient.getInstance().getDownloadDir().getAbsolutePath();
        String subDownloadDir = "";
        // Null entries are skipped, but the separator is decided by index. The list [a, b, null]
        // therefore yields "a，b，" with a trailing full-width comma.
        List<File> subDownloadDirList = PolyvSDKClient.getInstance().getSubDirList();
        if (subDownloadDirList != null)
            for (int i = 0; i < subDownloadDirList.size(); i++) {
                if (subDownloadDirList.get(i) != null) {
                    if (i != subDownloadDirList.size() - 1)
                        subDownloadDir += subDownloadDirList.get(i).getAbsolutePath() + "，";
                    else
                        subDownloadDir += subDownloadDirList.get(i).getAbsolutePath();
                }
            }
        // The pattern uses kk, so hours run 1–24, and the formatter uses the default locale.
        String logMsg = "event：" + downloadLogEvent + "\n"
                + "time：" + new SimpleDateFormat("yyyy年MM月dd日kk时mm分ss秒").format(new Date()) + "\n"
                + "version：" + PolyvSDKClient.getSdkNameVersion() + "\n"
                + "vid：" + vid + "\n"
                + "bit：" + bitrate + "\n"
                + "downloadPath：" + downloadDir + "\n"
                + "subPath：" + subDownloadDir + "\n"
                + "device：" + Build.DEVICE + "\n"
                + "model：" + Build.MODEL + "\n"
                + "manufacturer：" + Build.MANUFACTURER + "\n"
                + "brand：" + Build.BRAND + "\n"
                + "release：" + Build.VERSION.RELEASE + "\n"
                + "serial：" + Build.SERIAL + "\n";
        return logMsg;
    }

    /**
     * Minimal blocking HTTP client for one request. It is built with withNeatBean, run with
     * getData and stopped from another thread with shutdown; its fields make each instance
     * single-use.
     */
    public static class NetUtils {

        /**
         * Each message string is written into Data.data and its code into Data.responseCode by
         * setData, so a failure is reported through the same fields as a real HTTP status.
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
         * A 64-character alphabet; the boundary draws 30 characters from it with java.util.Random.
         */
        private static final char[] MULTIPART_CHARS = "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
        /**
         * Shared by all callers: getBoundary overwrites it, while createEntity
         * reads it.
         */
        private static String boundary = "";

        private static final String TAG = NetUtils.class.getSimpleName();

        /**
         * Request description; its netSet is read during every connect and read attempt.
         */
        private NetBean netBean;
        /**
         * One Data instance per NetUtils, overwritten by every setData call and returned by
         * getData.
         */
        private Data data;

        /**
         * Retries used so far. Connect and read failures share this count, and it is never reset,
         * so the whole request has at most maxReconnectCount retries.
         */
        private long reconnectCount;
        /**
         * Set by openConnection and set back to null by disconnect; readInputStreamData reads the
         * body only while it is non-null.
         */
        private HttpURLConnection conn;
        /**
         * Volatile so a flag set by shutdown on another thread is seen by the read loops. It is
         * never cleared, so every later attempt ends as REQUESTINTERRUPT.
         */
        private volatile boolean interrupted;

        /**
         * Returns one multipart part: "--boundary", a Content-Disposition line naming the field, a
         * blank line, the value and CRLF. The shared boundary is generated here if none exists
         * yet.
         */
        public static String createEntity(String key, String value, boolean isEnd) {
            if(TextUtils.isEmpty(boundary)) {
                boundary = NetUtils.getBoundary();
            }
            StringBuilder enptity = new StringBuilder();
            // With boundary B, key "ltype" and value "52" this yields "--B\r\nContent-Disposition:
            // form-data; name=\"ltype\"\r\n\r\n52\r\n".
            enptity.append("--").append(boundary).append("\r\n").append("Content-Disposition: form-data; name=\"" + key + "\"\r\n").append("\r\n").append(value).append("\r\n");
            // Appends "--B--\r\n" after the part, which marks the end of the whole body.
            if(isEnd)
                enptity.append("--").append(boundary).append("--").append("\r\n");
            return enptity.toString();
        }

        /**
         * Creates a new 30-character random boundary and also stores it in the static field, which
         * changes the boundary every later createEntity call uses.
         */
        public static String getBoundary() {
            StringBuilder buf = new StringBuilder();
            Random rand = new Random();
            for (int i = 0; i < 30; i++) {
                buf.append(MULTIPART_CHARS[rand.nextInt(MULTIPART_CHARS.length)]);
            }
            boundary = buf.toString();
            return boundary;
        }

        /**
         * Timeouts, buffer size and retry settings for one request. Each with-method mutates and
         * returns the same instance.
         */
        public static class NetSet {
            public int connectTimeout = 5000;
            public int readTimeout = 5000;
            /**
             * This initializer is always overwritten, because the only constructor assigns
             * reconnectPeriod from its argument.
             */
            public int reconnectPeriod = 1500;
            public int bufferSize = 1024;
            /**
             * Counts retries after the first attempt; connect and read failures draw on the same
             * budget.
             */
            public int maxReconnectCount = 1;//0表示不重连，1重连一次
            /**
             * Copied into Data once when NetUtils is constructed, so changing it afterwards has no
             * effect.
             */
            public boolean isCallRequestInterrupt;
            public ReconnectListener reconnectListener;

            /**
             * Gives reconnectPeriod 3000 ms and one retry; the timeouts and buffer size keep their
             * field defaults.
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

            private NetSet(int reconnectPeriod, int maxReconnectCount) {
                this.reconnectPeriod = reconnectPeriod;
                this.maxReconnectCount = maxReconnectCount;
            }

            /**重连周期*/
            public NetSet withReconnectPeriod(int reconnectPeriod) {
                this.reconnectPeriod = reconnectPeriod;
                return this;
            }

            /**设置请求的重连数*/
            public NetSet withMaxReconnectCount(int maxReconnectCount) {
                this.maxReconnectCount = maxReconnectCount;
                return this;
            }

            /**设置请求的超时时间*/
            public NetSet withTimeout(int connectTimeout, int readTimeout) {
                this.connectTimeout = connectTimeout;
                this.readTimeout = readTimeout;
                return this;
            }

            /**设置请求的缓存大小*/
            public NetSet withBufferSize(int bufferSize) {
                this.bufferSize = bufferSize;
                return this;
            }

            /**设置重连监听*/
            public NetSet withReconnectListener(ReconnectListener reconnectListener) {
                this.reconnectListener = reconnectListener;
                return this;
            }

            /**
             * Must be set before NetUtils.withNeatBean, since the value is copied into Data only
             * at construction.
             */
            public NetSet withCallRequestInterrupt(boolean isCallRequestInterrupt) {
                this.isCallRequestInterrupt = isCallRequestInterrupt;
                return this;
            }
        }

        /**
         * Describes one HTTP request: URL, method, body, optional HTTP proxy, headers and an
         * optional stream that receives the response body.
         */
        public static class NetBean {
            private static final String Mothod_Get = "GET";
            private static final String Mothod_Post = "POST";

            private String url;
            /**
             * Any method string other than "POST", compared case-insensitively, is sent as GET.
             */
            private String requestMothod = Mothod_Get;

            private String postData;
            private boolean jsonFormat;
            private boolean multipartFormat = false;
            /**
             * Per-request copy of the boundary. The header uses this copy, not the static
             * NetUtils.boundary.
             */
            private String boundary = "";

            //设置代理
            private String ip;
            /**
             * A proxy is used only when ip is non-null and port is not -1.
             */
            private int port = -1;

            private NetSet netSet;

            /**
             * When set, the response body is copied here, and NetUtils closes the stream after
             * each read attempt and on non-200 responses.
             */
            private OutputStream outputStream;

            /**
             * Kept by reference; each entry is added with addRequestProperty when the connection
             * opens.
             */
            private Map<String, String> headers;

            public static NetBean getDefault(String url, String requestMothod) {
                return new NetBean(url, requestMothod);
            }

            /**
             * A null method keeps the GET default; every bean starts with NetSet.getDefault().
             */
            private NetBean(String url, String requestMothod) {
                this.url = url;
                if (requestMothod != null)
                    this.requestMothod = requestMothod;
                this.netSet = NetSet.getDefault();
            }

            public NetBean withJsonFormat(boolean jsonFormat) {
                this.jsonFormat = jsonFormat;
                return this;
            }

            /**
             * ip must be a dotted decimal literal; openConnection parses it itself and does no
             * name lookup.
             */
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
             * A null netSet is ignored, so the bean always keeps a non-null netSet.
             */
            public NetBean withNetSet(NetSet netSet) {
                if (netSet != null)
                    this.netSet = netSet;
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

            /**
             * An empty or null boundary leaves multipart off and the previous boundary unchanged.
             */
            public NetBean withMultipartFormat(String boundary) {
                if(!TextUtils.isEmpty(boundary)) {
                    this.boundary = boundary;
                    this.multipartFormat = true;
                }
                return this;
            }
        }

        /**
         * The overloads fill in canParse false and contentLength 0; all of them end in the
         * five-argument form.
         */
        public Data setData(String data, int responseCode, Throwable throwable) {
            return setData(data, responseCode, throwable, false);
        }

        public Data setData(String data, int responseCode, Throwable throwable, boolean canParse) {
            return setData(data, responseCode, throwable, canParse, 0l);
        }

        /**
         * Overwrites all five outcome fields of the shared Data and returns that same object, so
         * the last call before getData returns decides the result.
         */
        public Data setData(String data, int responseCode, Throwable throwable, boolean canParse, long contentLength) {
            this.data.data = data;
            this.data.responseCode = responseCode;
            this.data.throwable = throwable;
            this.data.canParse = canParse;
            this.data.contentLength = contentLength;
            return this.data;
        }

        /**
         * Outcome of a request: a body or status message, an HTTP or internal code, the causing
         * throwable, whether a non-200 body was valid JSON, and the Content-Length.
         */
        public static class Data {
            public String data;
            public int responseCode;
            public Throwable throwable;
            public boolean canParse;
            /**
             * Not touched by setData; it keeps the value copied from NetSet at construction.
             */
            public boolean isCallRequestInterrupt;
            public long contentLength;

            /**
             * A non-200 response whose error body parsed as a JSON object also counts as success,
             * because canParse is set only on that path.
             */
            public boolean isSuccess() {
                return responseCode == 200 || canParse;
            }

            /**
             * Full dump of every field, unlike toString.
             */
            public String getString() {
                return "Data{" +
                        "data='" + data + '\'' +
                        ", throwable=" + throwable +
                        ", contentLength=" + contentLength +
                        ", responseCode=" + responseCode +
                        ", canParse=" + canParse +
                        ", isCallRequestInterrupt=" + isCallRequestInterrupt +
                        '}';
            }

            @Override
            public String toString() {
                // Returns only data, which can be a response body or one of the message constants.
                return data;
            }
        }

        /**
         * Tells the listener the retry number. reconnectCount is incremented before this call, so
         * the first retry reports 1.
         */
        private void callReconnect() {
            ReconnectListener listener = netBean.netSet.reconnectListener;
            if (listener != null)
                listener.onReconnect(reconnectCount);
        }

        /**
         * Private, so instances come only from withNeatBean.
         */
        private NetUtils(NetBean netBean) {
            this.netBean = netBean;
            this.data = new Data();
            this.data.isCallRequestInterrupt = netBean.netSet.isCallRequestInterrupt;
        }

        public static NetUtils withNeatBean(NetBean neatBean) {
            return new NetUtils(neatBean);
        }

        /**
         * Order matters: connectAndResponse opens the connection, sends the body and reads the
         * status; readInputStreamData then reads the body only if the connection is still open.
         */
        public Data getData() {
            connectAndResponse();
            return readInputStreamData();
        }

        /**
         * Stops the request from another thread by setting the interrupted flag and shutting the
         * executor down.
         */
        public void shutdown(final ExecutorService executorService) {
            shutdown(executorService, false);
        }

        public void shutdown(final ExecutorService executorService, boolean isFinished) {
            // Cleared first so no reconnect callback fires once shutdown has begun.
            netBean.netSet.reconnectListener = null;
            interrupted = true;

            if (executorService != null) {
                // The worker takes the same monitor the read loops hold around each chunk.
                // shutdownNow therefore waits for the current read to finish, and the separate
                // thread keeps the caller from blocking on that wait.
                if (!isFinished) {//切换到非主线程去shutdown
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (NetUtils.this) {
                                executorService.shutdownNow();
                            }
                        }
                    }).start();
                }
                else {
                    // The task is already finished, so there is no read to wait for and
                    // shutdownNow runs on the calling thread.
                    executorService.shutdownNow();
                }
            }
        }

        public interface ReconnectListener {
            void onReconnect(long number);
        }

        /**
         * Setting conn to null is what later checks use to tell that the request is finished.
         */
        private void disconnect() {
            if (conn != null) {
                conn.disconnect();
                conn = null;
            }
        }

        /**
         * Reads the whole response body into memory and stores it in data. Read failures are
         * retried the same way as connect failures.
         */
        private Data readInputStreamData() {
            // A null conn means connectAndResponse already closed the connection and stored the
            // outcome, so that outcome is returned unchanged.
            if (conn == null) return data;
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
                // The flag is checked between chunks, so shutdown takes effect after at most one
                // more buffer-sized read.
                while (!interrupted) {
                    synchronized (NetUtils.this) {
                        len = rbc.read(buf);
                        if (len != -1) {
                            buf.flip();
                            bos.write(buf.array(), 0, len);
                            buf.clear();
                        } else
                            break;
                    }
                }
                if (interrupted) {
                    return setData(REQUESTINTERRUPT, REQUESTINTERRUPT_CODE, null);
                }
                // The bytes are copied to the caller's stream only after the full body has been
                // read.
                if (netBean.outputStream != null)
                    bos.writeTo(netBean.outputStream);

                // Decodes the body with the platform default charset.
                data.data = bos.toString();
                String contentLength = conn.getHeaderField("Content-Length");
                // A missing Content-Length is recorded as -1; the code is set to 200 even though
                // the read phase does not look at the status.
                return setData(data.data, 200, null, false, Long.parseLong(TextUtils.isEmpty(contentLength) ? "-1" : contentLength));
            } catch (ClosedByInterruptException e) {
                return setData(REQUESTINTERRUPT, REQUESTINTERRUPT_CODE, null);
            } catch (IOException e) {
                // Stored first so it becomes the result when retries are exhausted and the cause
                // is not a timeout.
                setData(NETWORKEXCEPTION, NETWORKEXCEPTION_CODE, e);
                if (interrupted) {
                    return setData(REQUESTINTERRUPT, REQUESTINTERRUPT_CODE, null);
                }
                // With maxReconnectCount 0, as sendLog uses, the first failure ends the request
                // here with no sleep.
                if(reconnectCount + 1 > netBean.netSet.maxReconnectCount) {
                    Log.d(TAG, "readInputStreamData1:" + getExceptionStackTrace(e));
                    if (e instanceof SocketTimeoutException)
                        return setData(REQUESTTIMEOUT, REQUESTTIMEOUT_CODE, e);
                    return data;
                }
                try {
                    // Waits reconnectPeriod before retrying; an interrupt during the wait ends the
                    // request as interrupted.
                    Thread.sleep(netBean.netSet.reconnectPeriod);
                } catch (InterruptedException e1) {
                    return setData(REQUESTINTERRUPT, REQUESTINTERRUPT_CODE, null);
                }
                reconnectCount++;
                if(reconnectCount > netBean.netSet.maxReconnectCount) {
                    Log.d(TAG, "readInputStreamData2:" + getExceptionStackTrace(e));
                    if (e instanceof SocketTimeoutException)
                        return setData(REQUESTTIMEOUT, REQUESTTIMEOUT_CODE, e);
                }
                // Retries by reconnecting and reading again. Both calls fill the same Data object,
                // so the return below yields the retry's outcome.
                callReconnect();
                connectAndResponse();
                readInputStreamData();
            } finally {
                // Runs after every attempt, including retries. It closes the caller's outputStream
                // too, so a retry cannot write into that stream again.
                disconnect();
                closeStream(rbc);
                closeStream(netBean.outputStream);
                closeStream(bos);
            }
            return data;
        }

        /**
         * Opens the connection, writes any POST body and classifies the status. Anything other
         * than a 200 closes the connection before returning, so readInputStreamData is skipped.
         */
        private void connectAndResponse() {
            openConnection();
            // openConnection failed and already stored OPENCONNECTFAIL.
            if (conn == null) return;

            PrintWriter out = null;
            try {
                if (interrupted) {
                    disconnect();
                    setData(REQUESTINTERRUPT, REQUESTINTERRUPT_CODE, null);
                    return;
                }
                // Only a non-empty postData is written, through a PrintWriter that uses the
                // platform default charset.
                if (!TextUtils.isEmpty(netBean.postData)) {
                    out = new PrintWriter(conn.getOutputStream());
                    out.print(netBean.postData);
                    out.flush();
                }
                // This call sends the request and blocks until the status line arrives or the read
                // timeout expires.
                int responseCode = conn.getResponseCode();
                // On 200 the connection stays open so readInputStreamData can read the body.
                if (responseCode == 200) {
                    String contentLength = conn.getHeaderField("Content-Length");
                    setData(RESPONSESTATUSSUCCESS, responseCode, null, false, Long.parseLong(TextUtils.isEmpty(contentLength) ? "-1" : contentLength));
                } else {
                    ReadableByteChannel rbc = null;
                    ByteArrayOutputStream bos = null;
                    try {
                        // getErrorStream can return null. The resulting exception, like any other
                        // exception except an interrupt, falls through to the RESPONSESTATUSFAIL
                        // result below.
                        rbc = Channels.newChannel(conn.getErrorStream());
                        bos = new ByteArrayOutputStream();
                        ByteBuffer buf = ByteBuffer.allocate(netBean.netSet.bufferSize);
                        int len;
                        while (!interrupted) {
                            // this is the NetUtils instance here, the same monitor that shutdown
                            // and readInputStreamData use.
                            synchronized (this) {
                                len = rbc.read(buf);
                                if (len != -1) {
                                    buf.flip();
                                    bos.write(buf.array(), 0, len);
                                    buf.clear();
                                } else
                                    break;
                            }
                        }
                        if (interrupted) {
                            disconnect();
                            setData(REQUESTINTERRUPT, REQUESTINTERRUPT_CODE, null);
                            return;
                        }
                        String tmp = bos.toString();
                        // Used only as a check: the error body counts as parsable only if it is a
                        // JSON object; the parsed value is discarded.
                        new JSONObject(tmp);

                        disconnect();
                        // Returns the raw error body with the real status code and canParse true,
                        // which makes isSuccess return true.
                        setData(tmp, responseCode, null, true);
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

                    // Reached when the error body was missing or was not a JSON object.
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
                if(reconnectCount + 1 > netBean.netSet.maxReconnectCount) {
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
                if(reconnectCount > netBean.netSet.maxReconnectCount) {
                    Log.d(TAG, "connectAndResponse3:" + getExceptionStackTrace(e));
                    if (e instanceof SocketTimeoutException) {
                        setData(REQUESTTIMEOUT, REQUESTTIMEOUT_CODE, e);
                    }
                    return;
                }
                // The recursive call reopens the connection and resends the body; getData then
                // reads the response from that new connection.
                callReconnect();
                connectAndResponse();
            } finally {
                closeStream(out);
            }
        }

        /**
         * Creates conn with an optional HTTP proxy, the method, Content-Type, timeouts and
         * headers. Any IOException or NumberFormatException is recorded as OPENCONNECTFAIL.
         */
        private void openConnection() {
            try {
                Proxy proxy = null;
                if (netBean.ip != null && netBean.port != -1) {
                    String[] ipItems = netBean.ip.split("\\.");
                    byte[] addr = new byte[ipItems.length];
                    int length = ipItems.length;
                    for (int i = 0; i < length; i++) {
                        // Each dotted part is parsed in base 10 and narrowed to a byte; 200
                        // becomes -56, which is the same bit pattern InetAddress expects.
                        addr[i] = (byte) Integer.parseInt(ipItems[i], 10);
                    }

                    // getByAddress accepts only 4 or 16 bytes; any other count throws
                    // UnknownHostException, which is handled by the catch below.
                    SocketAddress sa = new InetSocketAddress(InetAddress.getByAddress(addr), netBean.port);
                    proxy = new Proxy(Proxy.Type.HTTP, sa);
                }


                if (netBean.url.toLowerCase().startsWith("https")) {
                    HttpsURLConnection hc;
                    try {
                        hc = (HttpsURLConnection) (proxy == null ? new URL(netBean.url).openConnection() : new URL(netBean.url).openConnection(proxy));
                        // Passing null managers makes the TLS context use the platform default key
                        // and trust managers.
                        SSLContext sc = SSLContext.getInstance("TLS");
                        sc.init(null, null, new SecureRandom());
                        hc.setSSLSocketFactory(sc.getSocketFactory());
                        conn = hc;
                    } catch (Exception e) {
                        Log.d(TAG, "openConnection1:" + getExceptionStackTrace(e));
                        conn = (HttpURLConnection) (proxy == null ? new URL(netBean.url).openConnection() : new URL(netBean.url).openConnection(proxy));
                    }
                } else
                    conn = (HttpURLConnection) (proxy == null ? new URL(netBean.url).openConnection() : new URL(netBean.url).openConnection(proxy));

                if (netBean.requestMothod.toUpperCase(Locale.getDefault()).equals("POST")) {
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setUseCaches(false);
                    if (netBean.jsonFormat)
                        conn.addRequestProperty("Content-Type", "application/json");
                    // This boundary is the request's own netBean.boundary, the one passed to
                    // withMultipartFormat, so later getBoundary calls do not change the header.
                    if(netBean.multipartFormat)
                        conn.addRequestProperty("Content-Type", "multipart/form-data; boundary=" + netBean.boundary);
                } else
                    conn.setRequestMethod("GET");

                // Timeouts are in milliseconds; 0 would mean wait without limit, as defined by
                // URLConnection.
                conn.setConnectTimeout(netBean.netSet.connectTimeout);
                conn.setReadTimeout(netBean.netSet.readTimeout);

                // addRequestProperty adds values rather than replacing them, so a caller header
                // can sit beside a Content-Type set above.
                if (netBean.headers != null) {
                    Set<String> keySet = netBean.headers.keySet();
                    for (String key : keySet) {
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
         * Null-tolerant close that ignores any IOException, so cleanup never replaces the stored
         * outcome.
         */
        private void closeStream(Closeable stream) {
            if (stream != null)
                try {
                    stream.close();
                } catch (IOException ioe) {
                }
        }

        /**
         * Renders the full stack trace into a string for the debug log lines above.
         */
        private String getExceptionStackTrace(Throwable throwable) {
            StringWriter writer = null;
            PrintWriter printWriter = null;
            try {
                writer = new StringWriter();
                printWriter = new PrintWriter(writer);
                throwable.printStackTrace(printWriter);
                return writer.toString();
            } finally {
                if (printWriter != null)
                    printWriter.close();
            }
        }
    }
    public interface NetUtilOnListener {
        void on();
    }
}
