/*
 * Groups several local-video check results and splits them once, in the constructor, into items
 * that report a local video and items that do not. Each deprecated single-item method answers
 * through getFirstLocalVideo. That method prefers the first item with a local video, then the
 * first item without one, and the caller falls back to a fixed default when there are no items.
 * The getters return the stored lists themselves, so changes made through them show in later
 * calls.
 */
package com.easefun.polyvsdk.vo;

import android.support.annotation.NonNull;

import com.easefun.polyvsdk.PolyvBitRate;

import java.util.ArrayList;

public class PolyvValidateLocalVideoVOList implements IPolyvValidateLocalVideoVO {

    @NonNull
    private final ArrayList<PolyvValidateLocalVideoVO> validateLocalVideoVOList;
    @NonNull
    private final ArrayList<PolyvValidateLocalVideoVO> hasLocalVideoVOList;
    @NonNull
    private final ArrayList<PolyvValidateLocalVideoVO> notHasLocalVideoVOList;

    /**
     * The passed list is kept as the same reference, but the two split lists are filled only here.
     * Items added to that list later appear in getValidateLocalVideoVOList but in neither split
     * list. Within each split list, the input order is kept.
     */
    public PolyvValidateLocalVideoVOList(@NonNull ArrayList<PolyvValidateLocalVideoVO> validateLocalVideoVOList) {
        this.validateLocalVideoVOList = validateLocalVideoVOList;
        hasLocalVideoVOList = new ArrayList<>();
        notHasLocalVideoVOList = new ArrayList<>();
        for (PolyvValidateLocalVideoVO validateLocalVideoVO : validateLocalVideoVOList) {
            if (validateLocalVideoVO.hasLocalVideo()) {
                hasLocalVideoVOList.add(validateLocalVideoVO);
            } else {
                notHasLocalVideoVOList.add(validateLocalVideoVO);
            }
        }
    }

    @Deprecated
    @ResultType
    @Override
    public int getResult() {
        PolyvValidateLocalVideoVO fistLocalVideo = getFirstLocalVideo();
        if (fistLocalVideo == null) {
            // -1 means the group holds no items at all.
            return -1;
        } else {
            return fistLocalVideo.getResult();
        }
    }

    @Deprecated
    @Override
    public String getFilePath() {
        PolyvValidateLocalVideoVO fistLocalVideo = getFirstLocalVideo();
        if (fistLocalVideo == null) {
            // An empty group gives "" rather than null.
            return "";
        } else {
            return fistLocalVideo.getFilePath();
        }
    }

    @Deprecated
    @Override
    public String getVideoId() {
        PolyvValidateLocalVideoVO fistLocalVideo = getFirstLocalVideo();
        if (fistLocalVideo == null) {
            return "";
        } else {
            return fistLocalVideo.getVideoId();
        }
    }

    @Deprecated
    @Override
    public int getBitrate() {
        PolyvValidateLocalVideoVO fistLocalVideo = getFirstLocalVideo();
        if (fistLocalVideo == null) {
            // With no items, the bitrate falls back to the number from
            // PolyvBitRate.getMinBitRate() rather than 0.
            return PolyvBitRate.getMinBitRate().getNum();
        } else {
            return fistLocalVideo.getBitrate();
        }
    }

    @Deprecated
    @Override
    public boolean hasLocalVideo() {
        // True exactly when at least one item reports a local video, because such an item is
        // always picked ahead of the others.
        PolyvValidateLocalVideoVO fistLocalVideo = getFirstLocalVideo();
        if (fistLocalVideo == null) {
            return false;
        } else {
            return fistLocalVideo.hasLocalVideo();
        }
    }

    @Deprecated
    @Override
    public boolean isM3u8Video() {
        return isHlsVideo();
    }

    @Deprecated
    @Override
    public boolean isHlsVideo() {
        PolyvValidateLocalVideoVO fistLocalVideo = getFirstLocalVideo();
        if (fistLocalVideo == null) {
            return false;
        } else {
            return fistLocalVideo.isHlsVideo();
        }
    }

    @Deprecated
    @Override
    public boolean isMp4Video() {
        PolyvValidateLocalVideoVO fistLocalVideo = getFirstLocalVideo();
        if (fistLocalVideo == null) {
            return false;
        } else {
            return fistLocalVideo.isMp4Video();
        }
    }

    /**
     * 获取第一个本地视频，没有时取第一个无本地视频的项
     * @return
     */
    public PolyvValidateLocalVideoVO getFirstLocalVideo() {
        // Example: for items [no, yes, yes], this returns the second input item, which is the
        // first with a local video. For [no, no] it returns the first item. For an empty list it
        // returns null, which each deprecated method turns into its default.
        if (!hasLocalVideoVOList.isEmpty()) {
            return hasLocalVideoVOList.get(0);
        }
        if (!notHasLocalVideoVOList.isEmpty()) {
            return notHasLocalVideoVOList.get(0);
        }
        return null;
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
