/*
 * Deletes downloaded video, audio and PPT files for a video id and bitrate, and lists what is in
 * the download directories, working over the directories PolyvDownloadDirUtil.mergeSubDir returns
 * for the SDK download root. delete dispatches by strategy to deleteAllVideoFile,
 * deleteAllAudioFile or deletePpt, which remove paths through the recursive deleteDir. The two
 * file deleters then call tryDeleteExtraResource, which clears the stored did parameter and
 * removes the extra resource directory once no bitrate of the video is left. getVideoList
 * classifies files and folders by a pool-and-bitrate name, split into id and bitrate by
 * getVideoInfo, and checks each with PolyvVideoUtil validators.
 */
package com.easefun.polyvsdk.download.util;

import android.support.annotation.NonNull;
import android.util.Log;

import com.easefun.polyvsdk.PolyvBitRate;
import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.database.question.QuestionDatabaseService;
import com.easefun.polyvsdk.database.video.VideoDatabaseService;
import com.easefun.polyvsdk.download.PolyvDownloaderStrategyType;
import com.easefun.polyvsdk.download.vo.PolyvDownloaderVideoVO;
import com.easefun.polyvsdk.util.PolyvDownloadDirUtil;
import com.easefun.polyvsdk.video.PolyvVideoUtil;

import java.io.File;
import java.util.ArrayList;

public class PolyvDownloaderUtils {
    private static final String TAG = "PolyvDownloaderUtils";

    public static int deleteAudio(String videoId) {
        // Bitrate ziDong makes delete sweep every bitrate number from the minimum to the maximum
        // rather than a single one.
        return deleteAudio(videoId, PolyvBitRate.ziDong.getNum());
    }

    public static int deleteAudio(String videoId, int bitrate) {
        // Strategy 1 routes delete to deleteAllAudioFile.
        return delete(videoId, bitrate, 1);
    }

    public static int deleteVideo(@NonNull String videoId) {
        return deleteVideo(videoId, PolyvBitRate.ziDong.getNum());
    }

    public static int deleteVideo(@NonNull String videoId, int bitrate) {
        // Strategy 0 routes delete to deleteAllVideoFile.
        return delete(videoId, bitrate, 0);
    }

    /**
     * Returns 2 for an id PolyvSDKUtil.validateVideoId rejects, 3 for a bitrate
     * PolyvBitRate.getBitRate does not know, 4 when no download directory is set, 5 when a
     * deletion step reports false, and 1 after files and database rows are handled; the checks run
     * in that order, so the first failing one decides the code.
     */
    public static int delete(@NonNull String videoId, int bitrate, @PolyvDownloaderStrategyType.StrategyType int strategyType) {
        if (!PolyvSDKUtil.validateVideoId(videoId)) {
            return 2;
        } else {
            PolyvBitRate polyvBitRate = PolyvBitRate.getBitRate(bitrate);
            if (polyvBitRate == null) {
                return 3;
            } else {
                File downloadDir = PolyvSDKClient.getInstance().getDownloadDir();
                if (downloadDir == null) {
                    return 4;
                } else {
                    ArrayList<File> dirList = PolyvDownloadDirUtil.mergeSubDir(downloadDir);
                    // With ziDong every directory is swept for each bitrate number from
                    // getMinBitRate to getMaxBitRate inclusive. deletePpt runs on every pass, and
                    // later passes still succeed because deleteDir treats a missing path as
                    // deleted.
                    if (polyvBitRate == PolyvBitRate.ziDong) {
                        int minBitRate = PolyvBitRate.getMinBitRate().getNum();
                        int maxBitRate = PolyvBitRate.getMaxBitRate().getNum();
                        for (File dir : dirList) {
                            for (int i = minBitRate; i <= maxBitRate; ++i) {
                                boolean value = true;
                                // Only strategy 2 takes its flag from deletePpt; for 0 and 1 the
                                // flag comes from the file deleter, which always returns true, and
                                // the deletePpt result is ignored. Other strategy values delete no
                                // files yet still reach the database cleanup.
                                switch (strategyType) {
                                    case 0:
                                        value = deleteAllVideoFile(videoId, i, dir);
                                        deletePpt(videoId);
                                        break;
                                    case 1:
                                        value = deleteAllAudioFile(videoId, i, dir);
                                        deletePpt(videoId);
                                        break;
                                    case 2:
                                        value = deletePpt(videoId);
                                        break;
                                    default:
                                        break;
                                }

                                // Returning here skips the database cleanup below even though some
                                // files may already be removed.
                                if (!value) {
                                    return 5;
                                }
                            }
                        }
                    } else {
                        // A specific bitrate is deleted in each merged directory using the
                        // caller's bitrate value.
                        for (File dir : dirList) {
                            boolean value = true;
                            switch (strategyType) {
                                case 0:
                                    value = deleteAllVideoFile(videoId, bitrate, dir);
                                    deletePpt(videoId);
                                    break;
                                case 1:
                                    value = deleteAllAudioFile(videoId, bitrate, dir);
                                    deletePpt(videoId);
                                    break;
                                case 2:
                                    value = deletePpt(videoId);
                                    break;
                                default:
                                    break;
                            }

                            if (!value) {
                                return 5;
                            }
                        }
                    }

                    // Both database calls take only the video id, not the bitrate, and run only
                    // after every file step has succeeded.
                    QuestionDatabaseService qusetionDBService = PolyvSDKClient.getInstance().getQuestionDBService();
                    qusetionDBService.deleteQuestionByVid(videoId);
                    VideoDatabaseService dbService = PolyvSDKClient.getInstance().getVideoDBService();
                    dbService.deleteVideo(videoId);
                    return 1;
                }
            }
        }
    }

    /**
     * Removes the PPT folder that PolyvVideoUtil.getPptSaveDir names for the video in each merged
     * directory. Returns false on an invalid id, a missing download root or the first folder that
     * cannot be removed; folders that do not exist count as removed.
     */
    public static boolean deletePpt(@NonNull String videoId) {
        if (!PolyvSDKUtil.validateVideoId(videoId)) {
            return false;
        } else {
            File downloadDir = PolyvSDKClient.getInstance().getDownloadDir();
            if (downloadDir == null) {
                return false;
            } else {
                ArrayList<File> dirList = PolyvDownloadDirUtil.mergeSubDir(downloadDir);
                for (File dir : dirList) {
                    File pptSaveDir = PolyvVideoUtil.getPptSaveDir(dir, videoId);
                    boolean value = deleteDir(pptSaveDir);
                    Log.d("PolyvDownloaderUtils", pptSaveDir.getAbsolutePath() + " delete " + value);
                    if (!value) {
                        return false;
                    }
                }

                return true;
            }
        }
    }

    public static boolean deleteAllVideoFile(String vid, int bitrate, File dire) {
        // vid must contain "_": vpid is everything before the last one, so "abc_d" gives "abc",
        // while an id without "_" makes substring(0, -1) throw.
        int range = vid.lastIndexOf("_");
        String vpid = vid.substring(0, range);
        StringBuilder localm3u8 = new StringBuilder();
        StringBuilder localkey = new StringBuilder();
        StringBuilder localjson = new StringBuilder();
        StringBuilder localtsDir = new StringBuilder();
        // The passed directory is expanded again through mergeSubDir, and each resulting directory
        // is cleared.
        ArrayList<File> dirList = PolyvDownloadDirUtil.mergeSubDir(dire);

        for (File dir : dirList) {
            String dirPath = dir.getAbsolutePath();
            // The builders are reset for each directory so the previous directory's path does not
            // carry over.
            localm3u8.delete(0, localm3u8.length());
            localm3u8.append(dirPath).append(File.separator);
            localkey.delete(0, localkey.length());
            localkey.append(dirPath).append(File.separator);
            localjson.delete(0, localjson.length());
            localjson.append(dirPath).append(File.separator);
            localtsDir.delete(0, localtsDir.length());
            localtsDir.append(dirPath).append(File.separator);
            // With vpid "abc" and bitrate 2 this yields abc_2.m3u8, abc_2.key, abc_2.json and the
            // abc_2 folder. The list below adds abc_2.mp4, abc_2_mp4, package_abc_2.zip and
            // package_abc_2. The plain abc_2 path is added twice, so its second removal finds
            // nothing and still succeeds.
            localm3u8.append(vpid).append("_").append(bitrate).append(".m3u8");
            localkey.append(vpid).append("_").append(bitrate).append(".key");
            localjson.append(vpid).append("_").append(bitrate).append(".json");
            localtsDir.append(vpid).append("_").append(bitrate);
            ArrayList<File> deleteFileList = new ArrayList<>();
            deleteFileList.add(new File(localm3u8.toString()));
            deleteFileList.add(new File(localkey.toString()));
            deleteFileList.add(new File(localjson.toString()));
            deleteFileList.add(new File(localtsDir.toString()));
            deleteFileList.add(new File(dir, vpid + "_" + bitrate + ".mp4"));
            deleteFileList.add(new File(dir, vpid + "_" + bitrate + "_mp4"));
            deleteFileList.add(new File(dir, vpid + "_" + bitrate));
            deleteFileList.add(new File(dir, "package_" + vpid + "_" + bitrate + ".zip"));
            deleteFileList.add(new File(dir, "package_" + vpid + "_" + bitrate));
            // Per-path results are only logged; a file that stays behind does not change the
            // return value.
            for (File file : deleteFileList) {
                boolean value = deleteDir(file);
                Log.d("PolyvDownloaderUtils", file.getAbsolutePath() + " delete " + value);
            }

            // The file PolyvVideoUtil.validateVideo locates for this id and bitrate is removed as
            // well, once per directory pass.
            File videoFile = PolyvVideoUtil.validateVideo(vid, bitrate);
            if (videoFile != null) {
                boolean value = videoFile.delete();
                Log.d("PolyvDownloaderUtils", videoFile.getAbsolutePath() + " delete " + value);
            }
        }

        // Runs after the loop so the leftover scan sees this bitrate's files already gone.
        tryDeleteExtraResource(vid, bitrate, dirList);
        return true;
    }

    // Deletes the shared extra resources only when no bitrate of the video remains downloaded.
    private static void tryDeleteExtraResource(String vid, int bitrate, ArrayList<File> dirList) {
        // The stored did for this id and bitrate is cleared unconditionally, so the next download
        // URL for it gets a fresh value.
        PolyvDownloaderParamUtils.clearDidParam(vid, bitrate);
        int range = vid.lastIndexOf("_");
        String vpid = vid.substring(0, range);
        int minBitRate = PolyvBitRate.getMinBitRate().getNum();
        int maxBitRate = PolyvBitRate.getMaxBitRate().getNum();
        boolean isCanDeleteExtraResource = true;

        // Any surviving m3u8, mp4, _mp4 path, mp3 path or validated video for any bitrate in any
        // directory clears the flag; once false it stays false and the directory loop stops.
        for (File dir : dirList) {
            for (int i = minBitRate; i <= maxBitRate; ++i) {
                ArrayList<File> videoList = new ArrayList<>();
                videoList.add(new File(dir, vpid + "_" + i + ".m3u8"));
                videoList.add(new File(dir, vpid + "_" + i + ".mp4"));
                videoList.add(new File(dir, vpid + "_" + i + "_mp4"));
                // The mp3 path is built from the full vid rather than vpid.
                videoList.add(PolyvVideoUtil.getMP3SavePath(dir.getAbsolutePath(), vid, i));

                for (File video : videoList) {
                    if (video.exists()) {
                        isCanDeleteExtraResource = false;
                        break;
                    }
                }

                File file = PolyvVideoUtil.validateVideo(vid, i);
                if (file != null) {
                    isCanDeleteExtraResource = false;
                    break;
                }
            }

            if (!isCanDeleteExtraResource) {
                break;
            }
        }

        // Only when no bitrate is left is the extra resource directory removed from each
        // directory, and the deletion result is ignored.
        if (isCanDeleteExtraResource) {
            for (File dir : dirList) {
                File extraResourceDir = PolyvDownloadDirUtil.getExtraResourceDir(vid, dir);
                deleteDir(extraResourceDir);
            }
        }
    }

    /**
     * Removes only the audio folder dir/vpid/vpid_bitrate/audio in each merged directory, e.g.
     * abc/abc_2/audio for vid "abc_d" and bitrate 2, leaving video files in place. It then runs
     * the same leftover check as video deletion and returns true whatever was removed; vid must
     * contain "_".
     */
    public static boolean deleteAllAudioFile(String vid, int bitrate, File dire) {
        int range = vid.lastIndexOf("_");
        String vpid = vid.substring(0, range);
        StringBuilder localtsDir = new StringBuilder();
        ArrayList<File> dirList = PolyvDownloadDirUtil.mergeSubDir(dire);

        for (File dir : dirList) {
            String dirPath = dir.getAbsolutePath();
            localtsDir.delete(0, localtsDir.length());
            localtsDir.append(dirPath).append(File.separator);
            localtsDir.append(vpid).append(File.separator).append(vpid).append("_").append(bitrate).append(File.separator).append("audio");
            ArrayList<File> deleteFileList = new ArrayList<>();
            deleteFileList.add(new File(localtsDir.toString()));
            for (File file : deleteFileList) {
                boolean value = deleteDir(file);
                Log.d("PolyvDownloaderUtils", file.getAbsolutePath() + " delete " + value);
            }
        }

        tryDeleteExtraResource(vid, bitrate, dirList);
        return true;
    }

    @Deprecated
    @NonNull
    public static ArrayList<PolyvDownloaderVideoVO> getDownloadDirVideoList() {
        return getDownloadVideoList();
    }

    public static ArrayList<PolyvDownloaderVideoVO> getDownloadVideoList() {
        File downloadDir = PolyvSDKClient.getInstance().getDownloadDir();
        // Without a download root an empty list is returned rather than null.
        if (downloadDir == null) {
            return new ArrayList<>();
        } else {
            ArrayList<File> dirList = PolyvDownloadDirUtil.mergeSubDir(downloadDir);
            return getVideoList(dirList);
        }
    }

    @NonNull
    public static ArrayList<PolyvDownloaderVideoVO> getDownloadDirVideoList(@NonNull File downloadDir) {
        ArrayList<File> dirList = new ArrayList<>();
        dirList.add(downloadDir);
        return getVideoList(dirList);
    }

    @NonNull
    private static ArrayList<PolyvDownloaderVideoVO> getVideoList(@NonNull ArrayList<File> dirList) {
        ArrayList<PolyvDownloaderVideoVO> downloaderVideoVOs = new ArrayList<>();

        for (File dir : dirList) {
            // Missing paths and plain files are skipped, as are directories for which listFiles
            // returns null or nothing.
            if (!dir.isDirectory() || !dir.exists()) {
                continue;
            }

            File[] files = dir.listFiles();
            if (files != null && files.length != 0) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        String fileName = file.getName();
                        // A folder named as a pool-and-bitrate id with no matching .m3u8 beside it
                        // is checked as an M3U8 download here. When the .m3u8 file exists, the
                        // file branch handles it instead.
                        if (PolyvSDKUtil.validateVideoPoolBitrateId(fileName) && !new File(dir, fileName + ".m3u8").exists()) {
                            String vpbid = fileName;
                            PolyvDownloaderUtils.VideoInfo videoInfo = getVideoInfo(vpbid);
                            int validateResult = PolyvVideoUtil.validateM3U8Video(videoInfo.getVideoId(), videoInfo.getBitrate());
                            // validateM3U8Video result 1 becomes status 1, results 3 through 6
                            // become status 2, and any other result adds nothing in this pass.
                            switch (validateResult) {
                                case 1:
                                    downloaderVideoVOs.add(new PolyvDownloaderVideoVO(videoInfo.getVideoId(), videoInfo.getBitrate(), 1));
                                    break;
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                    downloaderVideoVOs.add(new PolyvDownloaderVideoVO(videoInfo.getVideoId(), videoInfo.getBitrate(), 2));
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else {
                        String fileName = file.getName();
                        // Key and JSON files are skipped and are not listed on their own.
                        if (fileName.endsWith(".key") || fileName.endsWith(".json")) {
                            continue;
                        }

                        // The id is the name before the last dot, e.g. abc_2.m3u8 gives abc_2. A
                        // dotless name with a single digit between underscores, like abc_2_mp4,
                        // drops the last "_" part to give abc_2. Any other dotless name is used
                        // whole.
                        int index = fileName.lastIndexOf(".");
                        String vpbid;
                        if (index != -1) {
                            vpbid = fileName.substring(0, index);
                        } else if (fileName.matches(".+_\\d_.+")) {
                            vpbid = fileName.substring(0, fileName.lastIndexOf("_"));
                        } else {
                            vpbid = fileName;
                        }

                        if (PolyvSDKUtil.validateVideoPoolBitrateId(vpbid)) {
                            PolyvDownloaderUtils.VideoInfo videoInfo = getVideoInfo(vpbid);
                            // A dotless name that does not match the pattern is checked as a
                            // temporary download first; when one is found, it is listed with
                            // status 2 and no further check runs.
                            if (!fileName.contains(".") && !fileName.matches(".+_\\d_.+")) {
                                File tmpVideo = PolyvVideoUtil.validateTmpVideo(videoInfo.getVideoId(), videoInfo.getBitrate());
                                if (tmpVideo != null) {
                                    downloaderVideoVOs.add(new PolyvDownloaderVideoVO(videoInfo.getVideoId(), videoInfo.getBitrate(), 2));
                                    continue;
                                }
                            }

                            // M3U8 files use the same result mapping as the folder branch.
                            if (fileName.endsWith(".m3u8")) {
                                int validateResult = PolyvVideoUtil.validateM3U8Video(videoInfo.getVideoId(), videoInfo.getBitrate());
                                switch (validateResult) {
                                    case 1:
                                        downloaderVideoVOs.add(new PolyvDownloaderVideoVO(videoInfo.getVideoId(), videoInfo.getBitrate(), 1));
                                        break;
                                    case 3:
                                    case 4:
                                    case 5:
                                    case 6:
                                        downloaderVideoVOs.add(new PolyvDownloaderVideoVO(videoInfo.getVideoId(), videoInfo.getBitrate(), 2));
                                        break;
                                    default:
                                        break;
                                }
                            } else if (!fileName.endsWith(".mp4") && !fileName.endsWith("_mp4")) {
                                File video = PolyvVideoUtil.validateVideo(videoInfo.getVideoId(), videoInfo.getBitrate());
                                if (video != null) {
                                    downloaderVideoVOs.add(new PolyvDownloaderVideoVO(videoInfo.getVideoId(), videoInfo.getBitrate(), 1));
                                }
                            } else {
                                File mp4Video = PolyvVideoUtil.validateMP4Video(videoInfo.getVideoId(), videoInfo.getBitrate());
                                if (mp4Video != null) {
                                    downloaderVideoVOs.add(new PolyvDownloaderVideoVO(videoInfo.getVideoId(), videoInfo.getBitrate(), 1));
                                }
                            }
                        }
                    }
                }

                // Ids are rebuilt as vpid_bitrate from every entry gathered so far, including
                // those from earlier directories, so a folder already listed is not added again
                // below.
                ArrayList<String> verifiedVpbIdList = new ArrayList<>(downloaderVideoVOs.size());
                for (PolyvDownloaderVideoVO downloaderVideoVO : downloaderVideoVOs) {
                    String vpid = downloaderVideoVO.getVideoId().substring(0, downloaderVideoVO.getVideoId().lastIndexOf("_"));
                    verifiedVpbIdList.add(vpid + "_" + downloaderVideoVO.getBitrate());
                }

                // Remaining video directories not matched above are reported as incomplete.
                for (File file : files) {
                    if (file.isDirectory()) {
                        String vpbid = file.getName();
                        if (PolyvSDKUtil.validateVideoPoolBitrateId(vpbid) && !verifiedVpbIdList.contains(vpbid)) {
                            PolyvDownloaderUtils.VideoInfo videoInfo = getVideoInfo(vpbid);
                            downloaderVideoVOs.add(new PolyvDownloaderVideoVO(videoInfo.getVideoId(), videoInfo.getBitrate(), 2));
                        }
                    }
                }
            }
        }

        return downloaderVideoVOs;
    }

    // The video id is the pool id plus "_" and its first character; the bitrate is the last character.
    private static PolyvDownloaderUtils.VideoInfo getVideoInfo(String vpbid) {
        // For vpbid "abc_2" this gives "abc_" plus "a", i.e. "abc_a"; only the final character is
        // parsed, so the bitrate here is 2 and can only be a single digit.
        String vid = vpbid.substring(0, vpbid.lastIndexOf("_") + 1) + vpbid.substring(0, 1);
        int bitrate = Integer.parseInt(vpbid.substring(vpbid.length() - 1));
        return new PolyvDownloaderUtils.VideoInfo(vid, bitrate);
    }

    /**
     * Removes each merged download directory, including the directory itself, and stops at the
     * first one deleteDir fails on; directories removed before that stay deleted.
     */
    public static boolean deleteDownloaderDir() {
        File downloadDir = PolyvSDKClient.getInstance().getDownloadDir();
        if (downloadDir == null) {
            return false;
        } else {
            ArrayList<File> dirList = PolyvDownloadDirUtil.mergeSubDir(downloadDir);
            for (File dir : dirList) {
                boolean value = deleteDir(dir);
                if (!value) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Works depth-first: children are removed before their parent, and the first child that fails
     * aborts with false, leaving its remaining siblings. A plain file is simply deleted, and a
     * path that does not exist counts as success.
     */
    public static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (String aChildren : children) {
                    boolean success = deleteDir(new File(dir, aChildren));
                    if (!success) {
                        return false;
                    }
                }
            }
        }

        return dir.exists() ? dir.delete() : true;
    }

    /**
     * Immutable pair of video id and bitrate recovered from a folder or file name by getVideoInfo.
     */
    private static class VideoInfo {
        private final String videoId;
        private final int bitrate;

        VideoInfo(String videoId, int bitrate) {
            this.videoId = videoId;
            this.bitrate = bitrate;
        }

        String getVideoId() {
            return this.videoId;
        }

        int getBitrate() {
            return this.bitrate;
        }
    }
}
