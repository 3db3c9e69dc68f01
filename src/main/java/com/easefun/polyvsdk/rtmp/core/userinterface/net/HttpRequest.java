/*
 * Runs one blocking HTTP GET or POST over HttpURLConnection and fills a single reused HttpResponse
 * with body text and bytes, status, error and content length. RequestBuilder holds the URL,
 * method, body, proxy, headers and an optional stream that gets a copy of the body; RequestConfig
 * holds timeouts, buffer size and retry settings. execute calls performRequest, which opens the
 * connection, writes the body and reads the status or the error stream, and then readResponse,
 * which reads the body. Both retry after an IOException with a sleep between attempts, and cancel
 * sets a flag that the read loops check.
 */
package com.easefun.polyvsdk.rtmp.core.userinterface.net;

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

public class HttpRequest {
    /**
     * Message and code pairs that buildResult stores for local failures; successful and non-200
     * replies use the HTTP status as the code instead.
     */
    public static final String invalidParamMsg = "无效参数";
    public static final int invalidParamCode = 1199;
    public static final String dataParseErrorMsg = "数据解析异常";
    public static final int dataParseErrorCode = 1200;
    public static final String responseSuccessMsg = "响应状态成功";
    public static final String responseFailMsg = "响应状态失败";
    public static final int responseFailCode = 1299;
    public static final String openConnectionFailMsg = "打开连接失败";
    public static final int openConnectionFailCode = 1201;
    public static final String networkErrorMsg = "网络异常";
    public static final int networkErrorCode = 1202;
    public static final String timeoutMsg = "请求超时";
    public static final int timeoutCode = 1203;
    public static final String interruptedMsg = "请求中断";
    public static final int interruptedCode = 1204;
    public static final String invalidDataMsg = "无效数据";
    public static final int invalidDataCode = 1205;

    private static final String logTag = HttpRequest.class.getSimpleName();

    private HttpURLConnection connection;
    /**
     * volatile because cancel is expected to run on a different thread from the one blocked in
     * execute.
     */
    private volatile boolean cancelled;
    /**
     * Shared by performRequest and readResponse, so retries spent while connecting count against
     * the same maxRetries as retries spent while reading the body.
     */
    private long retryCount;
    /**
     * Holds the builder; timeouts, buffer size and retry settings sit one level deeper in
     * config.config.
     */
    private RequestBuilder config;
    /**
     * The one object every path returns; buildResult overwrites its fields in place, so a later
     * outcome replaces an earlier one.
     */
    private HttpResponse result;

    public static class RequestBuilder {
        private static final String methodGet = "GET";
        private static final String methodPost = "POST";
        private String url;
        private String method = methodGet;
        private String proxyHost;
        /**
         * -1 means no port; openConnection2 uses a proxy only when the host is non-null and the
         * port is not -1.
         */
        private int proxyPort = -1;
        private String body;
        private RequestConfig config;
        /**
         * When set, receives the whole body after a successful read; readResponse and the
         * error-stream path of performRequest both close it.
         */
        private OutputStream outputStream;
        private Map<String, String> headers;
        private boolean jsonBody;

        public static RequestBuilder create(String url, String method) {
            return new RequestBuilder(url, method);
        }

        /**
         * A null method keeps GET; openConnection2 sends any value other than POST,
         * case-insensitive, as GET.
         */
        private RequestBuilder(String url, String method) {
            this.url = url;
            if (method != null) {
                this.method = method;
            }
            config = RequestConfig.createDefault();
        }

        /**
         * Adds a Content-Type application/json header, and only on POST.
         */
        public RequestBuilder setJsonBody(boolean jsonBody) {
            this.jsonBody = jsonBody;
            return this;
        }

        /**
         * proxyHost must be dotted decimal, since each part is parsed as a base-10 integer and
         * used as an address byte; a name such as a hostname raises NumberFormatException and is
         * reported as openConnectionFail.
         */
        public RequestBuilder setProxy(String proxyHost, int proxyPort) {
            this.proxyHost = proxyHost;
            this.proxyPort = proxyPort;
            return this;
        }

        public RequestBuilder setBody(String body) {
            this.body = body;
            return this;
        }

        /**
         * A null config is ignored so the default from the constructor stays.
         */
        public RequestBuilder setConfig(RequestConfig config) {
            if (config != null) {
                this.config = config;
            }
            return this;
        }

        public RequestBuilder setOutputStream(OutputStream outputStream) {
            this.outputStream = outputStream;
            return this;
        }

        public RequestBuilder setHeaders(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }
    }

    public static class RequestConfig {
        /**
         * Milliseconds, passed straight to the connection in openConnection2.
         */
        public int connectTimeout = 8000;
        public int readTimeout = 8000;
        public int retryInterval = 3000;
        /**
         * Retries after the first failure, not total attempts: with 1 there are at most two
         * attempts, with 0 no retry.
         */
        public int maxRetries = 1;
        public int bufferSize = 1024;
        public boolean useJsonContent;
        public RetryListener retryListener;


        /**
         * One retry after 3000 ms, with the field defaults of 8000 ms timeouts and a 1024-byte
         * buffer.
         */
        public static RequestConfig createDefault() {
            return createWithRetries(1);
        }

        public static RequestConfig createWithRetries(int retries) {
            return create(3000, retries);
        }

        public static RequestConfig create(int retryInterval, int maxRetries) {
            return new RequestConfig(retryInterval, maxRetries);
        }

        private RequestConfig(int retryInterval, int maxRetries) {
            this.retryInterval = retryInterval;
            this.maxRetries = maxRetries;
        }

        public RequestConfig setRetryInterval(int retryInterval) {
            this.retryInterval = retryInterval;
            return this;
        }

        public RequestConfig setMaxRetries(int maxRetries) {
            this.maxRetries = maxRetries;
            return this;
        }

        public RequestConfig setTimeouts(int connectTimeout, int readTimeout) {
            this.connectTimeout = connectTimeout;
            this.readTimeout = readTimeout;
            return this;
        }

        public RequestConfig setBufferSize(int bufferSize) {
            this.bufferSize = bufferSize;
            return this;
        }

        public RequestConfig setRetryListener(RetryListener retryListener) {
            this.retryListener = retryListener;
            return this;
        }

        public RequestConfig setJsonContent(boolean jsonContent) {
            this.useJsonContent = jsonContent;
            return this;
        }
    }

    /**
     * Called just before each retry with the retries made so far, counting the one about to start,
     * so the first call receives 1.
     */
    public interface RetryListener {
        void onRetry(long retryCount);
    }

    private void notifyRetry() {
        RetryListener listener = config.config.retryListener;
        if (listener != null) {
            listener.onRetry(retryCount);
        }
    }

    /**
     * Meant for a single execute, since result and retryCount start fresh only here.
     */
    private HttpRequest(RequestBuilder request) {
        this.config = request;
        result = new HttpResponse();
        result.interrupted = false;
    }

    public HttpResponse buildResult(String data, int responseCode, Throwable throwable) {
        return buildResult(data, responseCode, throwable, false);
    }

    /**
     * canParse marks a non-200 reply whose error body parsed as JSON.
     */
    public HttpResponse buildResult(String data, int responseCode, Throwable throwable, boolean canParse) {
        return buildResult(data, responseCode, throwable, canParse, 0);
    }

    public HttpResponse buildResult(String data, int responseCode, Throwable throwable, boolean canParse, long contentLength) {
        result.data = data;
        result.responseCode = responseCode;
        result.throwable = throwable;
        result.canParse = canParse;
        result.contentLength = contentLength;
        return result;
    }

    public static class HttpResponse {
        public String data;
        public byte[] dataBytes;
        public Throwable throwable;
        public long contentLength;
        public int responseCode;
        public boolean canParse;
        public boolean interrupted;

        /**
         * True for HTTP 200 or for a non-200 reply with a JSON error body. Example: a 403 whose
         * body is a JSON object counts as success, with that JSON in data and 403 in responseCode.
         */
        public boolean isSuccess() {
            return responseCode == 200 || canParse;
        }

        public String getData() {
            return data;
        }

        @Override
        public String toString() {
            return "Data{" + "data='" + data + '\'' +
                    ", dataArr=" + Arrays.toString(dataBytes) +
                    ", throwable=" + throwable +
                    ", contentLength=" + contentLength +
                    ", responseCode=" + responseCode +
                    ", canParse=" + canParse +
                    ", isCallRequestInterrupt=" + interrupted +
                    '}';
        }

    }

    public static HttpRequest create(RequestBuilder request) {
        return new HttpRequest(request);
    }

    /**
     * Blocks the calling thread through connecting, any retry sleeps and the body read;
     * readResponse returns performRequest's result unchanged when the connection was already
     * closed.
     */
    public HttpResponse execute() {
        performRequest();
        return readResponse();
    }

    public void cancel(ExecutorService executorService) {
        cancel(executorService, false);
    }

    /**
     * Clears the retry listener so no more retry callbacks fire, then sets the flag the read loops
     * test. Without cancelImmediately, shutdownNow runs on a new thread only after taking this
     * object's lock, which each chunk read holds, so it waits for the current chunk. With it,
     * shutdownNow runs at once and interrupts that executor's workers.
     */
    public void cancel(final ExecutorService executorService, boolean cancelImmediately) {
        config.config.retryListener = null;
        cancelled = true;
        if (executorService != null) {
            if (!cancelImmediately) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (HttpRequest.this) {
                            executorService.shutdownNow();
                        }
                    }
                }).start();
            } else {
                executorService.shutdownNow();
            }
        }
    }

    /**
     * Setting connection to null is what tells readResponse that performRequest already stored the
     * final result.
     */
    private void disconnect() {
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }

    /**
     * connection is null after a cancelled, failed or non-200 performRequest, so that stored
     * result is returned as is. Cancellation between the two steps is checked before any read.
     */
    private HttpResponse readResponse() {
        if (connection == null) {
            return result;
        }
        if (cancelled) {
            disconnect();
            return buildResult(interruptedMsg, interruptedCode, null);
        }
        ReadableByteChannel readableByteChannel = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            // 获取输入流
            readableByteChannel = Channels.newChannel(connection.getInputStream());
            byteArrayOutputStream = new ByteArrayOutputStream();
            // io声明
            int count;
            // One buffer of bufferSize bytes is reused for every chunk of the body.
            ByteBuffer byteBuffer = ByteBuffer.allocate(config.config.bufferSize);

            // 读取数据
            while (!cancelled) {
                // Each chunk is read under this object's lock, the same lock the delayed
                // shutdownNow in cancel waits for.
                synchronized (this) {
                    if ((count = readableByteChannel.read(byteBuffer)) != -1) {
                        // Each read fills from index 0 after the previous clear, so writing the
                        // backing array from 0 to count copies exactly the new bytes.
                        byteBuffer.flip();
                        byteArrayOutputStream.write(byteBuffer.array(), 0, count);
                        byteBuffer.clear();
                    } else {
                        break;
                    }
                }
            }
            if (cancelled) {
                return buildResult(interruptedMsg, interruptedCode, null);
            }
            if (config.outputStream != null) {
                byteArrayOutputStream.writeTo(config.outputStream);
            }
            // 返回结果
            result.data = byteArrayOutputStream.toString();
            // data was decoded with the platform default charset; dataBytes keeps the raw bytes.
            result.dataBytes = byteArrayOutputStream.toByteArray();
            // An empty body is reported as invalidData with code 1205 even though the status was
            // 200.
            if (result.data.equals("")) {
                return buildResult(invalidDataMsg, invalidDataCode, null);
            }
            // A missing Content-Length header is stored as -1.
            String contentLength = connection.getHeaderField("Content-Length");
            if (TextUtils.isEmpty(contentLength)) {
                contentLength = "-1";
            }
            return buildResult(result.data, 200, null, false, Long.parseLong(contentLength));
        } catch (ClosedByInterruptException e) {
            return buildResult(interruptedMsg, interruptedCode, null);
        } catch (IOException e) {
            // Stores the network error first, so it remains the result when no retry follows and
            // the error is not a timeout.
            buildResult(networkErrorMsg, networkErrorCode, e);
            if (cancelled) {
                return buildResult(interruptedMsg, interruptedCode, null);
            }
            // 判断重试的次数
            if (retryCount + 1 > config.config.maxRetries) {
                Log.d(logTag, "readInputStreamData1:" + stackTraceToString(e));
                if (e instanceof SocketTimeoutException) {
                    return buildResult(timeoutMsg, timeoutCode, e);
                }
                return result;
            }
            // 重试的间隔
            try {
                Thread.sleep(config.config.retryInterval);
            } catch (InterruptedException e1) {
                return buildResult(interruptedMsg, interruptedCode, null);
            }
            //添加重试
            retryCount++;
            if (retryCount > config.config.maxRetries) {
                Log.d(logTag, "readInputStreamData2:" + stackTraceToString(e));
                if (e instanceof SocketTimeoutException) {
                    return buildResult(timeoutMsg, timeoutCode, e);
                }
            }
            notifyRetry();
            // A retry reconnects and reads again from the start; the nested readResponse fills the
            // shared result, which the return after the finally block hands back.
            performRequest();
            readResponse();
        } finally {
            disconnect();
            closeQuietly(readableByteChannel);
            closeQuietly(config.outputStream);
            closeQuietly(byteArrayOutputStream);
        }
        return result;
    }

    /**
     * Of the status outcomes only HTTP 200 leaves the connection open; non-200 replies,
     * cancellation and I/O errors disconnect after storing their result, so readResponse returns
     * that result untouched.
     */
    private void performRequest() {
        openConnection2();
        if (connection == null) {
            return;
        }
        // 写入请求数据
        PrintWriter pw = null;
        try {
            if (cancelled) {
                disconnect();
                buildResult(interruptedMsg, interruptedCode, null);
                return;
            }
            // The body is written only when non-empty, through a PrintWriter that uses the
            // platform default charset.
            if (!TextUtils.isEmpty(config.body)) {
                pw = new PrintWriter(connection.getOutputStream());
                pw.print(config.body);
                pw.flush();
            }
            //发起连接,开始同步请求
            int responseCode = connection.getResponseCode();
            //状态码  200 ok 请求成功
            //如果状态码不是200  ，走错误流（给服务的回复内容是：请求失败）
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // On 200 only the status and Content-Length are stored here; readResponse replaces
                // the message with the body.
                String contentLength = connection.getHeaderField("Content-Length");
                if (TextUtils.isEmpty(contentLength)) {
                    contentLength = "-1";
                }
                buildResult(responseSuccessMsg, responseCode, null, false, Long.parseLong(contentLength));
            } else {
                ReadableByteChannel readableByteChannel = null;
                ByteArrayOutputStream byteArrayOutputStream = null;
                try {
                    //获取错误流
                    readableByteChannel = Channels.newChannel(connection.getErrorStream());
                    byteArrayOutputStream = new ByteArrayOutputStream();
                    //io声明
                    int len;
                    ByteBuffer byteBuffer = ByteBuffer.allocate(config.config.bufferSize);
                    //读取错误流
                    while (!cancelled) {
                        synchronized (this) {
                            if ((len = readableByteChannel.read(byteBuffer)) != -1) {
                                byteBuffer.flip();
                                byteArrayOutputStream.write(byteBuffer.array(), 0, len);
                                byteBuffer.clear();
                            } else {
                                break;
                            }
                        }
                    }
                    if (cancelled) {
                        disconnect();
                        buildResult(interruptedMsg, interruptedCode, null);
                        return;
                    }
                    String errorMsg = byteArrayOutputStream.toString();
                    //判断错误流的数据是不是json格式
                    new JSONObject(errorMsg);
                    disconnect();
                    buildResult(errorMsg, responseCode, null, true);
                    return;
                } catch (ClosedByInterruptException e) {
                    disconnect();
                    buildResult(interruptedMsg, interruptedCode, null);
                    return;
                } catch (Exception e) {
                    //如果抛异常。说明错误流的数据不是json格式
                    //未知异常
                } finally {
                    closeQuietly(readableByteChannel);
                    closeQuietly(config.outputStream);
                    closeQuietly(byteArrayOutputStream);
                }
                //回复内容是：请求失败
                disconnect();
                buildResult(responseFailMsg, responseCode, null);
            }
        }  catch (SecurityException e) {
            Log.d(logTag, "connectAndResponse1:" + stackTraceToString(e));
            disconnect();
            buildResult(networkErrorMsg, networkErrorCode, e);
        }  catch (IOException e) {
            disconnect();
            buildResult(networkErrorMsg, networkErrorCode, e);
            if (cancelled) {
                buildResult(interruptedMsg, interruptedCode, null);
                return;
            }
            // 判断重试的次数
            if (retryCount + 1 > config.config.maxRetries) {
                Log.d(logTag, "connectAndResponse2:" + stackTraceToString(e));
                if (e instanceof SocketTimeoutException) {
                    buildResult(timeoutMsg, timeoutCode, e);
                }
                return;
            }
            // 重试的间隔
            try {
                Thread.sleep(config.config.retryInterval);
            } catch (InterruptedException e1) {
                buildResult(interruptedMsg, interruptedCode, null);
                return;
            }
            //添加重试
            retryCount++;
            if (retryCount > config.config.maxRetries) {
                Log.d(logTag, "connectAndResponse3:" + stackTraceToString(e));
                if (e instanceof SocketTimeoutException) {
                    buildResult(timeoutMsg, timeoutCode, e);
                }
                return;
            }
            notifyRetry();
            // The nested call shares retryCount, so a read failure later in readResponse has fewer
            // retries left.
            performRequest();
        } finally {
            closeQuietly(pw);
        }
    }

    /**
     * On failure it stores openConnectionFail and leaves connection as it was, which is null on a
     * first attempt and after any disconnect.
     */
    private void openConnection2() {
        try {
            Proxy proxy = null;
            if (config.proxyHost != null && config.proxyPort != -1) {
                String[] ipWords = config.proxyHost.split("\\.");
                byte[] ipAddr = new byte[ipWords.length]; // ip
                for (int i = 0, l = ipWords.length; i < l; ++i) {
                    ipAddr[i] = (byte) Integer.parseInt(ipWords[i], 10);
                }
                proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getByAddress(ipAddr), config.proxyPort));
            }
            // 获取请求
            if (config.url.toLowerCase().startsWith("https")) {
                try {
                    HttpsURLConnection httpsURLConnection = (HttpsURLConnection) (proxy == null ? new URL(config.url).openConnection() : new URL(config.url).openConnection(proxy));
                    // A new TLS context with the default key and trust managers, chosen by the two
                    // nulls, supplies the socket factory; if any of this throws, the URL is opened
                    // again without it.
                    SSLContext sslContext = SSLContext.getInstance("TLS");
                    sslContext.init(null, null, new SecureRandom());
                    httpsURLConnection.setSSLSocketFactory(sslContext.getSocketFactory());
                    connection = httpsURLConnection;
                } catch (Exception e) {
                    Log.d(logTag, "openConnection1:" + stackTraceToString(e));
                    connection = (HttpURLConnection) (proxy == null ? new URL(config.url).openConnection() : new URL(config.url).openConnection(proxy));
                }
            } else {
                connection = (HttpURLConnection) (proxy == null ? new URL(config.url).openConnection() : new URL(config.url).openConnection(proxy));
            }
            if (config.method.toUpperCase(Locale.getDefault()).equals("POST")) {
                //post请求
                connection.setRequestMethod("POST");
                //需要请求体
                connection.setDoOutput(true);
                //post请求，不缓存数据
                connection.setUseCaches(false);
                //设置http头部
                if (config.jsonBody) {
                    connection.addRequestProperty("Content-Type", "application/json");
                }
            } else {
                connection.setRequestMethod("GET");
            }
            connection.setConnectTimeout(config.config.connectTimeout);
            connection.setReadTimeout(config.config.readTimeout);
            // Custom headers come last, and addRequestProperty adds values rather than replacing
            // them, so a Content-Type given here sits beside the JSON one.
            if (config.headers != null) {
                for (String key : config.headers.keySet()) {
                    String val = config.headers.get(key);
                    connection.addRequestProperty(key, val);
                }
            }
        } catch (IOException e) {
            Log.d(logTag, "openConnection2:" + stackTraceToString(e));
            buildResult(openConnectionFailMsg, openConnectionFailCode, e);
        } catch (NumberFormatException e) {
            Log.d(logTag, "openConnection3:" + stackTraceToString(e));
            buildResult(openConnectionFailMsg, openConnectionFailCode, e);
        }

    }

    /**
     * Close failures are ignored, so cleanup in finally blocks cannot throw IOException.
     */
    private void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * Turns a stack trace into text for the debug log calls above.
     */
    private String stackTraceToString(Throwable throwable) {
        PrintWriter pw = null;
        try {
            StringWriter writer = new StringWriter();
            pw = new PrintWriter(writer);
            throwable.printStackTrace(pw);
            return writer.toString();
        } finally {
            if (pw != null) {
                pw.close();
            }
        }
    }

}
