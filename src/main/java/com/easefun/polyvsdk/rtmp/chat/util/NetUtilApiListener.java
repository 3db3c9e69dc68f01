/*
 * Callback for request failures and retry notices; reconnect defaults to nothing.
 */
package com.easefun.polyvsdk.rtmp.chat.util;

public abstract class NetUtilApiListener {
	
	public abstract void fail(String errorMsg, int code);

	public void reconnect(long count){}
	
	
}
