/*
 * Builds signed log reports for on-demand and live playback and posts them through a small
 * HttpURLConnection wrapper, HttpTask. sendVodLog and sendLiveLog compose a signature and a
 * form-encoded body. sendLog then wraps them in an HttpRequest with no retries and 5 s timeouts,
 * and runs it inline or, on the main looper, through the inherited getData. Inside HttpTask,
 * execute first calls connectAndRespond, which opens the connection, writes the body and
 * classifies the status. It then calls readResponse, which drains the body only if the connection
 * is still open. Both steps write into one shared HttpResult, and a cancelled flag that is checked
 * between chunk reads lets cancel stop them.
 */
package com.easefun.polyvsdk.log;

import android.os.Build;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.net.PolyvNetHelper;
import com.easefun.polyvsdk.net.PolyvNetUrlVO;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.ReadableByteChannel;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

/**
 * Main-thread sends rely on the inherited netUtils field and the init, getData and shutdown
 * methods of HttpTaskRunner.
 */
public class PolyvELogStore extends HttpTaskRunner {
	private static final String TAG = PolyvELogStore.class.getSimpleName();

	/**
	 * Silently drops the report when userId is empty, while a null or empty version or message is
	 * sent as an empty string. The version travels as the Sdk-Version request header, not in the
	 * body.
	 */
	void sendVodLog(@NonNull String userId, @NonNull String version, @NonNull String logMsg) {
		if (TextUtils.isEmpty(userId)) {
			return;
		}
		if (TextUtils.isEmpty(version)) {
			version = "";
		}
		if (TextUtils.isEmpty(logMsg)) {
			logMsg = "";
		}

		PolyvNetUrlVO urlVO = PolyvNetHelper.createVodElogRequestUrl(userId);
		Map<String, String> params = new HashMap<>(1);
		params.put("Sdk-Version", version);

		long ptime = System.currentTimeMillis();

		// Report type 2 appears in both the signed text and the posted body, so the two values
		// must stay equal.
		int ltype = 2;
		StringBuilder sb = new StringBuilder();
		// For a main account the signature source is built over the raw message, as
		// "log=<msg>&ltype=2&ptime=<ms>". The posted body carries the URL-encoded message instead.
		String sign = sb.append("log=").append(logMsg).append("&ltype=").append(ltype).append("&ptime=").append(ptime).toString();

		// A child account signs key/value pairs joined with no separators. For example, app id x
		// and ptime 1000 give appIdxltype2ptime1000, and the message itself is not covered by this
		// signature.
		if (PolyvSDKClient.getInstance().isChildAccount()) {
			// 子账号的签名原文
			sb.delete(0, sb.length());
			sign = sb.append("appId").append(PolyvSDKClient.getInstance().getChildAppId()).append("ltype").append(ltype).append("ptime").append(ptime).toString();
		}

		// getSignForAccount turns whichever source text was chosen into the final sign value.
		sign = PolyvSDKClient.getInstance().getSignForAccount(sign);

		sb.delete(0, sb.length());
		// For message "a b" and ptime 1000 this yields ptime=1000&sign=<sign>&log=a+b&ltype=2,
		// because URLEncoder turns the space into +. The builder is not cleared after toString, so
		// the child-account appId pair appended next extends the same text, and the later toString
		// picks it up.
		String postData = sb.append("ptime=").append(ptime).append("&sign=").append(sign).append("&log=").append(URLEncoder.encode(logMsg)).append("&ltype=").append(ltype).toString();
		if (PolyvSDKClient.getInstance().isChildAccount()) {
			sb.append("&appId=").append(PolyvSDKClient.getInstance().getChildAppId());
		}
		postData = sb.toString();

		// Comparing loopers tells whether the caller is on the main thread. Android rejects
		// network I/O there, so in that case the request must not run inline.
		sendLog(urlVO.getUrl(), params, postData, Looper.getMainLooper() == Looper.myLooper());
	}

	/**
	 * Drops the report if the channel, app id or secret is empty; version and message default to
	 * empty strings as in sendVodLog.
	 */
	void sendLiveLog(@NonNull String channelId, @NonNull String appId, @NonNull String appSecret, @NonNull String version, @NonNull String logMsg) {
		if (TextUtils.isEmpty(channelId)) {
			return;
		}
		if (TextUtils.isEmpty(appId)) {
			return;
		}
		if (TextUtils.isEmpty(appSecret)) {
			return;
		}
		if (TextUtils.isEmpty(version)) {
			version = "";
		}
		if (TextUtils.isEmpty(logMsg)) {
			logMsg = "";
		}

		PolyvNetUrlVO urlVO = PolyvNetHelper.createLiveElogRequestUrl(channelId);
		Map<String, String> params = new HashMap<>(1);
		params.put("Sdk-Version", version);

		long timestamp = System.currentTimeMillis();

		int ltype = 52;
		StringBuilder sb = new StringBuilder();
		// The secret is placed on both sides of the concatenated pairs. Secret s, app id a and
		// timestamp 1000 give sappIdaltype52timestamp1000s, which is then MD5-hashed and
		// upper-cased.
		String sign = sb.append(appSecret).append("appId").append(appId).append("ltype").append(ltype).append("timestamp").append(timestamp).append(appSecret).toString();
		sign = PolyvSDKUtil.MD5(sign).toUpperCase();

		sb.delete(0, sb.length());
		// Unlike the on-demand body, this one uses timestamp rather than ptime and always carries
		// appId.
		String postData = sb.append("timestamp=").append(timestamp).append("&sign=").append(sign).append("&log=").append(URLEncoder.encode(logMsg)).append("&ltype=").append(ltype).append("&appId=").append(appId).toString();

		sendLog(urlVO.getUrl(), params, postData, Looper.getMainLooper() == Looper.myLooper());
	}

	/**
	 * Retries are disabled with maxRetry 0, so a single failed connect or read ends the send. The
	 * error result is only logged.
	 */
	private void sendLog(String url, Map<String, String> params, String postData, boolean isMainThread) {
		HttpTask.HttpRequest request = HttpTask.HttpRequest
				.create(url, HttpTask.HttpRequest.METHOD_POST)
				.setHeaders(params)
				.setConfig(HttpTask.RequestConfig
						.defaultConfig()
						.setMaxRetry(0)
						.setTimeouts(5000, 5000))
				.setPostData(postData);

		if (!isMainThread) {
			// Off the main thread, the task is stored in netUtils and runs synchronously on the
			// caller's thread.
			netUtils = HttpTask.create(request);
			HttpTask.HttpResult result = netUtils.execute();
			// HttpResult.toString returns only data, so this logs either the response body or one
			// of the MSG_ texts.
			Log.d(TAG, result.toString());
		} else {
			// On the main thread, the request goes to init instead of running here. The runnable
			// executes whatever task netUtils holds when it runs, logs the result, and then calls
			// shutdown(true).
			init(request);
			getData(new Runnable() {
				@Override
				public void run() {
					HttpTask.HttpResult result = netUtils.execute();
					Log.d(TAG, result.toString());
					shutdown(true);
				}
			});
		}
	}

	/**
	 * Produces a multi-line diagnostic text with one key：value line each for the event, local
	 * time, SDK version, video id, bitrate, storage paths and Build device fields.
	 */
	@Deprecated
	public static String generateLogMsg(String vid, int bitrate, String event) {
		String downloadPath = "";
		// An unset download directory leaves downloadPath empty rather than failing.
		if (PolyvSDKClient.getInstance().getDownloadDir() != null) {
			downloadPath = PolyvSDKClient.getInstance().getDownloadDir().getAbsolutePath();
		}
		String subPath = "";
		List<File> subDirList = PolyvSDKClient.getInstance().getSubDirList();
		if (subDirList != null) {
			for (int i = 0; i < subDirList.size(); i++) {
				if (subDirList.get(i) == null) {
					continue;
				}

				// A full-width comma follows every non-null entry except the one at the last
				// index. So [A, null, C] gives A，C, while [A, null] gives A，.
				if (i != subDirList.size() - 1) {
					subPath += subDirList.get(i).getAbsolutePath() + "，";
				} else {
					subPath += subDirList.get(i).getAbsolutePath();
				}
			}
		}
		// The kk pattern prints hours 1 to 24, formatted in the default time zone.
		String msg = "event：" + event + "\n"
				+ "time：" + new SimpleDateFormat("yyyy年MM月dd日kk时mm分ss秒").format(new Date()) + "\n"
				+ "version：" + PolyvSDKClient.getSdkNameVersion() + "\n"
				+ "vid：" + vid + "\n"
				+ "bit：" + bitrate + "\n"
				+ "downloadPath：" + downloadPath + "\n"
				+ "subPath：" + subPath + "\n"
				+ "device：" + Build.DEVICE + "\n"
				+ "model：" + Build.MODEL + "\n"
				+ "manufacturer：" + Build.MANUFACTURER + "\n"
				+ "brand：" + Build.BRAND + "\n"
				+ "release：" + Build.VERSION.RELEASE + "\n"
				+ "serial：" + Build.SERIAL + "\n";
		return msg;
	}

	/**
	 * Each instance holds one request, one mutable result and a retry counter that the connect and
	 * read retries share.
	 */
	public static class HttpTask {
		/**
		 * The codes 1199 to 1299 are stored in responseCode alongside real HTTP statuses and fall
		 * outside their range, so a result can be told apart by its code alone.
		 */
		public static final int CODE_INVALID_PARAM = 1199;
		public static final String MSG_INVALID_PARAM = "无效参数";
		public static final int CODE_PARSE_ERROR = 1200;
		public static final String MSG_PARSE_ERROR = "数据解析异常";
		public static final int CODE_RESPONSE_FAILED = 1299;
		public static final String MSG_RESPONSE_SUCCESS = "响应状态成功";
		public static final String MSG_RESPONSE_FAILED = "响应状态失败";
		public static final int CODE_OPEN_CONNECTION_FAILED = 1201;
		public static final String MSG_OPEN_CONNECTION_FAILED = "打开连接失败";
		public static final int CODE_NETWORK_ERROR = 1202;
		public static final String MSG_NETWORK_ERROR = "网络异常";
		public static final int CODE_TIMEOUT = 1203;
		public static final String MSG_TIMEOUT = "请求超时";
		public static final int CODE_INTERRUPTED = 1204;
		public static final String MSG_INTERRUPTED = "请求中断";
		public static final int CODE_INVALID_DATA = 1205;
		public static final String MSG_INVALID_DATA = "无效数据";

		private static final String tag = HttpTask.class.getSimpleName();
		private HttpRequest request;
		private HttpResult result;

		/**
		 * Counts the retries already made. connectAndRespond and readResponse both increment it,
		 * so a read failure that follows a connect retry has fewer retries left.
		 */
		private long retryCount;
		/**
		 * Set by cancel and checked before writing the body, between chunk reads, and after each
		 * failure.
		 */
		private boolean cancelled;
		private HttpURLConnection connection;

		public static class RequestConfig {
			public int connectTimeout = 5000;
			public int readTimeout = 5000;
			/**
			 * This 1500 ms initializer is always replaced by the constructor argument;
			 * defaultConfig and withMaxRetry pass 3000.
			 */
			public int retryInterval = 1500;
			/**
			 * Size in bytes of the buffer used for each channel read of the body or the error
			 * stream.
			 */
			public int bufferSize = 1024;
			/**
			 * Number of extra attempts allowed after the first failure; 0 means a single attempt.
			 */
			public int maxRetry = 1;
			/**
			 * Copied into HttpResult.interrupted when the task is created and not read anywhere
			 * else in HttpTask.
			 */
			public boolean interruptOnCancel;
			public RetryListener retryListener;

			public static RequestConfig defaultConfig() {
				return withMaxRetry(1);
			}

			public static RequestConfig withMaxRetry(int maxRetry) {
				return create(3000, maxRetry);
			}

			public static RequestConfig create(int retryInterval, int maxRetry) {
				return new RequestConfig(retryInterval, maxRetry);
			}

			private RequestConfig(int retryInterval, int maxRetry) {
				this.retryInterval = retryInterval;
				this.maxRetry = maxRetry;
			}

			public RequestConfig setRetryInterval(int retryInterval) {
				this.retryInterval = retryInterval;
				return this;
			}

			public RequestConfig setMaxRetry(int maxRetry) {
				this.maxRetry = maxRetry;
				return this;
			}

			public RequestConfig setTimeouts(int connectTimeout, int readTimeout) {
				this.connectTimeout = connectTimeout;
				this.readTimeout = readTimeout;
				return this;
			}

			public RequestConfig setBufferSize(int bytes) {
				this.bufferSize = bytes;
				return this;
			}

			public RequestConfig setRetryListener(RetryListener listener) {
				this.retryListener = listener;
				return this;
			}

			public RequestConfig setInterruptOnCancel(boolean interruptOnCancel) {
				this.interruptOnCancel = interruptOnCancel;
				return this;
			}
		}

		/**
		 * A mutable request description built by chaining setters; HttpTask reads its fields
		 * directly.
		 */
		public static class HttpRequest {
			private static final String METHOD_GET = "GET";
			private static final String METHOD_POST = "POST";
			private String url; // 请求网址
			private String method = METHOD_GET; // 请求方法
			private Map<String, String> headers; // 请求头
			private RequestConfig config; // 请求配置
			private OutputStream outputStream; // 需要写入到的输出流
			private String postData;
			private String proxyHost;
			/**
			 * -1 means no proxy, and a proxy is used only when the host is also non-null.
			 */
			private int proxyPort = -1;
			/**
			 * When true, a POST also sends Content-Type application/json; the body text itself is
			 * written unchanged either way.
			 */
			private boolean jsonBody;

			public static HttpRequest create(String url, String method) {
				return new HttpRequest(url, method);
			}

			/**
			 * A null method keeps GET. openConnection sends any method other than POST, compared
			 * case-insensitively, as GET.
			 */
			private HttpRequest(String url, String method) {
				this.url = url;
				if (method != null) {
					this.method = method;
				}
				config = RequestConfig.defaultConfig();
			}

			public HttpRequest setJsonBody(boolean jsonBody) {
				this.jsonBody = jsonBody;
				return this;
			}

			public HttpRequest setProxy(String host, int port) {
				this.proxyHost = host;
				this.proxyPort = port;
				return this;
			}

			public HttpRequest setPostData(String postData) {
				this.postData = postData;
				return this;
			}

			/**
			 * A null config is ignored, which keeps the previous or default one.
			 */
			public HttpRequest setConfig(RequestConfig config) {
				if (config != null) {
					this.config = config;
				}
				return this;
			}

			/**
			 * The task copies the fully buffered body into this stream and closes it in the
			 * finally blocks of both the read path and the error-body path. The caller therefore
			 * hands over ownership of the stream.
			 */
			public HttpRequest setOutputStream(OutputStream outputStream) {
				this.outputStream = outputStream;
				return this;
			}

			public HttpRequest setHeaders(Map<String, String> headers) {
				this.headers = headers;
				return this;
			}
		}

		/**
		 * The mutable outcome filled by setResult; data holds either a response body or one of the
		 * MSG_ texts.
		 */
		public static class HttpResult {
			public String data;
			public Throwable throwable;
			public long contentLength;
			public int responseCode;
			public boolean canParse;
			public boolean interrupted;

			/**
			 * An error status also counts as successful when its error body parsed as JSON, for
			 * example a 400 with a JSON body.
			 */
			public boolean isSuccessful() {
				return responseCode == HttpURLConnection.HTTP_OK || canParse;
			}

			public String describe() {
				return "Data{" +
						"data='" + data + '\'' +
						", throwable=" + throwable +
						", contentLength=" + contentLength +
						", responseCode=" + responseCode +
						", canParse=" + canParse +
						", isCallRequestInterrupt=" + interrupted +
						'}';
			}

			/**
			 * Only data is returned here; describe shows every field.
			 */
			@Override
			public String toString() {
				return data;
			}
		}

		/**
		 * The shorter overloads default canParse to false and contentLength to 0.
		 */
		public HttpResult setResult(String data, int responseCode, Throwable throwable) {
			return setResult(data, responseCode, throwable, false);
		}

		public HttpResult setResult(String data, int responseCode, Throwable throwable, boolean canParse) {
			return setResult(data, responseCode, throwable, canParse, 0);
		}

		/**
		 * Overwrites every field except interrupted on the single shared result and returns that
		 * same instance, so each call replaces what an earlier one set.
		 */
		public HttpResult setResult(String data, int responseCode, Throwable throwable, boolean canParse, long contentLength) {
			result.data = data;
			result.responseCode = responseCode;
			result.throwable = throwable;
			result.canParse = canParse;
			result.contentLength = contentLength;
			return result;
		}

		/**
		 * The count is reported after it has been incremented, so the first retry passes 1.
		 */
		private void notifyRetry() {
			if (request.config.retryListener != null) {
				request.config.retryListener.onRetry(retryCount);
			}
		}

		public static HttpTask create(HttpRequest request) {
			return new HttpTask(request);
		}

		/**
		 * The result starts with responseCode 0 and null data until connectAndRespond fills it.
		 */
		private HttpTask(HttpRequest request) {
			this.request = request;
			this.result = new HttpResult();
			this.result.interrupted = request.config.interruptOnCancel;
		}

		/**
		 * The order matters. connectAndRespond leaves the connection open only on HTTP 200, and
		 * readResponse returns the stored result untouched when it finds no connection.
		 */
		public HttpResult execute() {
			connectAndRespond();
			return readResponse();
		}

		public void cancel(final ExecutorService executorService) {
			cancel(executorService, false);
		}

		/**
		 * Clears the retry listener so no further onRetry fires, then flags the task. Without
		 * shutdownNow, the executor is shut down on a new thread that first takes this task's
		 * monitor, so it waits for any chunk read in progress before interrupting the workers.
		 */
		public void cancel(final ExecutorService executorService, boolean shutdownNow) {
			request.config.retryListener = null; // 取消事件监听
			cancelled = true;

			if (executorService != null) {
				if (shutdownNow) {
					executorService.shutdownNow();
				} else {
					// 在新线程中关闭线程池
					new Thread(new Runnable() {
						@Override
						public void run() {
							synchronized (HttpTask.this) {
								executorService.shutdownNow();
							}
						}
					}).start();
				}
			}
		}

		/**
		 * Safe to call twice. Nulling the field is what tells readResponse there is nothing left
		 * to read.
		 */
		private void disconnect() {
			if (connection != null) {
				connection.disconnect();
				connection = null;
			}
		}

		/**
		 * Buffers the whole body in memory and copies it to the request's output stream, if one is
		 * set. It then records the body with status 200 and the Content-Length header value, or -1
		 * when that header is absent.
		 */
		private HttpResult readResponse() {
			if (connection == null) {
				return result;
			}

			if (cancelled) {
				disconnect();
				return setResult(MSG_INTERRUPTED, CODE_INTERRUPTED, null);
			}

			ReadableByteChannel channel = null;
			ByteArrayOutputStream tmp = null;
			try {
				channel = Channels.newChannel(connection.getInputStream());
				tmp = new ByteArrayOutputStream();
				ByteBuffer buffer = ByteBuffer.allocate(request.config.bufferSize);
				int byteRead = 0;
				// Each chunk read holds this task's monitor, the same lock taken by the
				// non-immediate cancel path.
				while (!cancelled) {
					synchronized (HttpTask.this) {
						if ((byteRead = channel.read(buffer)) != -1) {
							buffer.flip();
							// flip exposes the bytes just read; the write copies byteRead bytes
							// straight from the backing array, and clear resets the buffer for the
							// next read.
							tmp.write(buffer.array(), 0, byteRead);
							buffer.clear();
						} else {
							break;
						}
					}
				}

				if (cancelled) {
					return setResult(MSG_INTERRUPTED, CODE_INTERRUPTED, null);
				}

				if (request.outputStream != null) {
					tmp.writeTo(request.outputStream);
				}

				result.data = tmp.toString();

				String contentLengthStr = connection.getHeaderField("Content-Length");
				long contentLength = Long.parseLong(TextUtils.isEmpty(contentLengthStr) ? "-1" : contentLengthStr);
				return setResult(result.data, HttpURLConnection.HTTP_OK, null, false, contentLength);
			} catch (ClosedByInterruptException e) {
				return setResult(MSG_INTERRUPTED, CODE_INTERRUPTED, null);
			} catch (IOException e) {
				// The network error is recorded first, so it stands as the result if no retry
				// follows and the error is not a timeout.
				setResult(MSG_NETWORK_ERROR, CODE_NETWORK_ERROR, e);

				if (cancelled) {
					return setResult(MSG_INTERRUPTED, CODE_INTERRUPTED, null);
				}

				// With maxRetry 1, the first failure gives 0 + 1 > 1, which is false, so it
				// retries; the second gives 2 > 1 and stops. With maxRetry 0, as sendLog uses, no
				// retry is made.
				if (retryCount + 1 > request.config.maxRetry) {
					Log.d(tag, "readInputStreamData1:" + stackTraceOf(e));
					if (e instanceof SocketTimeoutException) {
						return setResult(MSG_TIMEOUT, CODE_TIMEOUT, e);
					}
					return result;
				}

				// 间隔时间之后，进行重试
				try {
					Thread.sleep(request.config.retryInterval);
				} catch (InterruptedException ignored) {
					return setResult(MSG_INTERRUPTED, CODE_INTERRUPTED, null);
				}

				++retryCount;

				if (retryCount > request.config.maxRetry) {
					Log.d(tag, "readInputStreamData2:" + stackTraceOf(e));
					if (e instanceof SocketTimeoutException) {
						return setResult(MSG_TIMEOUT, CODE_TIMEOUT, e);
					}
				}

				// 通知重试回调
				notifyRetry();

				// 重试连接
				connectAndRespond();

				// 重试读取结果
				readResponse();
			} finally {
				// Runs on every exit, including after a retry, and closes the caller's output
				// stream along with the channel and the buffer.
				disconnect();
				closeQuietly(channel);
				closeQuietly(request.outputStream);
				closeQuietly(tmp);
			}
			// Reached after a retry; the nested calls have already updated the shared result,
			// which is returned here.
			return result;
		}

		/**
		 * Writes the body, then reads the status. On 200 it records Content-Length and keeps the
		 * connection open for readResponse. On any other status it reads the error body,
		 * disconnects, and records either that body (if it parses as JSON) or MSG_RESPONSE_FAILED
		 * with the status.
		 */
		private void connectAndRespond() {
			openConnection();
			if (connection == null) {
				return;
			}

			PrintWriter out = null;
			try {
				if (cancelled) {
					disconnect();
					setResult(MSG_INTERRUPTED, CODE_INTERRUPTED, null);
					return;
				}

				// post方式,需要通过流对象写一些数据过去
				if (!TextUtils.isEmpty(request.postData)) {
					// 获取URLConnection对象对应的输出流
					out = new PrintWriter(connection.getOutputStream());
					// 发送请求参数
					out.print(request.postData);
					// flush输出流的缓冲
					out.flush();
				}

				// getResponseCode also performs the request when no body was written, as with a
				// GET.
				int responseCode = connection.getResponseCode();
				if (responseCode == HttpURLConnection.HTTP_OK) {
					String contentLengthStr = connection.getHeaderField("Content-Length");
					long contentLength = Long.parseLong(TextUtils.isEmpty(contentLengthStr) ? "-1" : contentLengthStr);
					setResult(MSG_RESPONSE_SUCCESS, responseCode, null, false, contentLength);
				} else {
					ReadableByteChannel channel = null;
					ByteArrayOutputStream tmp = null;
					try {
						channel = Channels.newChannel(connection.getErrorStream());
						tmp = new ByteArrayOutputStream();
						ByteBuffer buffer = ByteBuffer.allocate(request.config.bufferSize);
						int byteRead = 0;
						while (!cancelled) {
							synchronized (HttpTask.this) {
								if ((byteRead = channel.read(buffer)) != -1) {
									buffer.flip();
									tmp.write(buffer.array(), 0, byteRead);
									buffer.clear();
								} else {
									break;
								}
							}
						}

						if (cancelled) {
							disconnect();
							setResult(MSG_INTERRUPTED, CODE_INTERRUPTED, null);
							return;
						}

						String data = tmp.toString();
						// Serves only as a JSON check. A non-JSON body throws, the exception is
						// swallowed below, and the result ends as MSG_RESPONSE_FAILED.
						new JSONObject(data);

						disconnect();
						setResult(data, responseCode, null, true);
						return;
					} catch (ClosedByInterruptException e) {
						disconnect();
						setResult(MSG_INTERRUPTED, CODE_INTERRUPTED, null);
						return;
					} catch (Exception e) {
					} finally {
						closeQuietly(channel);
						closeQuietly(request.outputStream);
						closeQuietly(tmp);
					}

					disconnect();
					setResult(MSG_RESPONSE_FAILED, responseCode, null);
				}
			} catch (SecurityException e) {
				Log.d(tag, "connectAndResponse1:" + stackTraceOf(e));
				disconnect();
				setResult(MSG_NETWORK_ERROR, CODE_NETWORK_ERROR, e);
			} catch (IOException e) {
				// 错误时断开连接
				disconnect();
				setResult(MSG_NETWORK_ERROR, CODE_NETWORK_ERROR, e);

				if (cancelled) {
					setResult(MSG_INTERRUPTED, CODE_INTERRUPTED, null);
					return;
				}

				// Uses the same retry budget as readResponse and shares retryCount with it.
				if (retryCount + 1 > request.config.maxRetry) {
					Log.d(tag, "connectAndResponse2:" + stackTraceOf(e));
					if (e instanceof SocketTimeoutException) {
						setResult(MSG_TIMEOUT, CODE_TIMEOUT, e);
					}
					return;
				}

				// 间隔时间之后，进行重试
				try {
					Thread.sleep(request.config.retryInterval);
				} catch (InterruptedException ignored) {
					setResult(MSG_INTERRUPTED, CODE_INTERRUPTED, null);
					return;
				}

				++retryCount;

				if (retryCount > request.config.maxRetry) {
					Log.d(tag, "connectAndResponse3:" + stackTraceOf(e));
					if (e instanceof SocketTimeoutException) {
						setResult(MSG_TIMEOUT, CODE_TIMEOUT, e);
					}
					return;
				}

				// 通知重试回调
				notifyRetry();
				// 重试
				connectAndRespond();
			} finally {
				// 关闭流
				closeQuietly(out);
			}
		}

		// 打开连接
		private void openConnection() {
			try {
				Proxy proxy = null;
				if (request.proxyHost != null && request.proxyPort != -1) {
					String[] temp = request.proxyHost.split("\\.");
					byte[] bytes = new byte[temp.length];
					for (int i = 0, len = temp.length; i < len; ++i) {
						bytes[i] = (byte) Integer.parseInt(temp[i], 10);
					}

					// getByAddress accepts 4 or 16 bytes; any other count raises
					// UnknownHostException, which is handled as an open failure.
					proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getByAddress(bytes), request.proxyPort));
				}

				// The URL prefix is compared case-insensitively. HTTPS connections get a fresh TLS
				// context built from the platform's default key and trust managers, and if that
				// setup fails, a plain openConnection result is used instead.
				if (request.url.toLowerCase().startsWith("https")) {
					// 创建URL连接
					try {
						HttpsURLConnection httpsCn = (HttpsURLConnection) (proxy == null ? new URL(request.url).openConnection() : new URL(request.url).openConnection(proxy));
						SSLContext sslCtx = SSLContext.getInstance("TLS");
						// 使用默认的证书
						sslCtx.init(null, null, new SecureRandom());
						// 设置参数
						httpsCn.setSSLSocketFactory(sslCtx.getSocketFactory());
						connection = httpsCn;
					} catch (Exception e0) {
						Log.d(tag, "openConnection1:" + stackTraceOf(e0));

						// 创建URL连接
						connection = (HttpURLConnection) (proxy == null ? new URL(request.url).openConnection() : new URL(request.url).openConnection(proxy));
					}
				} else {
					// 创建URL连接
					connection = (HttpURLConnection) (proxy == null ? new URL(request.url).openConnection() : new URL(request.url).openConnection(proxy));
				}

				// Compared after upper-casing in the default locale, so post or Post also count as
				// POST.
				if (request.method.toUpperCase(Locale.getDefault()).equals(HttpRequest.METHOD_POST)) {
					connection.setRequestMethod(HttpRequest.METHOD_POST);
					// setDoOutput is what lets connectAndRespond obtain the output stream for the
					// body.
					connection.setDoOutput(true);
					connection.setUseCaches(false);
					if (request.jsonBody) {
						connection.addRequestProperty("Content-Type", "application/json");
					}
				} else {
					connection.setRequestMethod(HttpRequest.METHOD_GET);
				}

				connection.setConnectTimeout(request.config.connectTimeout);
				connection.setReadTimeout(request.config.readTimeout);

				// Headers are added rather than set, so a Content-Type in this map alongside
				// jsonBody results in two values.
				if (request.headers != null) {
					for (String key : request.headers.keySet()) {
						String value = request.headers.get(key);
						connection.addRequestProperty(key, value);
					}
				}
			} catch (IOException | NumberFormatException e) {
				Log.d(tag, "openConnection2:" + stackTraceOf(e));
				setResult(MSG_OPEN_CONNECTION_FAILED, CODE_OPEN_CONNECTION_FAILED, e);
			}
		}

		/**
		 * Close errors are ignored so that cleanup in the finally blocks never replaces the
		 * recorded result.
		 */
		private void closeQuietly(Closeable closeable) {
			try {
				if (closeable != null) {
					closeable.close();
				}
			} catch (IOException ignored) {
			}
		}

		/**
		 * Renders the full stack trace as text for debug logging.
		 */
		private String stackTraceOf(Throwable e) {
			PrintWriter pw = null;
			try {
				StringWriter sw = new StringWriter();
				pw = new PrintWriter(sw);
				e.printStackTrace(pw);
				return sw.toString();
			} finally {
				if (pw != null) {
					pw.close();
				}
			}
		}

		/**
		 * Called with the updated retry count just before each retry attempt.
		 */
		public interface RetryListener {
			void onRetry(long retryCount);
		}
	}

	public interface DoneCallback {
		void onDone();
	}
}
