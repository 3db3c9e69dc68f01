/*
 * Builds the internal User-Agent string, a fixed service/version prefix plus a suffix: a non-null
 * argument to resolveUserAgent becomes the suffix and the result is cached, while a null argument
 * returns the cached value or, if none, the SDK pid form.
 */
package com.easefun.polyvsdk.live.util;

import com.easefun.polyvsdk.live.PolyvLiveSDKUtil;

/**
 * <p> 内部在使用的User-Agent </p>
 */
public class UserAgent {
	
	/**
	 * Set only by a non-null resolveUserAgent call; once set, every later null call returns it
	 * instead of the pid form.
	 */
	private static String userAgent;
	
	/**
	 * 获取内部使用的userAgent
	 * @return userAgent
	 */
	public static String getUserAgent() {
		return resolveUserAgent(null);
	}

	/**
	 * 传入非null时用其拼接userAgent并保存
	 * 
	 * @param userIdMethod	拼接在userAgent末尾的内容
	 * @return 		若传null则返回保存的userAgent，未保存过时返回用pid拼接的userAgent
	 */
	public static String resolveUserAgent(String userIdMethod){
		StringBuilder sb = new StringBuilder();
		sb.append("VideoMediaService").append("/").append("android-2.2.1-20171226").append(";");
		String ua = null;
		
		if (userIdMethod == null) {
			if (userAgent == null) {
				ua = sb.append(PolyvLiveSDKUtil.getPid()).toString();
			} else{
				ua = userAgent;
			}
		} else {
			ua = sb.append(userIdMethod).toString();
			userAgent = ua;
		}
		
		return ua;
	}

}
