/*
 * Holds the file-style payload attached to a log record: player init options, exception text,
 * logcat text and free-form information. The list overloads of setInfomation and setException join
 * their entries into one string, each entry followed by CRLF, so a caller can pass collected lines
 * and read back a single block.
 */
package com.easefun.polyvsdk.vo.log;

import android.support.annotation.NonNull;

import com.easefun.polyvsdk.video.PlayOptionParam;

import java.util.List;

public class PolyvLogFileField {

    private List<PlayOptionParam> playerParam; //播放器的初始化参数
    private String exception;
    private String systemLog; //Android移动端，需要的时候回传logcat信息，调试时使用
    private String infomation;

    public String getSystemLog() {
        return systemLog;
    }

    public void setSystemLog(String systemLog) {
        this.systemLog = systemLog;
    }

    public String getInfomation() {
        return infomation;
    }

    public void setInfomation(String infomation) {
        this.infomation = infomation;
    }

    /**
     * Appends CRLF after every entry, so ["a","b"] becomes "a\r\nb\r\n". A null or empty list
     * returns early and keeps whatever value was set before.
     */
    public void setInfomation(@NonNull List<String> infoList) {
        if (null == infoList) {
            return;
        }

        if (infoList.isEmpty()) {
            return;
        }

        StringBuilder builder = new StringBuilder();
        for (String info : infoList) {
            builder.append(info).append("\r\n");
        }

        infomation = builder.toString();
    }

    public String getException() {
        return exception;
    }

    public void setException(String exception) {
        this.exception = exception;
    }

    /**
     * Joins entries the same way as the list setInfomation. Inside the loop, exception names the
     * loop variable. After the loop it names the field again, so the joined text is stored there.
     */
    public void setException(@NonNull List<String> exceptionList) {
        if (null == exceptionList) {
            return;
        }

        if (exceptionList.isEmpty()) {
            return;
        }

        StringBuilder builder = new StringBuilder();
        for (String exception : exceptionList) {
            builder.append(exception).append("\r\n");
        }

        exception = builder.toString();
    }

    public List<PlayOptionParam> getPlayerParam() {
        return playerParam;
    }

    public void setPlayerParam(List<PlayOptionParam> playerParamList) {
        this.playerParam = playerParamList;
    }
}
