/*
 * Prepares a playback URL for casting and reports it through PolyvCastTransformCallback. For a
 * video type other than 3, transformPlayObject reports the wrapped URL at once. Otherwise it first
 * fetches a key with a signed HTTP request, Base64-decodes it and hands it, with the sign and
 * timestamp, to the native lelinkPlayerInfoTransmit before reporting success. wrapLogParamToUrl,
 * parseUrlParam and getNoParamUrl rebuild the URL with statistics parameters taken from the SDK
 * client and the current PolyvViewerInfo. One lazily created instance is reused, and its single
 * PolyvNetUtilsHelper is shut down and re-initialised for every key request.
 */
package com.easefun.polyvsdk.screencast;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.Video;
import com.easefun.polyvsdk.log.PolyvCommonLog;
import com.easefun.polyvsdk.po.PolyvViewerInfo;
import com.easefun.polyvsdk.screencast.utils.PolyvMd5Util;
import com.easefun.polyvsdk.screencast.utils.PolyvNetUtils;
import com.easefun.polyvsdk.screencast.utils.PolyvNetUtilsDataListener;
import com.easefun.polyvsdk.screencast.utils.PolyvNetUtilsHelper;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class PolyvScreencastHelper {

    private static final String TAG = "PolyvScreencastHelper";
    /**
     * Shared by every call on this instance, so each key request reconfigures it through shutdown
     * and init.
     */
    private PolyvNetUtilsHelper netUtilsHelper = new PolyvNetUtilsHelper();

    private static PolyvScreencastHelper sLelinkHelper;

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static PolyvScreencastHelper getInstance() {
        if (sLelinkHelper == null) {
            sLelinkHelper = new PolyvScreencastHelper();
        }

        return sLelinkHelper;
    }

    /**
     * 投屏获取播放地址
     *
     * @param nativeMediaPlayer
     * @param video
     * @param bitrate
     * @param playPath
     * @param castCallback
     */
    public void transformPlayObject(Object nativeMediaPlayer, @NonNull Video video, int bitrate,
                                    String playPath, PolyvCastTransformCallback castCallback) {
        // Without a callback there is nowhere to report a result, so the method does nothing.
        if (castCallback == null) {
            return;
        }

        if (video == null) {
            castCallback.onFailed(new Exception("video is null"));
            return;
        }

        // 视频类型不为3时直接返回拼接统计参数后的地址
        if (video != null && video.getVideoType() != 3) {
            castCallback.onSucceed(nativeMediaPlayer, wrapLogParamToUrl(playPath));
            return;
        }

        String vid = video.getVid();
        int seedConst = video.getSeedConst();
        PolyvCommonLog.d(TAG, "transformPlayObject: vid-" + vid + "-bitrate-" + bitrate + "-seedConst-" + seedConst);

        // 签名中使用的码率至少为1
        int signBitrate = Math.max(1, bitrate);

        // Example: for vid 0123456789ab_c and bitrate 2, videoId is 0123456789, tail is b, the
        // signed vid part is 0123456789ab, and keyPath becomes 0123456789/b/0123456789ab_2.
        String videoId = vid.substring(0, 10);
        int index = vid.lastIndexOf("_");
        //vid中最后一个"_"之前的字符
        String tail = vid.charAt(index - 1) + "";
        //毫秒级时间戳
        String ts = System.currentTimeMillis() + "";
        // The MD5 input places the vid before its last underscore, the signing bitrate and ts
        // between two copies of seedConst. The same sign and ts are sent as query parameters and
        // are later passed to native code together with the key.
        String sign = PolyvMd5Util.getMd5(seedConst + vid.substring(0, vid.lastIndexOf("_")) + signBitrate
                + ts + seedConst);

        Map<String, String> params = new HashMap<>();
        params.put("sign", sign);
        params.put("ts", ts);
        netUtilsHelper.shutdown();
        String keyPath = videoId + "/" + tail + "/" + vid.substring(0, vid.length() - 1) + bitrate;
        netUtilsHelper.init(String.format("https://hls.media.example/sign/%s.key", keyPath), 0, params);

        netUtilsHelper.getData(new PolyvNetUtilsDataListener() {
            @Override
            public void onGetDataFinish(PolyvNetUtils.Data data) {
                if (castCallback == null) {
                    return;
                }

                try {
                    // A non-200 HTTP status fails with the transport's throwable when there is
                    // one, otherwise with an exception whose message is the response body.
                    if (data.responseCode != HttpURLConnection.HTTP_OK) {
                        castCallback.onFailed(data.throwable != null ? data.throwable : new Exception
                                (data.data));
                        return;
                    } else {
                        if (data.dataArr == null || data.dataArr.length == 0) {
                            PolyvCommonLog.d(TAG, "dataArr is illegal");
                            castCallback.onFailed(new Exception("dataArr is illegal"));
                            return;
                        }
                    }

                    JSONObject result = new JSONObject(data.data);

                    // The JSON body carries its own status. Anything but 200 is a failure,
                    // including a missing code, which optInt reads as 0.
                    int code = result.optInt("code");
                    if (code != 200) {
                        castCallback.onFailed(new Exception("code is " + code));
                        return;
                    }

                    String encodeKeyString = result.optString("data");
                    if (!TextUtils.isEmpty(encodeKeyString)) {
                        // The decoded key goes to native code before onSucceed runs, so success is
                        // reported only after that call returns. If it throws, the catch below
                        // turns the throw into onFailed.
                        byte[] decodeBytes = Base64.decode(encodeKeyString, Base64.DEFAULT);
                        lelinkPlayerInfoTransmit(nativeMediaPlayer, sign, ts, decodeBytes);

                        String resultUrl = wrapLogParamToUrl(playPath);

                        castCallback.onSucceed(nativeMediaPlayer, resultUrl);
                    } else {
                        PolyvCommonLog.d(TAG, "load video data failed");
                        castCallback.onFailed(new Exception("load video data failed"));
                    }
                } catch (Throwable throwable) {
                    castCallback.onFailed(throwable);
                }
            }
        });
    }

    /**
     * 在url中拼接统计参数
     *
     * @param url
     * @return
     */
    private String wrapLogParamToUrl(String url) {
        if (url == null) {
            return null;
        }

        // Example: for a.m3u8?x=1 the base is a.m3u8, and the result is a.m3u8? followed by x=1
        // and the statistics pairs, in map order.
        Map<String, String> urlParams = parseUrlParam(url);
        String noParamUrl = getNoParamUrl(url);
        // getNoParamUrl returns null when there is no '?', and in that case the whole URL is the
        // base.
        if (noParamUrl == null) {
            noParamUrl = url;
        }

        PolyvViewerInfo viewerInfo = PolyvSDKClient.getInstance().getViewerInfo();
        // These puts overwrite any parameter of the same name already in the URL. v1 and p1 both
        // get the viewer id, which is never empty because getViewerId falls back to a default.
        urlParams.put("pid", PolyvSDKUtil.getPid());
        urlParams.put("pn", base64Encoder(PolyvSDKClient.getSdkName()));
        urlParams.put("pv", base64Encoder(PolyvSDKClient.getSdkVersion()));
        urlParams.put("v1", base64Encoder(viewerInfo.getViewerId()));
        urlParams.put("p1", base64Encoder(viewerInfo.getViewerId()));
        urlParams.put("p2", base64Encoder(viewerInfo.getViewerName()));
        urlParams.put("p3", base64Encoder(viewerInfo.getViewerExtraInfo1()));
        urlParams.put("p4", base64Encoder(viewerInfo.getViewerExtraInfo2()));
        urlParams.put("p5", base64Encoder(viewerInfo.getViewerExtraInfo3()));
        urlParams.put("d1", "1");

        StringBuilder param = new StringBuilder();
        Set<Map.Entry<String, String>> entries = urlParams.entrySet();
        // HashMap iteration order is unspecified, so the order of parameters in the output can
        // differ from the input. Values are appended as they are, without URL encoding.
        for (Map.Entry<String, String> entry : entries) {
            param.append("&").append(entry.getKey()).append("=").append(entry.getValue());
        }

        String params = param.toString();
        // Drops the leading '&' that was added before the first entry.
        params = params.replaceFirst("&", "");

        if (noParamUrl.contains("?")) {
            noParamUrl = noParamUrl + "&" + params;
        } else {
            noParamUrl = noParamUrl + "?" + params;
        }

        return noParamUrl;
    }

    /**
     * 解析url中参数
     *
     * @param urlString
     * @return
     */
    private Map<String, String> parseUrlParam(String urlString) {
        // Only the text after the first '?' is read. Pieces without '=' are skipped, and a value
        // keeps any later '=', so a=b=c gives key a with value b=c. A repeated key keeps its last
        // value.
        Map<String, String> map = new HashMap<>(16);
        if (urlString == null) {
            return map;
        }

        int begin = urlString.indexOf("?");
        if (begin == -1) {
            return map;
        }
        String param = urlString.substring(begin + 1);
        String[] paramStrArr = param.split("&");
        if (paramStrArr == null) {
            return map;
        }

        int index = 0;
        for (String singleParam : paramStrArr) {
            index = singleParam.indexOf("=");
            if (index == -1) {
                continue;
            }
            map.put(singleParam.substring(0, index), singleParam.substring(index + 1));
        }

        return map;
    }

    /**
     * 获取url中参数之前的部分，无参数时返回null
     *
     * @param urlString
     * @return
     */
    @Nullable
    private String getNoParamUrl(String urlString) {
        if (urlString == null) {
            return null;
        }

        int begin = urlString.indexOf("?");
        if (begin == -1) {
            return null;
        }
        String param = urlString.substring(0, begin);
        return param;
    }

    /**
     * base64编码
     *
     * @param str
     * @return
     */
    private static String base64Encoder(String str) {
        // Null or empty input is returned unchanged rather than encoded.
        if (TextUtils.isEmpty(str))
            return str;
        String toEncode = str;
        byte[] toEncodeByte = toEncode.getBytes();
        String encodeStr = "";
        // URL_SAFE and NO_WRAP keep '+', '/' and line breaks out of the output. The bytes come
        // from the platform default charset.
        encodeStr = Base64.encodeToString(toEncodeByte, Base64.URL_SAFE | Base64.NO_WRAP);
        return encodeStr;
    }

    /**
     * Implemented in native code. It receives the cast player object together with the sign, the
     * timestamp and the decoded key.
     */
    private native void lelinkPlayerInfoTransmit(Object nativeMediaPlayer,
                                                 String sign, String ts, byte[] decodeKey);

    /**
     * onSucceed receives the same player object that was passed in, plus the final URL.
     */
    public interface PolyvCastTransformCallback {

        void onSucceed(Object nativeMediaPlayer, String playUrl);

        void onFailed(Throwable throwable);
    }
}
