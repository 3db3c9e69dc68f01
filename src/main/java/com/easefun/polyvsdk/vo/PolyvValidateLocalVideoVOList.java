/*
 * Groups a list of local-video check results and splits it once, at construction, into entries
 * with and without a local video. The deprecated single-result methods of
 * IPolyvValidateLocalVideoVO read from getFirstLocalVideo, directly or, for isM3u8Video, through
 * isHlsVideo. That method prefers the first entry that has a local video. With an empty list these
 * methods return fixed defaults. All three lists are final references, and the getters hand them
 * out directly.
 */
package com.easefun.polyvsdk.vo;

import android.support.annotation.NonNull;

import com.easefun.polyvsdk.PolyvBitRate;

import java.util.ArrayList;

public class PolyvValidateLocalVideoVOList implements IPolyvValidateLocalVideoVO {
    private final ArrayList<PolyvValidateLocalVideoVO> validateLocalVideoVOList;
    private final ArrayList<PolyvValidateLocalVideoVO> hasLocalVideoVOList;
    private final ArrayList<PolyvValidateLocalVideoVO> notHasLocalVideoVOList;

    public PolyvValidateLocalVideoVOList(@NonNull ArrayList<PolyvValidateLocalVideoVO> validateLocalVideoVOList) {
        this.validateLocalVideoVOList = validateLocalVideoVOList;
        hasLocalVideoVOList = new ArrayList<>();
        notHasLocalVideoVOList = new ArrayList<>();
        // The split happens only here, with each element tested once and relative order kept.
        // Changes made to the source list afterwards show up in getValidateLocalVideoVOList but
        // not in the two sublists.
        for (PolyvValidateLocalVideoVO localVideoVO : validateLocalVideoVOList) {
            if (localVideoVO.hasLocalVideo()) {
                hasLocalVideoVOList.add(localVideoVO);
            } else {
                notHasLocalVideoVOList.add(localVideoVO);
            }
        }
    }

    @ResultType
    @Deprecated
    @Override
    public int getResult() {
        PolyvValidateLocalVideoVO validateLocalVideoVO = getFirstLocalVideo();
        // An empty list gives -1; otherwise the result of the entry chosen by getFirstLocalVideo
        // is returned.
        if (validateLocalVideoVO == null) {
            return -1;
        }
        return validateLocalVideoVO.getResult();
    }

    @Deprecated
    @Override
    public String getFilePath() {
        PolyvValidateLocalVideoVO validateLocalVideoVO = getFirstLocalVideo();
        if (validateLocalVideoVO == null) {
            return "";
        }
        return validateLocalVideoVO.getFilePath();
    }

    @Deprecated
    @Override
    public String getVideoId() {
        PolyvValidateLocalVideoVO validateLocalVideoVO = getFirstLocalVideo();
        if (validateLocalVideoVO == null) {
            return "";
        }
        return validateLocalVideoVO.getVideoId();
    }

    @Deprecated
    @Override
    public int getBitrate() {
        PolyvValidateLocalVideoVO validateLocalVideoVO = getFirstLocalVideo();
        // With no entries, the lowest bitrate number from PolyvBitRate is reported instead.
        if (validateLocalVideoVO == null) {
            return PolyvBitRate.getMinBitRate().getNum();
        }
        return validateLocalVideoVO.getBitrate();
    }

    @Deprecated
    @Override
    public boolean hasLocalVideo() {
        PolyvValidateLocalVideoVO validateLocalVideoVO = getFirstLocalVideo();
        if (validateLocalVideoVO == null) {
            return false;
        }
        return validateLocalVideoVO.hasLocalVideo();
    }

    @Deprecated
    @Override
    public boolean isM3u8Video() {
        // Kept as an alias; it returns the same value as isHlsVideo.
        return isHlsVideo();
    }

    @Deprecated
    @Override
    public boolean isHlsVideo() {
        PolyvValidateLocalVideoVO validateLocalVideoVO = getFirstLocalVideo();
        if (validateLocalVideoVO == null) {
            return false;
        }
        return validateLocalVideoVO.isHlsVideo();
    }

    @Deprecated
    @Override
    public boolean isMp4Video() {
        PolyvValidateLocalVideoVO validateLocalVideoVO = getFirstLocalVideo();
        if (validateLocalVideoVO == null) {
            return false;
        }
        return validateLocalVideoVO.isMp4Video();
    }

    /**
     * Examples: entries [A without a local video, B with, C with] give B; [A without, D without]
     * give A; an empty list gives null. Callers must handle null.
     */
    public PolyvValidateLocalVideoVO getFirstLocalVideo() {
        // 存在本地视频的情况，就返回存在本地视频的第一个
        if (!hasLocalVideoVOList.isEmpty()) {
            return hasLocalVideoVOList.get(0);
        }
        // 存在本地视频的数量为空，但是不存在本地视频的不为空；这是不存在本地视频的情况，返回不存在本地视频的第一个
        else if (!notHasLocalVideoVOList.isEmpty()) {
            return notHasLocalVideoVOList.get(0);
        }
        // 都为空的情况
        else {
            return null;
        }
    }

    @NonNull
    public ArrayList<PolyvValidateLocalVideoVO> getHasLocalVideoVOList() {
        return hasLocalVideoVOList;
    }

    @NonNull
    public ArrayList<PolyvValidateLocalVideoVO> getNotHasLocalVideoVOList() {
        return notHasLocalVideoVOList;
    }

    @NonNull
    public ArrayList<PolyvValidateLocalVideoVO> getValidateLocalVideoVOList() {
        return validateLocalVideoVOList;
    }

    @Override
    public String toString() {
        return "PolyvValidateLocalVideoVOList{" +
                "validateLocalVideoVOList=" + validateLocalVideoVOList +
                ", hasLocalVideoVOList=" + hasLocalVideoVOList +
                ", notHasLocalVideoVOList=" + notHasLocalVideoVOList +
                '}';
    }
}
