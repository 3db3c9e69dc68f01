/*
 * Performs one blocking HTTP GET or POST and returns the response body as a string, with fixed
 * 8-second timeouts, an optional HTTP proxy and retries spaced 3 seconds apart. getData first runs
 * connectAndResponse, which opens the connection through setConnectInfo, sends any POST body and
 * checks the status. It then runs readInputStreamData, which copies the body in 1024-byte chunks.
 * Failures do not throw; they set message fields, and getReturnValue picks the string to return
 * from those fields. Both phases retry by calling themselves and share one reconnectCount, while
 * shutdown, called from another thread, sets the volatile interrupted flag and stops the given
 * executor.
 */
package com.easefun.polyvsdk.rtmp.chat.util;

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
import java.util.Locale;
import java.util.concurrent.ExecutorService;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * 网络请求类
 */
public class NetUtil{
	/**
	 * 请求返回网络异常
	 */
	public static final String NETWORKEXCEPTION = "网络异常";
	/**
	 * 请求返回数据异常
	 */
	public static final String DATAEXCEPTION = "数据异常";
	/**
	 * 请求返回状态码失败
	 */
	public static final String RESPONSECODEFAIL = "response code is ";
	/**
	 * 请求超时
	 */
	public static final String REQUESTTIMEOUT = "request timeout";
	/**
	 * 请求被中断
	 */
	public static final String REQUESTINTERRUPT = "request interrupt";
	
	private static final String TAG = NetUtil.class.getSimpleName();
	
	/**
	 * 连接超时时间为8秒
	 */
	private static final int CONNECTTIMEOUT = 8 * 1000;
	/**
	 * 读取数据超时时间为8秒
	 */
	private static final int READTIMEOUT = 8 * 1000;
	/**
	 * 重连间隔为3秒
	 */
	private static final int RECONNECTSPACE = 3 * 1000;
	/**
	 * 数据包缓冲区大小为1024
	 */
	private static final int BUFFERSIZE = 1024;
	/**
	 * 默认最大重连次数
	 */
	private static final int MAXRECONNECTCOUNT = 5;

	private static final String POST = "POST";

	private static final String GET = "GET";

	/**
	 * 连接对象
	 */
	private HttpURLConnection conn;
	/**
	 * 连接的URL
	 */
	private String url;
	/**
	 * 连接的请求方式
	 */
	private String requestMethod;
	/**
	 * 最大重连次数
	 */
	private int maxReconnectCount;
	/**
	 * post提交的数据是json格式吗
	 */
	private boolean jsonFormat;
	/**
	 * get or post请求到的数据字符串，没错误的情况下不为null
	 */
	private String data;
	/**
	 * post提交的数据的字符串
	 */
	private String postData;
	/**
	 * 写入数据的输出流
	 */
	private OutputStream out;
	/**
	 * 没有数据时是否返回null，否则返回空字符串
	 */
	private boolean nullReturn;
	/**
	 * 连接使用的代理IP地址
	 */
	private String ip;
	/**
	 * 连接使用的代理端口
	 */
	private int port = -1;
	
	/**
	 * 失败的返回内容
	 */
	private String responseCodeFailMsg;
	/**
	 * 连接超时的返回内容
	 */
	private String requestTimeoutMsg;
	/**
	 * 连接中断的返回内容
	 */
	private String requestInterruptMsg;
	/**
	 * 是否被中断标志
	 */
	private volatile boolean interrupted;
	/**
	 * Told before each retry; shutdown sets it to null so no retry notice follows.
	 */
	private NetUtilApiListener apiListener;
	// 重连次数
	private long reconnectCount;
	
	
	public void setNetUtilApiListener(NetUtilApiListener apiListener) {
		this.apiListener = apiListener;
	}
	/**
	 * Reads the field once into a local, so a concurrent shutdown that nulls it cannot cause a
	 * null dereference between the check and the call.
	 */
	private void callReconnect(){
		NetUtilApiListener listener = apiListener;
		if(listener != null){
			listener.reconnect(reconnectCount);
		}
	}

	
	/**
	 * Private; instances come from the with overloads, which fill in defaults: GET, 5 retries, no
	 * JSON header, an empty-string result and no proxy (null ip, port -1).
	 */
	private NetUtil(String url, String requestMethod, int maxReconnectCount, boolean jsonFormat, boolean nullReturn, String ip, int port){
		this.url = url;
		this.requestMethod = requestMethod;
		this.maxReconnectCount = maxReconnectCount;
		this.jsonFormat = jsonFormat;
		this.nullReturn = nullReturn;
		this.ip = ip;
		this.port = port;
	}
	
	
	public static NetUtil with(String url){
		return with(url, GET);
	}
	
	public static NetUtil with(String url, String requestMethod){
		return with(url, requestMethod, MAXRECONNECTCOUNT);
	}
	
	public static NetUtil with(String url, String requestMethod, int maxReconnectCount){
		return with(url, requestMethod, maxReconnectCount, false, false);
	}
	
	public static NetUtil with(String url, boolean nullReturn){
		return with(url, GET, MAXRECONNECTCOUNT, false, nullReturn);
	}
	
	public static NetUtil with(String url, String requestMethod, int maxReconnectCount, boolean jsonFormat, boolean nullReturn){
		return with(url, requestMethod, maxReconnectCount, jsonFormat, nullReturn, null, -1);
	}
	
	public static NetUtil with(String url, String requestMethod, int maxReconnectCount, boolean jsonFormat, boolean nullReturn, String ip, int port){
		return new NetUtil(url, requestMethod, maxReconnectCount, jsonFormat, nullReturn, ip, port);
	}

	
	/**
	 * True for a status failure or a timeout message; an interrupt message does not count, and
	 * null gives false.
	 */
	public static boolean isFailData(String msg){
		if(msg == null)
			return false;
		
		return msg.startsWith(RESPONSECODEFAIL) || msg.equals(REQUESTTIMEOUT);
	}
	
	public static boolean isResponseCodeFail(String msg){
		if(msg == null)
			return false;
		
		return msg.startsWith(RESPONSECODEFAIL);
	}
	
	public static boolean isRequestTimeout(String msg){
		if(msg == null)
			return false;
		
		return msg.equals(REQUESTTIMEOUT);
	}
	
	public static boolean isRequestInterrupt(String msg){
		if(msg == null)
			return false;
		
		return msg.equals(REQUESTINTERRUPT);
	}
	
	
	public String getData() {
		return getData(null);
	}

	public String getData(String postData) {
		return getData(postData, null);
	}
	
	/**
	 * Connects, then reads; the result is built from fields that this call fills. When out is
	 * given, it receives a copy of a fully read body, and the read phase closes it whenever a
	 * connection was opened.
	 */
	public String getData(String postData, OutputStream out){
		this.postData = postData;
		this.out = out;
		connectAndResponse();
		return readInputStreamData();
	}
	
	
	/**
	 * Priority order: the interrupted flag, then the body, then the interrupt, status-failure and
	 * timeout messages, then null or the empty string depending on nullReturn. For example, a 404
	 * with no body read yields "response code is 404".
	 */
	private String getReturnValue(){
		return interrupted ? REQUESTINTERRUPT : (data != null ? data : (requestInterruptMsg != null ? requestInterruptMsg : (responseCodeFailMsg != null ? responseCodeFailMsg : (requestTimeoutMsg != null ? requestTimeoutMsg : (nullReturn ? null : "")))));
	}
	
	public void shutdown(final ExecutorService executorService){
		shutdown(executorService, false);
	}
	/**
	 * Clears the listener and sets the flag first, so the loops stop. With isFinished false,
	 * shutdownNow runs on a new thread that first locks this instance; it therefore waits for any
	 * chunk read in progress, and the caller does not block. With true, shutdownNow is called
	 * directly.
	 */
	public void shutdown(final ExecutorService executorService, boolean isFinished){
		apiListener = null;
		interrupted = true;
		
		if(executorService != null){
			if(!isFinished){
				new Thread(new Runnable() {
					@Override
					public void run() {
						synchronized (NetUtil.this) {
							executorService.shutdownNow();
						}
					}
				}).start();
			}else{
				executorService.shutdownNow();
			}
		}
	}
	
	/**
	 * Nulls conn after disconnecting; readInputStreamData treats a null conn as a failed connect
	 * and returns the failure text.
	 */
	private void disconnect(){
		if (conn != null){
			conn.disconnect();
			conn = null;
		}
	}
	
	private String readInputStreamData() {
		if(conn == null)
			return getReturnValue();
		
		int len = 0;
		ReadableByteChannel rbc = null;
		ByteArrayOutputStream bos = null;
		
		try {
			rbc = Channels.newChannel(conn.getInputStream());
			bos = new ByteArrayOutputStream();
			ByteBuffer buf = ByteBuffer.allocate(BUFFERSIZE);
			
			// Checked between chunks; each read holds the instance lock, which the shutdown thread
			// also takes.
			while(!interrupted){
				
				synchronized(this){
					if ((len = rbc.read(buf)) != -1){
						// Flip and then clear keep the buffer position at zero before each read,
						// so array bytes 0 to len are exactly the new bytes.
						buf.flip();
						bos.write(buf.array(), 0, len);
						buf.clear();
					}else{
						break;
					}
				}
			}
			
			// A partly read body is dropped and the interrupt result is returned.
			if(interrupted){
				requestInterruptMsg = REQUESTINTERRUPT;
				return getReturnValue();
			}
			
			if(out != null)
				bos.writeTo(out);
			
			return data = bos.toString();
			
		}catch(ClosedByInterruptException e){
			// Thrown when the reading thread is interrupted, for example by shutdownNow, which
			// also closes the channel.
			requestInterruptMsg = REQUESTINTERRUPT;
			return getReturnValue();
			
		}catch (IOException e) {
			if(interrupted){
				requestInterruptMsg = REQUESTINTERRUPT;
				return getReturnValue();
			}
			
			// Gives up before sleeping when the budget is spent. With the default of 5, counts 0
			// to 4 pass, so up to 5 retries follow the first attempt. Only a timeout leaves a
			// message; other errors fall through to the empty or null result.
			if(reconnectCount + 1 > maxReconnectCount){
				Log.d(TAG, "readInputStreamData1:" + getExceptionStackTrace(e));
				if(e instanceof SocketTimeoutException)
					requestTimeoutMsg = REQUESTTIMEOUT;
				return getReturnValue();
			}
			
			try {
				Thread.sleep(RECONNECTSPACE);
			} catch (InterruptedException e1) {
				requestInterruptMsg = REQUESTINTERRUPT;
				return getReturnValue();
			}
			
			if(++reconnectCount > maxReconnectCount){
				Log.d(TAG, "readInputStreamData2:" + getExceptionStackTrace(e));
				if(e instanceof SocketTimeoutException)
					requestTimeoutMsg = REQUESTTIMEOUT;
				return getReturnValue();
			}
			
			callReconnect();
			connectAndResponse();
			// The retry's return value is not used directly; it lands in data or the message
			// fields, which the final getReturnValue below reads.
			readInputStreamData();
			
		}finally{
			// Closes the connection, the channel, the caller's stream and the buffer on every
			// exit.
			disconnect();
			closeStream(rbc);
			closeStream(out);
			closeStream(bos);
		}
		
		return getReturnValue();
	}
	
	/**
	 * Leaves conn open only on status 200; any other outcome nulls conn and records a reason in a
	 * field instead of returning it.
	 */
	private void connectAndResponse(){
		setConnectInfo();
		if(conn == null)
			return;
		
		PrintWriter pw = null;
		int code;
		
		try {
			if(interrupted){
				disconnect();
				requestInterruptMsg = REQUESTINTERRUPT;
				return;
			}
			
			// Only a non-empty postData opens the output stream and writes a body.
			if (!TextUtils.isEmpty(postData)) {
				pw = new PrintWriter(conn.getOutputStream());
				pw.print(postData);
				pw.flush();
			}
			
			// getResponseCode sends the request. Only 200 counts, so a 204 or 500 gives "response
			// code is 204" or "response code is 500".
			if((code = conn.getResponseCode()) == HttpURLConnection.HTTP_OK){
				return;
			}else{
				disconnect();
				responseCodeFailMsg = RESPONSECODEFAIL + code;
			}
			
		} catch (SecurityException e) {
			// No message is set, so the result becomes the empty string or null.
			disconnect();
			return;
			
		} catch (IOException e) {
			disconnect();
			
			if(interrupted){
				requestInterruptMsg = REQUESTINTERRUPT;
				return;
			}
			
			// Same retry budget and steps as the read phase; because reconnectCount is shared,
			// failures in both phases together use up one budget.
			if(reconnectCount + 1 > maxReconnectCount){
				Log.d(TAG, "connectAndResponse1:" + getExceptionStackTrace(e));
				if(e instanceof SocketTimeoutException)
					requestTimeoutMsg = REQUESTTIMEOUT;
				return;
			}
			
			try {
				Thread.sleep(RECONNECTSPACE);
			} catch (InterruptedException e1) {
				requestInterruptMsg = REQUESTINTERRUPT;
				return;
			}
			
			if(++reconnectCount > maxReconnectCount){
				Log.d(TAG, "connectAndResponse2:" + getExceptionStackTrace(e));
				if(e instanceof SocketTimeoutException)
					requestTimeoutMsg = REQUESTTIMEOUT;
				return;
			}
			
			callReconnect();
			connectAndResponse();
			
		}finally{
			closeStream(pw);
		}
	}
	
	/**
	 * Builds a fresh connection in conn. On a parse or I/O error it logs and leaves conn as it
	 * was, which after disconnect is null.
	 */
	private HttpURLConnection setConnectInfo() {
		try {
			Proxy proxy = null;
			// A proxy is used only when both ip and port are set.
			if(ip != null && port != -1){
				String str[] = ip.split("\\.");
				byte b[] = new byte[str.length];
				
				for(int i = 0, len = str.length; i < len; i++){
					// Each dotted decimal part becomes one byte, and values above 127 wrap: 200
					// becomes -56, which getByAddress reads back as 200. A part count other than 4
					// or 16 makes getByAddress throw, and that error is caught below.
					b[i] = (byte)Integer.parseInt(str[i], 10);
				}
				
				proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getByAddress(b), port));
			}
			
			if (url.toLowerCase().startsWith("https")) {
				try {
					HttpsURLConnection httpsConn = (HttpsURLConnection)(proxy == null ? new URL(url).openConnection() : new URL(url).openConnection(proxy));
					// Uses a TLS context with the default key and trust managers; if setup fails,
					// a plain connection to the same URL is opened instead.
					SSLContext sc = SSLContext.getInstance("TLS");
					sc.init(null, null, new SecureRandom());
					httpsConn.setSSLSocketFactory(sc.getSocketFactory());
					conn = httpsConn;
					
				} catch (Exception e) {
					Log.d(TAG, "setConnectInfo1:" + getExceptionStackTrace(e));
					conn = (HttpURLConnection)(proxy == null ? new URL(url).openConnection() : new URL(url).openConnection(proxy));
				}
			} else {
				conn = (HttpURLConnection)(proxy == null ? new URL(url).openConnection() : new URL(url).openConnection(proxy));
			}

			// Anything but POST, in any letter case, is sent as GET. POST enables output, disables
			// caches and adds a JSON content type when jsonFormat is set.
			if (requestMethod.toUpperCase(Locale.getDefault()).equals(POST)) {
				conn.setRequestMethod(POST);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				if(jsonFormat)
					conn.addRequestProperty("Content-Type", "application/json");
			} else {
				conn.setRequestMethod(GET);
			}
			
			conn.setConnectTimeout(CONNECTTIMEOUT);
			conn.setReadTimeout(READTIMEOUT);
			
		} catch (IOException | NumberFormatException e) {
			Log.d(TAG, "setConnectInfo2:" + getExceptionStackTrace(e));
		}
		return conn;
	}
	
	
	/**
	 * Close errors are ignored.
	 */
	private void closeStream(Closeable closeable){
		if(closeable != null){
			try {
				closeable.close();
			} catch (IOException e) {
			}
		}
	}
	
	/**
	 * Renders the stack trace to a string for the debug log.
	 */
	private String getExceptionStackTrace(Throwable throwable) {
		StringWriter errors = null;
		PrintWriter printWriter = null;
		try {
			errors = new StringWriter();
			printWriter = new PrintWriter(errors);
			throwable.printStackTrace(printWriter);
			return errors.toString();
			
		} finally {
			if(printWriter != null)
				printWriter.close();
		}
	}
	
}
