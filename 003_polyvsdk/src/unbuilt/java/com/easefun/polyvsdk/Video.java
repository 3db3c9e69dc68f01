/*
 * Deprecated types that add no behaviour: Video and its nested Resolution, Player and ADMatter
 * subclass the vo classes and pass every constructor argument straight to the parent constructor.
 * HlsSpeedType maps the strings "1x" and "15x" to enum constants, and OnVideoLoaded only
 * re-exposes PolyvVideoVOLoadedListener. Data moves one way, from the caller's arguments into the
 * parent's state, and nothing here keeps fields apart from each enum constant's name.
 */
package com.easefun.polyvsdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.easefun.polyvsdk.vo.LocalVideoResult;
import com.easefun.polyvsdk.vo.PlayerColor;
import com.easefun.polyvsdk.vo.PolyvADMatterVO;
import com.easefun.polyvsdk.vo.PolyvVideoVO;
import com.easefun.polyvsdk.vo.listener.PolyvVideoVOLoadedListener;

import java.util.List;
import java.util.Map;

/**
 * @deprecated 作用被分散到定义在vo包中的类中
 */
@Deprecated
public class Video extends PolyvVideoVO {
    /**
     * Shorter overload without a timestamp: it delegates to the full constructor below with
     * timestamp 0, so an instance built this way holds 0 in the parent's timestamp.
     */
    public Video(int outBr, String teaserUrl, String swfLink, String hlsLevel, int myBr, int status, int seed, String videoLink, Map<String, String> videoSRT,
                 List<String> mp4, List<LocalVideoResult> resolution, int teaserShow, String hlsIndex, List<String> hls, int dfNum, boolean interactiveVideo, List<Long> fileSize,
                 String duration, String title, String firstImage, double ratio, String disableHost, PlayerColor player, int openDanmu, boolean outflow,
                 Map<String, List<PolyvADMatterVO>> adMatterMap, String validUrl, int settingType, int teaserTime, String enableHost, boolean timeoutFlow,
                 boolean isFromDownload, int fullmp4, List<Long> tsFileSize,
                 String cataTree, long cataId, String hls15XIndex, List<String> hls15X, int seedConst, String hlsIndex2, List<String> hls2, List<String> packageUrl,
                 String keepsource, String playSourceUrl, long sourceFileSize) {
        this(outBr, teaserUrl, swfLink, hlsLevel, myBr, status, seed, videoLink, videoSRT,
                mp4, resolution, teaserShow, hlsIndex, hls, dfNum, interactiveVideo, fileSize,
                duration, title, firstImage, ratio, disableHost, player, openDanmu, outflow,
                adMatterMap, validUrl, settingType, teaserTime, enableHost, timeoutFlow,
                isFromDownload, fullmp4, tsFileSize,
                cataTree, cataId, hls15XIndex, hls15X, seedConst, hlsIndex2, hls2, packageUrl, keepsource, playSourceUrl, sourceFileSize, 0l);
    }

    /**
     * Every value is passed on by position, so the order must match PolyvVideoVO's constructor
     * exactly; many neighbouring parameters share a type (String, int, List), so a swapped pair
     * would still compile.
     */
    public Video(int outBr, String teaserUrl, String swfLink, String hlsLevel, int myBr, int status, int seed, String videoLink, Map<String, String> videoSRT,
                 List<String> mp4, List<LocalVideoResult> resolution, int teaserShow, String hlsIndex, List<String> hls, int dfNum, boolean interactiveVideo, List<Long> fileSize,
                 String duration, String title, String firstImage, double ratio, String disableHost, PlayerColor player, int openDanmu, boolean outflow,
                 Map<String, List<PolyvADMatterVO>> adMatterMap, String validUrl, int settingType, int teaserTime, String enableHost, boolean timeoutFlow,
                 boolean isFromDownload, int fullmp4, List<Long> tsFileSize,
                 String cataTree, long cataId, String hls15XIndex, List<String> hls15X, int seedConst, String hlsIndex2, List<String> hls2, List<String> packageUrl,
                 String keepsource, String playSourceUrl, long sourceFileSize, long timestamp) {
        super(outBr, teaserUrl, swfLink, hlsLevel, myBr, status, seed, videoLink, videoSRT,
                mp4, resolution, teaserShow, hlsIndex, hls, dfNum, interactiveVideo, fileSize,
                duration, title, firstImage, ratio, disableHost, player, openDanmu, outflow,
                adMatterMap, validUrl, settingType, teaserTime, enableHost, timeoutFlow,
                isFromDownload, fullmp4, tsFileSize,
                cataTree, cataId, hls15XIndex, hls15X, seedConst, hlsIndex2, hls2, packageUrl, keepsource, playSourceUrl, sourceFileSize, timestamp);
    }

    /**
     * 视频各个分辨率的宽、高格式封装类
     */
    @Deprecated
    public static class Resolution extends LocalVideoResult {

        /**
         * Width and height reach LocalVideoResult unchanged, with no range check here.
         */
        public Resolution(int width, int height) {
            super(width, height);
        }

    }

    /**
     * 此类是视频各个颜色格式封装类
     */
    @Deprecated
    public static class Player extends PlayerColor {

        public Player(String zColor, String skinColor, String pColor) {
            super(zColor, skinColor, pColor);
        }

    }

    /**
     * 视频广告对象的封装类
     */
    @Deprecated
    public static class ADMatter extends PolyvADMatterVO {

        /**
         * All nine advert values are forwarded by position to PolyvADMatterVO, with no validation
         * of sizes or timeSize here.
         */
        public ADMatter(String addrUrl, int adHeight, String adId, int adType, int adWidth, long cataId, String location, String matterUrl, int timeSize) {
            super(addrUrl, adHeight, adId, adType, adWidth, cataId, location, matterUrl, timeSize);
        }

    }

    /**
     * {@link #SPEED_1X}是1倍速hls的key，{@link #SPEED_1_5X}是1.5X hls视频速度的key
     *
     */
    @Deprecated
    public enum HlsSpeedType {
        /**
         * Each constant's string is the key that names the HLS variant; SPEED_1_5X uses "15x" with
         * no dot, so "1.5x" does not match it.
         */
        SPEED_1X("1x"), SPEED_1_5X("15x");

        private final String name;

        HlsSpeedType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * 根据名字返回对应的HlsSpeedType
         */
        @Nullable
        public static HlsSpeedType getHlsSpeedType(@NonNull String name) {
            // Lookup is an exact, case-sensitive equals against each constant's name: "15x"
            // returns SPEED_1_5X, while "1X" or a null argument falls through to null.
            if (SPEED_1X.getName().equals(name)) {
                return SPEED_1X;
            } else if (SPEED_1_5X.getName().equals(name)) {
                return SPEED_1_5X;
            }

            return null;
        }
    }

    /**
     * Empty marker interface: implementing it means implementing only what
     * PolyvVideoVOLoadedListener declares.
     */
    @Deprecated
    public interface OnVideoLoaded extends PolyvVideoVOLoadedListener {

    }

}
