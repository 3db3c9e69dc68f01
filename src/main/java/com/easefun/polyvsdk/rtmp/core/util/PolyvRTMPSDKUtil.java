/*
 * Static helpers for the SDK: flattening a stack trace into a bounded string, fetching a URL body
 * as text with optional error and data logs, checking whether the active network is connected, and
 * producing a lowercase hex MD5 digest. The HTTP fetch uses the stack-trace helper to describe
 * failures. Every helper reports failure by returning an empty string or false rather than
 * throwing, except where a null argument is dereferenced.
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
import javax.net.ssl.SSLSocketFactory;

public class PolyvRTMPSDKUtil {

	private static final String TAG = PolyvRTMPSDKUtil.class.getSimpleName();

	/**
	 * 获取异常信息详细描述<br/>
	 *
	 * @param e 异常
	 * @return 异常字符串，长度500
	 */
	public static String getExceptionFullMessage(Throwable e) {
		// Caps the flattened trace at 500 characters.
		return getExceptionFullMessage(e, 500);
	}

	/**
	 * 获取异常信息详细描述<br/>
	 *
	 * @param e 异常
	 * @return 异常字符串
	 */
	public static String getExceptionFullMessage(Throwable e, int length) {
		// A null throwable gives an empty string instead of a printed trace.
		if (e == null) {
			return "";
		}
		StringWriter stringWriter = null;
		PrintWriter writer = null;
		try {
			stringWriter = new StringWriter();
			writer = new PrintWriter(stringWriter);
			e.printStackTrace(writer);
			String fullMessage = stringWriter.toString();
			if (TextUtils.isEmpty(fullMessage)) {
				return "";
			}
			// Newlines are stripped so the whole trace fits on one log line.
			fullMessage = fullMessage.replaceAll("\n", "");
			// -1 means no limit. A limit longer than the text is shrunk to the text length.
			// Example: a 1200-character trace with 500 gives the first 500, and a 300-character
			// trace gives all 300. Any other negative value makes substring throw, which the catch
			// turns into "".
			if (length == -1) {
				length = fullMessage.length();
			} else if (fullMessage.length() < length) {
				length = fullMessage.length();
			}
			return fullMessage.substring(0, length);
		} catch (Exception e1) {
			return "";
		} finally {
			if (writer != null) {
				writer.close();
			}
			if (stringWriter != null) {
				try {
					stringWriter.close();
				} catch (IOException e1) {
					// A failed close is logged with no limit, using this same method.
					Log.e(TAG, PolyvRTMPSDKUtil.getExceptionFullMessage(e1, -1));
				}
			}
		}
	}

	/**
	 * 以GET请求读取url的内容为字符串，失败时返回空字符串
	 */
	@NonNull
	public static String getUrl2String(@NonNull String urlStr, int timeout, int readTimeout, @Nullable List<String> errorList, @Nullable List<String> dataList) {
		InputStream is = null;
		ReadableByteChannel rChannel = null;
		ByteArrayOutputStream bArrayOutputStream = null;
		WritableByteChannel wChannel = null;
		try {
			// Each failure path returns "" and, if errorList is given, appends a message to it. A
			// malformed URL or a connection error ends in the catch block below.
			URL url = new URL(urlStr);
			HttpURLConnection connection = null;
			// For https, a fresh TLS context built with the default key and trust managers
			// supplies the socket factory.
			if ("https".equals(url.getProtocol())) {
				HttpsURLConnection httpsConnection = (HttpsURLConnection) url.openConnection();
				SSLContext sslContext = SSLContext.getInstance("TLS");
				sslContext.init(null, null, new SecureRandom());
				SSLSocketFactory factory = sslContext.getSocketFactory();
				httpsConnection.setSSLSocketFactory(factory);
				connection = httpsConnection;
			} else {
				connection = (HttpURLConnection) url.openConnection();
			}
			// Both timeouts are in milliseconds, as HttpURLConnection defines them.
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(readTimeout);
			connection.setRequestMethod("GET");
			connection.setDoInput(true);
			connection.addRequestProperty("User-Agent", "streamkit-android-rtmp-sdk2.4.1-20210413");
			connection.connect();
			int responseCode = connection.getResponseCode();
			// Only a 200 response has its body read. Any other code is logged as "<url> response
			// code <n>" and returns "".
			if (responseCode == HttpURLConnection.HTTP_OK) {// 200
				is = connection.getInputStream();
				rChannel = Channels.newChannel(is);
				bArrayOutputStream = new ByteArrayOutputStream();
				wChannel = Channels.newChannel(bArrayOutputStream);
				// Bytes are copied through a reusable buffer. Flip switches it from filling to
				// draining, and clear readies it for the next read, until the input reports end of
				// stream.
				ByteBuffer buffer = ByteBuffer.allocate(20244);
				while ((rChannel.read(buffer)) != -1) {
					buffer.flip();
					wChannel.write(buffer);
					buffer.clear();
				}
				if (dataList != null) {
					// The body is decoded with the platform default charset, and the length
					// recorded is in characters, not bytes.
					dataList.add("请求" + urlStr + "读取数据完成,length=" + bArrayOutputStream.toString().length() + ",body[" + bArrayOutputStream.toString() + "]");
				}

				return bArrayOutputStream.toString();
			} else {
				String errorMessage = String.format(Locale.getDefault(), "%s response code %d", urlStr, responseCode);
				connection.disconnect();
				Log.e(TAG, errorMessage);
				if (errorList != null) {
					errorList.add(errorMessage);
				}
				return "";
			}
		} catch (Exception e) {
			// The full unbounded trace of any exception is logged and added to errorList.
			String errorMessage = getExceptionFullMessage(e, -1);
			Log.e(TAG, errorMessage);
			if (errorList != null) {
				errorList.add(errorMessage);
			}
			return "";
		} finally {
			// The writable channel and its backing stream are closed first, then the readable
			// channel and the input stream. Each close failure is logged separately so one does
			// not stop the others.
			if (wChannel != null) {
				try {
					wChannel.close();
				} catch (IOException e) {
					Log.e(TAG, getExceptionFullMessage(e, -1));
				}
			}
			if (bArrayOutputStream != null) {
				try {
					bArrayOutputStream.close();
				} catch (IOException e) {
					Log.e(TAG, getExceptionFullMessage(e, -1));
				}
			}
			if (rChannel != null) {
				try {
					rChannel.close();
				} catch (IOException e) {
					Log.e(TAG, getExceptionFullMessage(e, -1));
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Log.e(TAG, getExceptionFullMessage(e, -1));
				}
			}
		}
	}

	/**
	 * Returns true only when an active network exists and reports both isConnected and the
	 * CONNECTED state. A missing ConnectivityManager counts as offline.
	 */
	public static boolean isOpenNetwork(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connManager != null) {
			NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
			return networkInfo != null && networkInfo.isConnected() && networkInfo.getState() == NetworkInfo.State.CONNECTED;
		}
		return false;
	}

	/**
	 * Hashes the string's bytes in the platform default charset and returns 32 lowercase hex
	 * characters. It returns "" if MD5 is unavailable. A null string throws.
	 */
	public static String MD5(String str) {
		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			return "";
		}
		byte[] bs = md5.digest(str.getBytes());
		StringBuffer stringBuffer = new StringBuffer();
		for (int x = 0; x < bs.length; x++) {
			// Masking with 0xff undoes sign extension. OR-ing in 0x100 always gives three hex
			// digits, and dropping the first keeps a zero-padded pair. Example: byte 0x0a becomes
			// 266, which is "10a", which becomes "0a".
			int v = bs[x] & 0xff;
			int v2 = v | 0x100;
			String s = Integer.toHexString(v2);
			stringBuffer.append(s.substring(1, 3));
		}
		return stringBuffer.toString();
	}

}
