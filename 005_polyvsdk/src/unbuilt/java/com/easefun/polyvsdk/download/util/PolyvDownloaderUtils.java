/*
 * Deletes and lists cached downloads of videos, audio and PPT images across the download directory
 * and the subdirectories that PolyvDownloadDirUtil.mergeSubDir returns for it. The public delete
 * entry point checks the id, bitrate and download directory. It then calls deleteAllVideoFile,
 * deleteAllAudioFile or deletePpt per directory and bitrate, and finally removes the video's
 * question and video database records. Each file deletion ends in cleanupVideoResources, which
 * clears the saved did and removes the shared extra resources only once no bitrate of the same id
 * remains. Listing scans directory entries, maps names to an id and bitrate with parseVideoKey,
 * and gives each a status of 1 or 2 from the PolyvVideoUtil validators.
 */
package com.easefun.polyvsdk.download.util;

import android.support.annotation.NonNull;
import android.util.Log;

import com.easefun.polyvsdk.PolyvBitRate;
import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.Video;
import com.easefun.polyvsdk.download.PolyvDownloaderStrategyType;
import com.easefun.polyvsdk.download.vo.PolyvDownloaderVideoVO;
import com.easefun.polyvsdk.util.PolyvDownloadDirUtil;
import com.easefun.polyvsdk.video.PolyvVideoUtil;

import java.io.File;
import java.util.ArrayList;

public class PolyvDownloaderUtils {
	private static final String TAG = "PolyvDownloaderUtils";

	/**
	 * Id and single-digit bitrate that parseVideoKey reads from a name like abcd_3.
	 */
	private static class VideoKey {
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
	 * @param vid 视频id
	 * @param bitrate 码率
	 * @param dir 下载路径
	 * @return 是否删除成功
	 */
	public static boolean deleteAllVideoFile(String vid, int bitrate, File dir, Video.HlsSpeedType hlsSpeedType) {
		// The part before the last underscore; vid must contain an underscore, otherwise
		// substring(0, -1) throws StringIndexOutOfBoundsException.
		String realVid = vid.substring(0, vid.lastIndexOf("_"));

		// 删除m3u8等文件
		StringBuilder m3u8Path = new StringBuilder();
		StringBuilder keyPath = new StringBuilder();
		StringBuilder jsonPath = new StringBuilder();
		StringBuilder videoDirPath = new StringBuilder();
		ArrayList<File> dirs = PolyvDownloadDirUtil.mergeSubDir(dir);
		for (File videoDir : dirs) {
			String videoDirPathStr = videoDir.getAbsolutePath();
			// The four builders are reused across directories, so each is cleared at the start of
			// every pass and no path keeps the previous directory's prefix.
			m3u8Path.delete(0, m3u8Path.length());
			m3u8Path.append(videoDirPathStr).append(File.separator);
			keyPath.delete(0, keyPath.length());
			keyPath.append(videoDirPathStr).append(File.separator);
			jsonPath.delete(0, jsonPath.length());
			jsonPath.append(videoDirPathStr).append(File.separator);
			videoDirPath.delete(0, videoDirPath.length());
			videoDirPath.append(videoDirPathStr).append(File.separator);
			// 倍速
			if (hlsSpeedType == Video.HlsSpeedType.SPEED_1_5X) {
				// Only the m3u8, key, json and folder names get the speed prefix; the mp4, package
				// and plain-folder entries below always use the unprefixed name.
				m3u8Path.append(Video.HlsSpeedType.SPEED_1_5X.getName()).append("_");
				keyPath.append(Video.HlsSpeedType.SPEED_1_5X.getName()).append("_");
				jsonPath.append(Video.HlsSpeedType.SPEED_1_5X.getName()).append("_");
				videoDirPath.append(Video.HlsSpeedType.SPEED_1_5X.getName()).append("_");
			}
			// For directory /d, realVid abcd and bitrate 3 at 1x, these give /d/abcd_3.m3u8,
			// /d/abcd_3.key, /d/abcd_3.json and the folder /d/abcd_3.
			m3u8Path.append(realVid).append("_").append(bitrate).append(".m3u8");
			keyPath.append(realVid).append("_").append(bitrate).append(".key");
			jsonPath.append(realVid).append("_").append(bitrate).append(".json");
			videoDirPath.append(realVid).append("_").append(bitrate);
			ArrayList<File> deleteFiles = new ArrayList<>();
			deleteFiles.add(new File(m3u8Path.toString()));
			deleteFiles.add(new File(keyPath.toString()));
			deleteFiles.add(new File(jsonPath.toString()));
			deleteFiles.add(new File(videoDirPath.toString()));
			deleteFiles.add(new File(videoDir, realVid + "_" + bitrate + ".mp4"));
			deleteFiles.add(new File(videoDir, realVid + "_" + bitrate + "_mp4"));
			// At 1x this names the same folder as videoDirPath; the second deleteDir finds nothing
			// there and returns true.
			deleteFiles.add(new File(videoDir, realVid + "_" + bitrate));
			deleteFiles.add(new File(videoDir, "package_" + realVid + "_" + bitrate + ".zip"));
			deleteFiles.add(new File(videoDir, "package_" + realVid + "_" + bitrate));

			for (File file : deleteFiles) {
				// deleteDir returns true for a path that does not exist, so missing entries are
				// logged as true.
				boolean result = deleteDir(file);
				Log.d(TAG, file.getAbsolutePath() + " delete " + result);
			}

			// 删除校验通过的视频文件
			File videoFile = PolyvVideoUtil.validateVideo(vid, bitrate);
			// validateVideo takes only vid and bitrate, not videoDir, so the same check runs again
			// on every directory pass.
			if (videoFile != null) {
				boolean result = videoFile.delete();
				Log.d(TAG, videoFile.getAbsolutePath() + " delete " + result);
			}
		}

		// Runs after the deletions, so the files just removed do not count as a remaining bitrate
		// that would keep the extra resources.
		cleanupVideoResources(vid, bitrate, dirs);

		// Always true: failed deletions are only logged, so delete never gets code 5 from this
		// method.
		return true;
	}

	/**
	 * Clears the did saved for vid and bitrate, then deletes the extra-resource directory in every
	 * dir, but only if no file of the same real id is left at any bitrate from min to max.
	 */
	private static void cleanupVideoResources(
			String vid,
			int bitrate,
			ArrayList<File> dirs
	) {
		// 清除该视频该码率保存的did
		DownloadDidUtils.clearDid(vid, bitrate);

		// 判断是否要删除根目录存放的额外资源
		// 如果还存在vid相同的其他码率资源，不能删除额外资源
		String realVid = vid.substring(0, vid.lastIndexOf("_"));
		// Turns false at the first leftover found: a plain or 1.5x m3u8, an mp4, an _mp4 folder,
		// an mp3 path, or a file that validateVideo accepts.
		boolean needDeleteRootResources = true;
		int minBitRate = PolyvBitRate.getMinBitRate().getNum();
		int maxBitRate = PolyvBitRate.getMaxBitRate().getNum();
		for (File dir : dirs) {
			for (int currentBitrate = minBitRate; currentBitrate <= maxBitRate; currentBitrate++) {
				ArrayList<File> vidDirectoryFiles = new ArrayList<>();
				vidDirectoryFiles.add(new File(dir, realVid + "_" + currentBitrate + ".m3u8"));
				vidDirectoryFiles.add(new File(dir, Video.HlsSpeedType.SPEED_1_5X.getName() + "_" + realVid + "_" + currentBitrate + ".m3u8"));
				vidDirectoryFiles.add(new File(dir, realVid + "_" + currentBitrate + ".mp4"));
				vidDirectoryFiles.add(new File(dir, realVid + "_" + currentBitrate + "_mp4"));
				vidDirectoryFiles.add(PolyvVideoUtil.getMP3SavePath(dir.getAbsolutePath(), vid, currentBitrate));

				for (File file : vidDirectoryFiles) {
					if (file.exists()) {
						needDeleteRootResources = false;
						break;
					}
				}
				if (PolyvVideoUtil.validateVideo(vid, currentBitrate) != null) {
					needDeleteRootResources = false;
					break;
				}
			}
			// Once a leftover is found, the outer scan stops and the remaining directories are not
			// checked.
			if (!needDeleteRootResources)
				break;
		}

		// 删除额外资源
		if (needDeleteRootResources) {
			for (File dir : dirs) {
				deleteDir(PolyvDownloadDirUtil.getExtraResourceDir(vid, dir));
			}
		}
	}

	/**
	 * @param vid 视频id
	 * @param bitrate 码率
	 * @param dir 下载路径
	 * @return 是否删除成功
	 */
	public static boolean deleteAllAudioFile(String vid, int bitrate, File dir, Video.HlsSpeedType hlsSpeedType) {
		// Same underscore precondition as in deleteAllVideoFile.
		String realVid = vid.substring(0, vid.lastIndexOf("_"));

		// 删除音频文件
		StringBuilder audioDirPath = new StringBuilder();
		ArrayList<File> dirs = PolyvDownloadDirUtil.mergeSubDir(dir);
		for (File videoDir : dirs) {
			String mp3DirPathStr = videoDir.getAbsolutePath();
			audioDirPath.delete(0, audioDirPath.length());
			audioDirPath.append(mp3DirPathStr).append(File.separator);
			// 倍速
			if (hlsSpeedType == Video.HlsSpeedType.SPEED_1_5X) {
				audioDirPath.append(Video.HlsSpeedType.SPEED_1_5X.getName()).append("_");
			}
			// For /d, realVid abcd and bitrate 3 at 1x, this gives /d/abcd/abcd_3/audio; only that
			// audio folder is removed, not its parents.
			audioDirPath.append(realVid).append(File.separator)
					.append(realVid).append("_").append(bitrate).append(File.separator)
					.append("audio");
			ArrayList<File> deleteFiles = new ArrayList<>();
			deleteFiles.add(new File(audioDirPath.toString()));
			for (File file : deleteFiles) {
				boolean result = deleteDir(file);
				Log.d(TAG, file.getAbsolutePath() + " delete " + result);
			}
		}
		// Cleanup runs even when the audio folder failed to delete, and the method still returns
		// true.
		cleanupVideoResources(vid, bitrate, dirs);
		return true;
	}

	/**
	 * 获取下载目录中的视频列表
	 */
	@Deprecated
	@NonNull
	public static ArrayList<PolyvDownloaderVideoVO> getDownloadDirVideoList() {
		// Delegates to getDownloadVideoList, which also scans the merged subdirectories.
		return getDownloadVideoList();
	}

	/**
	 * 获取下载目录中的视频列表
	 *
	 * @return 已缓存视频列表
	 */
	public static ArrayList<PolyvDownloaderVideoVO> getDownloadVideoList() {
		File downloadDir = PolyvSDKClient.getInstance().getDownloadDir();
		// With no download directory set, an empty list is returned instead of null.
		if (downloadDir == null) {
			return new ArrayList<>();
		}
		ArrayList<File> dirs = PolyvDownloadDirUtil.mergeSubDir(downloadDir);
		return collectVideoList(dirs);
	}

	/**
	 * 获取指定目录中的视频列表
	 *
	 * @param downloadDir 路径，例如“dir/polyvdownload/videodownload/”
	 */
	@NonNull
	public static ArrayList<PolyvDownloaderVideoVO> getDownloadDirVideoList(@NonNull File downloadDir) {
		// Only the given directory is scanned; unlike getDownloadVideoList, no subdirectories are
		// merged in.
		ArrayList<File> dirs = new ArrayList<>();
		dirs.add(downloadDir);
		return collectVideoList(dirs);
	}

	/**
	 * Status 1 marks a finished download and status 2 a partial one; names that fail validation,
	 * or that get other validator results, add nothing.
	 */
	@NonNull
	private static ArrayList<PolyvDownloaderVideoVO> collectVideoList(@NonNull ArrayList<File> videoDirectories) {
		ArrayList<PolyvDownloaderVideoVO> result = new ArrayList<>();
		for (File directory : videoDirectories) {
			// Missing or non-directory entries are skipped, and so are directories that listFiles
			// cannot read or that are empty.
			if (!directory.isDirectory() || !directory.exists()) {
				continue;
			}
			File[] files = directory.listFiles();
			if (files == null || files.length == 0) {
				continue;
			}

			for (File child : files) {
				if (child.isDirectory()) {
					String fileName = child.getName();
					// A folder with a sibling .m3u8 file is skipped here because that .m3u8 file
					// is reported in the file branch below, which would otherwise list the same
					// video twice.
					if (PolyvSDKUtil.validateVideoPoolBitrateId(fileName) && !new File(directory, fileName + ".m3u8").isFile()) {
						VideoKey key = parseVideoKey(fileName);
						// Code 1 adds a finished entry and codes 3 to 6 add a partial one; any
						// other code adds nothing, which leaves the folder to the
						// unrecognized-folder pass below.
						switch (PolyvVideoUtil.validateM3U8Video(key.getVideoId(), key.getBitrate())) {
							case 1:
								result.add(new PolyvDownloaderVideoVO(key.getVideoId(), key.getBitrate(), 1));
								break;
							case 3:
							case 4:
							case 5:
							case 6:
								result.add(new PolyvDownloaderVideoVO(key.getVideoId(), key.getBitrate(), 2));
								break;
						}
					}
				} else {
					String fileName = child.getName();
					// Skipped so that an m3u8 download's companion .key and .json files do not add
					// entries of their own.
					if (fileName.endsWith(".key") || fileName.endsWith(".json")) {
						continue;
					}
					String baseName;
					// abcd_3.m3u8 is cut at the last dot to abcd_3; abcd_3_mp4 has no dot but
					// matches the pattern, so cutting at the last underscore gives abcd_3; abcd_3
					// stays as it is.
					int baseNameDotIndex = fileName.lastIndexOf(".");
					if (baseNameDotIndex != -1) {
						baseName = fileName.substring(0, baseNameDotIndex);
					} else if (fileName.matches(".+_\\d_.+")) {
						baseName = fileName.substring(0, fileName.lastIndexOf("_"));
					} else {
						baseName = fileName;
					}
					if (PolyvSDKUtil.validateVideoPoolBitrateId(baseName)) {
						VideoKey key = parseVideoKey(baseName);

						// Only a bare name with no dot and no _digit_ suffix is checked with
						// validateTmpVideo, and a hit there takes precedence over the later
						// branches.
						if (!fileName.contains(".") && !fileName.matches(".+_\\d_.+") && PolyvVideoUtil.validateTmpVideo(key.getVideoId(), key.getBitrate()) != null) {
							// 暂停下载
							result.add(new PolyvDownloaderVideoVO(key.getVideoId(), key.getBitrate(), 2));
						} else if (fileName.endsWith(".m3u8")) {
							switch (PolyvVideoUtil.validateM3U8Video(key.getVideoId(), key.getBitrate())) {
								case 1:
									result.add(new PolyvDownloaderVideoVO(key.getVideoId(), key.getBitrate(), 1));
									break;
								case 3:
								case 4:
								case 5:
								case 6:
									result.add(new PolyvDownloaderVideoVO(key.getVideoId(), key.getBitrate(), 2));
									break;
							}
						} else if (fileName.endsWith(".mp4") || fileName.endsWith("_mp4")) {
							// An .mp4 file or _mp4 folder counts only when validateMP4Video
							// accepts it; otherwise nothing is added.
							if (PolyvVideoUtil.validateMP4Video(key.getVideoId(), key.getBitrate()) != null) {
								// 下载完成
								result.add(new PolyvDownloaderVideoVO(key.getVideoId(), key.getBitrate(), 1));
							}
						} else if (PolyvVideoUtil.validateVideo(key.getVideoId(), key.getBitrate()) != null) {
							// 下载完成
							result.add(new PolyvDownloaderVideoVO(key.getVideoId(), key.getBitrate(), 1));
						}
					}
				}
			}// 遍历videoId_bitrate完毕

			// result is shared across directories, so this list also holds entries from earlier
			// directories, and a name already found there is not added again below.
			ArrayList<String> videoIdBitrateNameList = new ArrayList<>(result.size());
			for (PolyvDownloaderVideoVO vo : result) {
				String videoId = vo.getVideoId();
				// 例如：e38ac01bcfb82b5e004891fb5d42de79
				String realVid = videoId.substring(0, videoId.lastIndexOf("_"));
				// 如：e38ac01bcfb82b5e004891fb5d42de79_3
				String videoIdBitrateIndex = realVid + "_" + vo.getBitrate();
				videoIdBitrateNameList.add(videoIdBitrateIndex);
			}
			// 未被识别的视频目录视为暂停状态
			for (File child : files) {
				if (!child.isDirectory()) continue;
				String fullVid = child.getName();
				if (!PolyvSDKUtil.validateVideoPoolBitrateId(fullVid)) continue;
				// A valid-named folder with no entry yet, such as one whose validateM3U8Video code
				// fell outside 1 and 3 to 6, is reported with status 2.
				if (videoIdBitrateNameList.contains(fullVid)) continue;
				VideoKey key = parseVideoKey(fullVid);
				result.add(new PolyvDownloaderVideoVO(key.getVideoId(), key.getBitrate(), 2));
			}
		}
		return result;
	}

	/**
	 * Keeps the name up to and including its last underscore, appends the name's first character,
	 * and reads the bitrate from the last character only: abcd_3 gives abcd_a and 3. A last
	 * character that is not a digit throws NumberFormatException, so only single-digit bitrates
	 * can be read.
	 */
	private static VideoKey parseVideoKey(String fileName) {
		// 例如：e38ac01bcfb82b5e004891fb5d42de79_e
		String vid = fileName.substring(0, fileName.lastIndexOf("_") + 1) + fileName.substring(0, 1);
		// 例如：3
		int bitrate = Integer.parseInt(fileName.substring(fileName.length() - 1));
		return new VideoKey(vid, bitrate);
	}

	/**
	 * 删除下载器保存的文件夹（包含所有文件）
	 *
	 * @return 是否删除成功
	 */
	public static boolean deleteDownloaderDir() {
		File downloadDir = PolyvSDKClient.getInstance().getDownloadDir();
		// Returns false when no download directory is set.
		if (downloadDir == null) {
			return false;
		}
		ArrayList<File> dirs = PolyvDownloadDirUtil.mergeSubDir(downloadDir);
		for (File dir : dirs) {
			// Stops at the first directory that fails to delete; directories removed before it
			// stay removed.
			boolean deleted = deleteDir(dir);
			if (!deleted)
				return false;
		}
		return true;
	}

	/**
	 * 删除所有东西
	 *
	 * @param dir 将要删除的文件目录
	 * @return 是否删除成功
	 */
	public static boolean deleteDir(File dir) {
		// Depth-first: children are removed before their parent, and the first child that fails
		// ends the walk with false, leaving the rest in place.
		if (dir.isDirectory()) {
			String[] children = dir.list();
			// list() returns null on an I/O error; in that case no children are removed, and the
			// delete below fails if the folder is not empty.
			if (children != null) {
				for (String child : children) {
					boolean success = deleteDir(new File(dir, child));
					if (!success) {
						return false;
					}
				}
			}
		}
		// A path that does not exist counts as deleted.
		if (dir.exists()) {
			return dir.delete();
		} else {
			return true;
		}
	}

	/**
	 * Uses the automatic bitrate, which delete treats as every bitrate from min to max.
	 */
	public static int deleteAudio(String vid) {
		return deleteAudio(vid, PolyvBitRate.ziDong.getNum());
	}

	public static int deleteAudio(String vid, int bitrate) {
		// Type 1 selects audio deletion in delete; deleteVideo passes 0 instead.
		return delete(vid, bitrate, 1);
	}

	public static int deleteVideo(@NonNull String vid) {
		return deleteVideo(vid, PolyvBitRate.ziDong.getNum());
	}

	public static int deleteVideo(@NonNull String vid, int bitrate) {
		return delete(vid, bitrate, 0);
	}

	/**
	 * 删除已下载的视频
	 *
	 * @param vid
	 * @param bitrate 为自动码率时表示删除所有码率
	 * @return 删除结果
	 */
	public static int delete(@NonNull String vid, int bitrate, @PolyvDownloaderStrategyType.StrategyType int type) {
		// Return codes: 1 done, 2 invalid vid, 3 bitrate not found in PolyvBitRate, 4 no download
		// directory, 5 a deletion step returned false.
		if (!PolyvSDKUtil.validateVideoId(vid)) {
			return 2;
		}
		PolyvBitRate polyvBitRate = PolyvBitRate.getBitRate(bitrate);
		if (polyvBitRate == null) {
			return 3;
		}
		File downloadDir = PolyvSDKClient.getInstance().getDownloadDir();
		if (downloadDir == null) {
			return 4;
		}
		// 获取所有的下载路径和下载路径的子目录
		ArrayList<File> dirs = PolyvDownloadDirUtil.mergeSubDir(downloadDir);
		// The automatic bitrate deletes every bitrate from min to max in every directory;
		// deleteAllVideoFile and deleteAllAudioFile merge subdirectories again for each dir they
		// are given.
		if (polyvBitRate == PolyvBitRate.ziDong) {
			int minBitRate = PolyvBitRate.getMinBitRate().getNum();
			int maxBitRate = PolyvBitRate.getMaxBitRate().getNum();
			for (File dir : dirs) {
				for (int currentBitrate = minBitRate; currentBitrate <= maxBitRate; currentBitrate++) {
					// Starts as true, so a type outside 0 to 2 deletes no files yet still removes
					// the records below and returns 1.
					boolean result = true;
					// Types 0 and 1 also remove the PPT images but ignore that result; since both
					// file methods return true, code 5 can only come from type 2.
					switch (type) {
						case 0:
							result = deleteAllVideoFile(vid, currentBitrate, dir, Video.HlsSpeedType.SPEED_1X);
							deletePpt(vid);
							break;
						case 1:
							result = deleteAllAudioFile(vid, currentBitrate, dir, Video.HlsSpeedType.SPEED_1X);
							deletePpt(vid);
							break;
						case 2:
							result = deletePpt(vid);
							break;
					}
					if (!result) return 5;
				}
			}
		} else {
			// A fixed bitrate runs the same per-type steps once per directory.
			for (File dir : dirs) {
				boolean result = true;
				switch (type) {
					case 0:
						result = deleteAllVideoFile(vid, bitrate, dir, Video.HlsSpeedType.SPEED_1X);
						deletePpt(vid);
						break;
					case 1:
						result = deleteAllAudioFile(vid, bitrate, dir, Video.HlsSpeedType.SPEED_1X);
						deletePpt(vid);
						break;
					case 2:
						result = deletePpt(vid);
						break;
				}
				if (!result) return 5;
			}
		}
		// 删除题目信息和视频信息
		PolyvSDKClient.getInstance().getQuestionDBService().deleteQuestionByVid(vid);
		PolyvSDKClient.getInstance().getVideoDBService().deleteVideo(vid);
		return 1;
	}

	/**
	 * 只删除缓存的PPT图片，不删除缓存的视频或者音频
	 *
	 * @param vid 视频ID
	 * @return 是否删除成功
	 */
	public static boolean deletePpt(@NonNull String vid) {
		// An invalid id or a missing download directory returns false before any file is touched.
		if (!PolyvSDKUtil.validateVideoId(vid)) {
			return false;
		}
		File downloadDir = PolyvSDKClient.getInstance().getDownloadDir();
		if (downloadDir == null) {
			return false;
		}

		// 获取所有的下载路径和下载路径的子目录
		ArrayList<File> dirs = PolyvDownloadDirUtil.mergeSubDir(downloadDir);
		// Stops at the first PPT folder that fails to delete; folders already removed in earlier
		// directories stay removed, and a missing folder counts as deleted.
		for (File dir : dirs) {
			File pptSaveDir = PolyvVideoUtil.getPptSaveDir(dir, vid);
			boolean result = deleteDir(pptSaveDir);
			Log.d("PolyvDownloaderUtils", pptSaveDir.getAbsolutePath() + " delete " + result);
			if (!result) {
				return false;
			}
		}
		return true;
	}
}
