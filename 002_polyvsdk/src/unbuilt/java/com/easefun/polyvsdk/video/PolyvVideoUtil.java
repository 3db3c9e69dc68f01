/*
 * Finds a video's downloaded files in the SDK client's download directory and checks that they are
 * complete, for a given vid and bitrate. The directory comes from PolyvSDKClient, and every
 * directory returned by PolyvDownloadDirUtil.mergeSubDir for it is searched in order. Playback
 * lookups run through loadLocalVideo, which tries validateVideo for a single non-playlist file
 * first and then validateM3U8Video2. validateM3U8Video2 reads the playlist and uses getTSFileList
 * to rebuild the segment paths it must check. Separate helpers build and check MP3 audio paths and
 * PPT paths, and the rest write seek logs, load the native player libraries and Base64-encode
 * strings.
 */
package com.easefun.polyvsdk.video;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseArray;

import com.easefun.polyvsdk.PolyvBitRate;
import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.Video;
import com.easefun.polyvsdk.log.PolyvCommonLog;
import com.easefun.polyvsdk.log.PolyvLogFile;
import com.easefun.polyvsdk.po.ppt.PolyvPptInfo;
import com.easefun.polyvsdk.po.ppt.PolyvPptPageInfo;
import com.easefun.polyvsdk.util.PolyvDownloadDirUtil;
import com.easefun.polyvsdk.vo.PolyvValidateLocalVideoVO;
import com.easefun.polyvsdk.vo.PolyvValidateLocalVideoVOList;
import com.easefun.polyvsdk.vo.PolyvValidateM3U8VideoVO;
import com.easefun.polyvsdk.vo.PolyvValidatePptVO;
import com.easefun.polyvsdk.vo.log.PolyvStatisticsVideoPlay;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IjkLibLoader;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class PolyvVideoUtil {

    private static final String TAG = "PolyvVideoUtil";

    /**
     * Checks every bitrate from the highest to the lowest, both included, and adds one entry per
     * bitrate whether or not a file was found, highest bitrate first.
     */
    @NonNull
    public static PolyvValidateLocalVideoVOList validateLocalVideo(@NonNull String vid) {
        ArrayList<PolyvValidateLocalVideoVO> list = new ArrayList<>();
        int minBitrate = PolyvBitRate.getMinBitRate().getNum();
        for (int bitrate = PolyvBitRate.getMaxBitRate().getNum(); bitrate >= minBitrate; bitrate--) {
            list.add(validateLocalVideo(vid, bitrate));
        }
        return new PolyvValidateLocalVideoVOList(list);
    }

    /**
     * Checks at normal (1x) HLS speed only, and turns the LocalVideoResult status into 1 for
     * valid, -1 for missing and -2 for incomplete. An unknown status also gives -2.
     */
    @NonNull
    public static PolyvValidateLocalVideoVO validateLocalVideo(@NonNull String vid, int bitrate) {
        LocalVideoResult localVideoResult = loadLocalVideo(vid, bitrate, Video.HlsSpeedType.SPEED_1X);
        switch (localVideoResult.getStatus()) {
            case LocalVideoResult.STATUS_VALID:
                return new PolyvValidateLocalVideoVO(1, localVideoResult.getPath(), vid, bitrate);
            case LocalVideoResult.STATUS_MISSING:
                return new PolyvValidateLocalVideoVO(-1, localVideoResult.getPath(), vid, bitrate);
            case LocalVideoResult.STATUS_INVALID:
            default:
                return new PolyvValidateLocalVideoVO(-2, localVideoResult.getPath(), vid, bitrate);
        }
    }

    /**
     * 验证m3u8视频
     *
     * @param vid     视频id。
     * @param bitrate 比特率
     * @return 见状态码
     */
    public static int validateM3U8Video(@NonNull String vid, int bitrate) {
        // Throws away the playlist file and keeps only the numeric status code.
        PolyvValidateM3U8VideoVO validateM3U8VideoVO = validateM3U8Video2(vid, bitrate);
        return validateM3U8VideoVO.getType();
    }

    /**
     * 验证m3u8视频
     *
     * @param vid          视频id。
     * @param bitrate      比特率
     * @param hlsSpeedType hls类型
     * @return 见状态码
     */
    @Deprecated
    public static int validateM3U8Video(String vid, int bitrate, Video.HlsSpeedType hlsSpeedType) {
        PolyvValidateM3U8VideoVO validateM3U8VideoVO = validateM3U8Video2(vid, bitrate, hlsSpeedType);
        return validateM3U8VideoVO.getType();
    }

    /**
     * 验证m3u8视频
     *
     * @param vid     视频id。
     * @param bitrate 比特率
     * @return 见状态码
     */

    @NonNull
    public static PolyvValidateM3U8VideoVO validateM3U8Video2(@NonNull String vid, int bitrate) {
        return validateM3U8Video2(vid, bitrate, Video.HlsSpeedType.SPEED_1X);
    }

    /**
     * Status codes: 1 means a complete playlist was found, and it is returned with the file. 2
     * means no download directory, an invalid vid or no playlist anywhere. 3 means the playlist is
     * empty, 4 means it lists no segments, 5 means a segment file is missing and 6 means the key
     * file is missing.
     */
    @NonNull
    private static PolyvValidateM3U8VideoVO validateM3U8Video2(@NonNull String vid, int bitrate, @NonNull Video.HlsSpeedType hlsSpeedType) {
        File file = PolyvSDKClient.getInstance().getDownloadDir();
        // A null download directory, one that is not a directory, or a vid that fails validation
        // all count as missing (2), not as broken.
        if (file == null) {
            return new PolyvValidateM3U8VideoVO(2);
        }
        if (!file.isDirectory()) {
            return new PolyvValidateM3U8VideoVO(2);
        }
        if (!PolyvSDKUtil.validateVideoId(vid)) {
            return new PolyvValidateM3U8VideoVO(2);
        }
        ArrayList<File> files = PolyvDownloadDirUtil.mergeSubDir(file);
        // Keeps the text before the last underscore, so vid "abc_d" gives "abc".
        String vidContainsLevel = vid.substring(0, vid.lastIndexOf("_"));
        for (File file2 : files) {
            String path = file2.getAbsolutePath();
            StringBuilder builder = new StringBuilder();
            // The nested layout is tried first; for "abc_d" at bitrate 2 this is
            // <dir>/abc_2/abc_2.m3u8.
            String m3u8Path = builder.append(path).append(File.separator).append(vidContainsLevel).append("_").append(bitrate).append(File.separator).append(vidContainsLevel).append("_").append(bitrate).append(".m3u8").toString();
            File m3u8File = new File(m3u8Path);
            // Falls back to the flat layout <dir>/abc_2.m3u8. At 1.5x speed it becomes
            // <dir>/<speed name>_abc_2.m3u8, and the nested path never gets the speed prefix.
            if (!m3u8File.exists()) {
                builder.delete(0, builder.length());
                builder.append(path).append(File.separator);
                if (hlsSpeedType == Video.HlsSpeedType.SPEED_1_5X) {
                    builder.append(hlsSpeedType.getName()).append("_");
                }
                builder.append(vidContainsLevel).append("_").append(bitrate).append(".m3u8");
                m3u8File = new File(builder.toString());
            }
            // The first directory that holds a playlist decides the result, even a failing one,
            // and later directories are not tried after it.
            if (m3u8File.exists()) {
                String m3u8String = PolyvSDKUtil.getFile2String(m3u8File);
                if (TextUtils.isEmpty(m3u8String)) {
                    return new PolyvValidateM3U8VideoVO(3);
                }
                // Segment paths are rebuilt from the download root (path), not from the playlist's
                // own folder.
                List<String> tsFileList = getTSFileList(m3u8String, vid, bitrate, hlsSpeedType, path);
                if (tsFileList.isEmpty()) {
                    return new PolyvValidateM3U8VideoVO(4);
                }
                // Fails on the first missing segment, so code 5 does not say how many segments are
                // missing.
                for (String tsPath : tsFileList) {
                    File tsFile = new File(tsPath);
                    if (!tsFile.exists()) {
                        return new PolyvValidateM3U8VideoVO(5);
                    }
                }
                // A key file is needed only when the playlist declares EXT-X-KEY. It is looked for
                // next to the playlist, with the same speed prefix rule, as <level>_<bitrate>.key.
                if (m3u8String.contains("EXT-X-KEY")) {
                    StringBuilder keyPathBuilder = new StringBuilder();
                    keyPathBuilder.append(m3u8File.getParent()).append(File.separator);
                    if (hlsSpeedType == Video.HlsSpeedType.SPEED_1_5X) {
                        keyPathBuilder.append(hlsSpeedType.getName()).append("_");
                    }
                    File keyFile = new File(keyPathBuilder.append(vidContainsLevel).append("_").append(bitrate).append(".key").toString());
                    if (!keyFile.exists()) {
                        return new PolyvValidateM3U8VideoVO(6);
                    }
                }
                return new PolyvValidateM3U8VideoVO(1, m3u8File);
            }
        }
        return new PolyvValidateM3U8VideoVO(2);
    }

    /**
     * Turns each segment reference found in the playlist text into an absolute path under
     * downloadDir, in the order the references appear. With no matches it returns an empty list.
     */
    @NonNull
    private static List<String> getTSFileList(String m3u8data, String vid, int bitrate, Video.HlsSpeedType hlsSpeedType, String downloadDir) {
        // Since '.' does not cross line breaks, each match is the longest run on one line that
        // ends in ".ts" or "_ts".
        Pattern p = Pattern.compile(".*[\\._]ts");
        Matcher m = p.matcher(m3u8data);
        // This prefix uses the text before the first underscore, whereas the other paths in this
        // class cut at the last underscore. For "abc_d" at bitrate 1 it is "abc_1".
        String prefix = vid.substring(0, vid.indexOf("_")) + "_" + bitrate;

        List<String> tsList = new ArrayList<>();
        //兼容以下两种ts，即文件夹和文件名中都包含属于版本的字符串
        //19024f9818baaf148e4e147c26b23a54_1/19024f9818baaf148e4e147c26b23a54_1.0.ts
        //19024f9818baaf148e4e147c26b23a54_2/19024f9818baaf148e4e147c26b23a54_2_0.ts
        StringBuilder builder = new StringBuilder();
        while (m.find()) {
            String line = m.group();
            builder.delete(0, builder.length());
            builder.append(downloadDir).append(File.separator);
            if (hlsSpeedType == Video.HlsSpeedType.SPEED_1_5X) {
                builder.append(hlsSpeedType.getName()).append("_");
            }
            // A reference that already holds the "<prefix>/" folder is kept as it is, otherwise
            // the folder is added. Both "abc_1_0.ts" and "abc_1/abc_1_0.ts" therefore become
            // <dir>/abc_1/abc_1_0.ts.
            if (!line.contains(prefix + "/")) {
                builder.append(prefix).append(File.separator);
            }
            tsList.add(builder.append(line).toString());
        }
        return tsList;
    }

    /**
     * 验证mp4视频
     *
     * @param vid     视频id
     * @param bitrate 比特率
     */
    @Nullable
    public static File validateMP4Video(String vid, int bitrate) {
        // Returns the first match over the merged directories, or null. Unlike the M3U8 check, it
        // does not check that the download path is a directory.
        File downloadDir = PolyvSDKClient.getInstance().getDownloadDir();
        if (downloadDir == null) {
            return null;
        }
        if (!PolyvSDKUtil.validateVideoId(vid)) {
            return null;
        }
        ArrayList<File> files = PolyvDownloadDirUtil.mergeSubDir(downloadDir);
        String vidContainsLevel = vid.substring(0, vid.lastIndexOf("_"));
        for (File file : files) {
            if (file == null) {
                continue;
            }
            File mp4File = new File(file.getAbsolutePath() + File.separator + vidContainsLevel + "_" + bitrate + ".mp4");
            File mp4TmpFile = new File(file.getAbsolutePath() + File.separator + vidContainsLevel + "_" + bitrate + "_mp4");
            // Within one directory the finished "<level>_<bitrate>.mp4" is preferred over the
            // "<level>_<bitrate>_mp4" file without an extension.
            if (mp4File.exists()) {
                return mp4File;
            } else if (mp4TmpFile.exists()) {
                return mp4TmpFile;
            }
        }
        return null;
    }

    /**
     * 验证mp3视频
     *
     * @param vid 视频id
     */
    @Nullable
    public static SparseArray<File> validateMP3Audio(String vid) {
        // The array is keyed by bitrate and holds only the bitrates that have a file, so it comes
        // back empty, never null, when nothing is found.
        SparseArray<File> mp3List = new SparseArray<>();
        for (int bitrate = PolyvBitRate.getMaxBitRate().getNum(); bitrate >= PolyvBitRate.getMinBitRate().getNum(); bitrate--) {
            File mp3File = validateMP3Audio(vid, bitrate);
            if (mp3File != null) {
                mp3List.put(bitrate, mp3File);
            }
        }
        return mp3List;
    }

    /**
     * 验证mp3视频
     *
     * @param vid     视频id
     * @param bitrate 码率
     */
    @Nullable
    public static File validateMP3Audio(String vid, int bitrate) {
        // Searches the merged directories in order and returns the first existing file at the path
        // built by getMP3SavePath.
        File downloadDir = PolyvSDKClient.getInstance().getDownloadDir();
        if (downloadDir == null) {
            return null;
        }
        if (!PolyvSDKUtil.validateVideoId(vid)) {
            return null;
        }
        ArrayList<File> files = PolyvDownloadDirUtil.mergeSubDir(downloadDir);
        for (File file : files) {
            if (file == null) {
                continue;
            }
            File mp3File = getMP3SavePath(file.getAbsolutePath(), vid, bitrate);
            if (mp3File.exists()) {
                return mp3File;
            }
        }
        return null;
    }

    /**
     * The audio file "<level>_mp3" sits in the audio folder built by getMP3SaveDir.
     */
    public static File getMP3SavePath(String downloadRoot, String vid, int bitrate) {
        String vidContainsLevel = vid.substring(0, vid.lastIndexOf("_"));
        File mp3Dir = getMP3SaveDir(downloadRoot, vid, bitrate);
        return new File(mp3Dir, vidContainsLevel + "_mp3");
    }

    /**
     * Builds <root>/<level>/<level>_<bitrate>/audio; for "abc_d" at bitrate 2 this is
     * <root>/abc/abc_2/audio. A vid with no underscore makes substring throw
     * StringIndexOutOfBoundsException, because nothing checks it first here.
     */
    public static File getMP3SaveDir(String downloadDir, String vid, int bitrate) {
        String vidContainsLevel = vid.substring(0, vid.lastIndexOf("_"));
        return new File(downloadDir + File.separator + vidContainsLevel + File.separator +
                vidContainsLevel + "_" + bitrate + File.separator + "audio");
    }

    /**
     * 检查本地有没有对应码率的视频文件（不含m3u8、key、json文件）
     *
     * @param vid     要检查的视频vid
     * @param bitrate 要检查的视频码率
     * @return 返回本地有对应vid和码率的视频文件，返回空则本地无对应视频
     */
    @Nullable
    public static File validateVideo(String vid, int bitrate) {
        // Looks only at plain files directly inside each merged directory, and returns the first
        // one whose name minus its suffix is exactly "<level>_<bitrate>".
        File downloadDir = PolyvSDKClient.getInstance().getDownloadDir();
        if (downloadDir == null) {
            return null;
        }
        if (!downloadDir.isDirectory()) {
            return null;
        }
        if (!PolyvSDKUtil.validateVideoId(vid)) {
            return null;
        }
        ArrayList<File> files = PolyvDownloadDirUtil.mergeSubDir(downloadDir);
        for (File file : files) {
            // listFiles returns null for a path that is not a readable directory, so such entries
            // are skipped the same way as empty ones.
            File[] videoFiles = file.listFiles();
            if (videoFiles == null || videoFiles.length == 0) {
                continue;
            }
            String vidLevelPrefix = vid.substring(0, vid.lastIndexOf("_"));
            String fileNameWithoutSuffix = vidLevelPrefix + "_" + bitrate;
            for (File videoFile : videoFiles) {
                if (videoFile.isDirectory()) {
                    continue;
                }
                String fileName = videoFile.getName();
                // Names with a dot are split at the last dot. "abc_2.mp4" matches at bitrate 2,
                // while "abc_2.m3u8", "abc_2.key" and "abc_2.json" are skipped.
                if (fileName.contains(".")) {
                    int suffixIndex = fileName.lastIndexOf(".");
                    String fileNameSuffix = fileName.substring(suffixIndex + 1);
                    if ("m3u8".equals(fileNameSuffix) || "key".equals(fileNameSuffix) || "json".equals(fileNameSuffix)) {
                        continue;
                    }
                    String fileNamePrefix = fileName.substring(0, suffixIndex);
                    if (fileNameWithoutSuffix.equals(fileNamePrefix)) {
                        return videoFile;
                    }
                } else if (fileName.matches(".+_\\d_.+")) {
                    int suffixIndex = fileName.lastIndexOf("_");
                    String fileNameSuffix = fileName.substring(suffixIndex + 1);
                    if ("m3u8".equals(fileNameSuffix) || "key".equals(fileNameSuffix) || "json".equals(fileNameSuffix)) {
                        continue;
                    }
                    String fileNamePrefix = fileName.substring(0, suffixIndex);
                    if (fileNameWithoutSuffix.equals(fileNamePrefix)) {
                        return videoFile;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 检查本地没有后缀名的临时视频文件
     *
     * @param vid     要检查的视频vid
     * @param bitrate 要检查的视频码率
     * @return 返回本地有对应vid和码率的视频文件，返回空则本地无对应视频
     */
    @Nullable
    public static File validateTmpVideo(String vid, int bitrate) {
        // Finds the bare file named exactly "<level>_<bitrate>". It skips the dotted and
        // "_<digit>_" names that validateVideo handles, so the two methods never return the same
        // file.
        File downloadDir = PolyvSDKClient.getInstance().getDownloadDir();
        if (downloadDir == null) {
            return null;
        }
        if (!downloadDir.isDirectory()) {
            return null;
        }
        if (!PolyvSDKUtil.validateVideoId(vid)) {
            return null;
        }
        ArrayList<File> files = PolyvDownloadDirUtil.mergeSubDir(downloadDir);
        for (File file : files) {
            File[] videoFiles = file.listFiles();
            if (videoFiles == null || videoFiles.length == 0) {
                continue;
            }
            String vidLevelPrefix = vid.substring(0, vid.lastIndexOf("_"));
            String fileNameWithoutSuffix = vidLevelPrefix + "_" + bitrate;
            for (File videoFile : videoFiles) {
                if (videoFile.isDirectory()) {
                    continue;
                }
                String fileName = videoFile.getName();
                if (fileName.contains(".")) {
                    continue;
                }
                if (fileName.matches(".+_\\d_.+")) {
                    continue;
                }
                if (fileNameWithoutSuffix.equals(fileName)) {
                    return videoFile;
                }
            }
        }
        return null;
    }

    /**
     * 获取ppt的js文件路径
     *
     * @param dir 视频下载目录
     * @param vid 视频id
     * @return ppt文件路径
     */
    @NonNull
    public static File getPptJsPath(File dir, String vid) {
        // The JS file name uses the whole vid, while the folder uses only the part before the last
        // underscore.
        File pptDir = getPptSaveDir(dir, vid);
        return new File(pptDir, vid + ".js");
    }

    /**
     * 获取ppt图片文件路径
     *
     * @param dir       视频下载目录
     * @param vid       视频id
     * @param imageName ppt图片文件名
     * @return ppt图片路径
     */
    @NonNull
    public static File getPptImagePath(File dir, String vid, String imageName) {
        return new File(getPptSaveDir(dir, vid), imageName);
    }

    /**
     * A vid with no underscore makes substring throw StringIndexOutOfBoundsException, because this
     * method does not validate it.
     */
    @NonNull
    public static File getPptSaveDir(File dir, String vid) {
        // 保存路径形如：下载目录/vid前缀/ppt
        String vidContainsLevel = vid.substring(0, vid.lastIndexOf("_"));
        return new File(dir + File.separator + vidContainsLevel + File.separator + "ppt");
    }

    /**
     * 校验ppt文件
     *
     * @param vid 视频id
     * @return 校验信息，可根据其中jsPath判断js文件及图片文件是否存在
     */
    @NonNull
    public static PolyvValidatePptVO validatePpt(@NonNull String vid) {
        // Status codes: 1 means the JS and every page image and thumbnail exist, 2 means no
        // download directory, an invalid vid or no JS file, and 3 means the JS file was found but
        // its content or images are incomplete.
        File file = PolyvSDKClient.getInstance().getDownloadDir();
        if (file == null) {
            return new PolyvValidatePptVO(2, "", vid);
        }
        if (!file.isDirectory()) {
            return new PolyvValidatePptVO(2, "", vid);
        }
        if (!PolyvSDKUtil.validateVideoId(vid)) {
            return new PolyvValidatePptVO(2, "", vid);
        }
        ArrayList<File> files = PolyvDownloadDirUtil.mergeSubDir(file);
        // As with M3U8, the first directory that holds the JS file decides the result.
        for (File dir : files) {
            File pptJsFile = getPptJsPath(dir, vid);
            if (pptJsFile.exists()) {
                String formatPptJsContent = PolyvSDKUtil.getFile2String(pptJsFile);
                if (formatPptJsContent.isEmpty()) {
                    return new PolyvValidatePptVO(3, pptJsFile.getAbsolutePath(), vid);
                }
                JSONObject jsonObject;
                try {
                    // The file content must parse as a JSON object, and a parse failure gives code
                    // 3 with the JS path.
                    jsonObject = new JSONObject(formatPptJsContent);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return new PolyvValidatePptVO(3, pptJsFile.getAbsolutePath(), vid);
                }
                PolyvPptInfo pptInfo = PolyvPptInfo.format2PptInfo(vid, jsonObject, true);
                ArrayList<PolyvPptPageInfo> pages = pptInfo.getPages();
                if (pages.isEmpty()) {
                    return new PolyvValidatePptVO(3, pptJsFile.getAbsolutePath(), vid);
                }
                // Every page needs both its image and its thumbnail. Each relative name is
                // replaced by the absolute local path, so the PolyvPptInfo attached on success
                // points at files on disk.
                for (PolyvPptPageInfo pptPage : pages) {
                    File imageFile = getPptImagePath(dir, vid, pptPage.getImg());
                    if (!imageFile.exists()) {
                        return new PolyvValidatePptVO(3, pptJsFile.getAbsolutePath(), vid);
                    }
                    pptPage.setImg(imageFile.getAbsolutePath());
                    File thumbImageFile = getPptImagePath(dir, vid, pptPage.getT_img());
                    if (!thumbImageFile.exists()) {
                        return new PolyvValidatePptVO(3, pptJsFile.getAbsolutePath(), vid);
                    }
                    pptPage.setT_img(thumbImageFile.getAbsolutePath());
                }
                PolyvValidatePptVO validatePptVO = new PolyvValidatePptVO(1, pptJsFile.getAbsolutePath(), vid);
                validatePptVO.setPptInfo(pptInfo);
                return validatePptVO;
            }
        }
        return new PolyvValidatePptVO(2, "", vid);
    }

    /**
     * 保存拖动播放器之后打印日志
     *
     * @param seekTime        拖动位置的时长，例如：5000
     * @param currentPosition 起始时的播放时间位置，例如：3000
     * @param seekCount       拖动次数
     * @param playDuration    播放时长
     * @param stayTime        停留时长
     * @param flow            流量
     * @param playId          播放id
     * @param videoId         视频id
     * @param bitrate         码率
     */
    static void sendSeekELog(int seekTime, int currentPosition, int seekCount, int playDuration, int stayTime, long flow, String playId, String videoId, int bitrate) {
        // Positions arrive in milliseconds and are logged as whole seconds, so 3000 becomes 3 and
        // 3500 also becomes 3.
        int agoTime = currentPosition / 1000;
        int laterTime = seekTime / 1000;
        List<String> content = new ArrayList<>();
        String strSeekTimeAgo = "seek_time_ago";
        String strSeekTimeLater = "seek_time_later";
        String strSeekCount = "seek_count";
        String strPlayDuration = "play_time_duration";
        String strStayTimeDuration = "stay_time_duration";
        String strFlow = "flow";
        // Each entry is one "key: value" line, and the order of the lines is fixed.
        content.add(strSeekTimeAgo + ": " + agoTime);
        content.add(strSeekTimeLater + ": " + laterTime);
        content.add(strSeekCount + ": " + seekCount);
        content.add(strPlayDuration + ": " + playDuration);
        content.add(strStayTimeDuration + ": " + stayTime);
        content.add(strFlow + ": " + flow);
        // The event is tagged "seek" so it is told apart from other play statistics for the same
        // play id.
        PolyvStatisticsVideoPlay playLog = new PolyvStatisticsVideoPlay(playId, videoId, bitrate, "seek");
        PolyvLogFile.launcher(playLog, null, content);
    }

    /**
     * Checks the non-playlist file first, so a found file gives a valid result with the default
     * MP4 type and the M3U8 check is never run.
     */
    @NonNull
    static LocalVideoResult loadLocalVideo(@NonNull String vid, int bitrate, @NonNull Video.HlsSpeedType hlsSpeedType) {
        // 优先使用非m3u8的视频文件
        File mp4Video = validateVideo(vid, bitrate);
        if (mp4Video != null) {
            return new LocalVideoResult(LocalVideoResult.STATUS_VALID, mp4Video.getAbsolutePath());
        }
        PolyvValidateM3U8VideoVO validateM3U8VideoVO = validateM3U8Video2(vid, bitrate, hlsSpeedType);
        // M3U8 code 1 becomes valid with the playlist path, and 2 becomes missing. Every other
        // code (3 to 6, or anything unknown) becomes invalid, and these carry an empty path.
        switch (validateM3U8VideoVO.getType()) {
            case 1:
                return new LocalVideoResult(LocalVideoResult.STATUS_VALID, validateM3U8VideoVO.getFile().getAbsolutePath(), validateM3U8VideoVO.getType());
            case 2:
                return new LocalVideoResult(LocalVideoResult.STATUS_MISSING, "", validateM3U8VideoVO.getType());
            case 3:
            case 4:
            case 5:
            case 6:
            default:
                return new LocalVideoResult(LocalVideoResult.STATUS_INVALID, "", validateM3U8VideoVO.getType());
        }
    }

    /**
     * 加载播放视频的so文件
     */
    public static void initPlayerSOLib() {
        // ABI strategy 2 loads each native library through a custom loader and profiles the player
        // library name from PolyvVideoInnerUtil. Any other value uses the default loader and
        // "libijkplayer.so".
        switch (PolyvSDKClient.getInstance().getAbiStrategy()) {
            case 2:
                IjkMediaPlayer.loadLibrariesOnce(new IjkLibLoader() {
                    @Override
                    public void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException {
                        // Each library name has the ABI suffix appended before System.loadLibrary,
                        // so a library whose suffixed name does not exist throws
                        // UnsatisfiedLinkError.
                        libName = PolyvVideoInnerUtil.appendAbiSuffix(libName);
                        PolyvCommonLog.d(TAG, libName);
                        System.loadLibrary(libName);
                    }
                });
                String playerLibName = PolyvVideoInnerUtil.getPlayerLibName();
                PolyvCommonLog.d(TAG, playerLibName);
                IjkMediaPlayer.native_profileBegin(playerLibName);
                break;
            default:
                IjkMediaPlayer.loadLibrariesOnce(null);
                IjkMediaPlayer.native_profileBegin("libijkplayer.so");
                break;
        }
    }
    /**
     * Null or empty input is returned unchanged. Other input is encoded from its
     * platform-default-charset bytes as URL-safe Base64 on a single line.
     */
    static String base64Encoder(String encoderStr){
        if(TextUtils.isEmpty(encoderStr)){
            return encoderStr;
        }
        return Base64.encodeToString(encoderStr.getBytes(),Base64.NO_WRAP|Base64.URL_SAFE);
    }
}
