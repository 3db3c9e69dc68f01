/*
 * Decides where a video should play from: a local download at some bit rate, the network, or one
 * of several refusal results, based on a play strategy and a requested bit rate. The static
 * playStrategyValidate runs the checks and returns a holder of type, bit rate and local path, and
 * adds diagnostic lines to logList when local files are absent or broken. getValidateTypeWithMode
 * can then rewrite that same object's fields for audio mode, preferring a local MP3 and renaming
 * the not-local and broken-local results to their audio counterparts. Strategy 1 tries local files
 * and then the network, 2 goes to the network, 3 accepts only local files, and any other value
 * returns network play.
 */
package com.easefun.polyvsdk.video;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import com.easefun.polyvsdk.PolyvBitRate;
import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.PolyvSDKUtil;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * 播放策略选择
 *
 */
class PolyvPlayStrategyValidateType {
    // <editor-fold defaultstate="collapsed" desc="变量">
    // 网络视频
    static final int PLAY_NET_VIDEO = 1;
    // 本地视频
    static final int PLAY_LOCAL_VIDEO = 2;
    // 不是本地视频，优先设置播放本地视频
    static final int NOT_LOCAL_VIDEO = 3;
    // 本地视频不完整，播放本地视频时缺少相应的文件
    static final int LOCAL_VIDEO_ERROR = 4;
    // 网络不允许使用
    static final int NETWORK_DENIED = 5;
    // 写外置存储设备权限被拒绝
    static final int WRITE_EXTERNAL_STORAGE_DENIED = 6;
    // 不是本地音频，优先设置播放本地音频
    static final int NOT_LOCAL_AUDIO = 7;
    // 本地音频不完整，播放本地音频时缺少相应的文件
    static final int LOCAL_AUDIO_ERROR = 8;
    /**
     * 播放策略验证，
     * 取值是以下值中的一个：
     * {@link PolyvPlayStrategyValidateType#PLAY_NET_VIDEO}
     * {@link PolyvPlayStrategyValidateType#PLAY_LOCAL_VIDEO}
     * {@link PolyvPlayStrategyValidateType#NOT_LOCAL_VIDEO}
     * {@link PolyvPlayStrategyValidateType#LOCAL_VIDEO_ERROR}
     * {@link PolyvPlayStrategyValidateType#NETWORK_DENIED}
     * {@link PolyvPlayStrategyValidateType#WRITE_EXTERNAL_STORAGE_DENIED}
     * {@link PolyvPlayStrategyValidateType#NOT_LOCAL_AUDIO}
     * {@link PolyvPlayStrategyValidateType#LOCAL_AUDIO_ERROR}
     */
    @IntDef({PLAY_NET_VIDEO, PLAY_LOCAL_VIDEO, NOT_LOCAL_VIDEO, LOCAL_VIDEO_ERROR, NETWORK_DENIED, WRITE_EXTERNAL_STORAGE_DENIED, NOT_LOCAL_AUDIO, LOCAL_AUDIO_ERROR})
    @Retention(RetentionPolicy.SOURCE)
    @interface PlayStrategyValidateType {}
    /**
     * 验证类型
     */
    private int validateType;
    /**
     * 视频的码率是已经下载到设备中的码率
     */
    private PolyvBitRate bitRateEnum;
    /**
     * 本地文件路径
     */
    private String path;
    // </editor-fold>

    private PolyvPlayStrategyValidateType(@PlayStrategyValidateType int validateType) {
        // Results that are not local carry no bit rate and an empty path.
        this(validateType, null, "");
    }

    private PolyvPlayStrategyValidateType(@PlayStrategyValidateType int validateType, PolyvBitRate bitRateEnum, String path) {
        this.validateType = validateType;
        this.bitRateEnum = bitRateEnum;
        this.path = path;
    }

    /**
     * 根据播放策略和设备情况，校验并切换播放源，主要是切换播放码率.
     *
     * @param mContext    上下文
     * @param videoId     视频VID
     * @param bitRateEnum 请求的码率
     * @param strategy    播放策略
     * @param logList     日志信息
     * @return 验证类型
     */
    static PolyvPlayStrategyValidateType playStrategyValidate(@NonNull Context mContext, @NonNull String videoId, @NonNull PolyvBitRate bitRateEnum, int strategy, @NonNull ArrayList<String> logList) {
        // 写外置存储设备权限被拒绝并且视频保存在外置存储设备中
        if (strategy == 3 &&
                ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                PolyvSDKClient.getInstance().getDownloadDir() != null &&
                PolyvSDKClient.getInstance().getDownloadDir().getAbsolutePath() != null &&
                !PolyvSDKClient.getInstance().getDownloadDir().getAbsolutePath().contains(new File(Environment.getExternalStorageDirectory(), "Android/data/" + mContext.getPackageName()).getAbsolutePath())) {
            // Only strategy 3 makes this check: without write permission, a download directory
            // whose path does not contain the app's own Android/data/<package> folder on external
            // storage is refused before any file lookup.
            return new PolyvPlayStrategyValidateType(PolyvPlayStrategyValidateType.WRITE_EXTERNAL_STORAGE_DENIED);
        }

        // 自动码率
        if (bitRateEnum == PolyvBitRate.ziDong) {
            // Bit rates are tried in the order getDescBitRateList returns them, and the first one
            // with a loadable local copy wins.
            List<PolyvBitRate> bitRateList = PolyvBitRate.getDescBitRateList();
            switch (strategy) {
                case 1:
                    // 遍历码率，如果有码率已存在本地，返回本地视频，否则返回网络视频
                    for (PolyvBitRate polyvBitRate : bitRateList) {
                        PolyvLoadLocalVideoReturnVO loadViewReturnVO = PolyvVideoUtil.loadLocalVideo(videoId, polyvBitRate.getNum());
                        // A broken copy (type 3) is skipped here and the next bit rate is tried,
                        // unlike under strategy 3.
                        if (loadViewReturnVO.getType() == 1) {
                            return new PolyvPlayStrategyValidateType(PolyvPlayStrategyValidateType.PLAY_LOCAL_VIDEO, polyvBitRate, loadViewReturnVO.getPath());
                        }
                    }

                    // 验证网络允许播放
                    if (!PolyvSDKUtil.isOpenNetwork(mContext)) {
                        return new PolyvPlayStrategyValidateType(PolyvPlayStrategyValidateType.NETWORK_DENIED);
                    }

                    return new PolyvPlayStrategyValidateType(PolyvPlayStrategyValidateType.PLAY_NET_VIDEO);

                // Strategy 2 ignores local files entirely and only checks that the network is
                // allowed.
                case 2:
                    // 验证网络允许播放
                    if (!PolyvSDKUtil.isOpenNetwork(mContext)) {
                        return new PolyvPlayStrategyValidateType(PolyvPlayStrategyValidateType.NETWORK_DENIED);
                    }

                    return new PolyvPlayStrategyValidateType(PolyvPlayStrategyValidateType.PLAY_NET_VIDEO);

                case 3:
                    // 强制本地播放，遍历码率查找本地视频
                    for (PolyvBitRate polyvBitRate : bitRateList) {
                        PolyvLoadLocalVideoReturnVO loadViewReturnVO = PolyvVideoUtil.loadLocalVideo(videoId, polyvBitRate.getNum());

                        // The loop stops at the first broken copy: if the first bit rate is broken
                        // and a later one is complete, the result is still LOCAL_VIDEO_ERROR.
                        if (loadViewReturnVO.getType() == 1) {
                            return new PolyvPlayStrategyValidateType(PolyvPlayStrategyValidateType.PLAY_LOCAL_VIDEO, polyvBitRate, loadViewReturnVO.getPath());
                        } else if (loadViewReturnVO.getType() == 3) {
                            logList.add("strategy is " + strategy);
                            logList.add("PolyvValidateM3U8VideoReturnType is " + loadViewReturnVO.getValidateM3U8VideoVOType());
                            logList.add("PolyvPlayStrategyValidateType is " + LOCAL_VIDEO_ERROR);
                            localVideoErrorNotes(videoId, polyvBitRate.getNum(), logList);
                            return new PolyvPlayStrategyValidateType(PolyvPlayStrategyValidateType.LOCAL_VIDEO_ERROR);
                        }
                    }

                    logList.add("strategy is " + strategy);
                    logList.add("PolyvPlayStrategyValidateType is " + NOT_LOCAL_VIDEO);
                    // Logs with the automatic bit rate's own number, since no single bit rate was
                    // chosen.
                    localVideoErrorNotes(videoId, bitRateEnum.getNum(), logList);

                    return new PolyvPlayStrategyValidateType(PolyvPlayStrategyValidateType.NOT_LOCAL_VIDEO);
            }
        }

        // 优先使用指定码率的视频
        switch (strategy) {
            // Reached for a specific bit rate, or for the automatic one when the strategy is
            // outside 1 to 3, which then lands in the default branch.
            case 1:
                // 需求是
                // 如果指定码率视频已存在本地，返回本地视频
                // 如果不存在本地，验证网络，如果允许其他网络播放，返回网络视频
                // 如果本地视频出错，返回网络视频
                PolyvLoadLocalVideoReturnVO loadViewReturnVO = PolyvVideoUtil.loadLocalVideo(videoId, bitRateEnum.getNum());
                // Type 1 is playable, 2 is treated as absent and 3 as broken; under strategy 1,
                // both 2 and 3 lead to the network check.
                switch (loadViewReturnVO.getType()) {
                    case 1:
                        // 播放策略选择本地视频
                        return new PolyvPlayStrategyValidateType(PolyvPlayStrategyValidateType.PLAY_LOCAL_VIDEO, bitRateEnum, loadViewReturnVO.getPath());
                    case 2:
                        // 验证网络允许播放
                        if (!PolyvSDKUtil.isOpenNetwork(mContext)) {
                            return new PolyvPlayStrategyValidateType(PolyvPlayStrategyValidateType.NETWORK_DENIED);
                        }

                        return new PolyvPlayStrategyValidateType(PolyvPlayStrategyValidateType.PLAY_NET_VIDEO);
                    case 3:
                        // With a specified bit rate, broken local files fall back to network play
                        // here after the isOpenNetwork check.
                        if (!PolyvSDKUtil.isOpenNetwork(mContext)) {
                            return new PolyvPlayStrategyValidateType(PolyvPlayStrategyValidateType.NETWORK_DENIED);
                        }

                        return new PolyvPlayStrategyValidateType(PolyvPlayStrategyValidateType.PLAY_NET_VIDEO);
                    default:
                        break;
                }
                // 其他加载结果继续按强制本地播放处理
            case 3:
                // 需求是
                // 如果指定码率视频已存在本地，返回本地视频
                // 如果视频出错或不存在，返回错误提示
                PolyvLoadLocalVideoReturnVO loadViewReturnVO3 = PolyvVideoUtil.loadLocalVideo(videoId, bitRateEnum.getNum());
                // Strategy 3 turns absence into NOT_LOCAL_VIDEO and a broken copy into
                // LOCAL_VIDEO_ERROR, logging the M3U8 validation result for the broken case.
                switch (loadViewReturnVO3.getType()) {
                    case 1:
                        // 播放策略选择本地视频
                        return new PolyvPlayStrategyValidateType(PolyvPlayStrategyValidateType.PLAY_LOCAL_VIDEO, bitRateEnum, loadViewReturnVO3.getPath());
                    case 2:
                        logList.add("strategy is " + strategy);
                        logList.add("PolyvPlayStrategyValidateType is " + NOT_LOCAL_VIDEO);
                        localVideoErrorNotes(videoId, bitRateEnum.getNum(), logList);

                        return new PolyvPlayStrategyValidateType(PolyvPlayStrategyValidateType.NOT_LOCAL_VIDEO);
                    case 3:
                        logList.add("strategy is " + strategy);
                        logList.add("PolyvValidateM3U8VideoReturnType is " + loadViewReturnVO3.getValidateM3U8VideoVOType());
                        logList.add("PolyvPlayStrategyValidateType is " + LOCAL_VIDEO_ERROR);
                        localVideoErrorNotes(videoId, bitRateEnum.getNum(), logList);

                        return new PolyvPlayStrategyValidateType(PolyvPlayStrategyValidateType.LOCAL_VIDEO_ERROR);
                    default:
                        break;
                }
                // Any other load type drops to the network check below, even under strategy 3.
                break;
            // Strategy 2 goes straight to the network check after the switch.
            case 2:
                break;
            default:
                // Unknown strategies return network play without calling isOpenNetwork.
                return new PolyvPlayStrategyValidateType(PolyvPlayStrategyValidateType.PLAY_NET_VIDEO);
        }

        // 验证网络允许播放
        if (!PolyvSDKUtil.isOpenNetwork(mContext)) {
            return new PolyvPlayStrategyValidateType(PolyvPlayStrategyValidateType.NETWORK_DENIED);
        }

        return new PolyvPlayStrategyValidateType(PolyvPlayStrategyValidateType.PLAY_NET_VIDEO);
    }

    /**
     * 设置指定播放模式下的播放策略
     */
    @PlayStrategyValidateType
    private int playStrategyValidateWithMode(@NonNull String videoId, @NonNull PolyvBitRate bitRateEnum, int strategy, String priorityMode) {
        // 视频播放模式
        if ("video".equals(priorityMode)) {
            // Video mode leaves the earlier result untouched.
            return validateType;
        }

        // 音频播放模式
        if ("audio".equals(priorityMode)) {
            // 自动码率
            if (bitRateEnum == PolyvBitRate.ziDong) {
                // Strategy 2 skips the MP3 search, so the video result stands.
                switch (strategy) {
                    case 1:
                    case 3:
                        // 遍历全部已下载的码率，如果存在本地MP3码率则播放本机MP3码率
                        SparseArray<File> sparseArray = PolyvVideoUtil.validateMP3Audio(videoId);
                        if (sparseArray.size() > 0) {
                            // A found MP3 overrides any earlier result, including NETWORK_DENIED;
                            // PLAY_LOCAL_VIDEO here also stands for local audio play.
                            validateType = PLAY_LOCAL_VIDEO;
                            // SparseArray keeps its keys in ascending order, so keyAt(0) is the
                            // smallest bit-rate number that has an MP3.
                            path = sparseArray.get(sparseArray.keyAt(0)).getAbsolutePath();
                            this.bitRateEnum = PolyvBitRate.getBitRate(sparseArray.keyAt(0));
                        }
                        break;
                }
            } else {
                switch (strategy) {
                    case 1:
                    case 3:
                        // 如果存在本地MP3，则播放本地的MP3，否则保持视频的验证结果
                        File file = PolyvVideoUtil.validateMP3Audio(videoId, bitRateEnum.getNum());
                        if (file != null) {
                            validateType = PLAY_LOCAL_VIDEO;
                            path = file.getAbsolutePath();
                            this.bitRateEnum = bitRateEnum;
                        }
                        break;
                }
            }

            // Only the two local-failure results are renamed, and others such as NETWORK_DENIED
            // pass through; the fields change in place, so a repeated call sees the state already
            // rewritten.
            switch (validateType) {
                case NOT_LOCAL_VIDEO:
                    validateType = NOT_LOCAL_AUDIO;
                    break;
                case LOCAL_VIDEO_ERROR:
                    validateType = LOCAL_AUDIO_ERROR;
                    break;
            }
        }

        // Also reached for modes other than video and audio, including null, and then returns the
        // result unchanged.
        return validateType;
    }

    // <editor-fold defaultstate="collapsed" desc="get方法">

    /**
     * 获取验证类型
     */
    @PlayStrategyValidateType
    int getValidateType() {
        return validateType;
    }

    /**
     * 获取指定模式下的验证类型
     */
    @PlayStrategyValidateType
    int getValidateTypeWithMode(@NonNull String videoId, @NonNull PolyvBitRate bitRateEnum, int strategy, String priorityMode) {
        // Not a plain getter: in audio mode this may change validateType, bitRateEnum and path.
        return playStrategyValidateWithMode(videoId, bitRateEnum, strategy, priorityMode);
    }

    /**
     * 获取验证码率
     */
    PolyvBitRate getBitRateEnum() {
        return bitRateEnum;
    }

    /**
     * 获取文件路径
     */
    String getPath() {
        return path;
    }

    /**
     * 本地视频错误的情况，记录下载目录信息
     */
    private static void localVideoErrorNotes(@NonNull String videoId, int bitrate, @NonNull ArrayList<String> logList) {
        // Records the download directory and each sub-directory path in logList to help diagnose
        // local-file results; a null sub-directory list adds nothing.
        File downloadDir = PolyvSDKClient.getInstance().getDownloadDir();
        if (downloadDir == null) {
            logList.add("download dir is null");
        } else {
            logList.add(downloadDir.getAbsolutePath());
        }

        ArrayList<File> subDirList = PolyvSDKClient.getInstance().getSubDirList();
        if (subDirList != null) {
            for (File subDir : subDirList) {
                logList.add(subDir.getAbsolutePath());
            }
        }
    }
    // </editor-fold>
}
