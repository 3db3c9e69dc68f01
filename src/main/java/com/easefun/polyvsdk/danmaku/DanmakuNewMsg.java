/*
 * Pulls new danmaku for one video in steps, each request asking only for items after the last one
 * seen. Each getNewDanmaku call builds the request from lastId, parses the JSON "list" into
 * DanmakuInfo objects and hands them to the listener, then sleeps on the calling thread. lastId is
 * instance state carried across calls, so repeated calls continue where the previous response
 * ended. An empty body is reported as FAIL_NETWORK and a JSON error as FAIL_DATA.
 */
package com.easefun.polyvsdk.danmaku;

import android.text.TextUtils;

import com.easefun.polyvsdk.PolyvSDKUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 拉取视频的最新弹幕：每次只取上次之后的新弹幕
 */
public class DanmakuNewMsg {
    private static final String NEW_DANMAKU_URL = "https://api.polyv.net/v2/danmu?vid=%s&limit=%d&after=%d";
    // 两次拉取之间的间隔（毫秒）
    private static final long POLL_INTERVAL = 2000;
    public static final int FAIL_NETWORK = 1;
    public static final int FAIL_DATA = 2;
    private NewMsgListener newMsgListener;
    // 已拉取到的最新弹幕的id
    private long lastId = 0;

    public DanmakuNewMsg(NewMsgListener newMsgListener) {
        this.newMsgListener = newMsgListener;
    }

    public void setNewMsgListener(NewMsgListener newMsgListener) {
        this.newMsgListener = newMsgListener;
    }

    public interface NewMsgListener {
        void success(List<DanmakuInfo> danmakuInfos);

        void fail(int type);
    }

    /**
     * 在调用线程上拉取一次新弹幕（最多limit条），然后等待一个拉取间隔
     */
    public void getNewDanmaku(String vid, int limit) {
        // Locale.US keeps the %d values in ASCII digits. The first call sends after=0.
        String body = PolyvSDKUtil.getUrl2String(String.format(Locale.US, NEW_DANMAKU_URL, vid, limit, lastId));
        if (TextUtils.isEmpty(body)) {
            callFail(FAIL_NETWORK);
        } else {
            try {
                JSONObject json = new JSONObject(body);
                JSONArray list = json.getJSONArray("list");
                List<DanmakuInfo> danmakuInfos = new ArrayList<>(list.length());
                for (int i = 0; i < list.length(); i++) {
                    danmakuInfos.add(DanmakuInfo.fromJSONObject(list.getJSONObject(i)));
                }
                // This runs only after every element has parsed, so a JSON error leaves lastId
                // unchanged and the next call asks for the same range. A missing or non-numeric
                // "lastId" also keeps the old value.
                lastId = json.optLong("lastId", lastId);
                if (newMsgListener != null) {
                    newMsgListener.success(danmakuInfos);
                }
            } catch (JSONException e) {
                // Also reached when "list" is absent or an element is not an object. Any items
                // already parsed are dropped.
                callFail(FAIL_DATA);
            }
        }
        // The sleep follows both success and failure, so a caller that loops on this method polls
        // at most once per two seconds plus the request time.
        try {
            Thread.sleep(POLL_INTERVAL);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that sleep cleared, so a calling loop can still see it.
            Thread.currentThread().interrupt();
        }
    }

    private void callFail(int type) {
        if (newMsgListener != null) {
            newMsgListener.fail(type);
        }
    }
}
