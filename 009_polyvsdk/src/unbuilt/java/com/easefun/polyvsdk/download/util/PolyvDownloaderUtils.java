/*
 * Static helpers over the SDK download directory, keyed by a videoId and an integer bitrate.
 * Deletion removes each bitrate's files and folders named "<pool>_<bitrate>", plus their 1.5X
 * speed copies, then the extra-resource folder, and only after that the question and video
 * database rows. It stops at the first delete that fails. Scanning lists the same directory and
 * turns each recognised file or folder name back into a videoId/bitrate pair through
 * parseVideoKey, judging completeness with PolyvVideoUtil validators. Both paths rely on
 * PolyvSDKClient's download directory, and deleteDir is the shared recursive remover.
 */
package com.easefun.polyvsdk.download.util;

import android.support.annotation.NonNull;

import com.easefun.polyvsdk.PolyvBitRate;
import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.Video;
import com.easefun.polyvsdk.download.constant.PolyvDeleteVideoResult;
import com.easefun.polyvsdk.download.constant.PolyvDownloaderVideoStatus;
import com.easefun.polyvsdk.download.vo.PolyvDownloaderVideoVO;
import com.easefun.polyvsdk.video.PolyvVideoUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 下载公用的 方法
 */
public class PolyvDownloaderUtils {

    /**
     * 删除指定视频码率以及所有下载到本地的资源，包括缓存的文件
     * 删除下载的SRT字幕
     * 调用该接口会把视频的所有码率相关的数据信息全部删除掉
     *
     * @param videoId 视频id
     * @return 删除结果
     */
    public static int deleteVideo(@NonNull String videoId) {
        // With the automatic bitrate, the two-argument overload sweeps every bitrate from minimum
        // to maximum, then clears subtitles and database rows.
        return deleteVideo(videoId, PolyvBitRate.ziDong.getNum());
    }

    /**
     * 删除指定视频码率以及所有下载到本地的资源，包括缓存的文件
     * 删除下载的SRT字幕
     *
     * @param videoId 视频id
     * @param bitrate 视频码率
     *                为自动码率时，即删除多个码率所有相关数据
     * @return 删除结果
     */
    public static int deleteVideo(@NonNull String videoId, int bitrate) {
        //校验videoId正确性，如不正确则不处理
        if (!PolyvSDKUtil.validateVideoId(videoId)) {
            return PolyvDeleteVideoResult.VIDEO_ID_ERROR;
        }
        //校验需要删除的BitRate档位的正确性
        PolyvBitRate PolyvBitRate = com.easefun.polyvsdk.PolyvBitRate.getBitRate(bitrate);
        if (PolyvBitRate == null) {
            return PolyvDeleteVideoResult.BITRATE_ERROR;
        }

        // Checked before any deletion because deleteVideoFiles dereferences the download directory
        // with no null check.
        if (PolyvSDKClient.getInstance().getDownloadDir() == null) {
            return PolyvDeleteVideoResult.DOWNLOADER_DIR_NULL;
        }

        //根据码率删除对应的文件
        if (PolyvBitRate == com.easefun.polyvsdk.PolyvBitRate.ziDong) {
            int minBitRate = com.easefun.polyvsdk.PolyvBitRate.getMinBitRate().getNum();
            int maxBitRate = com.easefun.polyvsdk.PolyvBitRate.getMaxBitRate().getNum();

            // Walks bitrate numbers one at a time. A failure on any bitrate returns at once: lower
            // bitrates are already deleted, higher ones are untouched, and the database rows stay
            // intact.
            for (int bitRate = minBitRate; bitRate <= maxBitRate; bitRate++) {
                if (!deleteVideoFiles(videoId, bitRate)) {
                    return PolyvDeleteVideoResult.DELETE_VIDEO_FILE_FAIL;
                }
            }
        } else {
            if (!deleteVideoFiles(videoId, bitrate)) {
                return PolyvDeleteVideoResult.DELETE_VIDEO_FILE_FAIL;
            }
        }

        //删除下载的SRT字幕
        if (!deleteDir(PolyvSDKClient.getInstance().getVideoDownloadExtraResourceDir(videoId))) {
            return PolyvDeleteVideoResult.DELETE_VIDEO_FILE_FAIL;
        }

        // Database rows are removed only after every file delete has succeeded, so a failed call
        // leaves the question and video records in place.
        PolyvSDKClient.getInstance().getQuestionDBService().deleteQuestionByVid(videoId);
        PolyvSDKClient.getInstance().getVideoDBService().deleteVideo(videoId);

        return PolyvDeleteVideoResult.DELETE_VIDEO_SUCCESS;
    }

    /**
     * 删除这个码率下载到本地的所有资源，包括缓存的文件
     *
     * @param videoId  视频id
     * @param bitRate  视频码率
     * @return 是否删除成功
     */
    private static boolean deleteVideoFiles(String videoId, int bitRate) {
        //需要删除视频id及码率相关的所有下载的文件包括文件目录
        String downloadDir = PolyvSDKClient.getInstance().getDownloadDir().getAbsolutePath();
        // The pool id is the videoId up to its last underscore, e.g. "abc123_a" gives "abc123".
        // Every path below is "<pool>_<bitRate>" with an optional speed prefix and extension.
        final String videoPoolId = videoId.substring(0, videoId.lastIndexOf("_"));
        String path = "";
        //————————m3u8——————————
        //删除后缀为m3u8的文件
        path = downloadDir + File.separator + videoPoolId + "_" + bitRate + ".m3u8";
        File m3u8File = new File(path);
        // Each removal follows the same rule: a missing file is fine, but an existing file that
        // cannot be deleted returns false, leaving every later file in place.
        if (m3u8File.exists() && !m3u8File.delete()) {
            return false;
        }

        //删除后缀为 _1.5X.m3u8 的文件
        path = downloadDir + File.separator + Video.HlsSpeedType.SPEED_1_5X.getName() + "_" + videoPoolId + "_" + bitRate + ".m3u8";
        File speed1_5Xm3u8File = new File(path);
        if (speed1_5Xm3u8File.exists() && !speed1_5Xm3u8File.delete()) {
            return false;
        }

        //————————key——————————
        //删除后缀为key文件
        path = downloadDir + File.separator + videoPoolId + "_" + bitRate + ".key";
        File keyFile = new File(path);
        if (keyFile.exists() && !keyFile.delete()) {
            return false;
        }

        //删除后缀为 _1.5X.key 的文件
        path = downloadDir + File.separator + Video.HlsSpeedType.SPEED_1_5X.getName() + "_" + videoPoolId + "_" + bitRate + ".key";
        File speed1_5XkeyFile = new File(path);
        if (speed1_5XkeyFile.exists() && !speed1_5XkeyFile.delete()) {
            return false;
        }

        //————————json——————————
        //删除后缀为json文件
        path = downloadDir + File.separator + videoPoolId + "_" + bitRate + ".json";
        File jsonFile = new File(path);
        if (jsonFile.exists() && !jsonFile.delete()) {
            return false;
        }

        //删除后缀为 _1.5X.json 的文件
        path = downloadDir + File.separator + Video.HlsSpeedType.SPEED_1_5X.getName() + "_" + videoPoolId + "_" + bitRate + ".json";
        File speed1_5XjsonFile = new File(path);
        if (speed1_5XjsonFile.exists() && !speed1_5XjsonFile.delete()) {
            return false;
        }

        //————————视频——————————
        //删除后缀为mp4的文件
        path = downloadDir + File.separator + videoPoolId + "_" + bitRate + ".mp4";
        File mp4File = new File(path);
        if (mp4File.exists() && !mp4File.delete()) {
            return false;
        }

        //删除无后缀名的同名文件或目录
        path = downloadDir + File.separator + videoPoolId + "_" + bitRate;
        File file = new File(path);
        // An extension-less entry may be a single file or a whole folder, so folders go through
        // the recursive deleteDir.
        if (file.exists()) {
            boolean isDeleteDirSuccess = false;
            if (file.isDirectory()) {
                isDeleteDirSuccess = deleteDir(file);
            } else {
                isDeleteDirSuccess = file.delete();
            }
            if (!isDeleteDirSuccess) {
                return false;
            }
        }

        //再次删除同名的文件或目录
        path = downloadDir + File.separator + videoPoolId + "_" + bitRate;
        file = new File(path);
        if (file.exists()) {
            boolean isDeleteDirSuccess = false;
            if (file.isDirectory()) {
                isDeleteDirSuccess = deleteDir(file);
            } else {
                isDeleteDirSuccess = file.delete();
            }
            if (!isDeleteDirSuccess) {
                return false;
            }
        }

        //删除校验得到的视频文件
        file = PolyvVideoUtil.validateVideo(videoId, bitRate);
        if (file != null && !file.delete()) {
            return false;
        }
        //删除 _1.5X 文件夹
        path = downloadDir + File.separator + Video.HlsSpeedType.SPEED_1_5X.getName()
                + "_" + videoPoolId + "_" + bitRate;
        file = new File(path);
        // deleteDir returns true for a folder that does not exist, so this step fails only on a
        // real delete error.
        if(!deleteDir(file)){
            return false;
        }
        return true;
    }

    /**
     * 获取下载目录下所有比特率的下载视频列表，
     * 不匹配码率（videoId），校验文件是否完整或是否为多码率同时下载的视频文件格式
     *
     * @return 下载目录下所有比特率的下载视频列表
     */
    @NonNull
    public static ArrayList<PolyvDownloaderVideoVO> getDownloadDirVideoList() {
        // Uses whatever download directory the client holds; if it is unset, the result is an
        // empty list.
        return getDownloadDirVideoList(PolyvSDKClient.getInstance().getDownloadDir());
    }

    /**
     * 获取下载目录下所有比特率的下载视频列表，
     * 根据文件目录名或文件名的规则进行判断，不是下载文件不在此列表展示
     *
     * @param downloadDir 下载目录
     * @return 下载目录下所有比特率的下载视频列表
     */
    @NonNull
    public static ArrayList<PolyvDownloaderVideoVO> getDownloadDirVideoList(File downloadDir) {
        // Each early exit returns a fresh empty list, keeping the @NonNull promise.
        if (downloadDir == null) {
            return new ArrayList<>();
        }
        if (!downloadDir.isDirectory()) {
            return new ArrayList<>();
        }
        if (!downloadDir.exists()) {
            return new ArrayList<>();
        }

        // listFiles can return null, e.g. on an I/O error, and that case is treated like an empty
        // folder.
        File[] fileArr = downloadDir.listFiles();
        if (fileArr == null || fileArr.length == 0) {
            return new ArrayList<>();
        }

        //找到后缀m3u8，mp4，目录（同名文件），如果是m3u8则需要校验完整性
        ArrayList<PolyvDownloaderVideoVO> videoList = new ArrayList<>();
        for (File file : fileArr) {
            if (file.isDirectory()) {
                String fileDirName = file.getName();
                // A folder is judged here only when no same-named .m3u8 sits beside it. Otherwise
                // the .m3u8 is judged in the file branch and stands for both.
                if (PolyvSDKUtil.validateVideoPoolBitrateId(fileDirName) && !new File(downloadDir, fileDirName + ".m3u8").exists()) {
                    VideoKey fileDirKey = parseVideoKey(fileDirName);
                    // Validator codes 3 to 6 add an incomplete entry and 1 a correct one. Any
                    // other code adds nothing here, but the second pass below then records the
                    // folder as incomplete.
                    switch (PolyvVideoUtil.validateM3U8Video(fileDirKey.getVideoId(), fileDirKey.getBitrate())) {
                        case 3:
                        case 4:
                        case 5:
                        case 6: {
                            videoList.add(new PolyvDownloaderVideoVO(fileDirKey.getVideoId(), fileDirKey.getBitrate(), PolyvDownloaderVideoStatus.VIDEO_INCOMPLETE));
                            break;
                        }
                        case 1: {
                            videoList.add(new PolyvDownloaderVideoVO(fileDirKey.getVideoId(), fileDirKey.getBitrate(), PolyvDownloaderVideoStatus.VIDEO_CORRECT));
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            } else {
                String fileName = file.getName();
                //文件进行过滤，以及文件名解析videoId
                if (fileName.endsWith(".key") || fileName.endsWith(".json")) {
                    continue;
                }

                String fileNamePrefix;

                //去掉后缀名
                int indexToSuffix = fileName.lastIndexOf(".");
                if (indexToSuffix != -1) {
                    fileNamePrefix = fileName.substring(0, indexToSuffix);
                } else {
                    fileNamePrefix = fileName;
                }

                if (PolyvSDKUtil.validateVideoPoolBitrateId(fileNamePrefix)) {
                    VideoKey fileDirKey = parseVideoKey(fileNamePrefix);
                    //无后缀名的下载临时文件
                    if (!fileName.contains(".") &&
                            PolyvVideoUtil.validateTmpVideo(fileDirKey.getVideoId(), fileDirKey.getBitrate()) != null) {
                        videoList.add(new PolyvDownloaderVideoVO(fileDirKey.getVideoId(), fileDirKey.getBitrate(), PolyvDownloaderVideoStatus.VIDEO_INCOMPLETE));
                    } else if (fileName.endsWith(".m3u8")) {
                        switch (PolyvVideoUtil.validateM3U8Video(fileDirKey.getVideoId(), fileDirKey.getBitrate())) {
                            case 3:
                            case 4:
                            case 5:
                            case 6: {
                                videoList.add(new PolyvDownloaderVideoVO(fileDirKey.getVideoId(), fileDirKey.getBitrate(), PolyvDownloaderVideoStatus.VIDEO_INCOMPLETE));
                                break;
                            }
                            case 1: {
                                videoList.add(new PolyvDownloaderVideoVO(fileDirKey.getVideoId(), fileDirKey.getBitrate(), PolyvDownloaderVideoStatus.VIDEO_CORRECT));
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                    } else if (fileName.endsWith(".mp4")) {
                        // An .mp4 is listed only when it validates; a failing one is left out
                        // entirely rather than marked incomplete.
                        if (PolyvVideoUtil.validateMP4Video(fileDirKey.getVideoId(), fileDirKey.getBitrate()) != null) {
                            videoList.add(new PolyvDownloaderVideoVO(fileDirKey.getVideoId(), fileDirKey.getBitrate(), PolyvDownloaderVideoStatus.VIDEO_CORRECT));
                        }
                    } else {
                        if (PolyvVideoUtil.validateVideo(fileDirKey.getVideoId(), fileDirKey.getBitrate()) != null) {
                            videoList.add(new PolyvDownloaderVideoVO(fileDirKey.getVideoId(), fileDirKey.getBitrate(), PolyvDownloaderVideoStatus.VIDEO_CORRECT));
                        }
                    }
                }
            }
        }
        //筛选出没有找到同名文件的目录
        ArrayList<String> tmpVideoIds = new ArrayList<>(videoList.size());
        // Rebuilds the "<pool>_<bitrate>" name of every entry found so far, e.g. videoId
        // "abc123_a" with bitrate 2 gives "abc123_2", matching the folder name it came from.
        for (PolyvDownloaderVideoVO video: videoList){
            String videoPoolId = video.getVideoId().substring(0, video.getVideoId().lastIndexOf("_"));
            tmpVideoIds.add(videoPoolId + "_" + video.getBitrate());
        }
        for (File file : fileArr) {
            if (file.isDirectory()) {
                //找到非同名目录
                String fileDirName = file.getName();
                if (PolyvSDKUtil.validateVideoPoolBitrateId(fileDirName)) {
                    // A valid-named folder not yet represented by any entry is added as
                    // incomplete. As a result, every such folder ends up with at least one entry.
                    if(tmpVideoIds.contains(fileDirName)){
                        continue;
                    }
                    VideoKey fileDirKey = parseVideoKey(fileDirName);
                    videoList.add(new PolyvDownloaderVideoVO(fileDirKey.getVideoId(), fileDirKey.getBitrate(), PolyvDownloaderVideoStatus.VIDEO_INCOMPLETE));
                }
            }
        }
        // Entries are not deduplicated: a valid .mp4 and a valid .m3u8 sharing one stem each add
        // their own entry.
        return videoList;
    }

    /**
     * Builds the videoId from everything through the last underscore plus the name's first
     * character, and the bitrate from the final character alone. For example, "abc123_2" gives
     * "abc123_a" and 2. A non-digit last character makes Integer.parseInt throw.
     */
    private static VideoKey parseVideoKey(String itemVideoDirName) {
        String parseVideoId = itemVideoDirName.substring(0, itemVideoDirName.lastIndexOf("_") + 1)
                + itemVideoDirName.substring(0, 1);
        int parseBitrate = Integer.parseInt(itemVideoDirName.substring(itemVideoDirName.length() - 1));
        return new VideoKey(parseVideoId, parseBitrate);
    }

    /**
     * Immutable videoId/bitrate pair returned by parseVideoKey.
     */
    private static class VideoKey{
        private final String videoId;
        private final int bitrate;

        VideoKey(String videoId, int bitrate) {
            this.videoId = videoId;
            this.bitrate = bitrate;
        }

        String getVideoId() {
            return videoId;
        }

        int getBitrate() {
            return bitrate;
        }
    }

    /**
     * 删除下载文件夹里面所有的文件
     *
     * @return 下载目录未设置或删除成功时返回true
     */
    public static boolean deleteDownloaderDir() {
        File file = PolyvSDKClient.getInstance().getDownloadDir();
        // deleteDir removes the directory itself as well as its contents; an unset directory
        // counts as success.
        return file == null || deleteDir(file);
    }


    /**
     * 删除某个目录及目录下的所有子目录和文件
     *
     * @param dir 要删除的目录的文件对象
     * @return 删除成功时返回true，失败时返回false
     */
    public static boolean deleteDir(File dir) {
        //如果是目录，递归删除目录中的内容
        if (dir.isDirectory()) {
            String[] children = dir.list();
            // Depth-first: each child is removed recursively before its parent. The first failure
            // returns false and leaves the remaining siblings in place.
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                //若有某一项删除失败，则返回false
                if (!success) {
                    return false;
                }
            }
        }
        //目录此时为空，可以删除(或文件)
        if (dir.exists()){
            return dir.delete();
        }
        // A path that does not exist counts as already deleted.
        return true;
    }

}
