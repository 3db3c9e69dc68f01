/*
 * Sets a channel's access type through one signed POST and passes true to the listener only when
 * the JSON reply has status success. The constructor creates the first single-thread executor.
 * Each task shuts down the executor it ran on and, under this object's monitor, clears the field
 * only if the field still points there, so the next call creates a new one.
 */
package com.easefun.polyvsdk.rtmp.core.userinterface;

import android.net.Uri;
import android.text.TextUtils;

import com.easefun.polyvsdk.rtmp.core.userinterface.listener.SetAuthTypeListener;
import com.easefun.polyvsdk.rtmp.core.userinterface.util.HashUtils;
import com.easefun.polyvsdk.rtmp.core.userinterface.util.HttpRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天室权限设置类含(公开、密文、付费+)
 *
 */
public class PolyvAuthTypeSetting {

	private String channels_setting_url = "http://api.live.streaming.example/v1/channelSetting/";
	private static final String INNER_APP_PARAM = "YOUR_SIGN_SECRET";
	public static final String AUTHTYPE_NONE = "none";
	public static final String AUTHTYPE_CODE = "code";
	public static final String AUTHTYPE_PAY = "pay";
	private ExecutorService executorService;

	public PolyvAuthTypeSetting() {
		executorService = Executors.newSingleThreadExecutor();
	}

	/**
	 * 更新频道是否公开、是否需要密文、是否需要付费
	 *
	 * @param channel_id   频道id
	 * @param authtype     频道权限类型
	 * @param code         验证码
	 * @param price        单价 double类型的价格
	 * @param l SetAuthTypeListener 更新响应  status:true更新成功；false更新失败
	 */
	public void setAuthType(final String channel_id, String authtype, String code, double price,
			final SetAuthTypeListener l) {
		final String url = channels_setting_url + channel_id;
		StringBuilder body = new StringBuilder();

		body.append("authType=").append(authtype).append("&ptime=").append(System.currentTimeMillis());
		// authCode is added only for a non-empty code, and price only when it is above zero.
		if (!TextUtils.isEmpty(code)) {
			body.append("&authCode=").append(Uri.encode(code));
		}
		if (price > 0) {
			body.append("&price=").append(price);
		}

		// Only authType and channelId are signed; ptime, authCode and price are not.
		String sign = HashUtils.md5Hex(INNER_APP_PARAM + "authType=" + authtype + "channelId=" + channel_id + INNER_APP_PARAM)
				.toUpperCase();
		body.append("&sign=").append(sign);

		// Holding the monitor across the null check and the submit means a call cannot hand work
		// to an executor that a finished task has already shut down.
		synchronized (this) {
		if (executorService == null) {
			executorService = Executors.newSingleThreadExecutor();
		}
		final ExecutorService service = executorService;
		service.submit(new Runnable() {

			@Override
			public void run() {
				String result = HttpRequest.create(url, "POST", 1).send(body.toString());
				if (l != null) {
					try {
						JSONObject obj = new JSONObject(result);
						if (obj.optString("status").equals("success")) {
							l.status(true);
						} else {
							l.status(false);
						}
					} catch (JSONException e) {
						l.status(false);
					}
				}
				synchronized (PolyvAuthTypeSetting.this) {
					service.shutdown();
					if (executorService == service) {
						executorService = null;
					}
				}
			}
		});
		}
	}

}
