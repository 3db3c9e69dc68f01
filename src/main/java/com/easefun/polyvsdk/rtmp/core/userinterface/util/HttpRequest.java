/*
 * Performs a blocking HTTP GET or POST through HttpURLConnection and returns the response body as
 * a string. A factory fixes the URL, method, retry limit, JSON flag and null-on-error flag. sendTo
 * stores the body, then connect opens, sends and checks the status, and readResponse reads the
 * body. The two share connection, retryCount and lastError, and both retry by calling connect
 * again. A failure returns the text "response code is N", an empty string or null.
 */
package com.easefun.polyvsdk.rtmp.core.userinterface.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.ReadableByteChannel;
import java.util.Locale;

public class HttpRequest {

	private static final int DEFAULT_TIMEOUT_MS = 5000;
	private static final int CONNECT_TIMEOUT_MS = DEFAULT_TIMEOUT_MS;
	private static final int READ_TIMEOUT_MS = DEFAULT_TIMEOUT_MS;

	private static final int BUFFER_SIZE = 5 * 1024;
	/**
	 * Default retry limit: with 5, a connect that keeps throwing makes 6 attempts, each followed
	 * by a 5 s sleep.
	 */
	private static final int MAX_RETRIES = 5;

	/**
	 * A non-200 status becomes error text with this prefix, e.g. 404 gives "response code is 404".
	 */
	private static final String RESPONSE_CODE_PREFIX = "response code is ";

	private static final String METHOD_POST = "POST";
	private static final String METHOD_GET = "GET";

	private static final String LOG_TAG = HttpRequest.class.getSimpleName();

	private String method;
	private String url;
	private HttpURLConnection connection;
	private String requestBody;
	/**
	 * One count for retries in both connect and readResponse, so they share the limit; only sendTo
	 * resets it.
	 */
	private int retryCount;
	private int maxRetries;
	private boolean jsonContent;
	private String lastError;
	private boolean nullOnError;

	private OutputStream outputStream;

	public static HttpRequest get(final String url) {
		return create(url, METHOD_GET);
	}

	public static HttpRequest create(final String url, final String method) {
		return create(url, method, MAX_RETRIES);
	}

	public static HttpRequest create(final String url, final String method, final int maxRetries) {
		return create(url, method, maxRetries, false, false);
	}

	public static HttpRequest get(final String url, final boolean nullOnError) {
		return create(url, METHOD_GET, MAX_RETRIES, false, nullOnError);
	}

	public static HttpRequest create(final String url, final String method, final boolean jsonContent) {
		return create(url, method, MAX_RETRIES, jsonContent, false);
	}

	/**
	 * Every other factory ends here; any method other than POST, in any case, is sent as GET.
	 */
	public static HttpRequest create(final String url, final String method, final int maxRetries,
			final boolean jsonContent, final boolean nullOnError) {

		return new HttpRequest(url, method, maxRetries, jsonContent, nullOnError);
	}

	private HttpRequest(final String url, final String method, final int maxRetries, final boolean jsonContent,
			final boolean nullOnError) {

		this.url = url;
		this.method = method;
		this.maxRetries = maxRetries;
		this.jsonContent = jsonContent;
		this.nullOnError = nullOnError;
	}

	public String execute() {
		return send(null);
	}

	public String send(final String requestBody) {
		return sendTo(requestBody, null);
	}

	/**
	 * out, when given, gets the whole body once it is fully read and is then closed; the body is
	 * still returned.
	 */
	public String sendTo(final String requestBody, final OutputStream out) {
		this.requestBody = requestBody;
		this.outputStream = out;
		this.retryCount = 0;

		if (!connect()) {

			return this.lastError != null ? this.lastError : (nullOnError ? null : "");
		}

		return readResponse();
	}

	/**
	 * response must not be null; only the status error text makes this true, never an empty string
	 * or a normal body.
	 */
	public static boolean isErrorResponse(final String response) {
		return response.startsWith(RESPONSE_CODE_PREFIX);
	}

	private String readResponse() {
		if (this.connection == null) {
			return this.lastError != null ? this.lastError : (nullOnError ? null : "");
		}

		ReadableByteChannel channel = null;
		ByteArrayOutputStream bos = null;
		try {
			channel = Channels.newChannel(connection.getInputStream());
			bos = new ByteArrayOutputStream();
			ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);
			int read = 0;

			while ((read = channel.read(buffer)) != -1) {
				buffer.flip();
				bos.write(buffer.array(), 0, read);
				buffer.clear();
			}
			if (outputStream != null) {
				bos.writeTo(outputStream);
			}

			return bos.toString();
		} catch (final ClosedByInterruptException cbie) {

			// ClosedByInterruptException is a subclass of IOException, so it must be caught first;
			// an interrupted read is not retried.
			return nullOnError ? null : "";
		} catch (final IOException ioe) {

			// Any other read error counts as a retry, reconnects (resending the body) and reads
			// again recursively.
			if (++retryCount > maxRetries || !connect()) {
				return this.lastError != null ? this.lastError : (nullOnError ? null : "");
			}

			return readResponse();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
			closeQuietly(channel);
			closeQuietly(outputStream);
			closeQuietly(bos);
		}
	}

	/**
	 * Returning true with connection set to null means the retries ran out, and readResponse then
	 * returns the fallback.
	 */
	private boolean connect() {
		openConnection2();
		if (connection == null) {
			return false;
		}

		PrintWriter requestWriter = null;
		try {
			// A null or empty body writes nothing, so execute sends no request body.
			if (!TextUtils.isEmpty(requestBody)) {
				requestWriter = new PrintWriter(connection.getOutputStream());
				requestWriter.print(requestBody);
				requestWriter.flush();
			}

			final int responseCode = connection.getResponseCode();
			// A non-200 status is not retried; it only records lastError.
			if (responseCode != HttpURLConnection.HTTP_OK) {
				lastError = RESPONSE_CODE_PREFIX + responseCode;
				return false;
			}
		} catch (final IOException ioe) {
			if (maxRetries <= 0) {

				return false;
			}

			// wait, then retry until maxRetries is exceeded
			try {
				Thread.sleep(DEFAULT_TIMEOUT_MS);
			} catch (final InterruptedException e) {
				// An interrupted sleep pushes the count past the limit, so the increment below
				// stops the retries.
				retryCount = maxRetries + 1;
			}

			++retryCount;
			if (retryCount > maxRetries) {
				Log.w(LOG_TAG, "connectAndResponse:" + stackTraceOf(ioe));

				connection = null;

				return true;
			}

			return connect();
		} finally {
			closeQuietly(requestWriter);
		}

		return true;
	}

	/**
	 * If parsing or opening throws, connection keeps its previous value, which is null on the
	 * first call.
	 */
	private HttpURLConnection openConnection2() {
		try {
			final URL url2 = new URL(url);
			connection = (HttpURLConnection) url2.openConnection();
			// Only POST turns on output, turns off caches and may add the JSON Content-Type.
			if (method.toUpperCase(Locale.getDefault()).equals(METHOD_POST)) {

				connection.setRequestMethod(METHOD_POST);
				connection.setDoOutput(true);
				connection.setUseCaches(false);
				if (jsonContent) {
					connection.setRequestProperty("Content-Type", "application/json");
				}
			} else {
				connection.setRequestMethod(METHOD_GET);
			}

			connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
			connection.setReadTimeout(READ_TIMEOUT_MS);
		} catch (final IOException e) {
			Log.w(LOG_TAG, "setConnectInfo:" + stackTraceOf(e));
		}

		return connection;
	}
	private void closeQuietly(final Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (final IOException ioe) {
		}
	}

	private String stackTraceOf(final Throwable ex) {
		PrintWriter pw = null;

		try {
			final StringWriter sw = new StringWriter();
			pw = new PrintWriter(sw);
			ex.printStackTrace(pw);

			return sw.toString();
		} finally {
			if (pw != null) {
				pw.close();
			}
		}
	}
}
