/*
 * Keeps an older public API as a deprecated layer over the value-object classes. Video and its
 * nested Resolution, Player, ADMatter and OnVideoLoaded only extend a PolyvVideoVO-family type and
 * forward their constructor arguments to the super type unchanged. The short Video constructor
 * fills the two newest fields with defaults and chains to the full one, so both reach the same
 * superclass constructor. HlsSpeedType maps the two speed labels to enum constants and back.
 */
package com.easefun.polyvsdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.easefun.polyvsdk.vo.PolyvADMatterVO;
import com.easefun.polyvsdk.vo.PolyvPlayerVO;
import com.easefun.polyvsdk.vo.PolyvResolutionVO;
import com.easefun.polyvsdk.vo.PolyvVideoVO;
import com.easefun.polyvsdk.vo.listener.PolyvVideoVOLoadedListener;

import java.util.List;
import java.util.Map;

/**
 * @see com.easefun.polyvsdk.vo.PolyvVideoVO
 */
@Deprecated
public class Video extends PolyvVideoVO {

    /**
     * Accepts the 45 arguments of the full form without timestamp and aac_link.
     */
    public Video(int outBr,
                 String teaserUrl,
                 String swfLink,
                 String hlsLevel,
                 int myBr,
                 int status,
                 int seed,
                 String videoLink,
                 Map<String, String> videoSRT,
                 List<String> mp4,
                 List<PolyvResolutionVO> resolution,
                 int teaserShow,
                 String hlsIndex,
                 List<String> hls,
                 int dfNum,
                 boolean interactiveVideo,
                 List<Long> fileSize,
                 String duration, String title,
                 String firstImage,
                 double ratio, String disableHost,
                 PolyvPlayerVO player,
                 int openDanmu,
                 boolean outflow,
                 Map<String, List<PolyvADMatterVO>> adMatterMap,
                 String validUrl,
                 int settingType,
                 int teaserTime,
                 String enableHost,
                 boolean timeoutFlow,
                 boolean isFromDownload,
                 int fullmp4,
                 List<Long> tsFileSize,
                 String cataTree,
                 long cataId,
                 String hls15XIndex,
                 List<String> hls15X,
                 int seedConst,
                 String hlsIndex2,
                 List<String> hls2,
                 List<String> packageUrl,
                 String keepsource,
                 String playSourceUrl,
                 long sourceFileSize) {
        // Chains to the full constructor with timestamp 0L and an empty aac_link. Many
        // neighbouring parameters share a type, such as runs of String and int, so swapping two of
        // them here would still compile; the order must stay identical to the signature above.
        this(outBr, teaserUrl, swfLink, hlsLevel, myBr, status, seed,
                videoLink, videoSRT, mp4, resolution, teaserShow,
                hlsIndex, hls, dfNum, interactiveVideo, fileSize, duration,
                title, firstImage, ratio, disableHost, player,
                openDanmu, outflow, adMatterMap, validUrl, settingType,
                teaserTime, enableHost, timeoutFlow, isFromDownload,
                fullmp4, tsFileSize, cataTree, cataId, hls15XIndex,
                hls15X, seedConst, hlsIndex2, hls2, packageUrl,
                keepsource, playSourceUrl, sourceFileSize, 0L, "");
    }

    /**
     * Full 47-argument form; timestamp and aac_link are the only parameters the shorter
     * constructor does not take.
     */
    public Video(int outBr,
                 String teaserUrl,
                 String swfLink,
                 String hlsLevel,
                 int myBr,
                 int status,
                 int seed,
                 String videoLink,
                 Map<String, String> videoSRT,
                 List<String> mp4,
                 List<PolyvResolutionVO> resolution,
                 int teaserShow,
                 String hlsIndex,
                 List<String> hls,
                 int dfNum,
                 boolean interactiveVideo,
                 List<Long> fileSize,
                 String duration, String title,
                 String firstImage,
                 double ratio, String disableHost,
                 PolyvPlayerVO player,
                 int openDanmu,
                 boolean outflow,
                 Map<String, List<PolyvADMatterVO>> adMatterMap,
                 String validUrl,
                 int settingType,
                 int teaserTime,
                 String enableHost,
                 boolean timeoutFlow,
                 boolean isFromDownload,
                 int fullmp4,
                 List<Long> tsFileSize,
                 String cataTree,
                 long cataId,
                 String hls15XIndex,
                 List<String> hls15X,
                 int seedConst,
                 String hlsIndex2,
                 List<String> hls2,
                 List<String> packageUrl,
                 String keepsource,
                 String playSourceUrl,
                 long sourceFileSize,
                 long timestamp,
                 String aac_link) {
        // Passes all 47 values to PolyvVideoVO in declared order; this class does nothing with
        // them itself and adds no fields.
        super(outBr, teaserUrl, swfLink, hlsLevel, myBr, status, seed, videoLink, videoSRT,
                mp4, resolution, teaserShow, hlsIndex, hls, dfNum, interactiveVideo, fileSize,
                duration, title, firstImage, ratio, disableHost, player, openDanmu, outflow,
                adMatterMap, validUrl, settingType, teaserTime, enableHost, timeoutFlow, isFromDownload,
                fullmp4, tsFileSize, cataTree, cataId, hls15XIndex, hls15X, seedConst,
                hlsIndex2, hls2, packageUrl, keepsource, playSourceUrl, sourceFileSize, timestamp, aac_link);
    }

    /**
     * @see com.easefun.polyvsdk.vo.PolyvResolutionVO
     */
    @Deprecated
    public static class Resolution extends PolyvResolutionVO {

        /**
         * Only forwards width and height to PolyvResolutionVO.
         */
        public Resolution(int width, int height) {
            super(width, height);
        }
    }

    /**
     * @see com.easefun.polyvsdk.vo.PolyvPlayerVO
     */
    @Deprecated
    public static class Player extends PolyvPlayerVO {

        /**
         * The color-based Player constructor is itself marked deprecated inside a deprecated
         * class, while the teaser-based constructor below carries no such mark.
         */
        @Deprecated
        public Player(String zColor, String skinColor, String pColor) {
            super(zColor, skinColor, pColor);
        }

        public Player(boolean isHaveNewTeaser, String teaserUrl, int teaserShow, int teaserTime) {
            super(isHaveNewTeaser, teaserUrl, teaserShow, teaserTime);
        }
    }

    /**
     * @see com.easefun.polyvsdk.vo.PolyvADMatterVO
     */
    @Deprecated
    public static class ADMatter extends PolyvADMatterVO {

        /**
         * Forwards the twelve ad fields in the order PolyvADMatterVO takes them; skipEnable is a
         * boxed Boolean, so a null can be passed through here.
         */
        public ADMatter(String addrUrl, int adHeight, String adId, int adType, int adWidth, long cataId,
                        String location, String matterUrl, int timeSize, Boolean skipEnable,
                        String skipbuttonText, String displaytext) {
            super(addrUrl, adHeight, adId, adType, adWidth, cataId, location, matterUrl,
                    timeSize, skipEnable, skipbuttonText, displaytext);
        }
    }

    /**
     * @see com.easefun.polyvsdk.vo.listener.PolyvVideoVOLoadedListener
     */
    @Deprecated
    public interface OnVideoLoaded extends PolyvVideoVOLoadedListener {

    }

    /**
     * Each constant stores a short label returned by getName: SPEED_1X is "1x" and SPEED_1_5X is
     * "15x", with no dot.
     */
    @Deprecated
    public enum HlsSpeedType {
        // 正常播放
        SPEED_1X("1x"),
        // 1.5倍速
        SPEED_1_5X("15x");

        private final String name;

        HlsSpeedType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * Matches by exact, case-sensitive comparison of the label, so "15x" yields SPEED_1_5X,
         * while "1.5x" or "1X" yields null. Because equals is called on the constant's label
         * rather than on typeName, a null argument also returns null instead of throwing, despite
         * the NonNull mark.
         */
        @Nullable
        public static HlsSpeedType getHlsSpeedType(@NonNull String typeName) {
            if (SPEED_1X.getName().equals(typeName)) {
                return SPEED_1X;
            }

            if (SPEED_1_5X.getName().equals(typeName)) {
                return SPEED_1_5X;
            }

            return null;
        }
    }
}
