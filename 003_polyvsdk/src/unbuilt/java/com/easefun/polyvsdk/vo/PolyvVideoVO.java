/*
 * Holds one video's information record, parsed from a JSON object, and answers questions about its
 * file sizes, adverts and teaser. fromJSONObject reads each key with a default and builds the
 * lists and maps. It passes them to the full constructor, which also turns the comma-separated
 * catalogue path into a list of ids. vid is not a constructor argument and is set afterwards
 * through setVid. copyToVideo passes every getter into a Video and then copies vid; the deprecated
 * loadVideo runs that conversion on the result of a background fetch. Per-bitrate size lookups
 * treat the bitrate as a 1-based index into the size lists.
 */
package com.easefun.polyvsdk.vo;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.Video;
import com.easefun.polyvsdk.vo.listener.PolyvVideoVOLoadedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 视频实体类，根据获得的视频信息json实体化的对象
 *
 */
public class PolyvVideoVO {
    /**
     * Log tag used when the background load in LoadVideoTask fails.
     */
    private static final String TAG = PolyvVideoVO.class.getSimpleName();
    // -----------start:请求得到的原始信息--------------------
    private int fullmp4;
    /**
     * No constructor sets this; it stays null until setVid, which both fromJSONObject and
     * copyToVideo call right after construction.
     */
    private String vid;
    private int outBr;
    private String teaserUrl;
    private String swfLink;
    private String hlsLevel;
    private int myBr;
    private int status;
    private int seed;
    private String videoLink;
    private Map<String, String> videoSRT;
    private List<String> mp4; // in vos key:mp4
    private List<Resolution> resolution;
    private int teaserShow;
    private String hlsIndex;
    private List<String> hls;
    private int dfNum;
    private boolean interactiveVideo;
    // fileSize original info at key "filesize"
    private List<Long> fileSize;
    private String duration;
    private String title;
    private String firstImage;
    private double ratio;
    private String disableHost;
    private PlayerColor player;
    private int openDanmu;
    private boolean outflow;
    // ad_matter original info at key "adMatter"
    // key:广告位置，1片头 3片尾
    private Map<String, List<PolyvADMatterVO>> adMatterMap;
    private String validUrl;
    private int settingType;
    private int teaserTime;
    private String enableHost;
    private boolean timeoutFlow;
    private boolean isFromDownload = false;// 是否是来源于下载的信息
    /**
     * Read by getTsFileSize(int); when this list is empty that method falls back to fileSize.
     */
    private List<Long> tsFileSize;// 视频各清晰度的ts文件大小
    /**
     * Built in the full constructor by splitting a comma-separated id string. getCataTree joins it
     * back into that form, and both advert checks test each advert's cataId for membership in it.
     */
    private List<Long> cataTree;
    private long cataId;
    private String hls15XIndex;
    private List<String> hls15X;
    private int seedConst = 0;
    private String hlsIndex2;
    private List<String> hls2;
    private List<String> packageUrl;// 打包地址
    /**
     * Only the exact string "1" makes getFileSizeMatchVideoType return sourceFileSize instead of a
     * per-bitrate size.
     */
    private String keepsource;// 1代表保存source文件
    private String playSourceUrl;
    private long sourceFileSize;// source视频大小

    /**
     * Stays 0 when the shorter constructor is used, or when the JSON has no "timestamp" key.
     */
    private long timestamp;

    /**
     * Returns null for null input; otherwise feeds every getter into the Video constructor in a
     * fixed positional order, so adding a field means keeping both argument lists aligned. The
     * catalogue path is passed in its joined string form from getCataTree, not as the id list.
     */
    @Nullable
    public static Video copyToVideo(PolyvVideoVO polyvVideoVO) {
        if (polyvVideoVO == null) {
            return null;
        }
        // The Video gets its own Player, rebuilt from the three colour strings of this object's
        // PlayerColor.
        Video.Player player = new Video.Player(polyvVideoVO.getPlayer().getzColor(),
                polyvVideoVO.getPlayer().getSkinColor(), polyvVideoVO.getPlayer().getpColor());
        Video video = new Video(polyvVideoVO.getOutBr(),
                polyvVideoVO.getTeaserUrl(),
                polyvVideoVO.getSwfLink(),
                polyvVideoVO.getHlsLevel(),
                polyvVideoVO.getMyBr(),
                polyvVideoVO.getStatus(),
                polyvVideoVO.getSeed(),
                polyvVideoVO.getVideoLink(),
                polyvVideoVO.getVideoSRT(),
                polyvVideoVO.getMp4(),
                polyvVideoVO.getResolution(),
                polyvVideoVO.getTeaserShow(),
                polyvVideoVO.getHlsIndex(),
                polyvVideoVO.getHls(),
                polyvVideoVO.getDfNum(),
                polyvVideoVO.isInteractiveVideo(),
                polyvVideoVO.getFileSize(),
                polyvVideoVO.getDuration(),
                polyvVideoVO.getTitle(),
                polyvVideoVO.getFirstImage(),
                polyvVideoVO.getRatio(),
                polyvVideoVO.getDisableHost(),
                player,
                polyvVideoVO.getOpenDanmu(),
                polyvVideoVO.isOutflow(),
                polyvVideoVO.getAdMatterMap(),
                polyvVideoVO.getValidUrl(),
                polyvVideoVO.getSettingType(),
                polyvVideoVO.getTeaserTime(),
                polyvVideoVO.getEnableHost(),
                polyvVideoVO.isTimeoutFlow(),
                polyvVideoVO.isFromDownload(),
                polyvVideoVO.getFullmp4(),
                polyvVideoVO.getTsFileSize(),
                polyvVideoVO.getCataTree(),
                polyvVideoVO.getCataId(),
                polyvVideoVO.getHls15XIndex(),
                polyvVideoVO.getHls15X(),
                polyvVideoVO.getSeedConst(),
                polyvVideoVO.getHlsIndex2(),
                polyvVideoVO.getHls2(),
                polyvVideoVO.getPackageUrl(),
                polyvVideoVO.getKeepsource(),
                polyvVideoVO.getPlaySourceUrl(),
                polyvVideoVO.getSourceFileSize(),
                polyvVideoVO.getTimestamp());
        // vid is not among the constructor arguments, so it is copied separately; without this the
        // Video would lack its id.
        video.setVid(polyvVideoVO.getVid());
        return video;
    }

    private static class LoadVideoTask extends AsyncTask<String, Void, PolyvVideoVO> {
        private final PolyvVideoVOLoadedListener listener;

        public LoadVideoTask(PolyvVideoVOLoadedListener listener) {
            this.listener = listener;
        }

        /**
         * Runs off the main thread. urls[0] is the vid given to loadVideo, so exactly one argument
         * is expected. Any exception is logged and the task yields null instead of failing.
         */
        @Override
        protected PolyvVideoVO doInBackground(String... urls) {
            PolyvVideoVO video = null;
            try {
                video = PolyvSDKUtil.loadVideoJSON2Video(urls[0]);
            } catch (final Exception e) {
                Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
            }
            return video;
        }

        /**
         * Runs on the main thread after doInBackground. A null result goes through copyToVideo
         * unchanged, so the listener receives null when loading failed.
         */
        @Override
        protected void onPostExecute(PolyvVideoVO video) {
            super.onPostExecute(video);
            listener.onloaded(PolyvVideoVO.copyToVideo(video));
        }
    }


    /**
     * 异步请求视频信息json，解析后的视频信息对象在异步错误时返回null
     *
     * @param listener 视频信息解析完成后的监听器
     */
    @Deprecated
    public static void loadVideo(String vid, PolyvVideoVOLoadedListener listener) {
        // A new task is created per call because an AsyncTask can be executed only once; the
        // listener is invoked later, never before this method returns.
        new LoadVideoTask(listener).execute(vid);
    }


    /**
     * Leaves every list and map field null, and only vid, fullmp4 and isFromDownload have setters.
     * Size lookups and advert checks therefore need an object built by one of the other
     * constructors.
     */
    public PolyvVideoVO() {
    }

    /**
     * 返回视频文件大小
     */
    public long getFileSize(int bitrate) {
        // bitrate is 1-based: with sizes [100, 200, 300], bitrate 2 returns 200 and bitrate 4
        // returns -1. An empty list gives -1 for any bitrate of 1 or more.
        return fileSize.size() >= bitrate ? fileSize.get(bitrate - 1) : -1;
    }

    /**
     * Same as the full constructor with timestamp fixed at 0.
     */
    public PolyvVideoVO(int outBr, String teaserUrl, String swfLink, String hlsLevel,
                        int myBr, int status, int seed, String videoLink,
                        Map<String, String> videoSRT, List<String> mp4,
                        List<Resolution> resolution, int teaserShow, String hlsIndex,
                        List<String> hls, int dfNum, boolean interactiveVideo,
                        List<Long> fileSize, String duration, String title,
                        String firstImage, double ratio, String disableHost,
                        PlayerColor player, int openDanmu, boolean outflow,
                        Map<String, List<PolyvADMatterVO>> adMatterMap, String validUrl,
                        int settingType, int teaserTime, String enableHost, boolean timeoutFlow, boolean isFromDownload,
                        int fullmp4, List<Long> tsFileSize, String catatree, long cataid, String hls15XIndex,
                        List<String> hls15X, int seed_const, String hlsIndex2, List<String> hls2,
                        List<String> packageUrl, String keepsource, String play_source_url, long source_filesize) {
        this(outBr, teaserUrl, swfLink, hlsLevel, myBr, status, seed, videoLink,
                videoSRT, mp4, resolution, teaserShow, hlsIndex, hls, dfNum, interactiveVideo,
                fileSize, duration, title, firstImage, ratio, disableHost, player, openDanmu,
                outflow, adMatterMap, validUrl, settingType, teaserTime, enableHost, timeoutFlow, isFromDownload, fullmp4, tsFileSize,
                catatree, cataid, hls15XIndex, hls15X, seed_const, hlsIndex2, hls2, packageUrl, keepsource, play_source_url, source_filesize, 0L);
    }

    /**
     * Stores each argument as given. The exception is catatree, which is parsed into a list of ids
     * here, so the String argument and the getCataTree result match but the stored field is a
     * List<Long>.
     */
    public PolyvVideoVO(int outBr, String teaserUrl, String swfLink, String hlsLevel,
                        int myBr, int status, int seed, String videoLink,
                        Map<String, String> videoSRT, List<String> mp4,
                        List<Resolution> resolution, int teaserShow, String hlsIndex,
                        List<String> hls, int dfNum, boolean interactiveVideo,
                        List<Long> fileSize, String duration, String title,
                        String firstImage, double ratio, String disableHost,
                        PlayerColor player, int openDanmu, boolean outflow,
                        Map<String, List<PolyvADMatterVO>> adMatterMap, String validUrl,
                        int settingType, int teaserTime, String enableHost, boolean timeoutFlow, boolean isFromDownload,
                        int fullmp4, List<Long> tsFileSize, String catatree, long cataid, String hls15XIndex,
                        List<String> hls15X, int seed_const, String hlsIndex2, List<String> hls2,
                        List<String> packageUrl, String keepsource, String play_source_url, long source_filesize, long timestamp) {
        this.fullmp4 = fullmp4;
        this.outBr = outBr;
        this.teaserUrl = teaserUrl;
        this.swfLink = swfLink;
        this.hlsLevel = hlsLevel;
        this.myBr = myBr;
        this.status = status;
        this.seed = seed;
        this.videoLink = videoLink;
        this.videoSRT = videoSRT;
        this.mp4 = mp4;
        this.resolution = resolution;
        this.teaserShow = teaserShow;
        this.hlsIndex = hlsIndex;
        this.hls = hls;
        this.dfNum = dfNum;
        this.interactiveVideo = interactiveVideo;
        this.fileSize = fileSize;
        this.duration = duration;
        this.title = title;
        this.firstImage = firstImage;
        this.ratio = ratio;
        this.disableHost = disableHost;
        this.player = player;
        this.openDanmu = openDanmu;
        this.outflow = outflow;
        this.adMatterMap = adMatterMap;
        this.validUrl = validUrl;
        this.settingType = settingType;
        this.teaserTime = teaserTime;
        this.enableHost = enableHost;
        this.timeoutFlow = timeoutFlow;
        this.isFromDownload = isFromDownload;
        this.tsFileSize = tsFileSize;
        // A null or empty catatree gives an empty list. "12,34,56" becomes [12, 34, 56]. Any piece
        // that is not a whole number, including spaces around commas, makes Long.parseLong throw
        // NumberFormatException out of the constructor.
        List<Long> catatreeList = new ArrayList<>();
        if (!TextUtils.isEmpty(catatree)) {
            String[] idsStr = catatree.split(",");
            for (String s : idsStr) {
                catatreeList.add(Long.parseLong(s));
            }
        }
        this.cataTree = catatreeList;
        this.cataId = cataid;
        this.hls15XIndex = hls15XIndex;
        this.hls15X = hls15X;
        this.seedConst = seed_const;
        this.hlsIndex2 = hlsIndex2;
        this.hls2 = hls2;
        this.packageUrl = packageUrl;
        this.keepsource = keepsource;
        this.playSourceUrl = play_source_url;
        this.sourceFileSize = source_filesize;
        this.timestamp = timestamp;
    }


    public int getFullmp4() {
        return fullmp4;
    }

    public void setFullmp4(int fullmp4) {
        this.fullmp4 = fullmp4;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public int getOutBr() {
        return outBr;
    }

    public String getTeaserUrl() {
        return teaserUrl;
    }

    public String getSwfLink() {
        return swfLink;
    }

    public String getHlsLevel() {
        return hlsLevel;
    }

    public int getMyBr() {
        return myBr;
    }

    public int getStatus() {
        return status;
    }

    public int getSeed() {
        return seed;
    }

    public String getVideoLink() {
        return videoLink;
    }

    public Map<String, String> getVideoSRT() {
        return videoSRT;
    }

    public List<String> getMp4() {
        return mp4;
    }

    public List<Resolution> getResolution() {
        return resolution;
    }

    public int getTeaserShow() {
        return teaserShow;
    }

    public String getHlsIndex() {
        return hlsIndex;
    }

    public List<String> getHls() {
        return hls;
    }

    public int getDfNum() {
        return dfNum;
    }

    public int getSeedConst() {
        return seedConst;
    }

    public boolean isInteractiveVideo() {
        return interactiveVideo;
    }

    public List<Long> getFileSize() {
        return fileSize;
    }

    public String getDuration() {
        return duration;
    }

    public String getTitle() {
        return title;
    }

    public String getFirstImage() {
        return firstImage;
    }

    public double getRatio() {
        return ratio;
    }

    public String getDisableHost() {
        return disableHost;
    }

    public PlayerColor getPlayer() {
        return player;
    }

    public int getOpenDanmu() {
        return openDanmu;
    }

    public boolean isOutflow() {
        return outflow;
    }

    public Map<String, List<PolyvADMatterVO>> getAdMatterMap() {
        return adMatterMap;
    }

    public String getValidUrl() {
        return validUrl;
    }

    public int getSettingType() {
        return settingType;
    }

    public int getTeaserTime() {
        return teaserTime;
    }

    public String getEnableHost() {
        return enableHost;
    }

    public boolean isTimeoutFlow() {
        return timeoutFlow;
    }

    public boolean isFromDownload() {
        return isFromDownload;
    }

    public void setFromDownload(boolean fromDownload) {
        isFromDownload = fromDownload;
    }

    public List<Long> getTsFileSize() {
        return tsFileSize;
    }

    /**
     * Uses the same 1-based indexing as getFileSize. When no ts sizes were supplied it returns
     * getFileSize(bitrate) instead, so for ts [] and fileSize [100, 200], bitrate 2 returns 200.
     */
    public long getTsFileSize(int bitrate) {
        if (tsFileSize.isEmpty()) {
            return getFileSize(bitrate);
        } else {
            return tsFileSize.size() >= bitrate ? tsFileSize.get(bitrate - 1) : -1;
        }
    }

    /**
     * Rebuilds the comma-separated form that the constructor parsed: [12, 34, 56] becomes
     * "12,34,56", and an empty list gives "". The counter adds a comma only between items, so
     * there is no trailing one.
     */
    public String getCataTree() {
        StringBuilder builder = new StringBuilder();
        int index = 0;
        int allIndex = cataTree.size();
        for (Long aLong : cataTree) {
            builder.append(aLong);
            // Pre-increment compares the count of items written so far with the total, so no comma
            // follows the last id.
            if (++index < allIndex) {
                builder.append(",");
            }
        }
        return builder.toString();
    }

    public List<Long> getCataTreeList() {
        return cataTree;
    }

    public long getCataId() {
        return cataId;
    }

    public String getHls15XIndex() {
        return hls15XIndex;
    }

    public List<String> getHls15X() {
        return hls15X;
    }

    public String getHlsIndex2() {
        return hlsIndex2;
    }

    public List<String> getHls2() {
        return hls2;
    }

    public List<String> getPackageUrl() {
        return packageUrl;
    }

    public String getKeepsource() {
        return keepsource;
    }

    public String getPlaySourceUrl() {
        return playSourceUrl;
    }

    public long getSourceFileSize() {
        return sourceFileSize;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Picks the size by storage type, checked in this order. keepsource "1" returns sourceFileSize
     * whatever the bitrate. seed 1 or fullmp4 1 uses the ts sizes, which may fall back to
     * fileSize. Anything else uses fileSize. Example: keepsource "", seed 0, fullmp4 1, bitrate 1
     * goes to getTsFileSize(1).
     */
    public long getFileSizeMatchVideoType(int bitrate) {
        if ("1".equals( getKeepsource() )) {
            return getSourceFileSize();
        }
        if (getSeed() == 1 || getFullmp4() == 1) {
            return getTsFileSize( bitrate );
        } else {
            return getFileSize( bitrate );
        }
    }


    /**
     * 判断视频详情的是否有片头广告。
     */
    public boolean isHaveAdvertFirst() {
        // Key "1" holds the opening adverts grouped by fromJSONObject. Returns true on the first
        // advert whose cataId is in this video's catalogue path and whose URL is recognised as an
        // image or a video. Otherwise, including when the key is absent or its list is empty, it
        // returns false.
        if (!getAdMatterMap().isEmpty() && getAdMatterMap().containsKey( "1" )) {
            List<PolyvADMatterVO> fistAds = getAdMatterMap().get( "1" );
            if (!fistAds.isEmpty()) {
                List<Long> catatree = getCataTreeList();
                for (PolyvADMatterVO vo : fistAds) {
                    // Adverts for other catalogues are ignored; only those whose cataId appears
                    // anywhere in the path list count.
                    if (catatree.contains( vo.getCataId() )) {
                        String url = vo.getMatterUrl();
                        // Image and video URLs both count as a playable advert; a URL that is
                        // neither is skipped and the loop moves on.
                        if (PolyvSDKUtil.isImageUrl( url )) {
                            return true;
                        } else if (PolyvSDKUtil.isVideoUrl( url )) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * 判断视频详情的是否有片尾广告。
     */
    public boolean isHaveAdvertLast() {
        // Same test as isHaveAdvertFirst, applied to the closing adverts under key "3".
        if (!getAdMatterMap().isEmpty() && getAdMatterMap().containsKey( "3" )) {
            List<PolyvADMatterVO> lastAds = getAdMatterMap().get( "3" );
            if (!lastAds.isEmpty()) {
                List<Long> catatree = getCataTreeList();
                for (PolyvADMatterVO vo : lastAds) {
                    if (catatree.contains( vo.getCataId() )) {
                        String url = vo.getMatterUrl();
                        if (PolyvSDKUtil.isImageUrl( url )) {
                            return true;
                        } else if (PolyvSDKUtil.isVideoUrl( url )) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * 判断视频详情的是否有预览片头。
     */
    public boolean isHaveTeaser() {
        // Needs both a non-zero teaser_show flag and a teaser URL that PolyvSDKUtil recognises as
        // a video. A URL that fails the check means no teaser, even when the flag is set.
        return getTeaserShow() != 0 && PolyvSDKUtil.isVideoUrl( getTeaserUrl() );
    }


    @NonNull
    public static PolyvVideoVO fromJSONObject(@NonNull String vid, @NonNull JSONObject jsonObject) {
        // Treats the record as not coming from a download.
        return fromJSONObject( vid, jsonObject, false );
    }

    /**
     * Every key is read with an opt call and a default (0, "", false or an empty collection), so
     * missing keys never throw and no list or map field ends up null. isFromDownload is copied as
     * given. The resulting object is then passed to the full constructor and given its vid.
     */
    @NonNull
    public static PolyvVideoVO fromJSONObject(@NonNull String vid, @NonNull JSONObject jsonObject, boolean isFromDownload) {
        int outBr = jsonObject.optInt( "out_br", 0);
        String teaserUrl = jsonObject.optString( "teaser_url", "");
        String swfLink = jsonObject.optString( "swf_link", "");
        String hlsLevel = jsonObject.optString( "hlsLevel", "");
        int myBr = jsonObject.optInt( "my_br", 0);
        int status = jsonObject.optInt( "status", 0);
        int seed = jsonObject.optInt( "seed", 0);
        int fullmp4 = jsonObject.optInt( "fullmp4", 0);
        String videoLink = jsonObject.optString( "videolink", "");
        // Copies every subtitle entry as key to string. A non-object "video_srt" is treated as
        // absent and leaves the map empty.
        Map<String, String> videoSRT = new HashMap<>();
        JSONObject videoSRTJsonObject = jsonObject.optJSONObject( "video_srt");
        if (videoSRTJsonObject != null) {
            Iterator<String> keys = videoSRTJsonObject.keys();
            while (keys.hasNext()) {
                String next = keys.next();
                videoSRT.put( next, videoSRTJsonObject.optString( next, ""));
            }
        }
        List<String> mp4 = new ArrayList<>();
        JSONArray mp4JsonArray = jsonObject.optJSONArray( "mp4");
        if (mp4JsonArray != null) {
            int length = mp4JsonArray.length();
            if (length != 0) {
                for (int i = 0; i < length; i++) {
                    mp4.add( mp4JsonArray.optString( i, ""));
                }
            }
        }
        // Each entry is split on "x": "1280x720" becomes Resolution(1280, 720). Empty entries are
        // skipped. An entry without "x", or with non-numeric parts, throws out of this method.
        List<Resolution> resolutionList = new ArrayList<>();
        JSONArray resolutionJsonArray = jsonObject.optJSONArray( "resolution");
        if (resolutionJsonArray != null) {
            int length = resolutionJsonArray.length();
            if (length != 0) {
                for (int i = 0; i < length; i++) {
                    String resolution = resolutionJsonArray.optString( i, "");
                    if (!TextUtils.isEmpty( resolution )) {
                        String[] kv = resolution.split( "x" );
                        resolutionList.add( new Resolution( Integer.parseInt( kv[0] ), Integer.parseInt( kv[1] ) ) );
                    }
                }
            }
        }
        int teaserShow = jsonObject.optInt( "teaser_show", 0);
        String hlsIndex = jsonObject.optString( "hlsIndex", "");
        List<String> hlsList = new ArrayList<>();
        JSONArray hlsJsonArray = jsonObject.optJSONArray( "hls");
        if (hlsJsonArray != null) {
            int length = hlsJsonArray.length();
            if (length != 0) {
                for (int i = 0; i < length; i++) {
                    hlsList.add( hlsJsonArray.optString( i, ""));
                }
            }
        }
        int dfNum = jsonObject.optInt( "df_num", 0);
        boolean interactiveVideo = jsonObject.optBoolean( "interactive_video", false);
        // Entries that are not numbers become 0, so list positions still line up with 1-based
        // bitrates.
        List<Long> fileSizeList = new ArrayList<>();
        JSONArray fileSizeJsonArray = jsonObject.optJSONArray( "filesize");
        if (fileSizeJsonArray != null) {
            int length = fileSizeJsonArray.length();
            if (length != 0) {
                for (int i = 0; i < length; i++) {
                    fileSizeList.add( fileSizeJsonArray.optLong( i, 0L));
                }
            }
        }
        String duration = jsonObject.optString( "duration", "");
        String title = jsonObject.optString( "title", "");
        String firstImage = jsonObject.optString( "first_image", "");
        double ratio = jsonObject.optDouble( "ratio", 0);
        String disableHost = jsonObject.optString( "disable_host", "");
        // Each colour defaults to "" when the "player" object or its key is missing, so the Player
        // is always built.
        String zColor = "";
        String skinColor = "";
        String pColor = "";
        JSONObject playerJsonObject = jsonObject.optJSONObject( "player");
        if (playerJsonObject != null) {
            zColor = playerJsonObject.optString( "zColor", "");
            skinColor = playerJsonObject.optString( "skincolor", "");
            pColor = playerJsonObject.optString( "pColor", "");
        }
        Video.Player player = new Video.Player( zColor, skinColor, pColor );
        int openDanmu = jsonObject.optInt( "openDanmu", 0);
        boolean outflow = jsonObject.optBoolean( "outflow", false);
        // key:广告位置，1片头 3片尾
        Map<String, List<PolyvADMatterVO>> adMatterMap = new HashMap<>();
        // Groups adverts by their "location" string; entries without one share the "" key. The
        // advert checks look up keys "1" and "3", so location values must match those exact
        // strings. Non-object array items are skipped.
        JSONArray adMatterJsonArray = jsonObject.optJSONArray( "adMatter");
        if (adMatterJsonArray != null) {
            int length = adMatterJsonArray.length();
            List<PolyvADMatterVO> adMatterList;
            if (length != 0) {
                for (int i = 0; i < length; i++) {
                    JSONObject adMatterJsonObject = adMatterJsonArray.optJSONObject( i );
                    if (adMatterJsonObject != null) {
                        String location = adMatterJsonObject.optString( "location", "");
                        // Reuses the list already stored for this location, so a repeated location
                        // appends to one list rather than replacing it.
                        if (adMatterMap.containsKey( location )) {
                            adMatterList = adMatterMap.get( location );
                        } else {
                            adMatterList = new ArrayList<>();
                            adMatterMap.put( location, adMatterList );
                        }
                        adMatterList.add( PolyvADMatterVO.fromJSONObject( adMatterJsonObject ) );
                    }
                }
            }
        }
        String validUrl = jsonObject.optString( "validUrl", "");
        int settingType = jsonObject.optInt( "setting_type", 0);
        int teaserTime = jsonObject.optInt( "teaser_time", 0);
        String enableHost = jsonObject.optString( "enable_host", "");
        boolean timeoutFlow = jsonObject.optBoolean( "timeoutflow", false);
        List<Long> tsFileSizeList = new ArrayList<>();
        JSONArray tsFileSizeJsonArray = jsonObject.optJSONArray( "tsfilesize");
        if (tsFileSizeJsonArray != null) {
            int length = tsFileSizeJsonArray.length();
            if (length != 0) {
                for (int i = 0; i < length; i++) {
                    tsFileSizeList.add( tsFileSizeJsonArray.optLong( i, 0L));
                }
            }
        }
        // Kept as the raw comma-separated string; the constructor does the parsing into ids.
        String catatree = jsonObject.optString( "catatree", "");
        long cataid = jsonObject.optLong( "cataid", 0L);
        String hls15XIndex = jsonObject.optString( "hls_15x_Index", "");
        List<String> hls15XList = new ArrayList<>();
        JSONArray hls15XJsonArray = jsonObject.optJSONArray( "hls_15x");
        if (hls15XJsonArray != null) {
            int length = hls15XJsonArray.length();
            if (length != 0) {
                for (int i = 0; i < length; i++) {
                    String hls15X = hls15XJsonArray.optString( i, "");
                    // optString turns a JSON null element into the text "null", which is mapped to
                    // "" here so callers see an empty URL rather than that literal.
                    if ("null".equals( hls15X )) {
                        hls15XList.add( "" );
                    } else {
                        hls15XList.add( hls15X );
                    }
                }
            }
        }
        int seed_const = jsonObject.optInt( "seed_const", 0);
        String hlsIndex2 = jsonObject.optString( "hlsIndex2", "");
        List<String> hls2List = new ArrayList<>();
        JSONArray hls2JsonArray = jsonObject.optJSONArray( "hls2");
        if (hls2JsonArray != null) {
            int length = hls2JsonArray.length();
            if (length != 0) {
                for (int i = 0; i < length; i++) {
                    hls2List.add( hls2JsonArray.optString( i, ""));
                }
            }
        }
        List<String> packageUrlList = new ArrayList<>();
        JSONArray packageUrlJsonArray = jsonObject.optJSONArray( "packageUrl");
        if (packageUrlJsonArray != null) {
            int length = packageUrlJsonArray.length();
            if (length != 0) {
                for (int i = 0; i < length; i++) {
                    packageUrlList.add( packageUrlJsonArray.optString( i, ""));
                }
            }
        }
        String keepsource = jsonObject.optString( "keepsource", "");
        String play_source_url = jsonObject.optString( "play_source_url", "");
        long source_filesize = jsonObject.optLong( "source_filesize", 0L);
        long timestamp = jsonObject.optLong( "timestamp", 0L);
        // Argument order must match the full constructor's parameter list exactly, since many
        // neighbouring parameters share a type.
        PolyvVideoVO video = new PolyvVideoVO(outBr, teaserUrl, swfLink, hlsLevel, myBr,
                status, seed, videoLink, videoSRT, mp4, resolutionList, teaserShow, hlsIndex,
                hlsList, dfNum, interactiveVideo, fileSizeList, duration, title, firstImage,
                ratio, disableHost, player, openDanmu, outflow, adMatterMap, validUrl, settingType,
                teaserTime, enableHost, timeoutFlow, isFromDownload, fullmp4, tsFileSizeList, catatree, cataid,
                hls15XIndex, hls15XList, seed_const, hlsIndex2, hls2List, packageUrlList,
                keepsource, play_source_url, source_filesize, timestamp);
        // vid comes from the caller rather than the JSON, and must be set after construction
        // because no constructor takes it.
        video.setVid( vid );
        return video;
    }
}
