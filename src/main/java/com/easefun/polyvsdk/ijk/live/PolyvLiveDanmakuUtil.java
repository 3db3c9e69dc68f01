/*
 * Turns a URL into a parsed danmaku message or user list result. Each method gets the response
 * text through SDKUtil.getUrl2String, parses it as a JSON object and hands that to the matching
 * fromJSONObject.
 */
package com.easefun.polyvsdk.ijk.live;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.easefun.polyvsdk.SDKUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PolyvLiveDanmakuUtil {
	private static final String TAG = PolyvLiveDanmakuUtil.class.getSimpleName();

    @Nullable
	public static PolyvLiveDanmakuMessageListResult getDanmakuMessageList(@NonNull String url){
	    // Each failure step returns null: an empty URL, empty content, or text that is not a JSON
	    // object.
	    if (TextUtils.isEmpty(url))
	        return null;
        String content = SDKUtil.getUrl2String(url);
        if (TextUtils.isEmpty(content))
            return null;
        JSONObject json = null;
        try {
            json = new JSONObject(content);
        } catch (JSONException je) {
            // Parse errors are logged at debug level and swallowed, so callers see only a null
            // result.
            Log.d(TAG, SDKUtil.getExceptionFullMessage(je, -1));
            return null;
        }
        return PolyvLiveDanmakuMessageListResult.fromJSONObject(json);
    }

    @Nullable
    public static PolyvLiveDanmakuUserListResult getDanmakuUserList(@NonNull String url){
        if (TextUtils.isEmpty(url))
            return null;
        String content = SDKUtil.getUrl2String(url);
        if (TextUtils.isEmpty(content))
            return null;
        JSONObject json = null;
        try {
            json = new JSONObject(content);
        } catch (JSONException je) {
            Log.d(TAG, SDKUtil.getExceptionFullMessage(je, -1));
            return null;
        }
        return PolyvLiveDanmakuUserListResult.fromJSONObject(json);
    }
}
