/*
 * Locates and checks offline copies of a video under the download directory reported by
 * PolyvSDKClient, and also holds a few playback helpers. Every lookup splits the vid at its last
 * underscore into a prefix and builds expected file names from that prefix and a bit rate. It then
 * searches the directories returned by PolyvDownloadDirUtil.mergeSubDir in order and stops at the
 * first directory that decides the result. loadLocalVideo prefers a finished single file from
 * validateVideo and falls back to validateM3U8Video2, and validateLocalVideo turns that result
 * into public status codes for one bit rate or for every rate. The PPT, MP3 and MP4 checks walk
 * the directories the same way with their own layouts, while requestToken, sendSeekELog,
 * initPlayerSOLib and base64Encoder cover token requests, seek logging, native library loading and
 * URL-safe encoding.
 */
package com.easefun.polyvsdk.video;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseArray;

import com.easefun.polyv.mediasdk.player.IjkLibLoader;
import com.easefun.polyv.mediasdk.player.IjkMediaPlayer;
import com.easefun.polyvsdk.PolyvBitRate;
import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.log.PolyvCommonLog;
import com.easefun.polyvsdk.log.PolyvLogFile;
import com.easefun.polyvsdk.net.PolyvNetTokenRequestResult;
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

public class PolyvVideoUtil {
    /**
     * Log tag used when initPlayerSOLib reports the native library names it resolves.
     */
    private static final String TAG = "PolyvVideoUtil";

    /*************************************************** 视频验证 ***************************************************/

    /**
     * 校验本地视频，查找从高码率到低码率的视频
     *
     * @param videoId 视频vid
     * @return 返回最终的结果，包含全部查找到的数据
     */
    @NonNull
    public static PolyvValidateLocalVideoVOList validateLocalVideo(@NonNull String videoId) {
        // One entry is added per bit rate, found or not, so the list length equals the span from
        // max to min inclusive; callers read each entry's type to see which rates passed.
        ArrayList<PolyvValidateLocalVideoVO> validateLocalVideoVOList = new ArrayList<>();
        int maxBitRate = PolyvBitRate.getMaxBitRate().getNum();
        int minBitRate = PolyvBitRate.getMinBitRate().getNum();
        // Walks from the highest rate down, so index 0 holds the highest rate; with a maximum of 3
        // and a minimum of 1 the list holds results for 3, 2 and 1 in that order.
        for(int finalBitRate = maxBitRate; finalBitRate >= minBitRate; finalBitRate--){
            validateLocalVideoVOList.add(validateLocalVideo(videoId,finalBitRate));
        }
        return new PolyvValidateLocalVideoVOList(validateLocalVideoVOList);
    }

    /**
     * 校验本地视频并返回本地视频路径
     *
     * @param videoId 视频vid
     * @param bitrate 码率
     * @return 本地视频对应类型的返回结果，是否检查通过以PolyvValidateLocalVideoVO#getType()为依据
     */
    @NonNull
    public static PolyvValidateLocalVideoVO validateLocalVideo(@NonNull String videoId, int bitrate) {
        // loadLocalVideo returns 1 for a usable local file, 2 when nothing was found and 3 when an
        // m3u8 copy exists but is incomplete; these become 1, -1 and -2 here, and any other value
        // is also reported as -2.
        PolyvLoadLocalVideoReturnVO lvideo = loadLocalVideo(videoId, bitrate);
        switch (lvideo.getType()){
            case 1:
                return new PolyvValidateLocalVideoVO(1, lvideo.getPath(), videoId, bitrate);
            case 2:
                return new PolyvValidateLocalVideoVO(-1, lvideo.getPath(), videoId, bitrate);
            default:
                return new PolyvValidateLocalVideoVO(-2, lvideo.getPath(), videoId, bitrate);
        }
    }

    /**
     * 验证m3u8视频是否完整
     *
     * @param videoId 视频vid
     * @param bitRate 码率
     * @return 具体可查看PolyvValidateM3U8VideoVO
     */
    public static int validateM3U8Video(@NonNull String videoId, int bitRate) {
        // Keeps only the numeric status and drops the located m3u8 file; use validateM3U8Video2
        // when the path is needed.
        return validateM3U8Video2(videoId, bitRate).getType();
    }

    /**
     * 验证m3u8视频是否完整
     *
     * @param videoId 视频vid
     * @param bitRate 码率
     * @return 具体可查看PolyvValidateM3U8VideoVO
     */
    @NonNull
    @SuppressWarnings("ConstantConditions")
    public static PolyvValidateM3U8VideoVO validateM3U8Video2(@NonNull String videoId, int bitRate) {
        // Status 2 covers every not-found case: no download directory, a path that is not a
        // directory, a vid rejected by PolyvSDKUtil.validateVideoId, or no playlist in any
        // searched directory.
        File downloadDir = PolyvSDKClient.getInstance().getDownloadDir();
        if (downloadDir == null) {
            return new PolyvValidateM3U8VideoVO(2);
        }

        if (!downloadDir.isDirectory()) {
            return new PolyvValidateM3U8VideoVO(2);
        }

        if (!PolyvSDKUtil.validateVideoId(videoId)) {
            return new PolyvValidateM3U8VideoVO(2);
        }

        ArrayList<File> fileArrayList = PolyvDownloadDirUtil.mergeSubDir(downloadDir);
        // The prefix is everything before the last underscore; with vid "abc_x" and bit rate 2 the
        // names built below are "abc_2" and "abc_2.m3u8".
        int index = videoId.lastIndexOf("_");
        String pvid = videoId.substring(0, index);
        for (File file : fileArrayList) {
            String downloadDirPath = file.getAbsolutePath();
            StringBuilder m3u8Path = new StringBuilder();
            // The nested layout dir/abc_2/abc_2.m3u8 is tried first, and the flat layout
            // dir/abc_2.m3u8 only when the nested one is absent.
            m3u8Path.append(downloadDirPath).append(File.separator).append(pvid).append("_").append(bitRate).append(File.separator).append(pvid).append("_").append(bitRate).append(".m3u8");
            File m3u8 = new File(m3u8Path.toString());
            if(!m3u8.exists()){
                m3u8Path.delete(0, m3u8Path.length());
                m3u8Path.append(downloadDirPath).append(File.separator);
                m3u8Path.append(pvid).append("_").append(bitRate).append(".m3u8");
                m3u8 = new File(m3u8Path.toString());
            }

            // The first directory holding a playlist decides the result: any failure from here on
            // returns at once without looking in later directories.
            if (m3u8.exists()) {
                String m3u8Content = PolyvSDKUtil.getFile2String(m3u8);
                if (TextUtils.isEmpty(m3u8Content)) {
                    return new PolyvValidateM3U8VideoVO(3);
                }

                // Segment paths are resolved against the searched directory, not the playlist's
                // own folder, so getTSFileList adds the bit-rate subfolder where a name lacks it.
                List<String> multimedias = getTSFileList(m3u8Content, videoId, bitRate, downloadDirPath);
                if (multimedias.isEmpty()) {
                    return new PolyvValidateM3U8VideoVO(4);
                }

                // Only existence is checked for each segment; sizes and contents are not compared.
                for (String path : multimedias) {
                    File file2 = new File(path);
                    if (!file2.exists()) {
                        return new PolyvValidateM3U8VideoVO(5);
                    }
                }

                // An encrypted playlist, detected by the EXT-X-KEY tag anywhere in the text, also
                // needs prefix_bitrate.key beside the playlist file; other playlists skip this
                // check.
                if (m3u8Content.contains("EXT-X-KEY")) {
                    StringBuilder keyPath = new StringBuilder();
                    keyPath.append(m3u8.getParent()).append(File.separator);
                    keyPath.append(pvid).append("_").append(bitRate).append(".key");
                    File key = new File(keyPath.toString());
                    if (!key.exists()) {
                        return new PolyvValidateM3U8VideoVO(6);
                    }
                }

                // Success carries the playlist file itself so loadLocalVideo can pass its absolute
                // path on.
                return new PolyvValidateM3U8VideoVO(1, m3u8);
            }
        }

        // Reached only when no searched directory held a playlist in either layout.
        return new PolyvValidateM3U8VideoVO(2);
    }

    /**
     * Pulls segment names out of playlist text with a regex and turns each into a path under dir,
     * in playlist order. If the text contains "pts" anywhere, only names ending in ".pts" match;
     * otherwise names ending in ".ts" or "_ts" match. Because .* does not cross line breaks and is
     * greedy, each match runs from a line's start to the last such ending on that line. The list
     * is empty when nothing matches.
     */
    @NonNull
    private static List<String> getTSFileList(String m3u8data, String videoId, int bitRate, String dir) {
        Matcher matcher;
        if (m3u8data.contains("pts")) {
            Pattern pattern = Pattern.compile(".*[\\.]pts");
            matcher = pattern.matcher(m3u8data);
        } else {
            Pattern pattern = Pattern.compile(".*[\\._]ts");
            matcher = pattern.matcher(m3u8data);
        }

        // Unlike the callers, this cuts the vid at its first underscore, so the two prefixes agree
        // only when the vid has a single underscore.
        String vpbid = videoId.substring(0, videoId.indexOf("_")) + "_" + bitRate;
        List<String> multimedias = new ArrayList<String>();
        StringBuilder filePath = new StringBuilder();
        while (matcher.find()) {
            String tsFileName = matcher.group();
            // The builder is cleared on each match so one buffer serves every path.
            filePath.delete(0, filePath.length());
            filePath.append(dir).append(File.separator);
            // Names that already contain "abc_2/" are appended directly, and bare names get the
            // folder added; with dir "/d", both "abc_2_0.ts" and "abc_2/abc_2_0.ts" resolve to
            // "/d/abc_2/abc_2_0.ts".
            if (!tsFileName.contains(vpbid + "/")) {
                filePath.append(vpbid + File.separator);
            }
            filePath.append(tsFileName);
            multimedias.add(filePath.toString());
        }

        return multimedias;
    }

    /**
     * 验证mp4视频是否完整
     *
     * @param videoId 视频vid
     * @param bitRate 码率
     * @return 如果为null，则未获取到 mp4视频
     */
    @SuppressWarnings("ConstantConditions")
    @Nullable
    public static File validateMP4Video(String videoId, int bitRate) {
        // Unlike the m3u8 and video checks, there is no isDirectory test on the root here.
        File downloadDir = PolyvSDKClient.getInstance().getDownloadDir();
        if (downloadDir == null) {
            return null;
        }

        if (!PolyvSDKUtil.validateVideoId(videoId)) {
            return null;
        }

        ArrayList<File> fileArrayList = PolyvDownloadDirUtil.mergeSubDir(downloadDir);
        int index = videoId.lastIndexOf("_");
        String pvid = videoId.substring(0, index);
        File mp4;
        File mp4_nop;
        for (File file : fileArrayList) {
            if(file == null){
                continue;
            }

            // For vid "abc_x" and bit rate 2 the candidates are dir/abc_2.mp4 and dir/abc_2_mp4;
            // the .mp4 name wins when both exist, and the first directory holding either ends the
            // search.
            mp4 = new File(file.getAbsolutePath() + File.separator + pvid + "_" + bitRate + ".mp4");
            mp4_nop = new File(file.getAbsolutePath() + File.separator + pvid + "_" + bitRate + "_mp4");
            if (mp4.exists()) {
                return mp4;
            } else if (mp4_nop.exists()) {
                return mp4_nop;
            }
        }

        return null;
    }


    /**
     * 验证 mp3 音频
     *
     * @param videoId 视频vid
     * @return 各码率下找到的 mp3音频
     */
    @SuppressWarnings("ConstantConditions")
    @Nullable
    public static SparseArray<File> validateMP3Audio(String videoId) {
        // Keys are bit rates, and rates with no MP3 on disk are left out, so an empty array means
        // no rate had a file.
        SparseArray<File> sparseArray = new SparseArray<>();
        // Each rate from maximum down to minimum is checked through the single-rate overload,
        // which rescans the download directories every time.
        for (int bitRate = PolyvBitRate.getMaxBitRate().getNum(); bitRate >= PolyvBitRate.getMinBitRate().getNum(); bitRate--) {
            File file = validateMP3Audio(videoId, bitRate);
            if(file == null){
                continue;
            }
            sparseArray.put(bitRate, file);
        }

        return sparseArray;
    }

    /**
     * 验证 mp3 音频
     *
     * @param videoId 视频vid
     * @param bitRate 码率
     * @return 如果为null，则未获取到 mp3音频
     */
    @SuppressWarnings("ConstantConditions")
    @Nullable
    public static File validateMP3Audio(String videoId, int bitRate) {
        // Returns the first existing path built by getMP3SavePath across the searched directories,
        // or null when the root is missing, the vid is rejected, or no directory has the file.
        File downloadDir = PolyvSDKClient.getInstance().getDownloadDir();
        if (downloadDir == null) {
            return null;
        }

        if (!PolyvSDKUtil.validateVideoId(videoId)) {
            return null;
        }

        ArrayList<File> fileArrayList = PolyvDownloadDirUtil.mergeSubDir(downloadDir);
        File mp3_nop;
        for (File file : fileArrayList) {
            if(file == null){
                continue;
            }

            mp3_nop = getMP3SavePath(file.getAbsolutePath(), videoId, bitRate);
            if (mp3_nop.exists()) {
                return mp3_nop;
            }
        }

        return null;
    }

    /**
     * 获取mp3在指定目录下的下载存放文件路径
     *
     * @param downloadPath 存放目录
     * @param vid 视频vid
     * @param bitRate 码率
     * @return mp3存放的具体路径
     */
    public static File getMP3SavePath(String downloadPath, String vid, int bitRate) {
        // Builds the file inside getMP3SaveDir; for root "/d", vid "abc_x" and bit rate 2 the
        // result is /d/abc/abc_2/audio/abc_mp3, whose name carries no bit rate because the folder
        // already does.
        int index = vid.lastIndexOf("_");
        String pvid = vid.substring(0, index);
        return new File(getMP3SaveDir(downloadPath, vid, bitRate), pvid + "_mp3");
    }

    /**
     * 获取mp3在指定目录下的下载存放文件夹路径
     *
     * @param downloadPath 存放的根目录
     * @param vid 视频vid
     * @param bitRate 码率
     * @return mp3存放的文件夹目录
     */
    public static File getMP3SaveDir(String downloadPath, String vid, int bitRate) {
        // Layout is root/prefix/prefix_bitrate/audio; the vid must contain an underscore,
        // otherwise lastIndexOf gives -1 and substring throws.
        int index = vid.lastIndexOf("_");
        String pvid = vid.substring(0, index);
        return new File(downloadPath + File.separator + pvid + File.separator + pvid + "_" + bitRate + File.separator + "audio");
    }

    /**
     * 验证已完成的视频（pvid_xx打头的视频）；如果没有返回null
     *
     * @param videoId 视频vid
     * @param bitRate 码率
     * @return 视频文件
     */
    @SuppressWarnings("ConstantConditions")
    @Nullable
    public static File validateVideo(String videoId, int bitRate) {
        // Finds a finished single-file download such as abc_2.mp4 rather than a playlist, which is
        // why loadLocalVideo tries it first.
        File downloadDir = PolyvSDKClient.getInstance().getDownloadDir();
        if (downloadDir == null) {
            return null;
        }

        if (!downloadDir.isDirectory()) {
            return null;
        }

        if (!PolyvSDKUtil.validateVideoId(videoId)) {
            return null;
        }

        ArrayList<File> fileArrayList = PolyvDownloadDirUtil.mergeSubDir(downloadDir);
        for (File file : fileArrayList) {
            // listFiles returns null for unreadable paths or non-directories, and such entries are
            // skipped like empty folders.
            File[] files = file.listFiles();
            if (files == null || files.length == 0) {
                continue;
            }

            // The prefix and target name depend only on the arguments and are rebuilt per
            // directory; index is then reused below for positions within file names.
            int index = videoId.lastIndexOf("_");
            String vpid = videoId.substring(0, index);
            String vpbid = vpid + "_" + bitRate;

            String fileName;
            String filePrefixName;
            for (File fileItem : files) {
                if (fileItem.isDirectory()) {
                    continue;
                }

                fileName = fileItem.getName();
                // Dotted names are split at the last dot; playlists, keys and json files are
                // ignored, and the part before the dot is compared, so "abc_2.mp4" matches bit
                // rate 2.
                if (fileName.contains(".")) {
                    index = fileName.lastIndexOf(".");
                    String filePostfixName = fileName.substring(index + 1);
                    if ("m3u8".equals(filePostfixName)
                            || "key".equals(filePostfixName)
                            || "json".equals(filePostfixName)) {
                        continue;
                    }

                    filePrefixName = fileName.substring(0, index);
                } else {
                    // Undotted names must have a single digit between two underscores, such as
                    // "abc_2_mp4"; the part after the last underscore is treated as the type and
                    // the rest, "abc_2", is compared. A plain "abc_2" is skipped here and left to
                    // validateTmpVideo.
                    if (!fileName.matches(".+_\\d_.+")) {
                        continue;
                    }
                    index = fileName.lastIndexOf("_");
                    String filePostfixName = fileName.substring(index + 1);
                    if ("m3u8".equals(filePostfixName)
                            || "key".equals(filePostfixName)
                            || "json".equals(filePostfixName)) {
                        continue;
                    }

                    filePrefixName = fileName.substring(0, index);
                }

                // Exact equality is required, so "abc_20.mp4" does not match bit rate 2.
                if (vpbid.equals(filePrefixName)) {
                    return fileItem;
                }
            }
        }

        return null;
    }

    /**
     * 验证已完成的视频-暂时文件（pvid_xx打头的视频）；如果没有返回null
     *
     * @param videoId 视频vid
     * @param bitRate 码率
     * @return 视频文件
     */
    @SuppressWarnings("ConstantConditions")
    @Nullable
    public static File validateTmpVideo(String videoId, int bitRate) {
        // Counterpart of validateVideo for undotted files that do not fit the prefix_digit_type
        // pattern: the whole file name must equal prefix_bitrate, such as "abc_2".
        File downloadDir = PolyvSDKClient.getInstance().getDownloadDir();
        if (downloadDir == null) {
            return null;
        }

        if (!downloadDir.isDirectory()) {
            return null;
        }

        if (!PolyvSDKUtil.validateVideoId(videoId)) {
            return null;
        }

        ArrayList<File> fileArrayList = PolyvDownloadDirUtil.mergeSubDir(downloadDir);
        for (File file : fileArrayList) {
            File[] files = file.listFiles();
            if (files == null || files.length == 0) {
                continue;
            }

            int index = videoId.lastIndexOf("_");
            String vpid = videoId.substring(0, index);
            String vpbid = vpid + "_" + bitRate;

            String fileName;
            String filePrefixName;
            for (File fileItem : files) {
                if (fileItem.isDirectory()) {
                    continue;
                }

                fileName = fileItem.getName();
                // Any dotted name, or any name matching the completed-file pattern, is skipped, so
                // this method and validateVideo never accept the same file.
                if (fileName.contains(".")) {
                    continue;
                } else if(fileName.matches(".+_\\d_.+")){
                    continue;
                } else{
                    filePrefixName = fileName;
                }

                if (vpbid.equals(filePrefixName)) {
                    return fileItem;
                }
            }
        }

        return null;
    }

    /**
     * 获取下载的ppt js文件的路径
     *
     * @param downloadDir 播放器下载根目录
     * @param videoId 视频vid
     */
    @NonNull
    public static File getPptJsPath(File downloadDir, String videoId) {
        // The js file is named after the full vid while its folder uses only the prefix:
        // /d/abc/ppt/abc_x.js for root "/d" and vid "abc_x".
        return new File(getPptSaveDir(downloadDir, videoId), videoId + ".js");
    }

    /**
     * 获取下载的ppt 图片的路径
     *
     * @param downloadDir 播放器下载根目录
     * @param videoId 视频vid
     * @param fullName ppt页信息名（包括后缀）
     */
    @NonNull
    public static File getPptImagePath(File downloadDir, String videoId, String fullName) {
        // fullName is used as given, so a page image name read from the js file resolves inside
        // the same ppt folder.
        return new File(getPptSaveDir(downloadDir, videoId), fullName);
    }

    /**
     * 获取下载的ppt文件夹路径
     *
     * @param downloadDir 播放器下载根目录
     * @param videoId 视频vid
     */
    @NonNull
    public static File getPptSaveDir(File downloadDir, String videoId) {
        // Folder is root/prefix/ppt, shared by every bit rate of the vid.
        int index = videoId.lastIndexOf("_");
        String pvid = videoId.substring(0, index);

        return new File(downloadDir + File.separator + pvid + File.separator + "ppt");
    }

    /**
     * Checks a downloaded PPT for the vid: status 2 when the root is unusable, the vid is rejected
     * or no searched directory has the js file; 3 when the first js file found is empty, not JSON,
     * lists no pages, or names a missing page or thumbnail image; 1 with the parsed PptInfo
     * otherwise. The first directory holding a js file decides the result.
     */
    @SuppressWarnings("ConstantConditions")
    @NonNull
    public static PolyvValidatePptVO validatePpt(@NonNull String videoId) {

        File downloadDir = PolyvSDKClient.getInstance().getDownloadDir();
        if (downloadDir == null) {
            return new PolyvValidatePptVO(2, "", videoId);
        }

        if (!downloadDir.isDirectory()) {
            return new PolyvValidatePptVO(2, "", videoId);
        }


        if (!PolyvSDKUtil.validateVideoId(videoId)) {
            return new PolyvValidatePptVO(2, "", videoId);
        }

        ArrayList<File> fileArrayList = PolyvDownloadDirUtil.mergeSubDir(downloadDir);
        for (File file : fileArrayList) {
            File pptJsPath = PolyvVideoUtil.getPptJsPath(file, videoId);
            if (!pptJsPath.exists()) {
                continue;
            }

            String pptJsJsonStr = PolyvSDKUtil.getFile2String(pptJsPath);
            // js文件存在，但内容为空
            if (pptJsJsonStr.isEmpty()) {
                return new PolyvValidatePptVO(3, pptJsPath.getAbsolutePath(), videoId);
            }

            // js文件存在，内容也不为空，但js文件不是json格式
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(pptJsJsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
                return new PolyvValidatePptVO(3, pptJsPath.getAbsolutePath(), videoId);
            }

            // The parsed pages are edited in place below, so on success each page's img and t_img
            // hold absolute file paths instead of the names read from the js file.
            PolyvPptInfo pptInfo = PolyvPptInfo.format2PptInfo(videoId, jsonObject, true);
            ArrayList<PolyvPptPageInfo> pptPageInfos = pptInfo.getPages();

            // 获取不到ppt图片
            if (pptPageInfos.isEmpty()) {
                return new PolyvValidatePptVO(3, pptJsPath.getAbsolutePath(), videoId);
            }

            // 验证图片存在和完整性
            for (PolyvPptPageInfo pptPageInfo : pptPageInfos) {
                // Both the full image and the thumbnail of every page must exist; the first
                // missing one ends the check, and the partly rewritten pptInfo is then not
                // returned.
                File img = PolyvVideoUtil.getPptImagePath(file, videoId, pptPageInfo.getImg());
                if (!img.exists()) {
                    return new PolyvValidatePptVO(3, pptJsPath.getAbsolutePath(), videoId);
                }
                pptPageInfo.setImg(img.getAbsolutePath());

                img = PolyvVideoUtil.getPptImagePath(file, videoId, pptPageInfo.getT_img());
                if (!img.exists()) {
                    return new PolyvValidatePptVO(3, pptJsPath.getAbsolutePath(), videoId);
                }
                pptPageInfo.setT_img(img.getAbsolutePath());
            }

            // js文件存在，内容不为空，js文件是json格式，ppt图片也完整

            PolyvValidatePptVO validatePptVO= new PolyvValidatePptVO(1, pptJsPath.getAbsolutePath(), videoId);
            // Only this path attaches the PptInfo; status 2 and 3 results carry none.
            validatePptVO.setPptInfo(pptInfo);
            return validatePptVO;
        }

        return new PolyvValidatePptVO(2, "", videoId);

    }



    /*************************************************** 请求Token ***************************************************/

    /**
     * 发起网络请求，申请调用播放接口的权限
     *
     * @param context      Android端的应用上下文
     * @param videoId      视频vid
     * @param viewerId     观看者的用户id
     * @param viewerName   观看者的用户名
     * @param viewerParam
     * @param t            时间戳
     * @param exceptionList
     * @param logList
     * @return 网络请求结果
     */
    public static PolyvNetTokenRequestResult requestToken(@NonNull Context context, @NonNull String videoId, @NonNull String viewerId, @NonNull String viewerName, @NonNull String viewerParam, long t, @NonNull ArrayList<String> exceptionList, @NonNull ArrayList<String> logList) {
        // Forwards every argument unchanged to PolyvVideoInnerUtil.requestToken and returns its
        // result, including the same exception and log lists.
        return PolyvVideoInnerUtil.requestToken(context, videoId, viewerId, viewerName, viewerParam, t, exceptionList, logList);
    }

    /**
     * Writes one "seek" statistics entry: seek positions, counters and flow are collected as text
     * lines together with netLogInfo's own lines and handed, with its exception list, to
     * PolyvLogFile.launcher.
     */
    static void sendSeekELog(int msec, int curPosition, int seekTimes, int playTimes, int bufferTime, long totalFlow, String playsource, String videoId, int bitRate, PolyvNetLogInfo netLogInfo) {
        // Positions arrive in milliseconds and are cut to whole seconds by integer division, so
        // 65432 becomes 65 and anything under 1000 becomes 0.
        int seekTimeAgo = curPosition / 1000;
        int seekTimeLater = msec / 1000;
        List<String> info = new ArrayList<>();
        info.add("seek_time_ago: " + seekTimeAgo);
        info.add("seek_time_later: " + seekTimeLater);
        info.add("seek_count: " + seekTimes);
        info.add("play_time_duration: " + playTimes);
        info.add("stay_time_duration: " + bufferTime);
        info.add("flow: " + totalFlow);
        info.addAll(netLogInfo.toLogList());
        PolyvStatisticsVideoPlay logVO = new PolyvStatisticsVideoPlay(playsource, videoId, bitRate, "seek");
        PolyvLogFile.launcher(logVO, netLogInfo.toExceptionList(), info);
    }

    /**
     * 加载本地视频，先查找已完成的视频文件，再查找m3u8视频
     *
     * @param videoId 视频vid
     * @param bitRate 期望索要的码率
     * @return 加载视频的状态码
     */
    @NonNull
    static PolyvLoadLocalVideoReturnVO loadLocalVideo(@NonNull String videoId, int bitRate) {
        // 视频文件
        File localVideo = PolyvVideoUtil.validateVideo(videoId, bitRate);
        // A finished file wins over a playlist and returns type 1 without a second code; only when
        // none exists is the m3u8 check consulted.
        if (localVideo != null) {
            return new PolyvLoadLocalVideoReturnVO(1, localVideo.getAbsolutePath());
        }

        // m3u8
        PolyvValidateM3U8VideoVO validateM3U8VideoVO = PolyvVideoUtil.validateM3U8Video2(videoId, bitRate);
        // M3U8 status 1 becomes type 1 with the playlist path, 2 stays 2, and 3 to 6 plus any
        // unexpected value become 3; the original m3u8 code is kept as the third argument so
        // callers can tell which check failed.
        switch (validateM3U8VideoVO.getType()) {
            case 1:
                return new PolyvLoadLocalVideoReturnVO(1, validateM3U8VideoVO.getFile().getAbsolutePath(), validateM3U8VideoVO.getType());

            case 2:
                return new PolyvLoadLocalVideoReturnVO(2, "", validateM3U8VideoVO.getType());

            case 3:
            case 4:
            case 5:
            case 6:
                return new PolyvLoadLocalVideoReturnVO(3, "", validateM3U8VideoVO.getType());

            default:
                return new PolyvLoadLocalVideoReturnVO(3, "", validateM3U8VideoVO.getType());
        }
    }

    /**
     * 初始化播放器的so文件
     */
    public static void initPlayerSOLib(){
        // Strategy 2 loads each native library through a loader that maps its name with
        // getSOLibNameByPrimaryABI and starts profiling with the name from
        // getLibpolyvplayerSOName; any other strategy uses the default loader and the fixed name
        // libpolyvplayer.so.
        switch (PolyvSDKClient.getInstance().getAbiStrategy()) {
            case 2:
                IjkMediaPlayer.loadLibrariesOnce(new IjkLibLoader() {
                    @Override
                    public void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException {
                        // The mapped name is logged before loading so the chosen variant shows in
                        // the logs; System.loadLibrary throws UnsatisfiedLinkError if no such
                        // library can be found.
                        String name = PolyvVideoInnerUtil.getSOLibNameByPrimaryABI(libName);
                        PolyvCommonLog.d(TAG, name);
                        System.loadLibrary(name);
                    }
                });
                String name = PolyvVideoInnerUtil.getLibpolyvplayerSOName();
                PolyvCommonLog.d(TAG, name);
                IjkMediaPlayer.native_profileBegin(name);
                break;
            default:
                IjkMediaPlayer.loadLibrariesOnce(null);
                IjkMediaPlayer.native_profileBegin("libpolyvplayer.so");
                break;
        }
    }

    /**
     * Null or empty input is returned as is; otherwise the bytes in the platform default charset,
     * UTF-8 on Android, are encoded on one line with "-" and "_" in place of "+" and "/". Padding
     * "=" is still added because NO_PADDING is not set.
     */
    static String base64Encoder(String str){
        if(TextUtils.isEmpty(str)){
            return str;
        }
        return Base64.encodeToString(str.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
    }

}
