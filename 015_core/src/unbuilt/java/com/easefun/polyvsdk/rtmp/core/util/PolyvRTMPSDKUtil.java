/*
 * Static helpers for the streaming SDK. They flatten a throwable's stack trace into one
 * length-capped line, fetch a URL body as text with a GET request, check whether an active network
 * is connected, and hex-encode an MD5 digest. The fetch never throws to its caller. On any failure
 * it returns an empty string and appends a message to the optional exceptionList, using the
 * stack-trace helper with no length cap to format caught exceptions.
 */
package com.easefun.polyvsdk.rtmp.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * SDK工具类
 */
public class PolyvRTMPSDKUtil {

    /**
     * Log tag shared by every Log.e call in the class; it is the simple class name.
     */
    private static final String TAG = PolyvRTMPSDKUtil.class.getSimpleName();

    /**
     * 获取异常的详细信息
     * @param e 异常
     * @return 异常的详细信息，为空表示异常不能被识别
     */
    public static String getExceptionFullMessage(Throwable e) {
        // Uses the default cap of 500 characters, so a 1200-character trace comes back as its
        // first 500 characters, with newlines already removed.
        return getExceptionFullMessage(e, 500);
    }

    /**
     * A readLength of -1 means no cap, and a larger cap than the text is clamped down. Any other
     * negative value makes substring throw, which ends in the catch and an empty result.
     */
    public static String getExceptionFullMessage(Throwable e, int readLength) {
        // A null throwable yields an empty string before any writer is created.
        if (e == null) {
            return "";
        }
        StringWriter sw = null;
        PrintWriter pw = null;
        try {
            sw = new StringWriter();
            pw = new PrintWriter(sw);
            // Writes the whole trace, including any causes, into the StringWriter.
            e.printStackTrace(pw);
            String exceptionMessage = sw.toString();
            if (TextUtils.isEmpty(exceptionMessage)) return "";
            // Only '\n' characters are removed, so the trace becomes one line; any '\r' characters
            // stay.
            exceptionMessage = exceptionMessage.replaceAll("\n", "");
            // Example: a 300-character message with readLength 500 is clamped to 300 and returned
            // whole; with -1 the full length is used.
            if (readLength == -1) readLength = exceptionMessage.length();
            else if (exceptionMessage.length() < readLength)
                readLength = exceptionMessage.length();
            String subMessage = exceptionMessage.substring(0, readLength);
            return subMessage;
        } catch (Exception e1) {
        } finally {
            // The finally block also runs after the return above, so both writers are closed on
            // every path.
            if (pw != null)
                pw.close();
            if (sw != null) {
                try {
                    // StringWriter.close is declared to throw IOException, so the compiler needs
                    // this catch even though closing has no effect.
                    sw.close();
                } catch (IOException e1) {
                    Log.e(TAG, PolyvRTMPSDKUtil.getExceptionFullMessage(e1, -1));
                }
            }
        }
        // Reached only when the empty catch swallowed an exception.
        return "";
    }

    /**
     * The timeouts are in milliseconds and go straight to the connection. Only HTTP 200 gives the
     * body; any other code or exception gives an empty string. On success, readLogList (if given)
     * gets a line with the body's character length and the body itself.
     */
    @NonNull
    public static String getUrl2String(@NonNull String url, int connectTimeout, int readTimeout, @Nullable List<String> exceptionList, @Nullable List<String> readLogList) {
        InputStream in = null;
        ReadableByteChannel rc = null;
        ByteArrayOutputStream baos = null;
        WritableByteChannel wc = null;
        try {
            URL httpUrl = new URL(url);
            HttpURLConnection httpConn;
            if ("https".equals(httpUrl.getProtocol())) {
                HttpsURLConnection httpsConn = (HttpsURLConnection) httpUrl.openConnection();
                // The TLS context is initialised with null key and trust managers, so the default
                // ones are used, plus a fresh SecureRandom. Its socket factory is set on this one
                // connection only.
                SSLContext sslConte = SSLContext.getInstance("TLS");
                sslConte.init(null, null, new SecureRandom());
                httpsConn.setSSLSocketFactory(sslConte.getSocketFactory());
                httpConn = httpsConn;
            } else
                httpConn = (HttpURLConnection) httpUrl.openConnection();
            httpConn.setConnectTimeout(connectTimeout);
            httpConn.setReadTimeout(readTimeout);
            httpConn.setRequestMethod("GET");
            httpConn.setDoInput(true);
            httpConn.addRequestProperty("User-Agent", "polyv-android-rtmp-sdk1.0.8-20180127");
            httpConn.connect();
            int responseCode = httpConn.getResponseCode();
            // Any status other than 200, such as 204 or 404, falls into the else branch and
            // returns an empty string.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                //读取response的数据
                in = httpConn.getInputStream();
                rc = Channels.newChannel(in);
                int bufferSize = 20244;
                baos = new ByteArrayOutputStream();
                wc = Channels.newChannel(baos);
                ByteBuffer byteBuffer = ByteBuffer.allocate(bufferSize);
                // Each read fills the buffer. flip then limits it to the bytes just read so write
                // sends exactly those, and clear resets it for the next read, until read returns
                // -1 at end of stream.
                while (rc.read(byteBuffer) != -1) {
                    byteBuffer.flip();
                    wc.write(byteBuffer);
                    byteBuffer.clear();
                }
                byteBuffer.clear();
                // baos.toString decodes with the platform default charset; it is called three
                // times and decodes afresh each time.
                if (readLogList != null)
                    readLogList.add("请求" + url + "读取数据完成,length=" + baos.toString().length() + ",body[" + baos.toString() + "]");
                return baos.toString();
            } else {
                // The message reads like "<url> response code 404"; it goes both to the log and to
                // exceptionList.
                String msg = String.format(Locale.getDefault(), "%s response code %d", url, responseCode);
                Log.e(TAG, msg);
                if (exceptionList != null)
                    exceptionList.add(msg);
                return "";
            }
        } catch (Exception e) {
            // Caught exceptions are formatted with no length cap (-1).
            String msg = getExceptionFullMessage(e, -1);
            Log.e(TAG, msg);
            if (exceptionList != null)
                exceptionList.add(msg);
        } finally {
            // Resources are closed in reverse order of opening, each in its own try, so one
            // failing close does not skip the rest.
            if (wc != null) {
                try {
                    wc.close();
                } catch (IOException e) {
                    Log.e(TAG, getExceptionFullMessage(e, -1));
                }
            }
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    Log.e(TAG, getExceptionFullMessage(e, -1));
                }
            }
            if (rc != null) {
                try {
                    rc.close();
                } catch (IOException e) {
                    Log.e(TAG, getExceptionFullMessage(e, -1));
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e(TAG, getExceptionFullMessage(e, -1));
                }
            }
        }
        // Reached only after the catch block has recorded an exception.
        return "";
    }

    /**
     * 当前是否开启了网络(wifi|数据流量用户开启了网络)
     * @param context
     * @return true:开启了网络
     */
    public static boolean isOpenNetwork(Context context) {
        // getSystemService may return null, and so may getActiveNetworkInfo when nothing is
        // active; both cases give false.
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conn != null) {
            NetworkInfo networkInfo = conn.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected() && networkInfo.getState() == NetworkInfo.State.CONNECTED)
                return true;
        }
        return false;
    }

    /**
     * MD5加密
     * @param str 加密字符串
     * @return 加密后的字符串
     */
    public static String MD5(String str) {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");

            // The string's bytes come from the platform default charset.
            byte[] bs = md5.digest(str.getBytes());
            StringBuffer stringBuffer = new StringBuffer();
            for (byte b : bs) {
                // Masking turns the signed byte into 0..255, so -1 becomes 255 and prints as "ff".
                int i = b & 0xff;
                //int为32位,取int的低8位
                String hexString = Integer.toHexString(0x100 | i).substring(1, 3);
                stringBuffer.append(hexString);
            }
            return stringBuffer.toString();
        } catch (NoSuchAlgorithmException e) {
            // An unavailable algorithm yields an empty string rather than an exception.
            return "";
        }
    }
}
