/*
 * Starts the given HttpServer and turns an IOException from NanoHTTPD's start into a false return
 * instead of a thrown error. A null list simply records nothing.
 */
package com.easefun.polyvsdk.server.http;

import com.easefun.polyvsdk.PolyvSDKUtil;

import java.io.IOException;
import java.util.List;

/**
 * 启动本地服务器
 */
public class LocalVideoResult {

	/**
	 * @return 是否启动成功，失败时异常信息加入exceptionList
	 */
	public static boolean start(HttpServer server, List<String> exceptionList) {
		try {
			server.start();
			return true;
		} catch (IOException e) {
			if (exceptionList != null) {
				exceptionList.add(PolyvSDKUtil.getExceptionFullMessage(e, -1));
			}
			return false;
		}
	}
}
