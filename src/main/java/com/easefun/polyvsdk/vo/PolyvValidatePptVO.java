/*
 * Carries the outcome of checking a video's PPT: a result code, the local file path mapped for it
 * and the video id, all fixed at construction. The parsed PPT info is the only mutable part. It
 * stays null until setPptInfo is called, which is why its getter is marked Nullable.
 */
package com.easefun.polyvsdk.vo;

import android.support.annotation.IntDef;
import android.support.annotation.Nullable;

import com.easefun.polyvsdk.po.ppt.PolyvPptInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * ppt校验信息
 */
public class PolyvValidatePptVO {
    private final int result;
    private final String filePath;
    private final String videoId;
    private PolyvPptInfo pptInfo;

    public static final int RESULT_HAVE_LOCAL_PPT = 1;                      //存在本地ppt
    public static final int RESULT_NOT_LOCAL_PPT = 2;                       //非本地ppt
    public static final int RESULT_LOCAL_PPT_ERROR = 3;                     //本地ppt错误

    @IntDef(value = {RESULT_HAVE_LOCAL_PPT, RESULT_NOT_LOCAL_PPT, RESULT_LOCAL_PPT_ERROR})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ValidatePptReturnType {
    }

    /**
     * The constructor does not check result against the RESULT constants, so any int is stored as
     * given.
     */
    public PolyvValidatePptVO(int result, String filePath, String videoId) {
        this.result = result;
        this.filePath = filePath;
        this.videoId = videoId;
    }

    /**
     * 校验结果{@link ValidatePptReturnType}
     *
     * @return
     */
    public int getResult() {
        return result;
    }

    /**
     * 该ppt连接对应映射的本地文件路径
     *
     * @return
     */
    public String getFilePath() {
        return filePath;
    }

    /**
     * ppt的视频id
     *
     * @return
     */
    public String getVideoId() {
        return videoId;
    }

    /**
     * 返回ppt的信息
     *
     * @return
     */
    @Nullable
    public PolyvPptInfo getPptInfo() {
        return pptInfo;
    }

    public void setPptInfo(PolyvPptInfo pptInfo) {
        this.pptInfo = pptInfo;
    }
}
