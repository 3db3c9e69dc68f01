/*
 * Carries the outcome of a single network fetch: a result type chosen from five int constants and
 * the response text. A new instance starts as SUCCESS with an empty body until the setters change
 * it. The request classes in this package compare getResultType against SUCCESS to decide whether
 * to parse the body or to try the next address.
 */
package com.easefun.polyvsdk.net;

import android.support.annotation.IntDef;
import android.support.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 网络请求返回的结果
 */
public class PolyvNetRequestResult {
    // <editor-fold defaultstate="collapsed" desc="结果类型">

    /**
     * 成功
     */
    public static final int SUCCESS = 1;
    /**
     * 网络不给力，偶尔断掉你連接不上一般不用特別處理，如果重試2-3次還是連接不上則提醒用戶
     */
    public static final int NETWORK_DENIED = 2;
    /**
     * 客户端错误，一般需要在设置层进行提示
     */
    public static final int CLIENT_ERROR = 3;
    /**
     * 服务器错误，则提示用户等待检查网络及服务器是否不良，如果你URL沒填寫正確，則此时會顯示這個
     */
    public static final int SERVER_ERROR = 4;
    /**
     * 立即停止下载线程，单独停止则无错误提示
     */
    public static final int STOP = 5;

    /**
     * Limits values annotated with ResultType to the five constants above, so lint can flag stray
     * ints.
     */
    @IntDef({SUCCESS, NETWORK_DENIED, CLIENT_ERROR, SERVER_ERROR, STOP})
    @Retention(RetentionPolicy.RUNTIME)
    public @interface ResultType {

    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="变量">
    /**
     * 结果类型
     */
    @ResultType
    private int resultType = SUCCESS;
    /**
     * 返回内容
     */
    private String body = "";
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="getter">
    @ResultType
    public int getResultType() {
        // Starts as SUCCESS, so the type stays SUCCESS unless setResultType is called.
        return resultType;
    }

    public void setResultType(@ResultType int resultType) {
        this.resultType = resultType;
    }

    @NonNull
    public String getBody() {
        // Never null by default, because the field starts as an empty string.
        return body;
    }

    public void setBody(@NonNull String body) {
        this.body = body;
    }
    // </editor-fold>
}
