/*
 * Reports viewing statistics with a single signed HTTP GET: reportView builds the query and
 * sendGetRequest sends it on the calling thread, blocking up to 10 s to connect and 15 s to read,
 * then logs the response code or failure.
 */
package com.easefun.polyvsdk.live.video;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.easefun.polyvsdk.live.PolyvLiveSDKUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ViewStatsReporter {
	private static final String TAG = ViewStatsReporter.class.getSimpleName();

	/**
	 * 上报观看数据
	 * 
	 * @param pid 用户pid
	 * @param uid 用户uid
	 * @param cid 频道id
	 * @param flow 流量
	 * @param pd
	 * @param sd
	 * @param sessionId 会话id，非空时Base64编码后上报
	 */
	static void reportView(String pid, String uid, String cid, long flow, int pd, int sd, String sessionId) {
		String ts = String.valueOf(System.currentTimeMillis());
		// Concatenates pid, cid, flow and pd after a constant prefix with no separators, then
		// MD5-hashes it; uid, sd, ts and session id are not signed.
		String temp = "YOUR_SIGN_SALT" + pid + cid + flow + pd;
		String sign = PolyvLiveSDKUtil.MD5(temp);

		StringBuilder sb = new StringBuilder();
		sb.append("http://stats.example/v1/view")
		.append("?pid=").append(pid)
		.append("&uid=").append(uid)
		.append("&cid=").append(cid)
		.append("&flow=").append(flow)
		.append("&pd=").append(pd)
		.append("&sd=").append(sd)
		.append("&ts=").append(ts)
		.append("&sign=").append(sign)
		.append("&session_id=");

		// A null or empty session id leaves session_id blank; otherwise it is Base64-encoded, then
		// URL-encoded, as Base64 may contain +, / and =.
		if (!TextUtils.isEmpty(sessionId)) {
			sb.append(Uri.encode(Base64.encodeToString(sessionId.getBytes(), Base64.NO_WRAP)));
		}

        // param1 to param5 are always sent empty.
        sb.append("&pn=").append("android")
		.append("&pv=").append("2.2.1-20171226")
		.append("&param1=")
		.append("&param2=")
		.append("&param3=")
		.append("&param4=")
		.append("&param5=");

		sendGetRequest(sb.toString());
	}

	private static void sendGetRequest(String url) {
		HttpURLConnection conn = null;
		try {
			URL mURL = new URL(url);
			conn = (HttpURLConnection) mURL.openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(1000 * 15);
			conn.setRequestMethod("GET");
			conn.addRequestProperty("User-Agent", "video-android-sdk");
			conn.connect();
			int responseCode = conn.getResponseCode();
			Log.d(TAG, url + " responseCode = " + responseCode);
		} catch (MalformedURLException e) {
			Log.e(TAG, PolyvLiveSDKUtil.getExceptionFullMessage(e, -1));
		} catch (IOException e) {
			Log.e(TAG, PolyvLiveSDKUtil.getExceptionFullMessage(e, -1));
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
