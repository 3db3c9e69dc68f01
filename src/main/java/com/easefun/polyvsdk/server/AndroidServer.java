/*
 * Acts as a local HTTP proxy for HLS playback. A .ts request is served from a downloaded file
 * under the SDK download directory. An .m3u8 or .key request is answered with bytes from the
 * native getHlsData. Every success is returned as an OK response of type video/mp2t. Every failure
 * is logged, reported through PolyvQOSAnalytics with the static QOS ids, and answered with null
 * instead of a response.
 */
package com.easefun.polyvsdk.server;

import android.text.TextUtils;
import android.util.Log;

import com.easefun.polyvsdk.PolyvQOSAnalytics;
import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.Video;
import com.easefun.polyvsdk.server.http.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * 代理服务，本地播放生成.ts使用
 */
@Deprecated
class AndroidServer extends HttpServer {

	static {
		System.loadLibrary("polyvModule");
	}

	private static final String TAG = AndroidServer.class.getSimpleName();
	private String hostname = "";
	private int port = 0;
	private static String qosPid = "";
	private static String qosUserId = "";

	/**
	 * 由本地库返回请求地址对应的 m3u8 或 key 数据
	 */
	private native byte[] getHlsData(String url);

	public AndroidServer(String hostname, int port) {
		super(hostname, port);
		this.hostname = hostname;
		this.port = port;
	}

	@Override
	public Response serve(Session session) {
		InputStream is = null;
		// uri, the path only, picks the route and builds the file path. urlData, with the query
		// string added, is what the native library receives.
		String uri = session.getUri();
		String urlData = uri;
		if (!TextUtils.isEmpty(session.getQueryString())) {
			urlData += "?" + session.getQueryString();
		}
		if (isTsUrl(uri)) {
			final String vid = PolyvSDKUtil.getVpidFromTsUrl(uri);
			StringBuilder builder = new StringBuilder();
			File downloadDir = PolyvSDKClient.getInstance().getDownloadDir();
			builder.append(downloadDir.getAbsolutePath());
			builder.append(File.separator);
			Map<String, String> header = session.getHeaders();
			// Only the 1.5x speed changes the path, by prefixing the speed name and "_" to the
			// vid. Any other or unknown speed reads the plain directory.
			if (header.containsKey("speed")) {
				Video.HlsSpeedType hlsSpeedType = Video.HlsSpeedType.getHlsSpeedType(header.get("speed"));
				if (hlsSpeedType != null && hlsSpeedType == Video.HlsSpeedType.SPEED_1_5X)
					builder.append(hlsSpeedType.getName()).append("_");
			}
			// Resulting path: downloadDir/[speedName_]vid + uri; for example, vid "v1" and uri
			// "/a_0.ts" give "<downloadDir>/v1/a_0.ts".
			builder.append(vid).append(uri);
			Log.d(TAG, String.format("%s %d", builder.toString(), PolyvSDKClient.getInstance().getPort()));
			File f = new File(builder.toString());
			// Canonical paths are compared, so a uri that climbs out with ".." is refused even if
			// the file exists.
			if (isInsideDir(downloadDir, f) && f.exists()) {
				try {
					is = new FileInputStream(f);
				} catch (FileNotFoundException e) {
					Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
					PolyvQOSAnalytics.logError(qosPid, qosUserId, "android_server_exception", "", "", builder.toString(), "", PolyvQOSAnalytics.getQOSAnalyticsParam(), PolyvSDKUtil.getExceptionFullMessage(e), "", "");
				}
			} else {
				Log.e(TAG, "文件丢失:"+builder.toString());
				PolyvQOSAnalytics.logError(qosPid, qosUserId, "android_server_file_not_found", "", "", builder.toString(), "", PolyvQOSAnalytics.getQOSAnalyticsParam(), "", "", "");
			}
		} else if (isM3u8Url(uri)) {
			Log.d(TAG, String.format("%s %d", urlData, PolyvSDKClient.getInstance().getPort()));
			byte[] data = getHlsData(urlData);
			if (data == null || data.length == 0) {
				PolyvQOSAnalytics.logError(qosPid, qosUserId, "android_server_get_hls_data_m3u8_error", "", "", urlData, "", PolyvQOSAnalytics.getQOSAnalyticsParam(), "", "", "");
				return null;
			}
			is = new ByteArrayInputStream(data);
		} else if (isKeyUrl(uri)) {
			Log.d(TAG, String.format("%s %d", urlData, PolyvSDKClient.getInstance().getPort()));
			byte[] data = getHlsData(urlData);
			// A key must be exactly 16 bytes, the AES-128 key size used by HLS encryption. Any
			// other length is reported as an error.
			if (data == null || data.length == 0 || data.length != 16) {
				PolyvQOSAnalytics.logError(qosPid, qosUserId, "android_server_get_hls_data_key_error", "", "", urlData, "", PolyvQOSAnalytics.getQOSAnalyticsParam(), "", "", "");
				return null;
			}
			is = new ByteArrayInputStream(data);
		}

		// Reached with no stream when the .ts file is missing or could not be opened, or when the
		// path has none of the three handled extensions.
		if (is == null) {
			PolyvQOSAnalytics.logError(qosPid, qosUserId, "android_server_input_stream_error", "", "", urlData, "", PolyvQOSAnalytics.getQOSAnalyticsParam(), "", "", "");
			return null;
		} else {
			return new Response(Response.Status.OK, "video/mp2t", is);
		}
	}

	/**
	 * Adding a trailing separator keeps a sibling such as "/dl2/x" from matching base "/dl". If
	 * the path cannot be resolved, the file is treated as outside.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base += File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Only the path suffix is tested; the query string is not part of uri.
	 */
	private boolean isTsUrl(String uri) {
		if (uri.endsWith(".ts")) {
			return true;
		}
		return false;
	}

	private boolean isM3u8Url(String uri) {
		if (uri.endsWith(".m3u8")) {
			return true;
		}
		return false;
	}

	private boolean isKeyUrl(String uri) {
		if (uri.endsWith(".key")) {
			return true;
		}
		return false;
	}

	public String getHostname() {
		return hostname;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	/**
	 * Returns the port given to the constructor or to setPort.
	 */
	public int getPort2() {
		return port;
	}

	void setPort(int port) {
		this.port = port;
	}

	/**
	 * Static, so the value is shared by every instance and goes into all later error reports. It
	 * stays empty until set.
	 */
	public static void setQosPid(String qosPid) {
		AndroidServer.qosPid = qosPid;
	}

	public static void setQosUserId(String qosUserId) {
		AndroidServer.qosUserId = qosUserId;
	}
}
