/*
 * Holds the pieces of a log file: system log text, information text, exception text and a list of
 * player option parameters. Information and exception can each be set as a ready string or built
 * from a list of lines by the overloaded setters, which join the lines into one text.
 */
package com.easefun.polyvsdk.vo.log;

import android.support.annotation.NonNull;

import com.easefun.polyvsdk.video.PolyvPlayerOptionParamVO;

import java.util.List;

public class PolyvLogFileField {
    private String systemLog;
    private String infomation;
    private String exception;
    private List<PolyvPlayerOptionParamVO> playerParam;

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
     * Joins each line with a trailing CRLF, so ["a", "b"] becomes "a\r\nb\r\n". A null or empty
     * list returns early and keeps the earlier value instead of clearing it.
     */
    public void setInfomation(@NonNull List<String> infoList) {
        if (infoList == null) {
            return;
        }
        if (infoList.isEmpty()) {
            return;
        }
        StringBuilder infoSB = new StringBuilder();
        for (String info: infoList) {
            infoSB.append(info).append("\r\n");
        }
        this.infomation = infoSB.toString();
    }

    public String getException() {
        return exception;
    }

    public void setException(String exception) {
        this.exception = exception;
    }

    /**
     * Builds the text the same way as the information setter: every entry ends with "\r\n", and a
     * null or empty list leaves the current exception text unchanged.
     */
    public void setException(@NonNull List<String> exceptionList) {
        if (exceptionList == null) {
            return;
        }
        if (exceptionList.isEmpty()) {
            return;
        }
        StringBuilder exceptionSB = new StringBuilder();
        for (String exception: exceptionList) {
            exceptionSB.append(exception).append("\r\n");
        }
        this.exception = exceptionSB.toString();
    }

    public List<PolyvPlayerOptionParamVO> getPlayerParam() {
        return playerParam;
    }

    public void setPlayerParam(List<PolyvPlayerOptionParamVO> playerParam) {
        this.playerParam = playerParam;
    }
}
