/*
 * Prepares a video for casting by handing back a play address with viewer log parameters added.
 * For one video type it first fetches signed data from a key service. transformPlayObject checks
 * its inputs and signs a request with the vid, bitrate, a timestamp and the video's seed constant,
 * then sends it through the shared PolyvNetUtilsHelper. The response is validated and its base64
 * data field decoded; the bytes go to the native screencastPlayerInfoTransmit together with the
 * sign and timestamp, and the wrapped address goes to the callback. The URL helpers split a query
 * into a map, merge in the log fields and rebuild the address.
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 投屏工具类
 */
public class PolyvScreencastHelper {

    private static final String TAG = "PolyvScreencastHelper";

    /**
     * Shared instance created on the first getInstance call; the public constructor still allows
     * separate instances.
     */
    private static PolyvScreencastHelper sLelinkHelper;

    /**
     * Reused for every transform of this instance; transformPlayObject shuts it down and
     * initializes it again with each new key URL.
     */
    private PolyvNetUtilsHelper netUtilsHelper;

    public PolyvScreencastHelper() {
        netUtilsHelper = new PolyvNetUtilsHelper();
    }

    public static PolyvScreencastHelper getInstance() {
        if (sLelinkHelper == null) {
            sLelinkHelper = new PolyvScreencastHelper();
        }
        return sLelinkHelper;
    }

    /**
     * 在播放视频前调用这个方法，转换投屏播放所需的对象和视频地址，
     * 结果通过{@link PolyvCastTransformCallback#onSucceed(Object, String)}回调
     *
     * @param object            投屏播放对象，会原样回调给onSucceed
     * @param video             video对象
     * @param bitrate           视频清晰度
     * @param playPath          视频地址
     * @param castTransformCall transform回调
     */
    public void transformPlayObject(Object object, @NonNull Video video, int bitrate, String playPath, final PolyvCastTransformCallback castTransformCall) {
        // Without a callback there is nowhere to report, so the call does nothing.
        if (castTransformCall == null) {
            return;
        }

        if (video == null) {
            castTransformCall.onFailed(new Exception("video is null"));
            return;
        }

        // Any video type other than 3 needs no network round trip; the address is only wrapped and
        // handed to onSucceed on the calling thread.
        if (video.getVideoType() != 3) {
            playPath = wrapLogParamToUrl(playPath);
            castTransformCall.onSucceed(object, playPath);
            return;
        }

        if (!PolyvSDKUtil.validateVideoId(video.getVid())) {
            castTransformCall.onFailed(new Exception("vid is error"));
            return;
        }

        final String vid = video.getVid();
        final int seedConst = video.getSeedConst();

        PolyvCommonLog.d(TAG, "transformPlayObject: vid-" + vid + "-bitrate-" + bitrate);


        // A bitrate of 0 or below is raised to 1 for the sign.
        final int curBitrate = Math.max(1, bitrate);
        // Example vid 0123456789xyz_b: userId is its first ten characters, 0123456789; the last
        // underscore is at index 13, so vidSign is the character before it, z.
        final String userId = vid.substring(0, 10);
        final char vidSign = vid.charAt(vid.lastIndexOf("_") - 1);
        final String ts = System.currentTimeMillis() + "";
        // The sign is the MD5 of seedConst, the vid up to its last underscore, the clamped
        // bitrate, ts and seedConst again; seedConst 5, the example vid, bitrate 2 and ts 1000
        // give the input 50123456789xyz210005.
        final String sign = PolyvMd5Util.getMd5(seedConst + vid.substring(0, vid.lastIndexOf("_"))
                + curBitrate + ts + seedConst);

        Map<String, String> headParams = new HashMap<>();
        headParams.put("sign", sign);
        headParams.put("ts", ts);

        netUtilsHelper.shutdown();
        // The key path is userId, then vidSign, then the vid without its last character followed
        // by the bitrate as passed; for the example with bitrate 2 that is
        // 0123456789/z/0123456789xyz_2.key.
        netUtilsHelper.init(String.format("https://hls.media-sign.example/sign/%s.key", userId + "/" + vidSign + "/" + vid.substring(0, vid.length() - 1) + bitrate), 0, headParams);

        // playPath is reassigned in another branch and so is not effectively final; the anonymous
        // listener needs a final copy.
        final String finalPlayPath = playPath;
        netUtilsHelper.getData(new PolyvNetUtilsDataListener() {
            @Override
            public void onGetDataFinish(PolyvNetUtils.Data dataBean) {
                try {
                    // A non-200 HTTP code fails with the recorded throwable if there is one,
                    // otherwise with the response text as the message.
                    if (dataBean.responseCode != 200) {
                        castTransformCall.onFailed(dataBean.throwable != null ? dataBean.throwable : new Exception(dataBean.data));
                        return;
                    } else if (dataBean.dataArr == null || dataBean.dataArr.length == 0) {
                        PolyvCommonLog.d(TAG, "dataArr is illegal");
                        castTransformCall.onFailed(new Exception("dataArr is illegal"));
                        return;
                    }

                    // The body is JSON whose own code field must also be 200; optInt gives 0 when
                    // the field is missing, which also fails.
                    JSONObject jsonObject = new JSONObject(dataBean.data);
                    int code = jsonObject.optInt("code");
                    if (code != 200) {
                        castTransformCall.onFailed(new Exception("code is " + code));
                        return;
                    }
                    String data = jsonObject.optString("data");

                    if (!TextUtils.isEmpty(data)) {
                        byte[] dataArr = Base64.decode(data, Base64.DEFAULT);

                        // The native call comes before onSucceed; its last argument is false only
                        // when the cast object's class simple name contains MediaUrl.
                        screencastPlayerInfoTransmit(object, sign, ts, dataArr,
                                !object.getClass().getSimpleName().contains("MediaUrl"));

                        String path = wrapLogParamToUrl(finalPlayPath);
                        castTransformCall.onSucceed(object, path);
                        return;
                    } else {
                        PolyvCommonLog.d(TAG, "load video data failed");
                        castTransformCall.onFailed(new Exception("load video data failed"));
                    }
                } catch (Throwable throwable) {
                    // JSON parse errors and anything thrown by the native call are reported
                    // through onFailed instead of propagating.
                    castTransformCall.onFailed(throwable);
                }
            }
        });
    }

    /**
     * 日志系统参数包装
     */
    private String wrapLogParamToUrl(String url) {
        if (url == null)
            return null;
        // Existing query parameters are kept, but the log keys below overwrite any of the same
        // name; the map is a HashMap, so the rebuilt query has no fixed parameter order.
        Map<String, String> paramMap = this.parseUrlParam(url);
        String noParamUrl = this.getNoParamUrl(url);
        // getNoParamUrl returns null when the URL has no question mark, and then the whole URL
        // serves as the base.
        if (noParamUrl == null)
            noParamUrl = url;

        PolyvViewerInfo viewerInfo = PolyvSDKClient.getInstance().getViewerInfo();
        paramMap.put("pid", PolyvSDKUtil.getPid());// 产品id
        paramMap.put("pn", base64Encoder(PolyvSDKClient.getSdkName()));// SDK名称
        paramMap.put("pv", base64Encoder(PolyvSDKClient.getSdkVersion()));// SDK版本号
        paramMap.put("v1", base64Encoder(viewerInfo.getViewerId()));// 观看者的id
        paramMap.put("p1", base64Encoder(viewerInfo.getViewerId()));// 观看者的id
        paramMap.put("p2", base64Encoder(viewerInfo.getViewerName()));// 观看者的昵称
        paramMap.put("p3", base64Encoder(viewerInfo.getViewerExtraInfo1()));// 观看者的预留字段1
        paramMap.put("p4", base64Encoder(viewerInfo.getViewerExtraInfo2()));// 观看者的预留字段2
        paramMap.put("p5", base64Encoder(viewerInfo.getViewerExtraInfo3()));// 观看者的预留字段3
        paramMap.put("d1", "1");

        StringBuilder paramBuilder = new StringBuilder();
        for (Map.Entry<String, String> entry : paramMap.entrySet()) {
            paramBuilder.append("&").append(entry.getKey()).append("=").append(entry.getValue());
        }
        String param = paramBuilder.toString();
        // Every pair was prefixed with an ampersand, so dropping the first one leaves text such as
        // a=1&b=2.
        param = param.replaceFirst("&", "");

        boolean isUrlContainsParam = noParamUrl.contains("?");
        if (isUrlContainsParam)
            return noParamUrl + "&" + param;
        return noParamUrl + "?" + param;
    }

    /**
     * 解析出url参数中的键值对
     */
    private Map<String, String> parseUrlParam(String url) {
        Map<String, String> paramMap = new HashMap<>(16);
        if (url == null)
            return paramMap;

        // 获取参数字符串
        int paramStartIndex = url.indexOf("?") + 1;
        // url中没有参数
        if (paramStartIndex <= 0)
            return paramMap;
        // Without a question mark, indexOf gives -1, the +1 turns that into 0 and the check above
        // returns the empty map; otherwise the query starts just after the mark.
        String paramStr = url.substring(paramStartIndex);

        // 循环得到参数
        String[] params = paramStr.split("&");
        if (params == null)
            return paramMap;
        for (String param : params) {
            // The split is at the first equals sign, so later ones stay in the value; for
            // x=1&flag&y= the map gets x to 1 and y to empty, flag is skipped, and a repeated key
            // keeps its last value.
            int keyValueSplitIndex = param.indexOf("=");
            // 跳过不是键值对的参数
            if (keyValueSplitIndex < 0)
                continue;
            String key = param.substring(0, keyValueSplitIndex);// 参数名
            String value = param.substring(keyValueSplitIndex + 1);// 参数值
            paramMap.put(key, value);
        }
        return paramMap;
    }

    /**
     * Returns the text before the first question mark, or null when the URL is null or has no
     * query.
     */
    @Nullable
    private String getNoParamUrl(String url) {
        if (url == null)
            return null;
        // 获取不包含参数的url的长度
        int paramStartSymbolIndex = url.indexOf("?");
        // url中没有参数
        if (paramStartSymbolIndex < 0)
            return null;
        // 获取不包含参数的url
        return url.substring(0, paramStartSymbolIndex);
    }

    /**
     * base64 encode
     */
    private static String base64Encoder(String str) {
        if (TextUtils.isEmpty(str))
            return str;

        // Null or empty input is returned unchanged; anything else is encoded from its
        // default-charset bytes, URL-safe and without line breaks, so it can sit in a query.
        return Base64.encodeToString(str.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    private native void screencastPlayerInfoTransmit(Object object, String sign, String ts, byte[] dataArr,
                                                     boolean isEncrypted);

    /**
     * Results come either synchronously from transformPlayObject or later from the network
     * listener, depending on the video type.
     */
    public interface PolyvCastTransformCallback {
        /**
         * 转换成功时调用
         *
         * @param object    传入transformPlayObject的投屏播放对象
         * @param playPath  视频文件地址
         */
        void onSucceed(Object object, String playPath);

        /**
         * 转换失败时调用
         *
         * @param throwable 异常信息
         */
        void onFailed(Throwable throwable);
    }
}
