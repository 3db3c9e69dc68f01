/*
 * Static helpers for the live SDK: MD5 hex digests, random request ids, a connectivity check, an
 * HTTP GET that returns the response body as text, stack-trace flattening, and checks on URL file
 * endings. The getUrl2String overloads each add one default and call the next, ending in the
 * six-argument version that does the work. That version never throws: on a non-200 status or any
 * exception it logs, optionally appends a message to the caller's list, and returns an empty
 * string. getExceptionFullMessage builds those messages, untruncated (-1) for the log and cut to
 * 500 characters for the list.
 */
package com.easefun.polyvsdk.live;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.easefun.polyvsdk.live.util.UserAgent;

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
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * 直播SDK的工具类
 */
public class PolyvLiveSDKUtil {
    private static final String TAG = PolyvLiveSDKUtil.class.getSimpleName();
    /**
     * Both timeouts are in milliseconds and are the defaults that the shorter getUrl2String
     * overloads pass along.
     */
    public static final int CONNECT_TIMEOUT = 10 * 1000;
    public static final int READ_TIMEOUT = 10 * 1000;
    public static final String UTF8 = "UTF-8";

    /**
     * MD5加密
     *
     * @param val 要加密的字符串
     */
    public static String MD5(String val) {
        MessageDigest md5;
        try {
            // If MD5 is unavailable the method logs and returns an empty string instead of
            // throwing.
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, getExceptionFullMessage(e, -1));
            return "";
        }
        // getBytes() with no argument uses the platform default charset, so a hash of non-ASCII
        // text depends on that charset.
        byte[] m = md5.digest(val.getBytes());//加密
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < m.length; i++) {
            // Adding 0x100 makes every byte give three hex digits, and substring(1, 3) keeps the
            // last two with a leading zero: byte 0x0A gives 0x10A, "10a", then "0a". The 16 MD5
            // bytes therefore always give 32 characters.
            s.append(Integer.toHexString(0x0100 + (m[i] & 0x00FF)).substring(1, 3));
        }
        return s.toString();
    }

    /**
     * 获取pid
     */
    public static String getPid() {
        Random random = new Random();
        long now = System.currentTimeMillis();
        // nextInt(1000000) is 0 to 999999, so this value lies in 1000000 to 1999999 and always has
        // seven digits after the "X".
        long random9 = 1000000 + random.nextInt(1000000);
        return now + "X" + random9;
    }

    /**
     * 检测当前网络是否可用
     */
    public static boolean isOpenNetwork(Context context) {
        // Returns true only when a manager exists, there is an active network, it reports
        // isConnected, and its state is CONNECTED.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null != manager) {
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (null != info && info.isConnected()) {
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 数据通讯结果，utf-8 默认连接超时10秒 默认读取超时10秒
     */
    public static String getUrl2String(String url) {
        // Uses UTF-8 decoding with the default connect and read timeouts of 10 seconds each.
        return getUrl2String(url, true);
    }

    /**
     * 数据通讯结果，默认连接超时10秒 默认读取超时10秒
     *
     * @param url
     * @param utf8
     */
    public static String getUrl2String(String url, boolean utf8) {
        return getUrl2String(url, utf8, UTF8);
    }

    /**
     * 数据通讯结果，默认连接超时10秒 默认读取超时10秒
     *
     * @param url
     * @param utf8
     * @param encode charset
     */
    public static String getUrl2String(String url, boolean utf8, String encode) {
        return getUrl2String(url, utf8, encode, CONNECT_TIMEOUT);
    }

    /**
     * 数据通讯结果，默认读取超时10秒
     *
     * @param url
     * @param utf8
     * @param encode         charset
     * @param connectTimeout 连接超时（单位ms）
     */
    public static String getUrl2String(String url, boolean utf8, String encode, int connectTimeout) {
        return getUrl2String(url, utf8, encode, connectTimeout, READ_TIMEOUT);
    }

    /**
     * @param url
     * @param utf8
     * @param encode         charset
     * @param connectTimeout 连接超时（单位ms）
     * @param readTimeout    读取超时（单位ms）
     */
    public static String getUrl2String(String url, boolean utf8, String encode, int connectTimeout, int readTimeout) {
        return getUrl2String(url, utf8, encode, connectTimeout, readTimeout, null);
    }

    /**
     * @param url
     * @param utf8
     * @param encode         charset
     * @param connectTimeout 连接超时（单位ms）
     * @param readTimeout    读取超时（单位ms）
     * @param exceptionList  获取异常列表
     */
    public static String getUrl2String(String url, boolean utf8, String encode, int connectTimeout, int readTimeout,
                                       List<String> exceptionList) {
        // Stays empty until the body is decoded, so every early return and every failure gives the
        // caller an empty string.
        String contentData = "";
        InputStream is = null;
        ReadableByteChannel rbc = null;
        ByteArrayOutputStream bos = null;
        WritableByteChannel wbc = null;
        try {
            URL requestUrl = new URL(url);
            HttpURLConnection httpUrlConnection;
            if ("https".equals(requestUrl.getProtocol())) {
                HttpsURLConnection httpsConnection = (HttpsURLConnection) requestUrl.openConnection();
                SSLContext context = SSLContext.getInstance("TLS");
                // Null key and trust managers make the TLS context use the platform's default
                // ones.
                context.init(null, null, new SecureRandom());
                httpsConnection.setSSLSocketFactory(context.getSocketFactory());
                httpUrlConnection = httpsConnection;
            } else {
                httpUrlConnection = (HttpURLConnection) requestUrl.openConnection();
            }

            httpUrlConnection.setConnectTimeout(connectTimeout);
            httpUrlConnection.setReadTimeout(readTimeout);
            httpUrlConnection.setRequestMethod("GET");
            httpUrlConnection.setDoInput(true);

            httpUrlConnection.addRequestProperty("User-Agent", UserAgent.getUserAgent());
            httpUrlConnection.connect();
            int code = httpUrlConnection.getResponseCode();
            // Any status other than 200 is recorded as "<url> response code <n>", the connection
            // is dropped, and the body is not read.
            if (code != HttpURLConnection.HTTP_OK) {
                String exception = String.format(Locale.getDefault(), "%s response code %d", url, code);
                httpUrlConnection.disconnect();
                Log.e(TAG, exception);
                if (exceptionList != null) {
                    exceptionList.add(exception);
                }
                return contentData;
            }

            // 获取流对象
            is = httpUrlConnection.getInputStream();
            // 获取传输通道
            rbc = Channels.newChannel(is);
            bos = new ByteArrayOutputStream();
            wbc = Channels.newChannel(bos);
            // 创建缓冲区
            ByteBuffer buffer = ByteBuffer.allocate(1024);
            // read fills the buffer with up to 1024 bytes, flip exposes exactly those bytes to
            // write, and clear readies the buffer for the next read; -1 marks the end of the
            // stream.
            while (true) {
                // 判断是否结束
                int length = rbc.read(buffer);
                if (length == -1) {
                    break;
                }
                buffer.flip();
                wbc.write(buffer);
                buffer.clear();
            }
            // When utf8 is true the encode argument is ignored; when it is false a null encode
            // falls back to the platform default charset.
            if (utf8) {
                contentData = bos.toString(UTF8);
            } else {
                contentData = encode != null ? bos.toString(encode) : bos.toString();
            }
        } catch (Exception e) {
            // Catches bad URLs, timeouts, TLS setup errors and unknown charsets alike; the log
            // gets the full trace, while the list gets the version cut to 500 characters.
            Log.e(TAG, getExceptionFullMessage(e, -1));
            if (exceptionList != null) {
                exceptionList.add(getExceptionFullMessage(e));
            }
            return contentData;
        } finally {
            // The channels and streams are closed newest first, each in its own try, so a failed
            // close is logged and the remaining ones still run.
            if (wbc != null) {
                try {
                    wbc.close();
                } catch (IOException e) {
                    Log.e(TAG, getExceptionFullMessage(e, -1));
                    if (exceptionList != null) {
                        exceptionList.add(getExceptionFullMessage(e));
                    }
                }
            }

            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    Log.e(TAG, getExceptionFullMessage(e, -1));
                    if (exceptionList != null) {
                        exceptionList.add(getExceptionFullMessage(e));
                    }
                }
            }

            if (rbc != null) {
                try {
                    rbc.close();
                } catch (IOException e) {
                    Log.e(TAG, getExceptionFullMessage(e, -1));
                    if (exceptionList != null) {
                        exceptionList.add(getExceptionFullMessage(e));
                    }
                }
            }

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.e(TAG, getExceptionFullMessage(e, -1));
                    if (exceptionList != null) {
                        exceptionList.add(getExceptionFullMessage(e));
                    }
                }
            }

        }
        return contentData;
    }

    /**
     * 获取Exception全部信息，最大500个字符
     */
    public static String getExceptionFullMessage(Throwable throwable) {
        // For example, a 1200-character trace comes back as its first 500 characters.
        return getExceptionFullMessage(throwable, 500);
    }

    /**
     * 获取Exception全部信息
     */
    public static String getExceptionFullMessage(Throwable throwable, int maxLength) {
        // A null throwable gives an empty string instead of an exception.
        if (throwable == null) {
            return "";
        }
        String exceptionFullMessage = "";

        StringWriter sw = null;
        PrintWriter pw = null;
        try {
            sw = new StringWriter();
            pw = new PrintWriter(sw);
            throwable.printStackTrace(pw);
            exceptionFullMessage = sw.toString();

            if (TextUtils.isEmpty(exceptionFullMessage)) {
                return "";
            }
            // Removes only "\n", so the trace becomes one line; any "\r" characters stay.
            exceptionFullMessage = exceptionFullMessage.replaceAll("\n", "");
            // -1 means no limit; any other value is capped at the message length. A negative value
            // other than -1 makes substring throw, which the catch turns into an empty string.
            if (maxLength == -1) {
                maxLength = exceptionFullMessage.length();
            } else {
                maxLength = (exceptionFullMessage.length() < maxLength) ? exceptionFullMessage.length() : maxLength;
            }
            exceptionFullMessage = exceptionFullMessage.substring(0, maxLength);

        } catch (Exception e) {
            return "";
        } finally {
            if (pw != null) {
                pw.close();
            }
            if (sw != null) {
                try {
                    sw.close();
                } catch (IOException e) {
                    // Uses -1 here so the log line is not truncated.
                    Log.e(TAG, getExceptionFullMessage(e, -1));
                }
            }
        }
        return exceptionFullMessage;
    }

    /**
     * 判断是否是视频链接
     */
    public static boolean isVideoUrl(String url) {
        // The check is case-sensitive and looks only at the very end of the string: ".Mp4", or a
        // query string after the extension, does not match, and a null url throws.
        return url.endsWith(".flv") || url.endsWith(".mp4") || url.endsWith(".FLV") || url.endsWith(".MP4");
    }

    /**
     * 判断是否是图片链接
     */
    public static boolean isImageUrl(String url) {
        // Like isVideoUrl, only all-lowercase or all-uppercase endings match, and ".jpeg" is not
        // accepted.
        return url.endsWith(".jpg") || url.endsWith(".png") || url.endsWith(".gif") || url.endsWith(".JPG") || url.endsWith(".PNG") || url.endsWith(".GIF");
    }
}
