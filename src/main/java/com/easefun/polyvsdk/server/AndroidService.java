package com.easefun.polyvsdk.server;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.easefun.polyvsdk.PolyvQOSAnalytics;
import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.log.PolyvTestEventSender;
import com.easefun.polyvsdk.server.http.LocalVideoResult;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 代理服务，本地播放生成.ts使用
 */
@Deprecated
public class AndroidService extends IntentService {
	private static final String TAG = AndroidService.class.getSimpleName();
	public static final String SERVICE_ERROR_BROADCAST_ACTION = "com.easefun.polyvsdk.server.SERVICE_ERROR_BROADCAST";
	public static final String SERVICE_START_ERROR_BROADCAST_ACTION = "com.easefun.polyvsdk.server.SERVICE_START_ERROR_BROADCAST";

	private AndroidServer server = null;

	public AndroidService() {
		super(TAG);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.i(TAG, "service started");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.i(TAG, "service onHandleIntent");

		if (intent == null)
			return;

		// If the extra is missing it defaults to false, and the intent does nothing.
		boolean isOpen = intent.getBooleanExtra("isOpen", false);

		if (isOpen) {
			Log.i(TAG, "service begin start");
			// Collects messages from port lookups and start attempts across all tries, so the
			// failure report covers every attempt.
			final List<String> exceptionList = new ArrayList<String>();
			int port = findFreePort(exceptionList);
			server = new AndroidServer("127.0.0.1", port);
			boolean success;
			int retryCount = 10;
			int times = 0;
			for (; times < retryCount; times++) {
				// The first try uses the port found before the loop; each later try asks for a new
				// one and creates a new server.
				if (times != 0) {
					Log.i(TAG, String.format("recreate port : %d", port));
					port = findFreePort(exceptionList);
					server = new AndroidServer("127.0.0.1", port);
				}
				success = LocalVideoResult.start(server, exceptionList);
				if (success) {
					Log.i(TAG, "service start success");
					PolyvSDKClient.getInstance().setPort(port);
					break;
				} else {
					try {
						TimeUnit.MILLISECONDS.sleep(500);
					} catch (InterruptedException e) {
						Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
					}
				}
			}
			// times reaches retryCount only if the loop ran out without break. For example,
			// success on the third try leaves times at 2, below 10.
			success = times < retryCount;
			PolyvSDKClient.getInstance().setServiceStart(success);
			if (!success) {
				Log.e(TAG, String.format("%d次重试都没有成功开启server,请截图联系客服", retryCount));
				String pid = PolyvSDKUtil.getPid();
				PolyvQOSAnalytics.error(pid, "", "NanoHTTPD_start_error", PolyvQOSAnalytics.getQOSAnalyticsParam(), "");
				PolyvTestEventSender.sendTestEvent(pid, "", exceptionList);

				Intent newIntent = new Intent();
				newIntent.setAction(SERVICE_ERROR_BROADCAST_ACTION);
				newIntent.putExtra("count", retryCount);
				newIntent.addCategory(Intent.CATEGORY_DEFAULT);
				LocalBroadcastManager.getInstance(this).sendBroadcast(newIntent);
			}
		}
	}

	/**
	 * Binds port 0 so the OS picks a free port, reads it, then closes the socket so the server can
	 * bind it. Another process may take the port in that gap, which a failed start then retries
	 * with a new port. Returns -1 if binding fails.
	 */
	private int findFreePort(List<String> exceptionList) {
		int port = -1;
		ServerSocket socket = null;
		try {
			socket = new ServerSocket(0);
			port = socket.getLocalPort();
		} catch (IOException e) {
			Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
			if (exceptionList != null)
				exceptionList.add(PolyvSDKUtil.getExceptionFullMessage(e));
		} finally {
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e) {
					Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
					if (exceptionList != null)
						exceptionList.add(PolyvSDKUtil.getExceptionFullMessage(e));
				}
			}
		}
		return port;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "server destory");
	}
}
