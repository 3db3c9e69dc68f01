/*
 * Sends one HTTP GET or POST to the address in a PolyvNetUrlVO and wraps the outcome in a
 * PolyvNetRequestResult. The result type says what happened, and the body holds the response text
 * on success. Both request methods follow the same path: an optional connectivity check,
 * connection setup (TLS for https, or a Host header or strategy check for plain http), a status
 * check, then copying the whole response into memory. They set type 1 with a body on success, 2
 * when a given context reports no network, 3 on any exception, and 4 on a non-200 status or when
 * plain http to a non-IP host is refused under SDK strategy 2 or 3. The optional exception and log
 * lists, when non-null, are appended to as the request proceeds.
 */
package com.easefun.polyvsdk.net;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.log.PolyvCommonLog;
import com.easefun.polyvsdk.util.PolyvUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * 发起网络请求
 */
public class PolyvNetWorker {
    private static final String TAG = "PolyvNetWorker";

    /**
     * get方式访问返回字符串
     */
    @SuppressWarnings("unused")
    @NonNull
    public static PolyvNetRequestResult getUrl2String(@Nullable Context context, @NonNull PolyvNetUrlVO polyvNetUrlVO, @Nullable List<String> exception, @Nullable List<String> log) {
        // Delegates using the SDK's own user agent from PolyvUtils.getUserAgent(); that header is
        // skipped only if the string is empty.
        return getUrl2String(context, polyvNetUrlVO, PolyvUtils.getUserAgent(), exception, log);
    }

    /**
     * get方式访问返回字符串
     *
     * @param context       上下文，用于判断网络情况，context不为空才进行处理，context为空不进行处理
     * @param polyvNetUrlVO 接口地址
     * @param userAgent     userAgent，为空时不设置
     * @param exception     异常，用于api日志打印调用
     * @param log           日志，用于api日志打印调用
     * @return 请求返回结果
     */
    @NonNull
    public static PolyvNetRequestResult getUrl2String(@Nullable Context context, @NonNull PolyvNetUrlVO polyvNetUrlVO, String userAgent, @Nullable List<String> exception, @Nullable List<String> log) {
        // One result object per call; every return path sets its result type first, and only the
        // success path sets a body.
        PolyvNetRequestResult polyvNetRequestResult = new PolyvNetRequestResult();

        //context不为空才进行处理，context为空不进行处理
        if (context != null) {
            // The connectivity check runs only with a non-null context; with a null context the
            // request is still attempted, and a network failure shows up later as type 3.
            if (!PolyvSDKUtil.isOpenNetwork(context)) {
                polyvNetRequestResult.setResultType(2);
                return polyvNetRequestResult;
            }
        }

        String priorityUrl = polyvNetUrlVO.getUrl();

        // The log receives the url object's own string form, then the raw address, before anything
        // is sent.
        if (log != null) {
            log.add(polyvNetUrlVO.toString());
            log.add(priorityUrl);
        }

        InputStream in = null;
        ReadableByteChannel readableByteChannel = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        WritableByteChannel writableByteChannel = null;
        try {
            URL url = new URL(priorityUrl);
            HttpURLConnection urlConnection;
            // For https a new TLS SSLContext is built per request; passing null key and trust
            // managers makes it use the platform defaults, so server certificates are validated
            // against the default trust store.
            if ("https".equals(url.getProtocol())) {
                HttpsURLConnection urlConnection2 = (HttpsURLConnection) url.openConnection();
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, null, new SecureRandom());
                SSLSocketFactory ssf = sslContext.getSocketFactory();
                urlConnection2.setSSLSocketFactory(ssf);
                urlConnection = urlConnection2;
            } else {
                urlConnection = (HttpURLConnection) url.openConnection();
                // Plain http to an address that PolyvSDKUtil.isIpHost accepts gets a Host header
                // from getUrlHost, so the request still names the domain. Any other plain http
                // address is refused under strategy 3 or 2: the strategy value is logged and type
                // 4 is returned with no request sent. Under other strategies it falls through and
                // is sent.
                if (PolyvSDKUtil.isIpHost(priorityUrl)) {
                    urlConnection.setRequestProperty("Host", polyvNetUrlVO.getUrlHost());
                } else if (PolyvSDKClient.getInstance().getSDKStrategy() == 3) {
                    if (log != null) {
                        log.add(String.valueOf(PolyvSDKClient.getInstance().getSDKStrategy()));
                    }

                    polyvNetRequestResult.setResultType(4);
                    return polyvNetRequestResult;
                } else if (PolyvSDKClient.getInstance().getSDKStrategy() == 2) {
                    if (log != null) {
                        log.add(String.valueOf(PolyvSDKClient.getInstance().getSDKStrategy()));
                    }

                    polyvNetRequestResult.setResultType(4);
                    return polyvNetRequestResult;
                }
            }

            // Connect and read may each take up to 10 seconds, so a slow response can take longer
            // than 10 seconds overall; a timeout raises an exception and gives type 3.
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(10000);
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            // TextUtils.isEmpty is true for both null and an empty string, so in either case no
            // User-Agent header is added.
            if (!TextUtils.isEmpty(userAgent)) {
                urlConnection.addRequestProperty("User-Agent", userAgent);
            }
            urlConnection.connect();

            // Reading the headers needs the response, so this log line already waits for the
            // server; it comes before the status check so that non-200 replies still have their
            // headers logged.
            if (log != null) {
                log.add("header:" + getHttpResponseHeader(urlConnection));
            }

            int status = urlConnection.getResponseCode();
            // Only 200 counts as success; for example, a 204 or a 404 gives type 4, and the body
            // is never read.
            if (status != HttpURLConnection.HTTP_OK) {
                String errorMsg = "response code " + status;
                PolyvCommonLog.e(TAG, errorMsg);

                if (log != null) {
                    log.add(errorMsg);
                }

                polyvNetRequestResult.setResultType(4);
                return polyvNetRequestResult;
            }

            in = urlConnection.getInputStream();

            readableByteChannel = Channels.newChannel(in);
            byteArrayOutputStream = new ByteArrayOutputStream();
            writableByteChannel = Channels.newChannel(byteArrayOutputStream);
            // 10 KiB buffer: each read fills it, flip makes the read bytes available to write,
            // write copies them into the in-memory stream, and clear resets it for the next read,
            // until read returns -1 at end of stream. The whole body is held in memory.
            ByteBuffer byteBuffer = ByteBuffer.allocate(1024 * 10);
            while ((readableByteChannel.read(byteBuffer)) != -1) {
                byteBuffer.flip();
                writableByteChannel.write(byteBuffer);
                byteBuffer.clear();
            }
            byteBuffer.clear();

            // ByteArrayOutputStream转成String
            if (log != null) {
                // toString decodes with the platform default charset, so this length counts
                // characters rather than bytes; the body is decoded a second time below.
                log.add("length=" + byteArrayOutputStream.toString().length());
            }
            polyvNetRequestResult.setResultType(1);
            polyvNetRequestResult.setBody(byteArrayOutputStream.toString());
            return polyvNetRequestResult;
        } catch (Exception e) {
            String fullMessage = PolyvSDKUtil.getExceptionFullMessage(e, -1);
            if (exception != null) {
                exception.add(fullMessage);
            }

            PolyvCommonLog.exception(e);

            polyvNetRequestResult.setResultType(3);
            return polyvNetRequestResult;
        } finally {
            if (writableByteChannel != null)
                try {
                    writableByteChannel.close();
                } catch (IOException e) {
                    Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                }
            if (byteArrayOutputStream != null)
                try {
                    byteArrayOutputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                }
            if (readableByteChannel != null)
                try {
                    readableByteChannel.close();
                } catch (IOException e) {
                    Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                }
            }
        }
    }

    /**
     * post方式访问返回字符串
     */
    @NonNull
    public static PolyvNetRequestResult postUrl2String(@Nullable Context context, @NonNull PolyvNetUrlVO polyvNetUrlVO, @Nullable String strPostData, @Nullable ArrayList<String> exception, @Nullable ArrayList<String> log) {
        // Same flow and result types as the GET version, with three differences: the User-Agent is
        // always PolyvUtils.getUserAgent(), the request is a form-encoded POST, and strPostData is
        // written as UTF-8 before the status is read.
        PolyvNetRequestResult polyvNetRequestResult = new PolyvNetRequestResult();

        if (context != null) {
            if (!PolyvSDKUtil.isOpenNetwork(context)) {
                polyvNetRequestResult.setResultType(2);
                return polyvNetRequestResult;
            }
        }

        String priorityUrl = polyvNetUrlVO.getUrl();

        if (log != null) {
            log.add(polyvNetUrlVO.toString());
            log.add(priorityUrl);
        }

        OutputStreamWriter writer = null;
        InputStream in = null;
        ReadableByteChannel readableByteChannel = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        WritableByteChannel writableByteChannel = null;
        PolyvCommonLog.d(TAG, "post request " + priorityUrl);
        try {
            URL url = new URL(priorityUrl);
            HttpURLConnection urlConnection;
            if ("https".equals(url.getProtocol())) {
                HttpsURLConnection urlConnection2 = (HttpsURLConnection) url.openConnection();
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, null, new SecureRandom());
                SSLSocketFactory ssf = sslContext.getSocketFactory();
                urlConnection2.setSSLSocketFactory(ssf);
                urlConnection = urlConnection2;
            } else {
                urlConnection = (HttpURLConnection) url.openConnection();
                if (PolyvSDKUtil.isIpHost(priorityUrl)) {
                    urlConnection.setRequestProperty("Host", polyvNetUrlVO.getUrlHost());
                } else {
                    // Same strategy rule as for GET: a plain http address that is not an IP host
                    // is refused with type 4 under strategy 3 or 2.
                    if (PolyvSDKClient.getInstance().getSDKStrategy() == 3) {
                        if (log != null)
                            log.add(String.valueOf(PolyvSDKClient.getInstance().getSDKStrategy()));

                        polyvNetRequestResult.setResultType(4);
                        return polyvNetRequestResult;
                    } else if (PolyvSDKClient.getInstance().getSDKStrategy() == 2) {
                        if (log != null)
                            log.add(String.valueOf(PolyvSDKClient.getInstance().getSDKStrategy()));

                        polyvNetRequestResult.setResultType(4);
                        return polyvNetRequestResult;
                    }
                }
            }

            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(10000);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            // Caching is turned off, so every POST reaches the server.
            urlConnection.setUseCaches(false);

            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.addRequestProperty("User-Agent", PolyvUtils.getUserAgent());
            urlConnection.connect();

            // The body is written after connect; a null or empty strPostData sends an empty body,
            // but the writer is still created and flushed.
            writer = new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8");
            if (!TextUtils.isEmpty(strPostData)) {
                writer.write(strPostData);
            }
            // Flushing pushes the buffered characters to the connection before getResponseCode
            // asks for the reply; the writer itself is closed only in finally.
            writer.flush();

            if (log != null) {
                log.add("header:" + getHttpResponseHeader(urlConnection));
            }

            int status = urlConnection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                String errMsg = "response code error " + status;
                PolyvCommonLog.e(TAG, errMsg);

                if (log != null) {
                    log.add(errMsg);
                }

                polyvNetRequestResult.setResultType(4);
                return polyvNetRequestResult;
            }
            in = urlConnection.getInputStream();

            // 开始读取流
            readableByteChannel = Channels.newChannel(in);
            byteArrayOutputStream = new ByteArrayOutputStream();
            writableByteChannel = Channels.newChannel(byteArrayOutputStream);
            ByteBuffer byteBuffer = ByteBuffer.allocate(1024 * 10);
            while ((readableByteChannel.read(byteBuffer)) != -1) {
                byteBuffer.flip();
                writableByteChannel.write(byteBuffer);
                byteBuffer.clear();
            }
            byteBuffer.clear();

            // ByteArrayOutputStream转成String
            if (log != null) {
                log.add("length=" + byteArrayOutputStream.toString().length());
            }
            polyvNetRequestResult.setResultType(1);
            polyvNetRequestResult.setBody(byteArrayOutputStream.toString());
            return polyvNetRequestResult;
        } catch (Exception e) {
            String fullMessage = PolyvSDKUtil.getExceptionFullMessage(e, -1);
            if (exception != null) {
                exception.add(fullMessage);
            }

            PolyvCommonLog.exception(e);

            polyvNetRequestResult.setResultType(3);
            return polyvNetRequestResult;
        } finally {
            // The writer is closed first, then the response channels and streams in the same order
            // as in the GET version.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                }
            }
            if (writableByteChannel != null) {
                try {
                    writableByteChannel.close();
                } catch (IOException e) {
                    Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                }
            }
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                }
            }
            if (readableByteChannel != null) {
                try {
                    readableByteChannel.close();
                } catch (IOException e) {
                    Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                }
            }
        }
    }

    /**
     * Turns the response headers into one string for the log: a null connection or an empty header
     * map gives an empty string, and otherwise each entry's toString is appended with no separator
     * between entries.
     */
    private static String getHttpResponseHeader(HttpURLConnection http) {
        if (http == null) {
            return "";
        }
        Map<?, ?> headers = PolyvSDKUtil.getHttpResponseHeader(http);
        if (headers.isEmpty()) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        Set<? extends Map.Entry<?, ?>> entrySet = headers.entrySet();
        for (Map.Entry<?, ?> entry : entrySet) {
            stringBuilder.append(entry);
        }
        return stringBuilder.toString();
    }

}
