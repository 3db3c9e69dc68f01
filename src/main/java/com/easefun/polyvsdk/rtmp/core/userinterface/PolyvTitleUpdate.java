/*
 * Renames a channel with one signed POST and reports success through a TitleUpdateListener.
 * updateTitle signs the raw name and URL-encodes it through encodeParam. It then runs the request
 * on an executor it takes over: the field is set to null at once, so every later call creates its
 * own executor, and each task shuts its own down when done.
 */
package com.easefun.polyvsdk.rtmp.core.userinterface;

import com.easefun.polyvsdk.rtmp.core.userinterface.listener.TitleUpdateListener;
import com.easefun.polyvsdk.rtmp.core.userinterface.util.HashUtils;
import com.easefun.polyvsdk.rtmp.core.userinterface.util.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新频道名称的类
 *
 */
public class PolyvTitleUpdate {
	private String channels_update_url = "http://api.live.streaming.example/v1/channels/";
	private static final String INNER_APP_PARAM = "YOUR_SIGN_SECRET";
	private ExecutorService executorService;

	public PolyvTitleUpdate() {
		this.executorService = Executors.newSingleThreadExecutor();
	}

	/**
	 * 修改房间的名称
	 * @param channelid 频道id
	 * @param name		频道名称
	 * @param l  TitleUpdateListener更新响应status:true更新成功；false更新失败
	 */
	public void updateTitle(final String channelid, String name, final TitleUpdateListener l) {
		final String url = channels_update_url + channelid + "/update";
		StringBuilder body = new StringBuilder();
		// The sign uses the unencoded name, while the body carries the encoded one.
		String sign = HashUtils.md5Hex(INNER_APP_PARAM + "channelId=" + channelid + "name=" + name + INNER_APP_PARAM)
				.toUpperCase();
		body.append("ptime=").append(System.currentTimeMillis());
		body.append("&name=").append(encodeParam(name));
		body.append("&sign=").append(sign);

		if (executorService == null) {
			executorService = Executors.newSingleThreadExecutor();
		}
		final ExecutorService executor = executorService;
		// Clearing the field gives this call sole use of the executor, since its own task shuts it
		// down after this one request.
		executorService = null;
		executor.submit(new Runnable() {

			@Override
			public void run() {
				String result = HttpRequest.create(url, "POST", 1).send(body.toString());

				if (l != null) {// {"status":"success"}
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
				executor.shutdown();
			}
		});
	}

	/**
	 * Encodes the value as UTF-8 for a form body, where spaces become "+". On
	 * UnsupportedEncodingException the raw value is returned.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

}
