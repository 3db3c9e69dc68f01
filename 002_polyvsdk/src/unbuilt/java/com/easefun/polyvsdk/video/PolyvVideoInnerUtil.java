/*
 * Builds what online playback needs: a signed playback token, cached video info, a play URL and
 * native library names. requestToken walks the token URL list and calls requestTokenFromUrl on
 * each until one returns result type 1, which this code treats as success. loadVideoVOFromFile
 * parses cached video JSON, decrypting it first when it is wrapped with a code and body.
 * buildPlayUrl picks a URL by video type, definition and HLS speed, then rewrites its CDN line
 * through replaceServerHost or applyCdnRoute. The account id, signing and decryption all come from
 * the PolyvSDKClient singleton.
 */
package com.easefun.polyvsdk.video;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.easefun.polyvsdk.PolyvBitRate;
import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.Video;
import com.easefun.polyvsdk.log.PolyvCommonLog;
import com.easefun.polyvsdk.net.PolyvNetAuthResult;
import com.easefun.polyvsdk.net.PolyvNetHelper;
import com.easefun.polyvsdk.net.PolyvNetRequestResult;
import com.easefun.polyvsdk.net.PolyvNetUrlVO;
import com.easefun.polyvsdk.net.PolyvNetWorker;
import com.easefun.polyvsdk.util.PolyvDnsUtil;
import com.easefun.polyvsdk.vo.PolyvTokenVO;
import com.easefun.polyvsdk.vo.PolyvVideoVO;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频模块内部工具类
 */
public class PolyvVideoInnerUtil {
	private static final String TAG = "PolyvVideoInnerUtil";
	
	/**
	 * 依次向各个token地址请求token，直到成功
	 * @param context 发起请求的上下文
	 * @param vid 请求视频的videoId
	 * @param viewerId 观看者id
	 * @param viewerName 观看者名称
	 * @param extraParams 额外参数
	 * @param ts 网络请求的时间戳
	 * @param errors 为请求过程中的错误包装
	 * @param logs 为请求过程中的日志输出
	 * @return 是否成功，以及错误信息
	 */
	@NonNull
	static PolyvNetAuthResult requestToken(@NonNull Context context, @NonNull String vid, @NonNull String viewerId, @NonNull String viewerName, @NonNull String extraParams, long ts, @NonNull ArrayList<String> errors, @NonNull ArrayList<String> logs) {
		// The child-account flag chooses both the id that is sent and signed (appId or userId) and
		// which token URL list is tried.
		boolean isAl = PolyvSDKClient.getInstance().isChildAccount();
		String authParam;
		if(isAl) {
			authParam = PolyvSDKClient.getInstance().getChildAppId();
		}else{
			authParam = PolyvSDKClient.getInstance().getUserId();
		}
		
		// These lists are cleared before each URL, so only the last attempt's errors and logs
		// reach the caller: the successful one, or the final failure.
		ArrayList<String> tempErrors = new ArrayList<>();
		ArrayList<String> tempLogs = new ArrayList<>();
		
		ArrayList<PolyvNetUrlVO> urls = isAl ? PolyvNetHelper.createChildTokenRequestUrl() : PolyvNetHelper.createTokenRequestUrls();
		// Type 4 is what the caller gets if the URL list is empty.
		PolyvNetAuthResult result = new PolyvNetAuthResult(4, null);
		for(PolyvNetUrlVO item : urls) {
			tempErrors.clear();
			tempLogs.clear();
			
			result = requestTokenFromUrl(context, item, authParam, vid, viewerId, viewerName, extraParams, ts, tempErrors, tempLogs, isAl);
			if(result.getResultType() == 1) {
				errors.addAll(tempErrors);
				logs.addAll(tempLogs);
				
				// Stamps the host of the URL that succeeded onto the returned token.
				result.getToken().setTokenHost(item.getUrlHost());
				return result;
			}
		}
		errors.addAll(tempErrors);
		logs.addAll(tempLogs);
		// When every URL fails, this is the last URL's failure result.
		return result;
	}

	/**
	 * 从api请求token
	 * @param context 发起请求的上下文
	 * @param url 请求地址
	 * @param authId 子账号为appId，否则为userId
	 * @param vid 请求视频的videoId
	 * @param viewerId 观看者id
	 * @param viewerName 观看者名称
	 * @param extraParams 额外参数
	 * @param ts 网络请求的时间戳
	 * @param errors 为请求过程中的错误包装
	 * @param logs 为请求过程中的日志输出
	 * @param isChild 是否是子账号
	 * @return 是否成功，以及错误信息
	 */
	@NonNull
	private static PolyvNetAuthResult requestTokenFromUrl(@NonNull Context context, @NonNull PolyvNetUrlVO url, @NonNull String authId, @NonNull String vid, @NonNull String viewerId, @NonNull String viewerName, @NonNull String extraParams, long ts, @NonNull ArrayList<String> errors, @NonNull ArrayList<String> logs, boolean isChild) {
		String userIdString = "userId";
		if(isChild){
			userIdString = "appId";
		}
		// The signed text joins parameter names and values with no separators, in a fixed order
		// that differs for child accounts. Example, not a child account, with no extra or viewer
		// fields, ts 1000, id u1 and vid v1: "ts1000userIdu1videoIdv1".
		StringBuilder builderSign = new StringBuilder();
		if (!TextUtils.isEmpty(extraParams)) {
			builderSign.append("extraParams").append(PolyvVideoUtil.base64Encoder(extraParams));
		}
		if(isChild){//子账号的签名参数顺序不同
			builderSign.append(userIdString).append(authId).append("ts").append(ts);
		}else{
			builderSign.append("ts").append(ts).append(userIdString).append(authId);
		}
		builderSign.append("videoId").append(vid);
		if (!TextUtils.isEmpty(viewerId)) {
			builderSign.append("viewerId").append(PolyvVideoUtil.base64Encoder(viewerId));
		}
		if (!TextUtils.isEmpty(viewerName)) {
			builderSign.append("viewerName").append(PolyvVideoUtil.base64Encoder(viewerName));
		}
		
		// The POST body holds the same values in a different order; only the signature string
		// depends on order.
		StringBuilder tokenParamsBuilder = new StringBuilder();
		tokenParamsBuilder.append(userIdString).append("=").append(authId).append("&videoId=").append(vid).append("&ts=").append(ts);
		if (!TextUtils.isEmpty(viewerName)) {
			tokenParamsBuilder.append("&viewerName=").append(PolyvVideoUtil.base64Encoder(viewerName));
		}
		if (!TextUtils.isEmpty(extraParams)) {
			tokenParamsBuilder.append("&extraParams=").append(PolyvVideoUtil.base64Encoder(extraParams));
		}
		if (!TextUtils.isEmpty(viewerId)) {
			tokenParamsBuilder.append("&viewerId=").append(PolyvVideoUtil.base64Encoder(viewerId));
		}
		// The signature is computed from the sign text by the client and uppercased before it is
		// appended as the last field.
		String sign = PolyvSDKClient.getInstance().getTokenSignToString(builderSign.toString());
		sign = sign.toUpperCase();
		tokenParamsBuilder.append("&sign=").append(sign);
		
		// The full body, signature included, is logged before sending.
		logs.add(tokenParamsBuilder.toString());
		PolyvNetRequestResult result = PolyvNetWorker.postUrl2String(context, url, tokenParamsBuilder.toString(), errors, logs);
		// A transport failure passes the worker's own result type through to the caller.
		if(result.getResultType() != 1) {
			String message = "request token failure " + result.getResultType();
			PolyvCommonLog.e(TAG, message);
			return new PolyvNetAuthResult(result.getResultType(), null);
		}
		
		if(TextUtils.isEmpty(result.getBody())) {
			String message = "get token null";
			PolyvCommonLog.e(TAG, message);
			// Type 3 marks an empty response body; every other failure after this point returns 4.
			return new PolyvNetAuthResult(3, null);
		}
		
		JSONObject object;
		try {
			object = new JSONObject(result.getBody());
		} catch (JSONException e) {
			String message = PolyvSDKUtil.getExceptionFullMessage(e, -1);
			PolyvCommonLog.e(TAG, message);
			errors.add(message);
			
			return new PolyvNetAuthResult(4, null);
		}
		
		// A response with no code defaults to 0, so it is treated as an error.
		int code = object.optInt("code", 0);
		if(code != 200) {
			String message = "error code is " + code + ", message is " + object.optString("message", "");
			PolyvCommonLog.e(TAG, message);
			logs.add(message);
			return new PolyvNetAuthResult(4, null);
		}
		
		PolyvTokenVO tokenVO = PolyvTokenVO.formatJSONObject(object);
		if(tokenVO.getTokenDataVO() == null) {
			String message = "token data vo is null";
			PolyvCommonLog.e(TAG, message);
			logs.add(message);
			logs.add(object.toString());
			return new PolyvNetAuthResult(4, null);
		}
		
		// Success requires both token data and a non-empty token string.
		if(TextUtils.isEmpty(tokenVO.getTokenDataVO().getToken())) {
			String message = "token value is null";
			PolyvCommonLog.e(TAG, message);
			logs.add(message);
			logs.add(tokenVO.toString());
			return new PolyvNetAuthResult(4, null);
		}
		
		return new PolyvNetAuthResult(1, tokenVO);
	}

	/**
	 * 从缓存加载视频信息
	 */
	static PolyvVideoVO loadVideoVOFromFile(String vid, String filePath){
		// Returns null when the file is empty, is not JSON, has a non-200 code or an empty body,
		// or decrypts to text that is not JSON.
		String fileString = PolyvSDKUtil.getFile2String(filePath);
		if(TextUtils.isEmpty(fileString)){
			return null;
		}
		JSONObject object = null;
		try {
			object = new JSONObject(fileString);
		} catch (JSONException e) {
			Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
			return null;
		}

		PolyvVideoVO videoVO = null;
		// A file without a "code" key is plain video JSON. Otherwise it is an envelope whose
		// "body" is decrypted with the vid before it is parsed.
		if(!object.has("code")) {
			videoVO = PolyvVideoVO.fromJSONObject(vid, object);
		}
		else {
			//request failure
			if(object.optInt("code", 0) != 200) {
				return null;
			}

			//request success
			//decrypt
			String func = object.optString("body", "");
			if(TextUtils.isEmpty(func))
			{
				return null;
			}
			String decryptString = PolyvSDKClient.getInstance().getDataToString(vid, func);
			try {
				object = new JSONObject(decryptString);
			} catch (JSONException e) {
				Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
				return null;
			}

			//format
			videoVO = PolyvVideoVO.fromJSONObject(vid, object);
		}

		return videoVO;
	}


	/**
	 * 生成播放地址
	 * @param pid 播放id
	 * @param definition 播放视频的当前清晰度
	 * @param hlsSpeedType hls模式下的播放速度
	 * @param cdnIndex 播放线路
	 * @param cdnSwitch 点播线路的开关
	 * @param useLastPlaybackLine 是否使用上次播放的线路
	 * @param videoVO 视频体信息
	 */
	@NonNull
	static String buildPlayUrl(String pid, PolyvBitRate definition, Video.HlsSpeedType hlsSpeedType, int cdnIndex, boolean cdnSwitch, boolean useLastPlaybackLine, PolyvVideoVO videoVO) {
		String videoUrl = "";

		// Type 1 is MP4 with a host swap. Type 2 is HLS with a timestamp, signature and route.
		// Type 3 is HLS with a backup-host check and a route. Type 4 uses the source URL as it is.
		// Any other type leaves the URL empty before pid is added.
		switch (videoVO.getVideoType()) {
			case 1: // mp4播放
 				// The definition maps to an index into the per-definition URL list.
 				videoUrl = replaceServerHost(cdnSwitch, useLastPlaybackLine, videoVO.getMp4().get(definition.getIndexByVideoUrlList()), cdnIndex);
				break;
			case 2: // hls播放
				StringBuilder url = new StringBuilder();
				// ziDong (automatic) uses the index playlist. Any speed other than 1X or 1.5X
				// appends nothing, so the URL would start with the query string.
				if (definition == PolyvBitRate.ziDong) {
					switch (hlsSpeedType) {
						case SPEED_1X:
							url.append(videoVO.getHlsIndex());
							break;
						case SPEED_1_5X:
							url.append(videoVO.getHls15XIndex());
							break;
						default:
							break;
					}
				} else{
					switch (hlsSpeedType) {
						case SPEED_1X:
							url.append(videoVO.getHls().get(definition.getIndexByVideoUrlList()));
							break;
						case SPEED_1_5X:
							url.append(videoVO.getHls15X().get(definition.getIndexByVideoUrlList()));
							break;
						default:
							break;
					}
				}
				//拼接签名
				long timestamp = System.currentTimeMillis();
				final String sign = PolyvSDKClient.getInstance().getWebSignToString(String.valueOf(timestamp),videoVO.getVid());
				url.append("?ts="+timestamp).append("&sign=" + sign);
				videoUrl = applyCdnRoute(cdnSwitch, useLastPlaybackLine, url.toString(), cdnIndex, videoVO);
				break;
			case 3: // hls拼接
				String url1;
				if (hlsSpeedType == Video.HlsSpeedType.SPEED_1X) {
					if (definition == PolyvBitRate.ziDong) {
						url1 = videoVO.getHlsIndex();
					} else {
						url1 = videoVO.getHls().get(definition.getIndexByVideoUrlList());
						//检查用哪个url
						String host = videoVO.getTokenHost(false);
						String tempHost = PolyvDnsUtil.getUrlHost(url1);
						if(!TextUtils.isEmpty(host) && !TextUtils.isEmpty(tempHost) && !host.equals(tempHost)) {
							if(videoVO.getHls_backup() != null) {
								url1 = videoVO.getHls_backup().get(definition.getIndexByVideoUrlList());
							}
						}
					}
				} else {
					if (definition == PolyvBitRate.ziDong) {
						url1 = videoVO.getHls15XIndex();
					} else {
						url1 = videoVO.getHls15X().get(definition.getIndexByVideoUrlList());
					}
				}

				videoUrl = applyCdnRoute(cdnSwitch, useLastPlaybackLine, url1, cdnIndex, videoVO);
				break;
			case 4:
				videoUrl = videoVO.getPlaySourceUrl();
				break;
			default:
				break;
		}

		// pid uses "&" when a query already exists. Example: "a.m3u8?ts=1&sign=x" becomes
		// "a.m3u8?ts=1&sign=x&pid=p".
		videoUrl += (videoUrl.contains("?") ? "&" : "?") + "pid=" + pid;
		return videoUrl;
	}

	/**
	 *  是否切换线路域名
	 * @param cdnSwitch 是否允许本地cdn地址
	 * @param useLastPlaybackLine 是否获取上次播放的线路
	 * @param playSourceUrl 原始url
	 * @param cdnIndex 线路，1切换到主域名，2切换到备用域名
	 * @return 替换域名后的url
	 */
	static String replaceServerHost(boolean cdnSwitch, boolean useLastPlaybackLine, String playSourceUrl, int cdnIndex) {
		// With line switching off, or when the last line is reused, the URL comes back untouched.
		if (!cdnSwitch || useLastPlaybackLine){
			return playSourceUrl;
		}
		// Index 1 rewrites only line2 to line1, index 2 rewrites line1 to line2, and any other
		// index changes nothing.
		if (cdnIndex == 1) {
			if (playSourceUrl.contains("line2.media.example")) {
				return playSourceUrl.replace("line2.media.example", "line1.media.example");
			}
		} else if (cdnIndex == 2) {
			return playSourceUrl.replace("line1.media.example", "line2.media.example");
		}
		return playSourceUrl;
	}

	/**
	 * 拼接在线播放地址的线路指向（如m3u8播放和拼接）
	 * @param cdnSwitch 是否允许本地cdn地址
	 * @param useLastPlaybackLine 是否获取上次播放的线路
	 * @param url 原始url
	 * @param cdnIndex 线路序号
	 * @param videoVO 视频体信息
	 * @return 插入路线的url
	 */
	private static String applyCdnRoute(boolean cdnSwitch,boolean useLastPlaybackLine, String url, int cdnIndex, PolyvVideoVO videoVO) {
		if(!cdnSwitch || useLastPlaybackLine){
			return url;
		}

		if(videoVO == null || videoVO.getCdnTypes()== null || videoVO.getCdnTypes().isEmpty()){
			return url;
		}
		// Clamps the line number to 1..size, then reads it zero-based. With 3 route types,
		// cdnIndex 0 gives entry 0 and cdnIndex 5 gives entry 2.
		int index = Math.min(Math.max(cdnIndex, 1), videoVO.getCdnTypes().size());
		String replay = "";
		// An existing route parameter is cut from the first "route" text up to the next "&" and
		// replaced. Example: "x?route=a&ts=1" with types [b] becomes "x?route=b&ts=1".
		if(url.contains("route")){
			replay = url.substring(url.indexOf("route"));
			if(replay.contains("&")){
				replay = replay.substring(0, replay.indexOf("&"));
			}
			return url.replace(replay, "route=" + videoVO.getCdnTypes().get(index - 1));
		}else{
			// With no route present, one is appended using "?" or "&".
			replay = (url.contains("?") ? "&" : "?") + "route=" + videoVO.getCdnTypes().get(index - 1);
			return url.concat(replay);
		}
	}
	/**
	 * 替换ts地址的线路域名
	 * @param cdnSwitch 是否允许本地cdn地址
	 * @param useLastPlaybackLine 是否获取上次播放的线路
	 * @param playSourceUrl 原始url
	 * @param cdnIndex 线路序号
	 * @param videoVO 视频体信息
	 * @return 替换域名后的url
	 */
	static String applyTsCdnHost(boolean cdnSwitch, boolean useLastPlaybackLine, String playSourceUrl, int cdnIndex, PolyvVideoVO videoVO) {
		if (!cdnSwitch || useLastPlaybackLine){
			return playSourceUrl;
		}

		if (videoVO == null || videoVO.getCdnTypes() == null || videoVO.getCdnTypes().isEmpty() || videoVO.getTsCdns() == null) {
			return playSourceUrl;
		}

		// The index is clamped by the size of the route-type list, so the ts host list is read as
		// if it has at least that many entries.
		int index = Math.min(Math.max(cdnIndex, 1), videoVO.getCdnTypes().size());
		String host = PolyvDnsUtil.getUrlHost(playSourceUrl);
		// Every occurrence of the segment URL's host is replaced by the ts host for the chosen
		// line.
		playSourceUrl = playSourceUrl.replace(host, videoVO.getTsCdns().get(index - 1));
		return playSourceUrl;

	}

	/**
	 * 拼接库名
	 * @param libName 原始so库名
	 * @return 库名+_v7a
	 */
	@NonNull
	static String appendAbiSuffix(String libName) {
		final String cpuAbi = getCpuAbi();
		// All four of these ABIs get the _v7a suffix; any other ABI, such as armeabi, keeps the
		// plain name.
		if ("arm64-v8a".equals(cpuAbi) || "armeabi-v7a".equals(cpuAbi) || "x86_64".equals(cpuAbi) || "x86".equals(cpuAbi)) {
			return libName + "_v7a";
		} else {
			return libName;
		}
	}

	/**
	 * 获取播放器模块so库名
	 * @return 播放器so库名
	 */
	@NonNull
	static String getPlayerLibName(){
		final String cpuAbi = getCpuAbi();
		// Uses the same ABI test as appendAbiSuffix, so the player library name matches the suffix
		// rule.
		if ("arm64-v8a".equals(cpuAbi) || "armeabi-v7a".equals(cpuAbi) || "x86_64".equals(cpuAbi) || "x86".equals(cpuAbi)) {
			return "libijkplayer_v7a.so";
		} else {
			return "libijkplayer.so";
		}
	}

	/**
	 * 获取系统cpu框架版本
	 * @return 框架版本
	 */
	@NonNull
	private static String getCpuAbi() {
		// Defaults to armeabi. From Lollipop on, the first entry of SUPPORTED_ABIS is used, which
		// keeps the default if that array is empty. Older systems read CPU_ABI.
		String cpuabi = "armeabi";

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0) {
				cpuabi = Build.SUPPORTED_ABIS[0];
			}
		} else {
			cpuabi = Build.CPU_ABI;
		}
		return cpuabi;
	}
}
