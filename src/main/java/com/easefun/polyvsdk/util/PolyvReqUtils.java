/*
 * Runs one blocking HTTP GET or POST and gathers the outcome in a single reusable Data object. A
 * caller builds a NetBean (URL, method, headers, body, optional proxy address, NetSet timing and
 * retry settings), wraps it with withNeatBean and calls getData. getData runs connectAndResponse,
 * which opens the connection, sends the body and checks the status, and then readInputStreamData,
 * which reads a 200 body. Each step writes its result through setData into the same Data instance,
 * so a later outcome overwrites an earlier one. On IOException either phase sleeps, bumps the
 * shared reconnectCount and calls itself again. shutdown sets the volatile interrupted flag, which
 * the read loops check between chunks.
 */
package com.easefun.polyvsdk.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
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
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.ReadableByteChannel;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class PolyvReqUtils {
	private static final String TAG = PolyvReqUtils.class.getSimpleName();
	//参数错误码
	public static final String INVALIDPARAM = "无效参数";
	/**
	 * Each message string is paired with a code; setData stores the message in Data.data and the
	 * code in Data.responseCode.
	 */
	public static final int INVALIDPARAM_CODE = 1199;
	//解析异常错误码
	public static final String PARSEEXCEPTION = "数据解析异常";
	public static final int PARSEEXCEPTION_CODE = 1200;
	//响应码状态不为200时的错误码
	public static final String RESPONSESTATUSSUCCESS = "响应状态成功";
	public static final String RESPONSESTATUSFAIL = "响应状态失败";
	public static final int STATUSISERROR = 1299;
	//打开连接错误码
	public static final String OPENCONNECTFAIL = "打开连接失败";
	public static final int OPENCONNECTFAIL_CODE = 1201;
	//网络错误码
	public static final String NETWORKEXCEPTION = "网络异常";
	public static final int NETWORKEXCEPTION_CODE = 1202;
	//请求超时错误码
	public static final String REQUESTTIMEOUT = "请求超时";
	public static final int REQUESTTIMEOUT_CODE = 1203;
	//请求中断错误码
	public static final String REQUESTINTERRUPT = "请求中断";
	public static final int REQUESTINTERRUPT_CODE = 1204;
	//接受到无效数据
	public static final String DATAISEMPTY = "无效数据";
	public static final int DATAISEMPTY_CODE = 1205;

	/**
	 * Set by openConnection and nulled by disconnect; when it is null, readInputStreamData returns
	 * whatever the connect phase already stored.
	 */
	private HttpURLConnection conn;
	private NetBean netBean;
	/**
	 * Volatile because shutdown writes it from another thread while the read loops poll it between
	 * chunks.
	 */
	private volatile boolean interrupted;

	public static class Data {
		public String data;//接受服务器返回的原始数据，返回的所有类型数据都转为字符类型
		public byte[] dataArr;//接受服务器返回的原始数据
		public Throwable throwable;//接受服务器返回的异常对象
		public long contentLength;//数据的长度,如果获取不到长度,则值为-1；获取数据为空，值为0；正常数据，值为传输的大小；
		public int responseCode;//接受服务器返回的响应码，或者失败自定义的错误码
		public boolean canParse;//是否可正常把数据解析成json
		public boolean isCallRequestInterrupt;//响应的数据是否是请求中断的数据

		/**
		 * polyv狭义请求成功的带json格式的数据
		 *
		 * @return 响应码是否为200
		 */
		public boolean isSuccess() {
			return responseCode == 200;
		}

		public String getString() {
			return data;
		}

		@Override
		public String toString() {
			return "Data{" +
					"data='" + data + '\'' +
					", dataArr=" + Arrays.toString(dataArr) +
					", throwable=" + throwable +
					", contentLength=" + contentLength +
					", responseCode=" + responseCode +
					", canParse=" + canParse +
					", isCallRequestInterrupt=" + isCallRequestInterrupt +
					'}';
		}
	}

	/**
	 * The one result object for this instance, created in the constructor and handed back to the
	 * caller, so every setData call mutates what getData returns.
	 */
	private Data data;

	public Data setData(String data, int code, Throwable throwable) {
		return setData(data, code, throwable, false);
	}

	public Data setData(String data, int code, Throwable throwable, boolean canParse) {
		return setData(data, code, throwable, canParse, 0L);
	}

	/**
	 * Leaves dataArr and isCallRequestInterrupt untouched, so dataArr keeps the bytes of the last
	 * completed body read.
	 */
	public Data setData(String data ,int code, Throwable throwable, boolean canParse, long contentLength) {
		this.data.data = data;
		this.data.responseCode = code;
		this.data.throwable = throwable;
		this.data.canParse = canParse;
		this.data.contentLength = contentLength;
		return this.data;
	}

	public interface ReconnectListener {
		void onReconnect(long reconnectCount);
	}

	/**
	 * Reports the counter after it has been incremented, so the first retry reports 1.
	 */
	private void callReconnect() {
		ReconnectListener listener = netBean.netSet.reconnectListener;
		if (listener != null) {
			listener.onReconnect(reconnectCount);
		}
	}

	private PolyvReqUtils(NetBean netBean) {
		this.netBean = netBean;
		data = new Data();
		// Copied once here, so changing the NetSet flag afterwards does not reach this Data.
		data.isCallRequestInterrupt = netBean.netSet.isCallRequestInterrupt;
	}

	public static class NetBean {
		private static final String Mothod_Get = "GET";
		private static final String Mothod_Post = "POST";
		private OutputStream outputStream;

		private String url;
		private String requestMothod = Mothod_Get;
		private Map<String, String> headers;

		private String ip;
		/**
		 * -1 means no proxy; openConnection builds one only when ip is non-null and port is not
		 * -1.
		 */
		private int port = -1;

		private String postData;
		private boolean jsonFormat;
		private NetSet netSet;

		public static NetBean getDefault(String url, String requestMothod) {
			return new NetBean(url, requestMothod);
		}

		/**
		 * A null method keeps GET; any value other than POST, ignoring case, is also sent as GET
		 * by openConnection.
		 */
		private NetBean(String url, String requestMothod) {
			this.url = url;
			if (requestMothod != null) {
				this.requestMothod = requestMothod;
			}
			netSet = NetSet.getDefault();
		}

		public NetBean withJsonFormat(boolean jsonFormat) {
			this.jsonFormat = jsonFormat;
			return this;
		}

		public NetBean withIp(String ip, int port) {
			this.ip = ip;
			this.port = port;
			return this;
		}

		public NetBean withPostData(String postData) {
			this.postData = postData;
			return this;
		}

		public NetBean withNetSet(NetSet netSet) {
			if (netSet != null) {
				this.netSet = netSet;
			}
			return this;
		}

		public NetBean withOutputStream(OutputStream outputStream) {
			this.outputStream = outputStream;
			return this;
		}

		public NetBean withHeaders(Map<String, String> headers) {
			this.headers = headers;
			return this;
		}
	}

	public static class NetSet {
		public int connectTimeout = 8000;
		public int readTimeout = 8000;
		/**
		 * 重连周期,默认3秒，单位毫秒
		 */
		public int reconnectPeriod = 3 * 1000;
		public int bufferSize = 1024;
		/**
		 * 重连次数,默认1次
		 */
		public int maxReconnectCount = 1;
		public ReconnectListener reconnectListener;
		public boolean isCallRequestInterrupt;

		public static NetSet getDefault() {
			return getDefault(1);
		}

		public static NetSet getDefault(int maxReconnectCount) {
			return getDefault(3000, maxReconnectCount);
		}

		public static NetSet getDefault(int reconnectPeriod, int maxReconnectCount) {
			return new NetSet(reconnectPeriod, maxReconnectCount);
		}

		/**
		 * Timeouts and bufferSize keep their field defaults of 8000 ms, 8000 ms and 1024 bytes.
		 */
		private NetSet(int reconnectPeriod, int maxReconnectCount) {
			this.reconnectPeriod = reconnectPeriod;
			this.maxReconnectCount = maxReconnectCount;
		}

		public NetSet withReconnectPeriod(int reconnectPeriod) {
			this.reconnectPeriod = reconnectPeriod;
			return this;
		}

		public NetSet withMaxReconnectCount(int maxReconnectCount) {
			this.maxReconnectCount = maxReconnectCount;
			return this;
		}

		public NetSet withTimeout(int connectTimeout, int readTimeout) {
			this.connectTimeout = connectTimeout;
			this.readTimeout = readTimeout;
			return this;
		}

		public NetSet withBufferSize(int bufferSize) {
			this.bufferSize = bufferSize;
			return this;
		}

		public NetSet withReconnectListener(ReconnectListener reconnectListener) {
			this.reconnectListener = reconnectListener;
			return this;
		}

		public NetSet withCallRequestInterrupt(boolean isCallRequestInterrupt) {
			this.isCallRequestInterrupt = isCallRequestInterrupt;
			return this;
		}
	}

	/**
	 * Each instance holds one connection, result and retry counter, none of which is reset, so use
	 * a new instance per request.
	 */
	public static PolyvReqUtils withNeatBean(NetBean neatBean) {
		return new PolyvReqUtils(neatBean);
	}

	/**
	 * On a 200 the connection stays open for the body read; on other statuses or failures it has
	 * already been nulled, and the read step returns the stored result.
	 */
	public Data getData() {
		connectAndResponse();
		return readInputStreamData();
	}

	/**
	 * 关闭所有线程
	 *
	 * @param executorService 线程池
	 */
	public void shutdown(ExecutorService executorService) {
		shutdown(executorService, false);
	}

	/**
	 * @param executorService 要关闭的线程池
	 * @param isFinished      是否在finish中调用
	 */
	public void shutdown(final ExecutorService executorService, boolean isFinished) {
		netBean.netSet.reconnectListener = null;
		interrupted = true;
		if (executorService != null) {
			if (!isFinished) {
				//在新线程中等待当前读取块结束后再关闭线程池
				new Thread(new Runnable() {
					@Override
					public void run() {
						synchronized (PolyvReqUtils.this) {
							executorService.shutdownNow();
						}
					}
				}).start();
			} else {
				executorService.shutdownNow();
			}
		}
	}

	private void disconnect() {
		if (conn != null) {
			conn.disconnect();
			conn = null;
		}
	}

	private long reconnectCount;

	private Data readInputStreamData() {
		if (conn == null) {
			return data;
		}
		if (interrupted){
			disconnect();
			return setData(REQUESTINTERRUPT, REQUESTINTERRUPT_CODE, null);
		}
		ReadableByteChannel rbc = null;
		ByteArrayOutputStream bos = null;
		try {
			rbc = Channels.newChannel(conn.getInputStream());
			bos = new ByteArrayOutputStream();
			ByteBuffer buf = ByteBuffer.allocate(netBean.netSet.bufferSize);
			// Each chunk is read while holding the monitor, which is what the shutdown thread
			// waits on.
			while (!interrupted) {
				synchronized (this){
					int len;
					if ((len = rbc.read(buf)) != -1) {
						// buf is cleared after every chunk, so its data always starts at array
						// index 0 and bytes 0..len are exactly the chunk.
						buf.flip();
						bos.write(buf.array(), 0, len);
						buf.clear();
					}else{
						break;
					}
				}
			}
			if (interrupted) {
				return setData(REQUESTINTERRUPT, REQUESTINTERRUPT_CODE, null);
			} else{
				// The caller's stream receives the whole body only after the read completes, and
				// the finally block then closes it.
				if(netBean.outputStream != null) {
					bos.writeTo(netBean.outputStream);
				}

				String headerContentLength;

				// Decodes with the platform default charset; dataArr keeps the raw bytes.
				data.data = bos.toString();
				data.dataArr = bos.toByteArray();
				// An empty body counts as DATAISEMPTY even though the status was 200.
				if (data.data.equals("")) {
					return setData(DATAISEMPTY, DATAISEMPTY_CODE, null);
				} else {
					// contentLength comes from the header, or -1 when it is missing; for example a
					// header of 512 gives 512, and canParse stays false.
					return setData(
							data.data,
							HttpURLConnection.HTTP_OK,
							null,
							false,
							Long.parseLong(TextUtils.isEmpty(headerContentLength = conn.getHeaderField("Content-Length")) ? "-1" : headerContentLength));
				}
			}
		} catch (ClosedByInterruptException e) {
			return setData(REQUESTINTERRUPT, REQUESTINTERRUPT_CODE, null);
		} catch (IOException e) {
			// Stored first so that the give-up branches below can return data as NETWORKEXCEPTION
			// unless a timeout overrides it.
			setData(NETWORKEXCEPTION, NETWORKEXCEPTION_CODE, e);
			if (interrupted) {
				return setData(REQUESTINTERRUPT, REQUESTINTERRUPT_CODE, null);
			}
			if (reconnectCount+1 > netBean.netSet.maxReconnectCount) {
				Log.d(TAG, "readInputStreamData1:" + getExceptionStackTrace(e));
				//请求超时的情况下返回超时错误
				if (e instanceof SocketTimeoutException) {
					return setData(REQUESTTIMEOUT, REQUESTTIMEOUT_CODE, e);
				}
				return data;
			}
			try {
				// Sleeps on the calling thread; an interrupt, such as one from shutdownNow, ends
				// the request as REQUESTINTERRUPT.
				Thread.sleep(netBean.netSet.reconnectPeriod);
			} catch (InterruptedException e1) {
				return setData(REQUESTINTERRUPT, REQUESTINTERRUPT_CODE, null);
			}
			reconnectCount++;
			//防止无限重连
			if (reconnectCount > netBean.netSet.maxReconnectCount) {
				Log.d(TAG, "readInputStreamData2:" + getExceptionStackTrace(e));
				//请求超时的情况下返回超时错误
				if (e instanceof SocketTimeoutException) {
					return setData(REQUESTTIMEOUT, REQUESTTIMEOUT_CODE, e);
				}
				return data;
			}
			// The retry repeats both phases; their result lands in the shared data, so the return
			// value is ignored and data is returned after this finally runs.
			callReconnect();
			connectAndResponse();
			readInputStreamData();
		} finally {
			disconnect();
			closeStream(rbc);
			closeStream(netBean.outputStream);
			closeStream(bos);
		}
		return data;
	}

	/**
	 * Leaves conn open only on a 200; on any other outcome it disconnects and records the result
	 * in data.
	 */
	private void connectAndResponse() {
		openConnection();
		if (conn == null)
			return;
		PrintWriter pw = null;
		try { //send
			if (interrupted) {
				//这一步已经没有网络请求了
				disconnect();
				setData(REQUESTINTERRUPT, REQUESTINTERRUPT_CODE, null);
				return;
			}
			// A body is written only for non-empty postData, through a PrintWriter using the
			// default charset.
			if (!TextUtils.isEmpty(netBean.postData)) {
				pw = new PrintWriter(conn.getOutputStream());
				pw.print(netBean.postData);
				pw.flush();
			}
			//response
			String headerContentLength;
			final int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				// RESPONSESTATUSSUCCESS is a placeholder until readInputStreamData replaces it
				// with the body; contentLength is taken from the header as in the read step.
				setData(RESPONSESTATUSSUCCESS, code, null, false, Long.parseLong(TextUtils.isEmpty(headerContentLength = conn.getHeaderField("Content-Length")) ? "-1" : headerContentLength));
			} else {
				// For a non-200 status the error body is read in the same chunked, interruptible
				// way as a normal body.
				ReadableByteChannel rbc = null;
				ByteArrayOutputStream bos = null;
				try {
					rbc = Channels.newChannel(conn.getErrorStream());
					bos = new ByteArrayOutputStream();
					ByteBuffer buf = ByteBuffer.allocate(netBean.netSet.bufferSize);
					while (!interrupted) {
						synchronized (this){
							int len;
							if ((len = rbc.read(buf)) != -1) {
								buf.flip();
								bos.write(buf.array(), 0, len);
								buf.clear();
							}else {
								break;
							}
						}
					}
					if (interrupted) {
						disconnect();
						setData(REQUESTINTERRUPT, REQUESTINTERRUPT_CODE, null);
						return;
					}
					final String tempData = bos.toString();
					//只是用来解析json格式，实际请求数据都用data接受
					new JSONObject(tempData);
					disconnect();
					// A JSON error body is kept raw with the real status code and canParse true.
					setData(tempData, code, null, true);
					return;
				} catch (ClosedByInterruptException e) {
					disconnect();
					setData(REQUESTINTERRUPT, REQUESTINTERRUPT_CODE, null);
					return;
				} catch (Exception e) {
					//错误响应不是json时按响应失败处理
				} finally {
					closeStream(rbc);
					// Closes the caller's output stream on this path too, although nothing was
					// written to it.
					closeStream(netBean.outputStream);
					closeStream(bos);
				}
				disconnect();
				setData(RESPONSESTATUSFAIL, code, null);
			}
		} catch (SecurityException e) {
			// Not retried, unlike IOException.
			Log.d(TAG, "connectAndResponse1:" + getExceptionStackTrace(e));
			disconnect();
			setData(NETWORKEXCEPTION, NETWORKEXCEPTION_CODE, e);
		} catch (IOException e) {
			disconnect();
			setData(NETWORKEXCEPTION, NETWORKEXCEPTION_CODE, e);
			if (interrupted) {
				setData(REQUESTINTERRUPT, REQUESTINTERRUPT_CODE, null);
				return;
			}
			// Same retry rule as the read step; when no retry is left and the error is not a
			// timeout, data keeps NETWORKEXCEPTION.
			if (reconnectCount+1 > netBean.netSet.maxReconnectCount) {
				Log.d(TAG, "connectAndResponse2:" + getExceptionStackTrace(e));
				//请求超时的情况下返回超时错误
				if (e instanceof SocketTimeoutException) {
					setData(REQUESTTIMEOUT, REQUESTTIMEOUT_CODE, e);
				}
				return;
			}
			try {
				Thread.sleep(netBean.netSet.reconnectPeriod);
			} catch (InterruptedException e1) {
				setData(REQUESTINTERRUPT, REQUESTINTERRUPT_CODE, null);
				return;
			}
			reconnectCount++;
			if (reconnectCount > netBean.netSet.maxReconnectCount) {
				Log.d(TAG, "connectAndResponse3:" + getExceptionStackTrace(e));
				//请求超时的情况下返回超时错误
				if (e instanceof SocketTimeoutException) {
					setData(REQUESTTIMEOUT, REQUESTTIMEOUT_CODE, e);
				}
				return;
			}
			callReconnect();
			// If the retried connect gets a 200, conn stays open and getData's following read step
			// consumes it.
			connectAndResponse();
		} finally {
			closeStream(pw);
		}
	}

	private void openConnection() {
		try {
			//使用代理转发流量
			Proxy proxy = null;
			if (netBean.ip != null && netBean.port != -1) {
				String[] str = netBean.ip.split("\\.");
				byte[] b = new byte[str.length];
				for (int i = 0, len = str.length; i < len; i++) {
					b[i] = (byte) Integer.parseInt(str[i], 10);
				}
				proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getByAddress(b), netBean.port));
			}
			//https连接使用TLS
			if (netBean.url.toLowerCase().startsWith("https")) {
				try {
					HttpsURLConnection httpsConn = (HttpsURLConnection) (proxy == null ? new URL(netBean.url).openConnection()
							: new URL(netBean.url).openConnection(proxy));
					SSLContext sc = SSLContext.getInstance("TLS");
					sc.init(null, null, new SecureRandom());
					httpsConn.setSSLSocketFactory(sc.getSocketFactory());
					conn = httpsConn;
				} catch (Exception e) {
					Log.d(TAG, "openConnection1:" + getExceptionStackTrace(e));
					conn = (HttpURLConnection) (proxy == null ? new URL(netBean.url).openConnection()
							: new URL(netBean.url).openConnection(proxy));
				}
			} else {
				conn = (HttpURLConnection) (proxy == null ? new URL(netBean.url).openConnection()
						: new URL(netBean.url).openConnection(proxy));
			}
			// Only POST enables output and disables caches, and only it gets the JSON content
			// type; every other method becomes GET.
			if (netBean.requestMothod.toUpperCase(Locale.getDefault()).equals(NetBean.Mothod_Post)) {
				conn.setRequestMethod(NetBean.Mothod_Post);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				if (netBean.jsonFormat) {
					conn.addRequestProperty("Content-Type", "application/json");
				}
			} else {
				conn.setRequestMethod(NetBean.Mothod_Get);
			}
			conn.setConnectTimeout(netBean.netSet.connectTimeout);
			conn.setReadTimeout(netBean.netSet.readTimeout);
			// Each map entry is added as a request property after the method and timeouts are set.
			if (netBean.headers != null) {
				Iterator<String> keys = netBean.headers.keySet().iterator();
				String key;
				while (keys.hasNext()) {
					key = keys.next();
					String value = netBean.headers.get(key);
					conn.addRequestProperty(key, value);
				}
			}
		} catch (IOException | NumberFormatException e) {
			Log.d(TAG, "openConnection2:" + getExceptionStackTrace(e));
			setData(OPENCONNECTFAIL, OPENCONNECTFAIL_CODE, e);
		}
	}

	/**
	 * Close failures are ignored so that cleanup in finally blocks cannot throw.
	 */
	private void closeStream(Closeable closeable) {
		if (closeable != null)
			try {
				closeable.close();
			} catch (IOException e) {
			}
	}

	/**
	 * Renders the full stack trace as a string for the Log.d calls.
	 */
	private String getExceptionStackTrace(Throwable e) {
		PrintWriter pw = null;
		try {
			StringWriter sw = new StringWriter();
			pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			return sw.toString();
		} finally {
			if (pw != null)
				pw.close();
		}
	}
}
