/*
 * Public entry point for channel login. It runs a PolyvRTMPLoginTask on a new thread and keeps the
 * resulting publish info and stream name in static fields. The outcome goes to the listener
 * through a shared Handler. When a Context is given, verify first clears the saved channel id and
 * password. After a successful login it saves them Base64-encoded in private SharedPreferences,
 * which lets reverify replay them later. All state is static, so each completed login overwrites
 * the result of the one before.
 */
package com.easefun.polyvsdk.rtmp.core.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import com.easefun.polyvrtmp.PublishClient;
import com.easefun.polyvsdk.rtmp.core.vo.PolyvPublishVO;

import java.nio.charset.Charset;

/**
 * 登录验证类
 */
public class PolyvRTMPLoginVerify {
    private static final String TAG = PolyvRTMPLoginVerify.class.getSimpleName();

    private static final String LOGIN_ACCOUNT = "login_account_id";
    private static final String CHANNEL_ID_KEY = "channel_id_key";
    private static final String PASSWORD_KEY = "password_key";

    /**
     * 推流名，登录成功后设置
     */
    private static String publishName;

    /**
     * 获取 Publish 推流客户端实例，始终返回 null。
     *
     * @return null
     * @deprecated 使用 {@link PolyvRTMPLoginVerify#getPolyvPublishVO()} 获取推流信息。
     */
    @Deprecated
    public static PublishClient getClient() {
        return null;
    }

    /**
     * 获取推流名
     *
     * @return 推流名
     */
    public static String getPublishName() {
        return publishName;
    }

    private static PolyvPublishVO publishVO;

    /**
     * 获取 publishVO。
     */
    public static PolyvPublishVO getPolyvPublishVO() {
        return publishVO;
    }

    /**
     * A Handler built with no Looper binds to the thread that loads this class. That thread must
     * have a Looper or class setup throws, and every listener callback runs on it.
     */
    private static Handler handler = new Handler();

    /**
     * 验证登录结果
     *
     * @param channelId         频道号
     * @param password          频道密码
     * @param polyvLoginListener 登录监听器
     */
    public static void verify(String channelId, String password, final IPolyvRTMPLoginListener polyvLoginListener) {
        verify(channelId, password, polyvLoginListener, null);
    }

    /**
     * 验证登录结果
     *
     * @param channelId         频道号
     * @param password          频道密码
     * @param polyvLoginListener 登录监听器
     * @param context           用于保存登录的频道号和密码，可为 null
     *
     */
    public static void verify(final String channelId, final String password, final IPolyvRTMPLoginListener polyvLoginListener, Context context) {
        // Saved credentials are removed before the attempt, so after a failed login reverify finds
        // nothing and reports CHANNEL_ID_EMPTY.
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(LOGIN_ACCOUNT, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.remove(CHANNEL_ID_KEY);
            edit.remove(PASSWORD_KEY);
            edit.apply();
        }
        new Thread(new PolyvRTMPLoginTask(channelId, password, new PolyvRTMPLoginCallback() {
            @Override
            public void onError(PolyvRTMPLoginErrorReason reason) {
                callPolyvLoginListenerOnError(polyvLoginListener, reason);
            }

            @Override
            public void onSuccess(PolyvPublishVO vo) {
                // Credentials are saved only after success. The task rejects empty values before
                // it can succeed, so encode never receives null here.
                if (context != null) {
                    SharedPreferences sharedPreferences = context.getSharedPreferences(LOGIN_ACCOUNT, Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    edit.putString(CHANNEL_ID_KEY, encode(channelId));
                    edit.putString(PASSWORD_KEY, encode(password));
                    edit.apply();
                }
                // Runs on the worker thread. Both static fields are set before the listener call
                // is posted, so the listener sees them filled.
                publishVO = vo;
                publishName = vo.getPublishName();

                // The listener gets only the info array; the full VO is available through
                // getPolyvPublishVO.
                callPolyvLoginListenerOnSuccess(polyvLoginListener, vo.getInfoArr());
            }
        })).start();
    }

    /**
     * 使用之前保存的频道号和密码重新登录。
     *
     * @param polyvLoginListener 登录监听器
     * @param context           用于重新获取之前登录的频道号和密码
     */
    public static void reverify(final IPolyvRTMPLoginListener polyvLoginListener, Context context) {
        // A null context is reported as CHANNEL_ID_EMPTY because no saved id can be read. The
        // error still goes through the handler, so the listener runs on the handler's thread.
        if (context == null) {
            callPolyvLoginListenerOnError(polyvLoginListener, new PolyvRTMPLoginErrorReason(PolyvRTMPLoginErrorReason.CHANNEL_ID_EMPTY));
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(LOGIN_ACCOUNT, Context.MODE_PRIVATE);
        // Missing entries default to empty and are caught by the checks below.
        String channelId = decode(sharedPreferences.getString(CHANNEL_ID_KEY, ""));
        String password = decode(sharedPreferences.getString(PASSWORD_KEY, ""));
        if (TextUtils.isEmpty(channelId)) {
            callPolyvLoginListenerOnError(polyvLoginListener, new PolyvRTMPLoginErrorReason(PolyvRTMPLoginErrorReason.CHANNEL_ID_EMPTY));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            callPolyvLoginListenerOnError(polyvLoginListener, new PolyvRTMPLoginErrorReason(PolyvRTMPLoginErrorReason.PASSWORD_EMPTY));
            return;
        }

        new Thread(new PolyvRTMPLoginTask(channelId, password, new PolyvRTMPLoginCallback() {
            @Override
            public void onError(PolyvRTMPLoginErrorReason reason) {
                callPolyvLoginListenerOnError(polyvLoginListener, reason);
            }

            @Override
            public void onSuccess(PolyvPublishVO vo) {
                // Unlike verify, a successful reverify leaves the saved credentials as they were.
                publishVO = vo;
                publishName = vo.getPublishName();

                callPolyvLoginListenerOnSuccess(polyvLoginListener, vo.getInfoArr());
            }
        })).start();
    }

    private static void callPolyvLoginListenerOnError(final IPolyvRTMPLoginListener polyvLoginListener, final PolyvRTMPLoginErrorReason errorReason) {
        if (polyvLoginListener != null) {
            // Posting defers the call to the handler's thread instead of the worker thread that
            // reported it.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (polyvLoginListener != null) {
                        polyvLoginListener.onError(errorReason);
                    }
                }
            });
        }
    }

    private static void callPolyvLoginListenerOnSuccess(final IPolyvRTMPLoginListener polyvLoginListener, final String[] preview_nickname_avatar) {
        if (polyvLoginListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (polyvLoginListener != null) {
                        polyvLoginListener.onSuccess(preview_nickname_avatar);
                    }
                }
            });
        }
    }

    /**
     * Encodes the default-charset bytes with Base64.DEFAULT; decode reverses this with the same
     * charset.
     */
    private static String encode(String str) {
        return new String(Base64.encode(str.getBytes(), Base64.DEFAULT), Charset.defaultCharset());
    }

    private static String decode(String encodeStr) {
        return new String(Base64.decode(encodeStr.getBytes(), Base64.DEFAULT), Charset.defaultCharset());
    }
}
