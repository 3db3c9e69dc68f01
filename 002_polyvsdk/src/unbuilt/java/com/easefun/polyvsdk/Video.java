/*
 * Keeps deprecated types that only subclass or extend the VO types and pass every argument to
 * their constructors unchanged, adding no state or behaviour of their own. Resolution, Player and
 * ADMatter mirror the resolution, player and ad-matter VOs. OnVideoLoaded adds no methods to the
 * loaded listener. HlsSpeedType maps speed names to constants. Code that still uses these names
 * builds the same objects as the VO types, so each instance can be passed wherever its parent type
 * is expected.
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
 * 点播视频VO
 *
 * 该类已弃用，点播视频VO改为{@link PolyvVideoVO}
 */
@Deprecated
public class Video extends PolyvVideoVO {

    /**
     * Chains to the full constructor with fixed values, 0L for timestamp and an empty string for
     * aac_link, so older callers that lack these two values still run the same field setup.
     */
    public Video(int out_br, String teaser_url, String swf_link, String hlsLevel, int my_br, int status, int seed, String videolink, Map<String, String> videoSRT, List<String> mp4, List<PolyvResolutionVO> resolution, int teaser_show, String hlsIndex, List<String> hls, int df_num, boolean interactive_video, List<Long> filesize, String duration, String title, String first_image, double ratio, String disable_host, PolyvPlayerVO player, int openDanmu, boolean outflow, Map<String, List<PolyvADMatterVO>> adMatter, String validUrl, int setting_type, int teaser_time, String enable_host, boolean timeoutflow, boolean isFromDownload, int fullmp4, List<Long> tsFileSize, String cataTree, long cataId, String hls15XIndex, List<String> hls15X, int seedConst, String hlsIndex2, List<String> hls2, List<String> packageUrl, String keepsource, String playSourceUrl, long sourceFilesize) {
        this(out_br, teaser_url, swf_link, hlsLevel, my_br, status, seed, videolink, videoSRT, mp4, resolution, teaser_show, hlsIndex, hls, df_num, interactive_video, filesize, duration, title, first_image, ratio, disable_host, player, openDanmu, outflow, adMatter, validUrl, setting_type, teaser_time, enable_host, timeoutflow, isFromDownload, fullmp4, tsFileSize, cataTree, cataId, hls15XIndex, hls15X, seedConst, hlsIndex2, hls2, packageUrl, keepsource, playSourceUrl, sourceFilesize, 0L, "");
    }

    /**
     * Forwards all 47 arguments in declared order. Many neighbouring parameters share a type, such
     * as runs of String or int, so a swapped pair would still compile and silently fill the wrong
     * fields.
     */
    public Video(int out_br, String teaser_url, String swf_link, String hlsLevel, int my_br, int status, int seed, String videolink, Map<String, String> videoSRT, List<String> mp4, List<PolyvResolutionVO> resolution, int teaser_show, String hlsIndex, List<String> hls, int df_num, boolean interactive_video, List<Long> filesize, String duration, String title, String first_image, double ratio, String disable_host, PolyvPlayerVO player, int openDanmu, boolean outflow, Map<String, List<PolyvADMatterVO>> adMatter, String validUrl, int setting_type, int teaser_time, String enable_host, boolean timeoutflow, boolean isFromDownload, int fullmp4, List<Long> tsFileSize, String cataTree, long cataId, String hls15XIndex, List<String> hls15X, int seedConst, String hlsIndex2, List<String> hls2, List<String> packageUrl, String keepsource, String playSourceUrl, long sourceFilesize, long timestamp, String aac_link) {
        super(out_br, teaser_url, swf_link, hlsLevel, my_br, status, seed, videolink, videoSRT, mp4, resolution, teaser_show, hlsIndex, hls, df_num, interactive_video, filesize, duration, title, first_image, ratio, disable_host, player, openDanmu, outflow, adMatter, validUrl, setting_type, teaser_time, enable_host, timeoutflow, isFromDownload, fullmp4, tsFileSize, cataTree, cataId, hls15XIndex, hls15X, seedConst, hlsIndex2, hls2, packageUrl, keepsource, playSourceUrl, sourceFilesize, timestamp, aac_link);
    }

    /**
     * Adds nothing to PolyvResolutionVO beyond forwarding width and height.
     */
    @Deprecated
    public static class Resolution extends PolyvResolutionVO {

        public Resolution(int width, int height) {
            super(width, height);
        }
    }

    @Deprecated
    public static class Player extends PolyvPlayerVO {

        /**
         * This overload is deprecated on its own, apart from the class. It forwards the three
         * colour strings to the matching parent constructor.
         */
        @Deprecated
        public Player(String zColor, String skinColor, String pColor) {
            super(zColor, skinColor, pColor);
        }

        /**
         * Forwards the teaser and head-show settings to the parent overload that takes them.
         */
        public Player(boolean newTeaser, String teaserUrl, int pcHeadShow, int pcHeadTime) {
            super(newTeaser, teaserUrl, pcHeadShow, pcHeadTime);
        }
    }

    @Deprecated
    public static class ADMatter extends PolyvADMatterVO {

        /**
         * Passes the nine ad fields straight through in the parent's order.
         */
        public ADMatter(String addr_url, int ad_height, String ad_id, int ad_type, int ad_width, long cata_id, String location, String matter_url, int time_size) {
            super(addr_url, ad_height, ad_id, ad_type, ad_width, cata_id, location, matter_url, time_size);
        }
    }

    /**
     * 视频VO读取监听器
     */
    @Deprecated
    public interface OnVideoLoaded extends PolyvVideoVOLoadedListener { }

    /**
     * Each constant carries the exact string that getHlsSpeedType matches. The 1.5x constant's
     * name is "15x", with no dot.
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
