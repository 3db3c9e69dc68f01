/*
 * Chooses where a video or audio item should play from, given a requested bitrate and a numeric
 * strategy, by probing local downloads through PolyvVideoUtil and checking whether the network is
 * open. determineStrategy returns a result holding a status code, the chosen bitrate and a local
 * path. resolveStatus may then rewrite that same instance for audio, so getStatus, getBitRate and
 * getFilePath should be read after it. Strategy 1 prefers local and falls back to online, and
 * strategy 2 goes online. Strategy 3 reports NOT_FOUND or INVALID_M3U8 instead of going online,
 * and writes diagnosis lines into the caller's list when it does.
 */
package com.easefun.polyvsdk.video;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import com.easefun.polyvsdk.PolyvBitRate;
import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.Video;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * 播放策略执行
 */
class PlayStrategy {
    /**
     * Status codes held in status. determineStrategy returns ONLINE through NO_PERMISSION, while
     * AUDIO_LOCAL and AUDIO_INVALID are only set by the audio mapping in resolveAudioStatus.
     */
    static final int ONLINE = 1;
    static final int LOCAL = 2;
    static final int NOT_FOUND = 3;
    static final int INVALID_M3U8 = 4;
    static final int NO_NETWORK = 5;
    static final int NO_PERMISSION = 6;
    static final int AUDIO_LOCAL = 7;
    static final int AUDIO_INVALID = 8;

    /**
     * Marker annotation kept only in source, with no members.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface StrategyTag {
    }

    /**
     * Result code, one of the constants above; resolveAudioStatus may overwrite it after
     * construction.
     */
    private int status;
    /**
     * Bitrate of the chosen local file; null for every result built through the one-argument
     * constructor, such as ONLINE or NO_NETWORK.
     */
    private PolyvBitRate bitRate;
    private String filePath;

    /**
     * Builds a result with no local file: bitRate is null and filePath is an empty string rather
     * than null.
     */
    private PlayStrategy(int status) {
        this(status, null, "");
    }

    private PlayStrategy(int status, PolyvBitRate bitRate, String filePath) {
        this.status = status;
        this.bitRate = bitRate;
        this.filePath = filePath;
    }

    /**
     * Returns on the first rule that matches, in this order: the permission check, then the
     * automatic-bitrate branch, then the fixed-bitrate switch, then the network check.
     * validateDiagnosis belongs to the caller and only grows on the strategy 3 failure paths. For
     * example, strategy 1 with a fixed bitrate whose local file is missing (status 2) yields
     * NO_NETWORK when the network is closed and ONLINE when it is open.
     */
    static PlayStrategy determineStrategy(@NonNull Context context, @NonNull String vid, @NonNull PolyvBitRate br, @NonNull Video.HlsSpeedType speedType, int strategy, @NonNull ArrayList<String> validateDiagnosis) {
        // Strategy 3 needs storage permission only when the download directory lies outside this
        // app's own Android/data folder on external storage. A null directory or path skips the
        // check and goes on to the local lookup.
        if (strategy == 3
                && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && PolyvSDKClient.getInstance().getDownloadDir() != null
                && PolyvSDKClient.getInstance().getDownloadDir().getAbsolutePath() != null
                && !PolyvSDKClient.getInstance().getDownloadDir().getAbsolutePath().contains(new File(Environment.getExternalStorageDirectory(), "Android/data/" + context.getPackageName()).getAbsolutePath()))
            return new PlayStrategy(NO_PERMISSION);
        // With PolyvBitRate.ziDong every bitrate is tried in the order getDescBitRateList gives,
        // and the first local hit wins. Strategies other than 1, 2 and 3 leave this switch and
        // reach the default ONLINE below.
        if (br == PolyvBitRate.ziDong) {
            List<PolyvBitRate> brs = PolyvBitRate.getDescBitRateList();
            switch (strategy) {
                case 1:
                    for (PolyvBitRate bitRate : brs) {
                        LocalVideoResult result = PolyvVideoUtil.loadLocalVideo(vid, bitRate.getNum(), speedType);
                        if (result.getStatus() == 1) {
                            return new PlayStrategy(LOCAL, bitRate, result.getPath());
                        }
                    }
                    // The network is only consulted after no local copy was found at any bitrate.
                    if (!PolyvSDKUtil.isOpenNetwork(context))
                        return new PlayStrategy(NO_NETWORK);
                    return new PlayStrategy(ONLINE);
                case 2:
                    if (!PolyvSDKUtil.isOpenNetwork(context))
                        return new PlayStrategy(NO_NETWORK);
                    return new PlayStrategy(ONLINE);
                case 3:
                    for (PolyvBitRate bitRate : brs) {
                        LocalVideoResult result = PolyvVideoUtil.loadLocalVideo(vid, bitRate.getNum(), speedType);
                        if (result.getStatus() == 1) {
                            return new PlayStrategy(LOCAL, bitRate, result.getPath());
                        } else if (result.getStatus() == 3) {
                            validateDiagnosis.add("strategy is " + strategy);
                            validateDiagnosis.add("PolyvValidateM3U8VideoReturnType is " + result.getVideoType());
                            validateDiagnosis.add("PolyvPlayStrategyValidateType is 4");
                            appendDirInfo(vid, bitRate.getNum(), validateDiagnosis);
                            return new PlayStrategy(INVALID_M3U8);
                        }
                    }
                    validateDiagnosis.add("strategy is " + strategy);
                    validateDiagnosis.add("PolyvPlayStrategyValidateType is 3");
                    // Diagnosis for the not-found case uses the number of the automatic bitrate
                    // itself, since no single bitrate was chosen.
                    appendDirInfo(vid, br.getNum(), validateDiagnosis);
                    return new PlayStrategy(NOT_FOUND);
            }
        }

        // Fixed-bitrate path. Because case 1 has no break, a load status other than 1, 2 or 3
        // continues into case 3 and loads the file a second time.
        switch (strategy) {
            case 1: {
                LocalVideoResult result = PolyvVideoUtil.loadLocalVideo(vid, br.getNum(), speedType);
                switch (result.getStatus()) {
                    case 1:
                        return new PlayStrategy(LOCAL, br, result.getPath());
                    case 2: // not found
                        if (!PolyvSDKUtil.isOpenNetwork(context))
                            return new PlayStrategy(NO_NETWORK);
                        return new PlayStrategy(ONLINE);
                    // Strategy 1 does not report a broken local playlist; it plays online without
                    // checking the network.
                    case 3: // invalid m3u8
                        return new PlayStrategy(ONLINE);
                }
                // fall through: any other status is validated as in strategy 3
            }

            case 3: {
                LocalVideoResult result = PolyvVideoUtil.loadLocalVideo(vid, br.getNum(), speedType);
                switch (result.getStatus()) {
                    case 1:
                        return new PlayStrategy(LOCAL, br, result.getPath());
                    case 2:
                        validateDiagnosis.add("strategy is " + strategy);
                        validateDiagnosis.add("PolyvPlayStrategyValidateType is 3");
                        appendDirInfo(vid, br.getNum(), validateDiagnosis);
                        return new PlayStrategy(NOT_FOUND);
                    case 3:
                        validateDiagnosis.add("strategy is " + strategy);
                        validateDiagnosis.add("PolyvValidateM3U8VideoReturnType is " + result.getVideoType());
                        validateDiagnosis.add("PolyvPlayStrategyValidateType is 4");
                        appendDirInfo(vid, br.getNum(), validateDiagnosis);
                        return new PlayStrategy(INVALID_M3U8);
                }
                // Any other load status makes strategy 3 leave through the network check at the
                // end.
                break;
            }

            case 2:
                break;

            // Unknown strategy values return ONLINE without checking the network.
            default:
                return new PlayStrategy(ONLINE);
        }

        // Reached by strategy 2, and by strategies 1 and 3 when the load status is not 1, 2 or 3.
        if (!PolyvSDKUtil.isOpenNetwork(context))
            return new PlayStrategy(NO_NETWORK);
        return new PlayStrategy(ONLINE);
    }

    /**
     * 处理音频播放的具体情况
     */
    private int resolveAudioStatus(@NonNull String vid, @NonNull PolyvBitRate br, @NonNull Video.HlsSpeedType speedType, int strategy, String mediaType) {
        // Video items, and any media type other than "audio" (including null), keep the status
        // chosen by determineStrategy.
        if ("video".equals(mediaType))
            return status;
        // 音频的策略与视频选择一致
        else if ("audio".equals(mediaType)) {
            // Strategies 1 and 3 look for a downloaded MP3 and, if one exists, overwrite the
            // status, path and bitrate with it; strategy 2 never looks.
            if (br == PolyvBitRate.ziDong) {
                switch (strategy) {
                    case 1:
                    case 3:
                        SparseArray<File> mp3AudioList = PolyvVideoUtil.validateMP3Audio(vid);
                        if (mp3AudioList.size() > 0) {
                            status = LOCAL;
                            // SparseArray keys are sorted ascending, so the last index is the
                            // largest bitrate key found.
                            int highestKey = mp3AudioList.keyAt(mp3AudioList.size() - 1);
                            filePath = mp3AudioList.get(highestKey).getAbsolutePath();
                            bitRate = PolyvBitRate.getBitRate(highestKey);
                        }
                        break;
                }
            } else {
                switch (strategy) {
                    case 1:
                    case 3:
                        // A fixed bitrate accepts only the MP3 at that bitrate; a null result
                        // leaves the video-based status untouched.
                        File mp3Audio = PolyvVideoUtil.validateMP3Audio(vid, br.getNum());
                        if (mp3Audio != null) {
                            status = LOCAL;
                            filePath = mp3Audio.getAbsolutePath();
                            bitRate = br;
                        }
                        break;
                }
            }
            // 转换为音频对应的状态
            switch (status) {
                // Remaining video failure codes become audio codes: NOT_FOUND maps to AUDIO_LOCAL
                // and INVALID_M3U8 to AUDIO_INVALID, while ONLINE, NO_NETWORK and NO_PERMISSION
                // pass through unchanged. Because the fields are rewritten, a second call sees the
                // mapped code, not the original one.
                case NOT_FOUND:
                    status = AUDIO_LOCAL;
                    break;
                case INVALID_M3U8:
                    status = AUDIO_INVALID;
                    break;
            }
        }
        return status;
    }

    int getStatus() {
        return status;
    }

    /**
     * Called after determineStrategy. It mutates this instance, so getBitRate and getFilePath
     * should be read afterwards.
     */
    int resolveStatus(@NonNull String vid, @NonNull PolyvBitRate br, @NonNull Video.HlsSpeedType speedType, int strategy, String mediaType) {
        return resolveAudioStatus(vid, br, speedType, strategy, mediaType);
    }

    PolyvBitRate getBitRate() {
        return bitRate;
    }

    String getFilePath() {
        return filePath;
    }

    /**
     * 添加文件路径到诊断信息中
     */
    private static void appendDirInfo(@NonNull String videoId, int bitRate, @NonNull ArrayList<String> validateDiagnosis) {
        // Always appends at least one line: the download directory path, or a marker when the
        // directory is null.
        File downloadDir = PolyvSDKClient.getInstance().getDownloadDir();
        if (downloadDir == null) {
            validateDiagnosis.add("download dir is null");
        } else {
            validateDiagnosis.add(downloadDir.getAbsolutePath());
        }
        // Each sub directory path follows, one line apiece; a null list adds nothing.
        ArrayList<File> subDirs = PolyvSDKClient.getInstance().getSubDirList();
        if (subDirs != null) {
            for (File subDir : subDirs) {
                validateDiagnosis.add(subDir.getAbsolutePath());
            }
        }
    }
}
