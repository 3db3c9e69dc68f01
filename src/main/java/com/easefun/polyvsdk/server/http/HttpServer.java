/*
 * Adapts NanoHTTPD to a smaller request and response API: the final serve wraps each incoming
 * session in a Session that exposes only its URI, query string and headers, then passes it to the
 * subclass's serve.
 */
package com.easefun.polyvsdk.server.http;

import java.io.InputStream;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/**
 * 本地HTTP服务器：由NanoHTTPD完成HTTP的收发，子类在{@link #serve(Session)}中应答请求，返回null时应答404
 */
public abstract class HttpServer extends NanoHTTPD {

	public HttpServer(String hostname, int port) {
		super(hostname, port);
	}

	public abstract Response serve(Session session);

	@Override
	public final NanoHTTPD.Response serve(IHTTPSession session) {
		Response response = serve(new Session(session));
		if (response == null) {
			// A plain-text 404 stands in for a null result, so NanoHTTPD never gets a null
			// response.
			return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
		}
		return response;
	}

	/**
	 * 一次请求
	 */
	public static class Session {
		private final IHTTPSession session;

		/**
		 * The constructor is package-private, so only HttpServer's own serve creates sessions.
		 */
		Session(IHTTPSession session) {
			this.session = session;
		}

		public String getUri() {
			return session.getUri();
		}

		public String getQueryString() {
			return session.getQueryParameterString();
		}

		/**
		 * @return 请求头，名称为小写
		 */
		public Map<String, String> getHeaders() {
			return session.getHeaders();
		}
	}

	/**
	 * 应答，数据分块发送
	 */
	public static class Response extends NanoHTTPD.Response {

		public Response(Status status, String mimeType, InputStream data) {
			super(status, mimeType, data, -1);
		}
	}
}
