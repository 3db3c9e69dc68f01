/*
 * Static helpers for an Android video SDK: MD5 and SHA-1 hex digests, HTTP GET and POST that
 * return the response body as a string, file reads and writes, ID and address checks, local
 * interface lookup, and in-place XOR header routines on video files. The main path is
 * loadVideoJSON2Video. It purges overdue database entries, looks the video up locally, and only on
 * a miss calls getVideoJSONVO. That method fetches through getUrl2String, decodes the payload
 * through the client singleton, parses it, and may store the result back. Most failures become ""
 * or null, with messages optionally appended to caller-supplied exceptionList and logList, either
 * of which may be null. getVideoDisplayTime reuses one static StringBuilder and Formatter, so
 * calls must not overlap across threads.
 */
package com.easefun.polyvsdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.easefun.polyvsdk.database.video.VideoDatabaseService;
import com.easefun.polyvsdk.vo.log.PolyvLogBase;
import com.easefun.polyvsdk.vo.PolyvRestVO;
import com.easefun.polyvsdk.vo.PolyvVideoJSONVO;
import com.easefun.polyvsdk.vo.PolyvVideoVO;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Formatter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工具类
 */
public class PolyvSDKUtil {
	/**
	 *  加解密头
	 *  暂时废弃不用
	 */
	@Deprecated
	public static final String encode_head = "videocloud";

	/**
	 * 编码集使用 UTF-8
	 */
	public static final String UTF8 = "UTF-8";
	
	/**
	 * Log tag used by the Log.e calls below; it equals the simple class name.
	 */
	private static final String TAG = PolyvSDKUtil.class.getSimpleName();

	/**
	 * 创建socket连接超时时间（毫秒）
	 */
	public static final int CONNECT_TIMEOUT = 10000;

	/**
	 * 读取服务端socket返回数据的超时时间（毫秒）
	 */
	public static final int READ_TIMEOUT = 10000;

	/**
	 * md5加密
	 * @param s
	 * @return
	 */
	public static String MD5(String s) {
        try {
            // getBytes() without a charset uses the platform default, while sha1 below names UTF-8
            // explicitly.
            byte[] btInput = s.getBytes();
            // 获得MD5摘要算法的 MessageDigest 对象
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            // 使用指定的字节更新摘要
            mdInst.update(btInput);
            // 获得密文
            byte[] md = mdInst.digest();
            // 把密文转换成十六进制的字符串形式
            StringBuilder sb = new StringBuilder();
			for (byte aMd : md) {
				// (b & 0xFF) | 0x100 lies in 0x100..0x1FF, so the hex text always has three
				// digits, and substring(1, 3) drops the leading 1 to keep a zero-padded pair; for
				// example byte 0x0A gives 0x10A, then "10a", then "0a".
				sb.append(Integer.toHexString((aMd & 0xFF) | 0x100).substring(1, 3));
			}
			return sb.toString();
        }catch(NoSuchAlgorithmException e) {
            // An unavailable algorithm yields "" rather than an exception, so callers see an empty
            // hash.
            return "";
        }
    }

	/**
	 * 调用userjson，已废弃
	 * @param userid
	 * @return JSONObject
	 */
	@Deprecated
	public static JSONObject loadUserJson(String userid) {
		// getUrl2String returns "" on any failure, so new JSONObject("") throws, the catch prints
		// it, and null is returned.
		String url_resp =getUrl2String("http://v.videocloud.example/userjson/"+userid+".js");
		JSONObject userJson = null;
		try {
			userJson = new JSONObject(url_resp);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return userJson;
	}


	/**
	 * 从ts url 中获取 vid，已废弃
	 * @param tsurl
	 * @return vid
	 */
	@Deprecated
	public static String getVpidFromTsUrl(String tsurl) {
		String s = tsurl;
		int start = s.lastIndexOf("/");
		// Keeps the text after the last '/' up to and including the character after the first '_'
		// that follows it; "dir/abcd_3.ts" gives "abcd_3". With no '_', the end index becomes 1
		// and substring throws StringIndexOutOfBoundsException.
		String vpId = s.substring(start + 1, s.indexOf("_", start) + 2);
		return vpId;
	}

	/**
	 * 获得时时产生的唯一ID
	 * @return pid
	 */
	public static String getPid() {
		Random rdm = new Random();
        long now = System.currentTimeMillis();
        //noinspection UnusedAssignment
        String pid = "";
        // nextInt(1000000) + 1000000 lies in 1000000..1999999, so the suffix always has exactly
        // seven digits.
        long sysidlong = rdm.nextInt(1000000) + 1000000;
        // The result has the form "<current millis>X<seven digits>", for example "12345X1234567".
        pid = now + "X" + sysidlong;
        return pid;
	}

	/**
	 * 用于SDK api对视频信息的访问
	 * Nullable
	 * @param vid
	 * @return Video
	 * @throws IllegalArgumentException
	 * @throws JSONException
	 */
	@Nullable
	public static Video loadVideoJSON2Video(@NonNull String vid) throws IllegalArgumentException, JSONException {
		// Delegates with neither an exception list nor a log list.
		return loadVideoJSON2Video(vid, null);
	}

	/**
	 * 用于SDK api对视频信息的访问
	 * @param vid
	 * @param exceptionList
	 * @return Video
	 * @throws IllegalArgumentException
	 * @throws JSONException
     */
	@Nullable
	public static Video loadVideoJSON2Video(@NonNull String vid, List<String> exceptionList) throws IllegalArgumentException, JSONException {
		// Delegates with no log list; the exception list passes through unchanged.
		return loadVideoJSON2Video(vid, exceptionList, null);
	}

	/**
	 * 用于SDK api对视频信息的访问
	 * @param vid
	 * @param exceptionList
	 * @param logList
	 * @return Video
     * @throws IllegalArgumentException
     * @throws JSONException
     */
	@Nullable
	public static Video loadVideoJSON2Video(@NonNull String vid, List<String> exceptionList, List<String> logList) throws IllegalArgumentException, JSONException {
		// Null or empty vid is rejected before any database or network work.
		if (TextUtils.isEmpty(vid)) {
			throw new IllegalArgumentException("vid不能为空");
		}
		
		VideoDatabaseService videoDBService = PolyvSDKClient.getInstance().getVideoDBService();
		// The overdue purge runs before every lookup, so getVideo below only sees entries that
		// survived it.
		videoDBService.deleteOverdueVideo(0, 4);

		// A cache hit skips the network entirely and goes straight to the copy at the end.
		PolyvVideoVO video = videoDBService.getVideo(vid);
		if (video == null) {
			PolyvVideoJSONVO videoJSONVO =  getVideoJSONVO(vid, exceptionList, logList);
			// getVideoJSONVO returns null only after every request attempt failed.
			if (videoJSONVO == null) {
				if (logList != null) {
					logList.add("loadVideoJSON2Video中videoJSONVO is null");
				}
				return null;
			}

			video = videoJSONVO.getVideoVO();
			// Only results with status at least 60 and neither flow flag set are cached. Others
			// are still returned, but they are fetched again on the next call.
			if (video.getStatus() >= 60 && !video.isOutflow() && !video.isTimeoutFlow()) {
				if (logList != null) {
					logList.add("保存到数据库");
				}
				videoDBService.insertVideo(video);
			}
		}

		// Both the cached and the freshly fetched branches end here and are converted to the
		// public Video type.
		return PolyvVideoVO.copyToVideo(video);
	}

	/**
	 * 请求视频Json信息
	 * Nullable
	 * @param vid
	 * @param exceptionList
	 * @param logList
	 * @return video rest json body
     */
	@Nullable
	static PolyvVideoJSONVO getVideoJSONVO(String vid, List<String> exceptionList, List<String> logList) {
		// Two endpoints are tried in order, HTTPS first with a plain HTTP fallback.
		ArrayList<String> urlList = new ArrayList<>(2);
		urlList.add(String.format("https://player.videocloud.example/videojson/%s.json", vid));
		urlList.add(String.format("http://v3.videocloud.example/videojson/%s.json", vid));

		for (String url : urlList) {
			// Each URL gets up to three attempts, six requests at most in total. Every failure
			// continues straight to the next attempt with no delay, and three failures move on to
			// the next URL.
			for (int i = 0; i < 3; i++) {
				String body =  PolyvSDKUtil.getUrl2String(url, CONNECT_TIMEOUT, READ_TIMEOUT, exceptionList, logList);
				// getUrl2String returns "" for a non-200 status, a timeout or an exception, so all
				// of these count as one failed attempt here.
				if (TextUtils.isEmpty(body)) {
					if (logList != null) {
						logList.add("body[" + body + "] is empty");
					}
					continue;
				}

				JSONObject json;
				try {
					json = new JSONObject(body);
				} catch (JSONException e) {
					Log.e(TAG, getExceptionFullMessage(e, -1));
					if (exceptionList != null) {
						exceptionList.add(getExceptionFullMessage(e, -1));
					}
					continue;
				}

				// A missing "code" field defaults to 0 and is treated like any other non-200 code.
				int code = json.optInt("code", 0);
				if (code != 200) {
					if (logList != null) {
						logList.add("code[" + code + "] is error");
					}
					continue;
				}

				// The "body" field carries the encoded payload string, not a nested JSON object.
				String data = json.optString("body", "");
				if (TextUtils.isEmpty(data)) {
					if (logList != null) {
						logList.add("body[" + code + "] is empty in json");
					}
					continue;
				}

				// The client decodes the payload using vid, and the output must be JSON object
				// text or the next parse fails this attempt.
				data = PolyvSDKClient.getInstance().getDataToString(vid, data);

				JSONObject videoJson;
				try {
					videoJson = new JSONObject(data);
				} catch (JSONException e) {
					Log.e(TAG, getExceptionFullMessage(e, -1));
					if (exceptionList != null) {
						exceptionList.add(getExceptionFullMessage(e, -1));
					}
					continue;
				}

				// The first attempt that parses returns at once. The value object holds both the
				// parsed video and the raw outer response text.
				PolyvVideoVO video = PolyvVideoVO.fromJSONObject(vid, videoJson);
				if (logList != null) {
					logList.add("body[" + body + "],json[" + json.toString() + "]");
				}
				return new PolyvVideoJSONVO(video, body);
			}
		}

		// Reached only when all six attempts failed.
		return null;
	}

	/**
	 * 将rest json body 转化为List<RestVO>
	 * @param jsonBody
	 * @return List<RestVO>
	 * @throws JSONException
     */
	public static List<RestVO> convertJsonToRestVOList(String jsonBody) throws JSONException {
		List<RestVO> restVOs = new ArrayList<>();

		// Null or empty input gives an empty list, but non-empty text that is not a JSON object
		// throws JSONException.
		if (TextUtils.isEmpty(jsonBody)) {
			return restVOs;
		}

		// A missing or non-array "data" field also gives an empty list.
		JSONArray data = new JSONObject(jsonBody).optJSONArray("data");
		if (data == null) {
			return restVOs;
		}

		int dataLength = data.length();
		for (int i = 0; i < dataLength; i++) {
			JSONObject dataJSON = data.optJSONObject(i);
			// Array elements that are not objects are skipped, so the list can be shorter than the
			// array.
			if (dataJSON != null) {
				RestVO restVO = PolyvRestVO.formatJSONObject(dataJSON);
				restVOs.add(restVO);
			}
		}

		return restVOs;
	}

	/**
	 * 加密signature转换规则，将utf－8编码的byte字符集转化为hex字节集
	 * @param str
	 * @return String
     */
	public static String sha1(String str)
	{
		//noinspection UnusedAssignment
		String hash = "";
		try {
			// Explicit UTF-8 makes the digest independent of the device charset; the result is 40
			// hex characters.
			byte[] bytes = str.getBytes("UTF-8");
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			digest.reset();
			digest.update(bytes);
			byte[] hashBytes = digest.digest();
			// If either exception is thrown, hash keeps its initial "" and that is what gets
			// returned.
			hash = byteToHex(hashBytes);
		}catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			Log.e(TAG, getExceptionFullMessage(e, -1));
		}
		
		return hash;
	}

	/**
	 * 将byte字符集转化为hex字节集
	 * @param hash
	 * @return String
     */
	private static String byteToHex(final byte[] hash)
	{
        Formatter formatter = new Formatter();
        for (byte b:hash) {
        	// With %x, Formatter renders a negative byte as unsigned, so each byte gives exactly
        	// two characters: 10 gives "0a" and -1 gives "ff".
        	formatter.format("%02x", b);  
        }
        String result = formatter.toString();
        formatter.close();
        return result;
    }

	/**
	 * 获取错误代码
	 * @param jsonbody
	 * @return int
	 * @throws JSONException
     */
	public static int getErrorCodeFromJson(String jsonbody) throws JSONException {
		if (TextUtils.isEmpty(jsonbody)) {
			// -9999 is the sentinel for empty input.
			return -9999;
		}

		// getInt throws JSONException when "error" is missing or not numeric, and the exception
		// propagates to the caller.
		return new JSONObject(jsonbody).getInt("error");
	}

	/**
	 * 将时分秒转换为秒
	 * @param hour
	 * @param minute
	 * @param second
	 * @return int
     */
	public static int formatToSecond(int hour, int minute, int second) {
		// There are no range checks: 1, 2, 3 gives 3600 + 120 + 3 = 3723, and out-of-range minutes
		// or seconds simply add on.
		return hour * 60 * 60 + minute * 60 + second;
	}

	/**
	 * Shared buffer that mFormatter appends into; getVideoDisplayTime empties it before each use.
	 */
	private static StringBuilder mFormatBuilder = new StringBuilder();
	private static Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
	/**
	 * 根据毫秒数获取对应的时间，格式为hh:mm:ss
	 * @param timeMs
	 * @return String
     */
	public static String getVideoDisplayTime(long timeMs) {
		// The cast applies to timeMs before the division, so values above Integer.MAX_VALUE wrap.
		// For example, 3723000 ms gives 3723 s, which is 1 h 2 min 3 s.
		int totalSeconds = (int) timeMs / 1000;

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		// Without this reset, mFormatter would append to the previous result and return both
		// strings joined.
		mFormatBuilder.setLength(0);
		// Both branches use the same pattern, so hours always print with at least two digits:
		// 3723000 gives "01:02:03" and 65000 gives "00:01:05".
		if (hours > 0) {
			return mFormatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString();
		} else {
			return mFormatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString();
		}
	}

	/**
	 * 当前网络是否打开
	 * @param context
	 * @return enable
     */
	public static boolean isOpenNetwork(Context context) {
		// With no context to check, the network is assumed to be open.
		if (context == null) {
			return true;
		}
		
		ConnectivityManager connManager =
		                (ConnectivityManager) context.getSystemService(
		                    Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service counts as no network.
		if (connManager != null) {
			NetworkInfo activeNetInfo = connManager.getActiveNetworkInfo();
			
			// Needs an active network that reports isConnected() and whose state is also
			// CONNECTED; no active network gives false.
			return activeNetInfo != null && activeNetInfo.isConnected()
			       && activeNetInfo.getState() == NetworkInfo.State.CONNECTED;
		}
		
		return false;
	}

	/**
	 * 验证视频id是否正确
	 * @param vid
	 * @return valid
     */
	public static boolean validateVideoId(String vid) {
		if (TextUtils.isEmpty(vid)) {
			return false;
		}
		
		// Java joins the nested bracket classes into one class of a-z, 0-9 and '|'. A match is 32
		// such characters, an underscore, then one more such character, and matches() requires the
		// whole string to fit.
		Pattern p = Pattern.compile("^[[a-z]|[0-9]]{32}_[[a-z]|[0-9]]$");
		Matcher m = p.matcher(vid);
		return m.matches();
	}

	/**
	 * 验证视频池和码率id是否正确
	 * @param vpbid
	 * @return valid
     */
	public static boolean validateVideoPoolBitrateId(String vpbid) {
		if (TextUtils.isEmpty(vpbid)) {
			return false;
		}

		// The suffix class is built from the minimum and maximum bitrate numbers. If they are 1
		// and 3, it becomes "[1-3]", which admits exactly one character in that range.
		Pattern p = Pattern.compile("^[[a-z]|[0-9]]{32}_["
				+PolyvBitRate.getMinBitRate().getNum() + "-"
				+PolyvBitRate.getMaxBitRate().getNum()
				+"]$");
		Matcher m = p.matcher(vpbid);
		return m.matches();
	}
	
	/**
	 * 根据原地址请求对应的内容
	 * @param urlStr
	 * @return String,without message when error occur
     */
	public static String getUrl2String(String urlStr)
	{
		// Reaches the main GET overload through the deprecated chain with default timeouts.
		return getUrl2String(urlStr, true);
	}

	@Deprecated
	public static String getUrl2String(String urlStr, boolean readuseragent)
	{
		return getUrl2String(urlStr, readuseragent, UTF8);
	}

	@Deprecated
	public static String getUrl2String(String urlStr, boolean readuseragent, String encode)
	{
		return getUrl2String(urlStr, readuseragent, encode, CONNECT_TIMEOUT);
	}

	@Deprecated
	public static String getUrl2String(String urlStr, boolean readuseragent, String encode, int connectTimeout)
	{
		return getUrl2String(urlStr, readuseragent, encode, connectTimeout, READ_TIMEOUT);
	}

	@Deprecated
	public static String getUrl2String(String urlStr, boolean readuseragent, String encode, int connectTimeout, int readTimeout)
	{
		return getUrl2String(urlStr, readuseragent, encode, connectTimeout, readTimeout, null);
	}

	@Deprecated
	public static String getUrl2String(String urlStr, boolean readuseragent, String encode, int connectTimeout, int readTimeout, List<String> exceptionList)
	{
		return getUrl2String(urlStr, readuseragent, encode, connectTimeout, readTimeout, exceptionList, null);
	}

	@Deprecated
	public static String getUrl2String(String urlStr, boolean readuseragent, String encode, int connectTimeout, int readTimeout, List<String> exceptionList, List<String> logList)
	{
		// readuseragent and encode stop here. The main overload always sends its fixed User-Agent
		// and decodes with the default charset.
		return getUrl2String(urlStr, connectTimeout, readTimeout, exceptionList, logList);
	}

	/**
	 * 根据原地址请求对应的内容
	 * @param urlStr
	 * @param connectTimeout
	 * @return String, without message when error occur
     */
	@NonNull
	public static String getUrl2String(@NonNull String urlStr, int connectTimeout)
	{
		// Uses the default read timeout.
		return getUrl2String(urlStr, connectTimeout, PolyvSDKUtil.READ_TIMEOUT);
	}

	@NonNull
	public static String getUrl2String(@NonNull String urlStr, int connectTimeout, int readTimeout)
	{
		return getUrl2String(urlStr, connectTimeout, readTimeout, null);
	}

	/**
	 * 根据原地址请求对应的内容
	 * @param urlStr
	 * @param connectTimeout
	 * @param readTimeout
	 * @param exceptionList
	 * @return String, without message when error occur
     */
	@NonNull
	public static String getUrl2String(@NonNull String urlStr, int connectTimeout, int readTimeout, @Nullable List<String> exceptionList)
	{
		return getUrl2String(urlStr, connectTimeout, readTimeout, exceptionList, null);
	}

	/**
	 * 根据原地址请求对应的内容
	 * @param urlStr
	 * @param connectTimeout
	 * @param readTimeout
	 * @param exceptionList
	 * @param logList
	 * @return String, without message when error occur
     */
	@NonNull
	public static String getUrl2String(@NonNull String urlStr, int connectTimeout, int readTimeout, @Nullable List<String> exceptionList, @Nullable List<String> logList)
	{
		//noinspection UnusedAssignment
		InputStream in = null;
		//noinspection UnusedAssignment
		ReadableByteChannel rbc = null;
		//noinspection UnusedAssignment
		ByteArrayOutputStream bos = null;
		//noinspection UnusedAssignment
		WritableByteChannel out = null;
		try
		{
			URL url = new URL(urlStr);
			//noinspection UnusedAssignment
			HttpURLConnection hurlc = null;
			// For HTTPS, a fresh TLS context is initialised with null key and trust managers,
			// which per SSLContext.init selects the installed defaults.
			if("https".equals(url.getProtocol()))  {
				HttpsURLConnection httpsurlc = (HttpsURLConnection) url.openConnection();
        		SSLContext sc = SSLContext.getInstance("TLS");
        		sc.init(null, null, new SecureRandom());
        		httpsurlc.setSSLSocketFactory(sc.getSocketFactory());
        		hurlc = httpsurlc;
            }else{
            	hurlc = (HttpURLConnection) url.openConnection();
            }
			// Both timeouts are in milliseconds; exceeding either throws, and the catch turns that
			// into "".
			hurlc.setConnectTimeout(connectTimeout);
			hurlc.setReadTimeout(readTimeout);
			hurlc.setRequestMethod("GET");
			hurlc.setDoInput(true);
			hurlc.addRequestProperty("User-Agent","videocloud-android-sdk2.2.0-20171212");

			hurlc.connect();

			int responseCode = hurlc.getResponseCode();
			// Any status other than 200, including other 2xx codes, returns "" and records "<url>
			// response code <n>".
			if (responseCode != HttpURLConnection.HTTP_OK) {
				String message = String.format(Locale.getDefault(), "%s response code %d", urlStr, responseCode);
				hurlc.disconnect();
				Log.e(TAG, message);
				if (exceptionList != null) {
					exceptionList.add(message);
				}
				return "";
			}

			in = hurlc.getInputStream();

			rbc = Channels.newChannel(in);
			bos = new ByteArrayOutputStream();
			out = Channels.newChannel(bos);
			// Copy loop: read fills the buffer, flip readies it for draining, write empties it
			// into bos, and clear resets it for the next read.
			ByteBuffer buffer = ByteBuffer.allocate(20244);

			//noinspection UnusedAssignment
			int rlen = 0;
			// read returns -1 only at end of stream; a zero-byte read just loops again.
			while ((rlen = rbc.read(buffer)) != -1) {
				buffer.flip();
				out.write(buffer);
				buffer.clear();
			}
			buffer.clear();

			if (logList != null) {
				logList.add("请求" + urlStr + "读取数据完成,length=" + bos.toString().length() + ",body[" + bos.toString() + "]");
			}

			// bos.toString() decodes with the platform default charset.
			return bos.toString();
		} catch (Exception e) {
			String message = PolyvSDKUtil.getExceptionFullMessage(e, -1);
			Log.e(TAG, message);
			if (exceptionList != null) {
				exceptionList.add(message);
			}

			return "";
		}
		finally
		{
			// Each resource is closed in its own try, so one failing close is logged without
			// skipping the rest.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
				}
			}
			if (rbc != null) {
				try {
					rbc.close();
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

	@Deprecated
	@NonNull
	public static String postUrl2String(@NonNull String urlStr, @Nullable String entity, String charset, int connectTimeout, int readTimeout, @Nullable ArrayList<String> exceptionList) {
		// The charset argument is dropped; the main POST overload always writes the entity as
		// UTF-8.
		return postUrl2String(urlStr, entity, connectTimeout, readTimeout, exceptionList, null);
	}

	@NonNull
	public static String postUrl2String(@NonNull String urlStr, @Nullable String entity, int connectTimeout, int readTimeout, @Nullable ArrayList<String> exceptionList, @Nullable ArrayList<String> logList)
	{
		//noinspection UnusedAssignment
		OutputStreamWriter osw = null;
		//noinspection UnusedAssignment
		InputStream in = null;
		//noinspection UnusedAssignment
		ReadableByteChannel rbc = null;
		//noinspection UnusedAssignment
		ByteArrayOutputStream bos = null;
		//noinspection UnusedAssignment
		WritableByteChannel out = null;
		try
		{
			URL url = new URL(urlStr);
			//noinspection UnusedAssignment
			HttpURLConnection hurlc = null;
			if("https".equals(url.getProtocol())) {  
        		HttpsURLConnection httpsurlc = (HttpsURLConnection) url.openConnection();
        		SSLContext sc = SSLContext.getInstance("TLS");
        		sc.init(null, null, new SecureRandom());
        		httpsurlc.setSSLSocketFactory(sc.getSocketFactory());  
        		hurlc = httpsurlc;
            }else{
            	hurlc = (HttpURLConnection) url.openConnection();
            }
			hurlc.setConnectTimeout(connectTimeout);
			hurlc.setReadTimeout(readTimeout);  
            hurlc.setRequestMethod("POST");   
            hurlc.setDoOutput(true);
            hurlc.setDoInput(true);
            hurlc.setUseCaches(false);
            // The form content type means the caller must pass an entity that is already
            // URL-encoded.
            hurlc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			hurlc.addRequestProperty("User-Agent","videocloud-android-sdk2.2.0-20171212");
			
			hurlc.connect();
        
			// The writer opens after connect(). A null or empty entity sends an empty body but
			// still flushes, so the request completes.
			osw = new OutputStreamWriter(hurlc.getOutputStream(), UTF8);
			if(!TextUtils.isEmpty(entity)) {
				osw.write(entity);			
			}
			osw.flush();
			
			//noinspection UnusedAssignment
			int responseCode = hurlc.getResponseCode();
			// Unlike the GET path, this message carries only the status code, not the URL.
			if (responseCode != HttpURLConnection.HTTP_OK) {
				String message = "response code error " + responseCode;
				Log.e(TAG, message);
				if (exceptionList != null) {
					exceptionList.add(message);
				}
				Log.d(TAG, String.valueOf(responseCode));
				return "";
			}
			
			in = hurlc.getInputStream();
		
			rbc = Channels.newChannel(in);
			bos = new ByteArrayOutputStream();
			//noinspection ConstantConditions
			out = Channels.newChannel(bos);
			// Same flip, write and clear copy loop as the GET path, with a 1024-byte buffer.
			ByteBuffer buffer = ByteBuffer.allocate(1024);  
            
			//noinspection UnusedAssignment
			int rlen = 0;  
			while ((rlen = rbc.read(buffer)) != -1) {        
				buffer.flip();  
				out.write(buffer);    
				buffer.clear();  
			}
			buffer.clear();

			if (logList != null) {
				logList.add("请求" + urlStr + "读取数据完成,length=" + bos.toString().length() + ",body[" + bos.toString() + "]");
			}

			// Default-charset decoding, as in the GET path.
			return bos.toString();
		} catch (Exception e) {
			String message = PolyvSDKUtil.getExceptionFullMessage(e, -1);
			Log.e(TAG, message);
			if (exceptionList != null) {
				exceptionList.add(message);
			}

			return "";
		}
		finally
		{
			// The request writer is closed first, then the response wrappers and streams, each in
			// its own try.
			if (osw != null) {
				try {
					osw.close();
				} catch (IOException e) {
					Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
				}    
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
				}
			}
			if (rbc != null) {
				try {
					rbc.close();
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
	 * 根据文件路径获取对应文件中的数据（utf-8）
	 * @param filePath
	 * @return String, without message when error occur
     */
	public static String getFile2String(String filePath)
	{
		// Defaults to UTF-8 decoding.
		return getFile2String(filePath, PolyvSDKUtil.UTF8);
	}

	/**
	 * 根据文件路径获取对应文件中的数据
	 * @param filePath
	 * @param encode
	 * @return String, without message when error occur
     */
	public static String getFile2String(String filePath, String encode)
	{
		return getFile2String(new File(filePath), encode);
	}

	/**
	 * 根据文件路径获取对应文件中的数据（utf-8）
	 * @param file
	 * @return String, without message when error occur
     */
	public static String getFile2String(File file)
	{
		return getFile2String(file, PolyvSDKUtil.UTF8);
	}

	/**
	 * 根据文件路径获取对应文件中的数据
	 * @param file
	 * @param encode
	 * @return String, without message when error occur
     */
	public static String getFile2String(File file, String encode)
	{
		// A missing file returns "", the same as an empty file or a read failure.
		if (!file.exists()) {
			return "";
		}

		//noinspection UnusedAssignment
		FileInputStream in = null;
		//noinspection UnusedAssignment
		FileChannel rbc = null;
		//noinspection UnusedAssignment
		ByteArrayOutputStream bos = null;
		//noinspection UnusedAssignment
		WritableByteChannel out = null;
		try
		{
			in = new FileInputStream(file);

			// Bytes are read through the file's channel into an in-memory buffer before decoding.
			rbc = in.getChannel();
			bos = new ByteArrayOutputStream();
			out = Channels.newChannel(bos);
			ByteBuffer buffer = ByteBuffer.allocate(1024);

			//noinspection UnusedAssignment
			int rlen = 0;
			while ((rlen = rbc.read(buffer)) != -1) {
				buffer.flip();
				out.write(buffer);
				buffer.clear();
			}
			buffer.clear();

			// Decoding happens only here. An unknown encode name throws
			// UnsupportedEncodingException, which the catch turns into "".
			return bos.toString(encode);
		} catch (Exception e) {
			Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));

			return "";
		}
		finally
		{
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
				}     
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
				}   
			}
			if (rbc != null) {
				try {
					rbc.close();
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
	 * 写入内容进文件中
	 * Nullable
	 * @param file
	 * @param content
	 * @return is success
     */
	public static boolean writeFile(@NonNull File file,String content){
		// Only writes files that already exist; it never creates one and returns false instead.
		if(!file.exists()){
			return false;
		}

		//noinspection UnusedAssignment
		FileOutputStream out = null;
		try {
            // Null content is written as "", which empties the file.
            if(content == null){
                content = "";
            }
			//noinspection UnusedAssignment
			out = new FileOutputStream(file);
            // Encodes with the platform default charset, which getFile2String's UTF-8 default only
            // matches when they agree.
            out.write(content.getBytes());
		} catch (IOException e) {
			Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));

			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
				}
			}
		}

		return true;
	}
	
	/**
	 * 获取请求响应的头文件
	 * @param http
	 * @return 头文件map
     */
	public static Map<String, String> getHttpResponseHeader(HttpURLConnection http) {
        Map<String, String> header = new LinkedHashMap<>();

        //noinspection UnusedAssignment
        String fieldKey = "";
        //noinspection UnusedAssignment
        String fieldValue = "";
		//noinspection UnusedAssignment
		for (int i = 0; ;i++) {

            fieldValue = http.getHeaderField(i);

            if (fieldValue == null) {
                break;
            }

            fieldKey = http.getHeaderFieldKey(i);
			// HttpURLConnection reports the status line with a null key, so this check skips it. A
			// repeated key overwrites the earlier value but keeps its first position in the
			// LinkedHashMap.
			if (!TextUtils.isEmpty(fieldKey)) {
				header.put(fieldKey, fieldValue);
			}
		}

		return header;
	}

	/**
	 * 将异常信息转化为String，长度最长为500
	 * @param e
	 * @return 异常信息内容
     */
	public static String getExceptionFullMessage(Throwable e) {
		// Caps the message at 500 characters.
		return getExceptionFullMessage(e, 500);
	}

	/**
	 * 将异常信息转化为String
     * @param e
	 * @param length
	 * @return 异常信息内容
     */
	public static String getExceptionFullMessage(Throwable e, int length) {
		if (e == null) {
			return "";
		}

		//noinspection UnusedAssignment
		StringWriter sw = null;
		//noinspection UnusedAssignment
		PrintWriter pw = null;
		try {
			sw = new StringWriter();
			pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			String exceptionMessage = sw.toString();
			if (TextUtils.isEmpty(exceptionMessage)) {
				return "";
			}

			// Only "\n" is removed, so "\r" and tabs from the stack trace remain.
			exceptionMessage = exceptionMessage.replaceAll("\n", "");
			// -1 means no cap; any other limit is clipped to the real length. For example, a
			// 1200-character trace with length 500 keeps 500 characters and a 300-character one
			// keeps all 300. Length 0 gives "", and other negative values make substring throw,
			// which the catch turns into "".
			int realLength = length == -1 ? exceptionMessage.length() : (exceptionMessage.length() < length ? exceptionMessage.length() : length);
			exceptionMessage = exceptionMessage.substring(0, realLength);

			return exceptionMessage;
		} catch (Exception ex) {
			return "";
		} finally {
			if (pw != null) {
				pw.close();
			}
			if (sw != null) {
				try {
					sw.close();
				} catch (IOException e1) {
					Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e1, -1));
				}
			}
		}
	}

	/**
	 * 获取本机第一个非回环的IPv4地址
	 *
	 * @return IPv4地址，获取不到时为空字符串
	 */
	public static String getIpAddressString() {
		try {
			// Returns the first non-loopback IPv4 address in enumeration order; any exception,
			// including a null enumeration, gives "".
			for (Enumeration<NetworkInterface> enNetI = NetworkInterface.getNetworkInterfaces(); enNetI.hasMoreElements(); ) {
				NetworkInterface netI = enNetI.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = netI.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (inetAddress instanceof Inet4Address && !inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
		}
		return "";
	}

	/**
	 * 检测filepath是否为视频类型
	 * @param filepath
	 * @return 是否为视频类型
     */
	public static boolean isVideoUrl(String filepath) {
		// Suffixes match in all-lower or all-upper case only, so ".Mp4" gives false; a null path
		// throws NullPointerException.
		return filepath.endsWith(".flv")||filepath.endsWith(".mp4")||filepath.endsWith(".FLV")||filepath.endsWith(".MP4");
	}
	
	/**
	 * 检测filepath是否为图片类型
	 * @param filepath
	 * @return 是否为图片类型
     */
	public static boolean isImageUrl(String filepath) {
		// Same suffix rule as isVideoUrl, for jpg, png and gif.
		return filepath.endsWith(".jpg")||filepath.endsWith(".png")||filepath.endsWith(".gif")||filepath.endsWith(".JPG")||filepath.endsWith(".PNG")||filepath.endsWith(".GIF");
	}
	
	/**
	 * 检测是否打开读写存储卡权限
	 * @param context
	 * @return 是否打开读写存储卡权限
     */
	public static boolean checkOpWriteExternalStorage(Context context) {
		// Only above KITKAT is checkOp looked up by reflection and called with 60, the calling uid
		// and the package name; older versions return true.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
			Object object = context.getSystemService(Context.APP_OPS_SERVICE);
	        Class<?> cls = object.getClass();

			try {
				Class<?>[] argClass = new Class[3];
				argClass[0] = int.class;
				argClass[1] = int.class;
				argClass[2] = String.class;
				Method method = cls.getDeclaredMethod("checkOp", argClass);
				//noinspection ConstantConditions
				int index = (int) method.invoke(object, 60, Binder.getCallingUid(), context.getPackageName());
				// Only a result of 1 gives false; every other mode counts as allowed.
				return index != 1;
			} catch (Exception ex) {
				// Any reflection or invocation failure counts as allowed.
				return true;
			}
		}
		return true;
	}

	/**
	 * 验证字符串是否为ip地址字符串
	 * @param value
	 * @return 是否为ip地址字符串
     */
	public static boolean isIpAddr(String value) {
		if (TextUtils.isEmpty(value)) {
			return false;
		}

		// Three dot-separated groups of one to three digits; find() accepts them anywhere in the
		// string, so "a1.2.3b" matches.
		Pattern p = Pattern
				.compile("[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}");
		Matcher m = p.matcher(value);

		return m.find();
	}

	/**
	 * 对视频文件前1024个字节做异或加密，已废弃
	 * @param filePath
	 * @param xorCode
     */
	@Deprecated
	@SuppressWarnings("ResultOfMethodCallIgnored")
	public static void saveVideo(String filePath, char xorCode) {
		//noinspection UnusedAssignment
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(filePath, "rw");
			// Files shorter than 1024 bytes are left untouched.
			if (raf.length() < 1024) {
				return;
			}
			
			byte[] buffer = new byte[1024];
			// Each of the first 1024 bytes is XORed with the low 8 bits of xorCode. Applying the
			// same XOR twice restores the original bytes.
			raf.read(buffer, 0, buffer.length);
			
			for (int i = 0; i < buffer.length; i++) {
				buffer[i] = (byte) (buffer[i] ^ xorCode);
			}
			
			// Seeks back to offset 0 so the XORed block overwrites the original bytes in place.
			raf.seek(0);
			raf.write(buffer, 0, buffer.length);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 对视频文件前1024个字节做异或解密，已废弃
	 * @param filePath
	 * @param xorCode
     */
	@Deprecated
	@SuppressWarnings("ResultOfMethodCallIgnored")
	public static void decodeVideo(String filePath, char xorCode) {
		//noinspection UnusedAssignment
		RandomAccessFile raf = null;
		//noinspection UnusedAssignment
		FileOutputStream fos = null;
		try {
			// Staging file in the client's download directory; it is copied over the original and
			// then deleted.
			File tempFile = new File(PolyvSDKClient.getInstance().getDownloadDir(), "temp.mp4");
			File realFile = new File(filePath);
			if (tempFile.exists()) {
				tempFile.createNewFile();
			}

			raf = new RandomAccessFile(filePath, "rw");
			byte[] headBytes = encode_head.getBytes();
			byte[] headBuffer = new byte[headBytes.length];
			raf.read(headBuffer, 0, headBytes.length);
			// Files that do not begin with the header text are left unchanged.
			if (!encode_head.equals(new String(headBuffer))) {
				raf.close();
				return;
			}

			// The finally block closes raf on this return.
			if (raf.length() < 1024) {
				return;
			}
			
			// The 1024 bytes right after the header are XORed back and rewritten in place before
			// copying.
			raf.seek(headBytes.length);
			
			byte[] buffer = new byte[1024];
			
			raf.read(buffer, 0, buffer.length);
			
			for (int i = 0; i < buffer.length; i++) {
				buffer[i] = (byte) (buffer[i] ^ xorCode);
			}
			
			raf.seek(headBytes.length);
			raf.write(buffer, 0, buffer.length);
			
			// Everything after the header goes to the temp file, which then replaces the original.
			// The result is the file without the header, with its first 1024 bytes restored.
			raf.seek(headBytes.length);
			fos = new FileOutputStream(tempFile);
			byte[] temp = new byte[1024];
			int n = 0;
			while ((n = raf.read(temp)) > 0) {
				fos.write(temp, 0, n);
			}

			fileCopy(tempFile, realFile);
			tempFile.delete();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * 对视频文件前1024个字节做异或加密，已废弃
	 * @param filePath
	 * @param xorCode
     */
	@Deprecated
	@SuppressWarnings("ResultOfMethodCallIgnored")
	public static void encodeVideo(String filePath, char xorCode) {
		//noinspection UnusedAssignment
		RandomAccessFile raf = null;
		//noinspection UnusedAssignment
		FileInputStream fis = null;
		File file = null;
		//noinspection UnusedAssignment
		FileOutputStream fos = null;
		try {
			raf = new RandomAccessFile(filePath, "rw");
			byte[] headBytes = encode_head.getBytes();
			byte[] headBuffer = new byte[headBytes.length];
			raf.read(headBuffer, 0, headBytes.length);
            String headString = new String(headBuffer);
			// Files that already start with the header text are skipped, so encoding twice has no
			// effect.
			if (encode_head.equals(headString)) {
				raf.close();
				return;
			}

			// Rewinds past the header probe so the 1024-byte block is read from offset 0.
			raf.seek(0);
			if (raf.length() < 1024) {
				return;
			}
			
			byte[] buffer = new byte[1024];
			
			// Only this in-memory copy is XORed; the file itself still holds the plain bytes until
			// the final write.
			raf.read(buffer, 0, buffer.length);
            Log.i("SDKUtil b4 encode", "" + buffer[0] + " " + buffer[1]);
			
			for (int i = 0; i < buffer.length; i++) {
                Log.i("SDKUtil into encode", "异或");
				buffer[i] = (byte) (buffer[i] ^ xorCode);
			}
			
			Log.i("SDKUtil after encode", "" + buffer[0] + " " + buffer[1]);
			
			// fis and fos are opened on the same temp file, which first receives a full copy of
			// the original.
			file = File.createTempFile("tmp", null);
			file.deleteOnExit();
			fis = new FileInputStream(file);
			fos = new FileOutputStream(file);
			
			raf.seek(0);
			byte[] temp = new byte[1024];
			int n = 0;
			//将源文件内容写入临时文件
			while ((n = raf.read(temp)) > 0) {
				fos.write(temp, 0, n);
			}
			
			raf.seek(0);
			// Writes the header at offset 0, then appends the saved copy after it, shifting the
			// original content forward by the header length.
			raf.write(headBytes);
			
			while ((n = fis.read(temp)) > 0) {
				raf.write(temp, 0, n);
			}
			
			// Overwrites the first 1024 content bytes after the header with the XORed block. The
			// layout becomes header, XORed block, rest, which decodeVideo reverses.
			raf.seek(headBytes.length);
			raf.write(buffer, 0, buffer.length);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The temp copy is removed on every path, after the streams are closed.
			if (file != null) {
				file.delete();
			}
		}
	}

	/**
	 * 文件复制，已废弃
	 * @param sourceFile
	 * @param targetFile
     */
	@Deprecated
	public static void fileCopy(File sourceFile, File targetFile) {
		//noinspection UnusedAssignment
		FileInputStream finput = null;
		//noinspection UnusedAssignment
		FileOutputStream foutput = null;
		//noinspection UnusedAssignment
		FileChannel sc = null;
		//noinspection UnusedAssignment
		FileChannel tc = null;

		try {
			finput = new FileInputStream(sourceFile);
			foutput = new FileOutputStream(targetFile);
			sc = finput.getChannel();
			tc = foutput.getChannel();
			// FileOutputStream has already created or truncated targetFile, and a single
			// transferTo copies from offset 0 to the source size.
			sc.transferTo(0, sc.size(), tc);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (finput != null) {
					finput.close();
				}
				if (sc != null) {
					sc.close();
				}
				if (foutput != null) {
					foutput.close();
				}
				if (tc != null) {
					tc.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 日志对象转JSON
	 */
	public static String toJson(PolyvLogBase logBase) {
		// A new Gson instance is built for each call.
		return new Gson().toJson(logBase);
	}

	/**
	 * JSON转对象
	 */
	public static <T> T fromJson(Class<T> classOfT, String json) {
		// Gson returns null for a null json string.
		return new Gson().fromJson(json, classOfT);
	}

	/**
	 * 将时分秒转换为毫秒
	 */
	public static int formatToMillisecond(int hour, int minute, int second) {
		// 1, 2, 3 gives 3723 s, which is 3723000 ms. Totals above about 596 hours exceed the int
		// range.
		return formatToSecond(hour, minute, second) * 1000;
	}

	/**
	 * 子账号时返回appId，否则为空字符串
	 */
	public static String checkOrGetChildAppIdParam() {
		PolyvSDKClient client = PolyvSDKClient.getInstance();
		// Returns "" unless the client reports a child account.
		return client.isChildAccount() ? client.getChildAppId() : "";
	}

	/**
	 * 子账号时给url加上appId参数（已有则不加）
	 */
	public static String checkOrAppendChildAppId(String url) {
		String appId = checkOrGetChildAppIdParam();
		// Skips when there is no child appId or the URL already contains "appId=" anywhere.
		if (TextUtils.isEmpty(appId) || url.contains("appId=")) {
			return url;
		}
		// "path" becomes "path?appId=X" and "path?a=1" becomes "path?a=1&appId=X"; appId is
		// appended without URL encoding.
		return url + (url.contains("?") ? "&" : "?") + "appId=" + appId;
	}

	public static boolean isIPv6IP(String ip) {
		// Strings without a colon are rejected before InetAddress, so a plain hostname never
		// triggers a lookup here.
		if (TextUtils.isEmpty(ip) || !ip.contains(":")) {
			return false;
		}
		try {
			// Brackets are stripped first, so "[::1]" and "::1" are treated the same.
			return InetAddress.getByName(detachIPv6Format(ip)) instanceof Inet6Address;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 本机是否有可用的非回环、非链路本地IPv6地址
	 */
	public static boolean isIPv6Supported() {
		// The list already excludes loopback and link-local addresses, and only IPv6 text contains
		// ':', so any remaining colon means a usable IPv6 address.
		for (String ip : getAllIPAddresses()) {
			if (ip.contains(":")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * ip => [ip]
	 */
	public static String attachIPv6Format(String ip) {
		// Wraps the address in brackets, the form IPv6 literals take in URLs.
		return "[" + ip + "]";
	}

	/**
	 * [ip] => ip
	 */
	public static String detachIPv6Format(String ip) {
		// Strips only when both brackets are present; null and unbracketed input are returned
		// unchanged.
		if (ip != null && ip.startsWith("[") && ip.endsWith("]")) {
			return ip.substring(1, ip.length() - 1);
		}
		return ip;
	}

	/**
	 * 获取本机所有非回环、非链路本地的IP地址
	 */
	public static List<String> getAllIPAddresses() {
		List<String> ipList = new ArrayList<>();
		try {
			// A null interface enumeration is guarded, so the result is then an empty list.
			for (Enumeration<NetworkInterface> enNetI = NetworkInterface.getNetworkInterfaces(); enNetI != null && enNetI.hasMoreElements(); ) {
				for (Enumeration<InetAddress> enumIpAddr = enNetI.nextElement().getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					// Loopback and link-local addresses are both excluded, for IPv4 and IPv6
					// alike.
					if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
						String ip = inetAddress.getHostAddress();
						// Drops a zone suffix such as "%wlan0" by keeping only the text before
						// '%'.
						int scope = ip.indexOf('%');
						ipList.add(scope < 0 ? ip : ip.substring(0, scope));
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
		}
		return ipList;
	}
}
