/*
 * Turns the live message API response into an immutable object that holds the response status and
 * a Result of channel settings. jsonToObject throws for any status other than success, so every
 * instance it returns has status success. It then reads each Result field with optString, which
 * turns absent keys into empty strings, and completes a relative cover image address before
 * building the Result. The outer toString prints the Result through Result's own toString.
 */
package com.easefun.polyvsdk.live.chat.ppt.api.entity;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 直播信息协议返回的实体类
 *
 */
public class PolyvLiveMessageEntity {

    private static final String STATUS_SUCCESS = "success";

    /**
     * Equals success for every instance built by jsonToObject, since any other status throws
     * there.
     */
    public final String status;

    public final Result result;

    /**
     * Examples: status error with result quota throws an exception whose message is quota. Status
     * error with no result gives the message "status is error". A missing status fails the equals
     * check as well and ends with nothing after "status is".
     */
    public static PolyvLiveMessageEntity jsonToObject(String json) throws Exception {
        JSONObject jsonObject = new JSONObject(json);
        String statusJson = jsonObject.optString("status");
        if (!STATUS_SUCCESS.equals(statusJson)) {
            String resultJson = jsonObject.optString("result");
            if (!TextUtils.isEmpty(resultJson)) {
                throw new Exception(resultJson);
            }
            throw new Exception("status is " + statusJson);
        }

        // A success response must carry result as a JSON object: optJSONObject gives null
        // otherwise, and the optString calls below would then throw NullPointerException.
        JSONObject resultObject = jsonObject.optJSONObject("result");
        String resultChannelId = resultObject.optString("channelId");
        String resultName = resultObject.optString("name");
        String resultSplashEnabled = resultObject.optString("splashEnabled");
        String resultSplashImg = resultObject.optString("splashImg");
        String resultCoverImg = resultObject.optString("coverImg");
        // 补全协议相对或站点相对的封面地址
        if (resultCoverImg.startsWith("//")) {
            resultCoverImg = "http:" + resultCoverImg;
        } else if (resultCoverImg.startsWith("/")) {
            // A value such as /img/a.png gets the fixed static host in front. Full http addresses
            // and empty strings match neither test and stay as they are.
            resultCoverImg = "http://livestatic.videocc.net" + resultCoverImg;
        }
        String resultAuthType = resultObject.optString("authType");
        String resultAuthCode = resultObject.optString("authCode");
        String resultCustomKey = resultObject.optString("customKey");
        String resultCustomUri = resultObject.optString("customUri");
        String resultLiveType = resultObject.optString("liveType");
        String resultPrice = resultObject.optString("price");//聊天室金额
        Result result = new Result(resultChannelId, resultName, resultSplashEnabled, resultSplashImg, resultCoverImg, resultAuthType, resultAuthCode, resultCustomKey, resultCustomUri, resultLiveType, resultPrice);

        return new PolyvLiveMessageEntity(statusJson, result);
    }

    public PolyvLiveMessageEntity(String status, Result result) {
        this.status = status;
        this.result = result;
    }

    /**
     * Holds the channel settings exactly as the strings in the response, including splashEnabled
     * and price, which are not parsed into a boolean or a number here. Every field is final and
     * set once in the constructor.
     */
    public static class Result {

        /**
         * 图文直播类型
         */
        public static final String LIVETYPE_ALONE = "alone";
        /**
         * 图文直播双屏类型
         */
        @Deprecated
        public static final String LIVETYPE_DOUBLE = "double";

        /**
         * 课件直播类型
         */
        public static final String LIVETYPE_PPT = "ppt";

        /**
         * 直播间
         */
        public final String channelId;

        /**
         * 直播间名称
         */
        public final String name;

        /**
         * 欢迎页是否显示
         */
        public final String splashEnabled;

        /**
         * 欢迎页图片
         */
        public final String splashImg;

        /**
         * 封面图片
         */
        public final String coverImg;

        /**
         * 频道的验证类型
         */
        public final String authType;

        /**
         * 直播间验证参数
         */
        public final String authCode;

        /**
         * 客户key
         */
        public final String customKey;

        /**
         * 客户uri
         */
        public final String customUri;

        /**
         * 该直播间的直播类型 图文 or 课件
         */
        public final String liveType;

        /**
         * 用户所设的聊天室金额
         */
        public final String price;


        public Result(String channelId, String name, String splashEnabled, String splashImg, String coverImg, String authType, String authCode, String customKey, String customUri, String liveType, String price) {
            this.channelId = channelId;
            this.name = name;
            this.splashEnabled = splashEnabled;
            this.splashImg = splashImg;
            this.coverImg = coverImg;
            this.authType = authType;
            this.authCode = authCode;
            this.customKey = customKey;
            this.customUri = customUri;
            this.liveType = liveType;
            this.price = price;
        }

        @Override
        public String toString() {
            return "Result{" +
                    "channelId='" + channelId + '\'' +
                    ", name='" + name + '\'' +
                    ", splashEnabled='" + splashEnabled + '\'' +
                    ", splashImg='" + splashImg + '\'' +
                    ", coverImg='" + coverImg + '\'' +
                    ", authType='" + authType + '\'' +
                    ", authCode='" + authCode + '\'' +
                    ", customKey='" + customKey + '\'' +
                    ", customUri='" + customUri + '\'' +
                    ", liveType='" + liveType + '\'' +
                    ", price='" + price + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "PolyvLiveMessageEntity{" +
                "status='" + status + '\'' +
                ", result=" + result +
                '}';
    }
}
