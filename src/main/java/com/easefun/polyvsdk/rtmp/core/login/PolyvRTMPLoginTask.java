/*
 * Logs a channel in on whatever thread runs it. It checks the input, then posts a signed form
 * request to the login endpoint, trying up to three times. It reads the JSON reply into either an
 * error code or a PolyvPublishVO that carries the push address, stream name and profile fields. On
 * the way it stores the resolved room id in the PolyvRTMPSDKClient singleton. Each return path of
 * run reports one outcome through the callback. The network call blocks, which is why
 * PolyvRTMPLoginVerify starts this task on its own thread.
 */
package com.easefun.polyvsdk.rtmp.core.login;

import android.text.TextUtils;
import android.util.Log;

import com.easefun.polyvsdk.rtmp.core.PolyvRTMPSDKClient;
import com.easefun.polyvsdk.rtmp.core.util.PolyvRTMPSDKUtil;
import com.easefun.polyvsdk.rtmp.core.vo.PolyvPublishVO;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

class PolyvRTMPLoginTask implements Runnable {
    private static final String TAG = PolyvRTMPLoginTask.class.getSimpleName();
    private final String channelId;
    private final String password;
    /**
     * May be null; every reporting path checks it, so with a null callback the task runs and
     * reports nothing.
     */
    private final PolyvRTMPLoginCallback callback;

    PolyvRTMPLoginTask(String channelId, String password, PolyvRTMPLoginCallback callback) {
        this.channelId = channelId;
        this.password = password;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Input is checked before any network work. The channel id is checked first, so when both
        // values are empty only CHANNEL_ID_EMPTY is reported.
        if (TextUtils.isEmpty(channelId)) {
            notifyError(PolyvRTMPLoginErrorReason.CHANNEL_ID_EMPTY);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            notifyError(PolyvRTMPLoginErrorReason.PASSWORD_EMPTY);
            return;
        }
        // A null responses list means request errors are only logged, not collected.
        JSONObject jsonObject = requestLogin(channelId, password, null);
        // Null means none of the three attempts returned a reply that parsed as JSON.
        if (jsonObject == null) {
            notifyError(PolyvRTMPLoginErrorReason.REQUEST_SERVER_FAIL);
            return;
        }

        String status = jsonObject.optString("status", "");
        if (TextUtils.isEmpty(status)) {
            notifyError(PolyvRTMPLoginErrorReason.SERVER_STATUS_EMPTY);
            return;
        }

        // A server-side failure copies the server's "msg" text into the reason; notifyError leaves
        // the message empty.
        if ("error".equals(status)) {
            if (callback != null) {
                PolyvRTMPLoginErrorReason reason = new PolyvRTMPLoginErrorReason(PolyvRTMPLoginErrorReason.SERVER_STATUS_FAIL);
                reason.setMsg(jsonObject.optString("msg", ""));
                callback.onError(reason);
            }
            return;
        }

        if ("ok".equals(status)) {
            // A missing liveScene defaults to "alone" and is accepted; any value other than
            // "alone" or "topclass" is rejected.
            String liveScene = jsonObject.optString("liveScene", "alone");
            if (!"alone".equals(liveScene) && !"topclass".equals(liveScene)) {
                if (callback != null) {
                    PolyvRTMPLoginErrorReason reason = new PolyvRTMPLoginErrorReason(PolyvRTMPLoginErrorReason.LIVE_SCENE_INCORRECT);
                    reason.setMsg("请使用普通直播场景频道登录");
                    callback.onError(reason);
                }
                return;
            }

            String url = "";
            String stream = jsonObject.optString("stream", "");
            String backupUrl = "";
            String suffix = "";
            boolean enableUrlPrefix = false;
            // A flag counts as on only for exactly "Y"; the default "NO" or any other value means
            // off.
            boolean isUrlProtected = "Y".equals(jsonObject.optString("isUrlProtected", "NO"));
            boolean enableNgb = "Y".equals(jsonObject.optString("isNgbEnabled", "NO"));
            // Picks the push address. With the ngb flag, ngbUrl is primary and bakUrl is kept as
            // backup. Otherwise a protected URL uses bakUrl plus a suffix and sets the prefix
            // flag, and the plain case uses url. backupUrl and suffix stay empty when not used.
            if (enableNgb) {
                url = jsonObject.optString("ngbUrl", "");
                backupUrl = jsonObject.optString("bakUrl", "");
            } else {
                if (isUrlProtected) {
                    enableUrlPrefix = true;
                    url = jsonObject.optString("bakUrl", "");
                    suffix = jsonObject.optString("suffix", "");
                } else {
                    url = jsonObject.optString("url", "");
                }
            }
            // A missing address or stream name fails here, before the room id below is recorded.
            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(stream)) {
                notifyError(PolyvRTMPLoginErrorReason.DATA_ERROR);
                return;
            }

            // 处理子房间
            String roomId = channelId;
            // The room id defaults to the channel id. When child rooms are on, the first entry of
            // the comma-separated roomIds replaces it if that entry is non-empty: "5001,5002"
            // gives "5001". Both ",5002" and an empty list keep the channel id.
            boolean childRoomEnabled = "Y".equals(jsonObject.optString("childRoomEnabled", "N"));
            String roomIds = jsonObject.optString("roomIds", "");
            if (childRoomEnabled) {
                String[] idArr = roomIds.split(",");
                if (idArr.length != 0 && !TextUtils.isEmpty(idArr[0])) {
                    roomId = idArr[0];
                }
            }
            // 记录当前房间号
            PolyvRTMPSDKClient.getInstance().setRoomId(roomId);

            String domain = "";
            String app = "";
            try {
                int startIndex = 0;
                if (url.contains("rtmp://")) {
                    startIndex = 7;
                }
                String domain_app = url.substring(startIndex);
                domain = domain_app.substring(0, domain_app.indexOf("/"));
                app = domain_app.substring(domain_app.indexOf("/") + 1, domain_app.lastIndexOf("/"));
            } catch (Exception e) {
                Log.e(TAG, PolyvRTMPSDKUtil.getExceptionFullMessage(e, -1));
                notifyError(PolyvRTMPLoginErrorReason.DATA_ERROR);
                return;
            }

            PolyvPublishVO polyvPublishVO = new PolyvPublishVO(url, domain, app, stream, enableNgb, backupUrl);
            polyvPublishVO.setSuffix(suffix);
            polyvPublishVO.setUrlProtected(enableUrlPrefix);
            // When no default is given, optString returns an empty string for a missing key, so
            // these fields are never null.
            polyvPublishVO.setPreview(jsonObject.optString("preview"));
            polyvPublishVO.setNickname(jsonObject.optString("nickname"));
            polyvPublishVO.setAvatar(jsonObject.optString("avatar"));
            polyvPublishVO.setAppId(jsonObject.optString("appId"));
            polyvPublishVO.setAppSecret(jsonObject.optString("appSecret"));
            polyvPublishVO.setMaxRate(jsonObject.optString("maxRate"));

            notifySuccess(polyvPublishVO);
            return;
        }
        // Any status other than "ok" or "error" ends as DATA_ERROR.
        notifyError(PolyvRTMPLoginErrorReason.DATA_ERROR);
    }

    /**
     * Makes up to three attempts, each with a fresh timestamp and signature. The password is sent
     * as its MD5 hash. The sign is the MD5 of a fixed host prefix followed by the channel id, the
     * hashed password and the timestamp. The loop stops at the first reply that parses as JSON. An
     * empty reply or a parse failure moves straight to the next attempt with no delay, and null is
     * returned if all three fail.
     */
    private JSONObject requestLogin(String channelId, String password, ArrayList<String> responses) {
        JSONObject jsonObject = null;
        StringBuilder sb = new StringBuilder();
        String postData = "";
        for (int i = 0; i < 3; i++) {
            long timestamp = System.currentTimeMillis();
            String cipher = PolyvRTMPSDKUtil.MD5(password);
            String str = String.format("live.polyv.net%s%s%s", channelId, cipher, timestamp);
            String sign = PolyvRTMPSDKUtil.MD5(str);
            // The builder is reused, so it is cleared first to keep each attempt's body free of
            // earlier fields.
            sb.delete(0, sb.length());
            sb.append("number=").append(channelId).append("&account=").append(channelId).append("&passwd=")
                    .append(cipher).append("&sign=").append(sign).append("&timestamp=").append(timestamp);
            postData = sb.toString();
            String postJsonStr = postLoginRequest(postData, responses);
            if (!TextUtils.isEmpty(postJsonStr)) {
                try {
                    jsonObject = new JSONObject(postJsonStr);
                } catch (JSONException e) {
                    // The parse error is recorded, and the loop goes on to the next attempt.
                    if (responses != null) {
                        responses.add(PolyvRTMPSDKUtil.getExceptionFullMessage(e));
                    }
                }
                if (jsonObject != null) {
                    break;
                }
            }
        }
        return jsonObject;
    }

    /**
     * Sends one POST with 10-second connect and read timeouts. It returns the body decoded as
     * UTF-8 on HTTP 200. Any other status code, or any exception, returns an empty string, which
     * requestLogin treats as a failed attempt.
     */
    private String postLoginRequest(String postData, ArrayList<String> responses) {
        OutputStreamWriter out = null;
        InputStream is = null;
        ReadableByteChannel rbc = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        WritableByteChannel wbc = null;
        try {
            URL url = new URL("https://api.polyv.net/live/api/v2/teacher_login.json");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.connect();
            out = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
            // utf-8编码
            out.write(postData);
            out.flush();

            // 读取服务器端返回的内容
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                is = conn.getInputStream();
                rbc = Channels.newChannel(is);
                byteArrayOutputStream = new ByteArrayOutputStream();
                wbc = Channels.newChannel(byteArrayOutputStream);
                // Copies the body through a 1 KB buffer. flip exposes the bytes just read, write
                // drains them, and clear readies the buffer for the next read. A read of -1 marks
                // the end of the stream.
                ByteBuffer bf = ByteBuffer.allocate(1024);
                while (true) {
                    if (rbc.read(bf) != -1) {
                        bf.flip();
                        wbc.write(bf);
                        bf.clear();
                    } else {
                        bf.clear();

                        // Returning from inside try still runs the finally block, which closes the
                        // streams.
                        return new String(byteArrayOutputStream.toByteArray(), "UTF-8");
                    }
                }
            } else {
                if (responses != null) {
                    responses.add("response code error " + responseCode);
                }
                Log.d(TAG, String.valueOf(responseCode));
            }
        } catch (Exception e) {
            Log.e(TAG, PolyvRTMPSDKUtil.getExceptionFullMessage(e, -1));
            if (responses != null) {
                responses.add(PolyvRTMPSDKUtil.getExceptionFullMessage(e));
            }
        } finally {
            // Each resource is closed in its own try, so a failing close is logged without
            // stopping the later closes.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, PolyvRTMPSDKUtil.getExceptionFullMessage(e, -1));
                }
            }
            if (wbc != null) {
                try {
                    wbc.close();
                } catch (IOException e) {
                    Log.e(TAG, PolyvRTMPSDKUtil.getExceptionFullMessage(e, -1));
                }
            }
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, PolyvRTMPSDKUtil.getExceptionFullMessage(e, -1));
                }
            }
            if (rbc != null) {
                try {
                    rbc.close();
                } catch (IOException e) {
                    Log.e(TAG, PolyvRTMPSDKUtil.getExceptionFullMessage(e, -1));
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.e(TAG, PolyvRTMPSDKUtil.getExceptionFullMessage(e, -1));
                }
            }
        }
        return "";
    }


    /**
     * The reason built here keeps the default empty message.
     */
    private void notifyError(int type) {
        if (callback != null) {
            callback.onError(new PolyvRTMPLoginErrorReason(type));
        }
    }

    private void notifySuccess(PolyvPublishVO polyvPublishVO) {
        if (callback != null) {
            callback.onSuccess(polyvPublishVO);
        }
    }
}
