/*
 * Carries player control settings for one video. The teaser fields are set by the four-argument
 * constructor, and the subtitle flags and list are set afterwards through setters. isHaveTeaser
 * combines the teaser show flag with a URL type check to decide whether a teaser should be shown.
 * The deprecated constructor ignores its colour arguments and leaves every field at its default,
 * and all three colour getters return an empty string.
 */
package com.easefun.polyvsdk.vo;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.easefun.polyvsdk.PolyvSDKUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频播放器的控制信息，如：试看、字幕
 */
public class PolyvPlayerVO {
    /**
     * Reported as is by isHaveNewTeaser; nothing in this class derives it from the other teaser
     * fields.
     */
    private boolean isHaveNewTeaser = false;
    /**
     * 试看地址，可能是视频或者图片
     */
    private String teaserUrl = "";
    /**
     * 是否显示试看界面，不为0表示显示
     */
    private int teaserShow = 0;
    /**
     * 试看时长
     */
    private int teaserTime = 0;
    /**
     * 是否显示字幕
     */
    private boolean isSubtitlesEnabled = false;
    /**
     * 是否默认显示双字幕
     */
    private boolean isSubtileDefaultDouble = false;
    /**
     * 是否支持 单双字幕切换
     */
    private boolean isSubtitleDoubleEnable = false;
    /**
     * 字幕列表
     */
    private List<PolyvSubtitleVO> subtitles = new ArrayList<>();

    /**
     * 已废除
     */
    @Deprecated
    public PolyvPlayerVO(String zColor, String skinColor, String pColor) {
    }

    /**
     * 构造器
     *
     * @param isHaveNewTeaser
     * @param teaserUrl
     * @param teaserShow
     * @param teaserTime
     */
    public PolyvPlayerVO(boolean isHaveNewTeaser, String teaserUrl, int teaserShow, int teaserTime) {
        this.isHaveNewTeaser = isHaveNewTeaser;
        this.teaserUrl = teaserUrl;
        this.teaserShow = teaserShow;
        this.teaserTime = teaserTime;
    }


    /**
     * 已废除，总是返回空字符串
     */
    @NonNull
    public String getzColor() {
        return "";
    }

    /**
     * 已废除
     */
    @Deprecated
    public String getSkinColor() {
        return "";
    }

    /**
     * 已废除
     */
    @Deprecated
    public String getpColor() {
        return "";
    }

    /**
     * @return 是否新的试看 true 为新试看 false不是新试看
     */
    public boolean isHaveNewTeaser() {
        return isHaveNewTeaser;
    }

    /**
     * 获取是否显示试看界面，视频地址或则图片地址 true开启 false关闭
     *
     * @return
     */
    public boolean isHaveTeaser() {
        // True only when teaserShow is non-zero and PolyvSDKUtil accepts the URL as a video or an
        // image URL. For example, teaserShow 1 with a URL that neither check accepts gives false,
        // and teaserShow 0 gives false whatever the URL is.
        boolean haveTeaser = !(getTeaserShow() == 0 || (!PolyvSDKUtil.isVideoUrl(getTeaserUrl()) && !PolyvSDKUtil.isImageUrl(getTeaserUrl())));
        return haveTeaser;
    }

    /**
     * Nullable because the four-argument constructor stores whatever it is passed, replacing the
     * empty default.
     */
    @Nullable
    public String getTeaserUrl() {
        return teaserUrl;
    }

    public int getTeaserShow() {
        return teaserShow;
    }

    public int getTeaserTime() {
        return teaserTime;
    }

    /**
     * 获取是否显示字幕
     *
     * @return true表示显示
     */
    public boolean isSubtitlesEnabled() {
        return isSubtitlesEnabled;
    }

    public void setSubtitlesEnabled(boolean subtitlesEnabled) {
        isSubtitlesEnabled = subtitlesEnabled;
    }

    /**
     * 是否默认显示双字幕
     * @return true为默认显示双字幕
     */
    public boolean isSubtileDefaultDouble() {
        return isSubtileDefaultDouble;
    }

    public void setSubtileDefaultDouble(boolean subtileDefaultDouble) {
        isSubtileDefaultDouble = subtileDefaultDouble;
    }

    /**
     * 是否支持 单双字幕切换
     * @return true为支持单双字幕切换
     */
    public boolean isSubtitleDoubleEnable() {
        return isSubtitleDoubleEnable;
    }

    public void setSubtitleDoubleEnable(boolean subtitleDouble) {
        isSubtitleDoubleEnable = subtitleDouble;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up here; setSubtitles
     * replaces the reference with whatever it is given.
     */
    public List<PolyvSubtitleVO> getSubtitles() {
        return subtitles;
    }

    public void setSubtitles(List<PolyvSubtitleVO> subtitles) {
        this.subtitles = subtitles;
    }

}
