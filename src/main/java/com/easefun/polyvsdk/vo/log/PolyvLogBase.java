/*
 * Holds the fields shared by every log and statistics record: timestamp, event, module, user and
 * viewer ids, play session id, error code, SDK version, user agent, and a platform always set to
 * "Android". Subclasses must name a module through the protected constructor. Time, event and
 * module have protected setters, so only subclasses or the same package can change them; the other
 * fields have public setters.
 */
package com.easefun.polyvsdk.vo.log;

import android.text.TextUtils;

/*
通用的字段
*/
public class PolyvLogBase {
    /**
     * Kept as text, for example String.valueOf(System.currentTimeMillis()) as set by
     * PolyvStatisticsBase.
     */
    private String time; //毫秒制的unix时间戳

    private String event;

    private String module;

    private String userId2;

    private String playId; //播放会话id，一次完整的播放过程

    private String errorCode;

    private String viewerId;  //查看者的id

    /**
     * Created with the record and never replaced, since there is no setter; callers fill it in
     * place through getLogFile().
     */
    private PolyvLogFileField logFile = new PolyvLogFileField();

    private String version2;

    private String userAgent;

    private final String platform2 = "Android";

    /**
     * Private, so that no record can be created without a module.
     */
    private PolyvLogBase() {

    }

    protected PolyvLogBase(String module) {
        this.module = module;
    }

    public String getTime() {
        return time;
    }

    protected void setTime(String time) {
        this.time = time;
    }

    public String getEvent() {
        return event;
    }

    protected void setEvent(String event) {
        this.event = event;
    }

    public String getModule() {
        return module;
    }

    protected void setModule(String module) {
        this.module = module;
    }

    public String getUserId2() {
        return userId2;
    }

    public void setUserId2(String userId2) {
        this.userId2 = userId2;
    }

    public String getPlayId() {
        return playId;
    }

    public void setPlayId(String playId) {
        this.playId = playId;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getViewerId() {
        return viewerId;
    }

    public void setViewerId(String viewerId) {
        // Empty and null ids are both stored as null, so "" is never kept.
        if (TextUtils.isEmpty(viewerId)) {
            this.viewerId = null;
        } else {
            this.viewerId = viewerId;
        }
    }

    public PolyvLogFileField getLogFile() {
        return logFile;
    }

    public String getVersion2() {
        return version2;
    }

    public void setVersion2(String version2) {
        this.version2 = version2;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }
}
