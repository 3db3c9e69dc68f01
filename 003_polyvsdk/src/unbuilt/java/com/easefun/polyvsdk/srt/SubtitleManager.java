/*
 * Loads SRT subtitle tracks for one video on a single background thread and, once a second, sends
 * the line at the current playback position to a listener on the main thread. loadRemoteSrt and
 * loadLocalSrt first call setVideoVO, which clears any earlier tracks. A load task then parses
 * each named entry from its URL or from its downloaded file and publishes the result as the
 * subtitles map. The entry the HashMap happens to iterate first becomes the selected track.
 * start() runs a Timer that looks up the selected track with SrtItemSearch. selectSrt switches
 * tracks within the loaded map, and release() tears everything down.
 */
package com.easefun.polyvsdk.srt;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.video.PolyvVideoView;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoSRTListener;
import com.easefun.polyvsdk.vo.PolyvVideoVO;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SubtitleManager {
	// <editor-fold defaultstate="collapsed" desc="成员属性">
	private PolyvVideoView videoView;           // 视频控件
	private PolyvVideoVO videoVO = null;        // 当前视频的信息对象
	/**
	 * Read on the Timer thread; while false the timer keeps ticking but sends nothing to the
	 * listener.
	 */
	private boolean enabled = false;            // 是否开启字幕

	// 字幕文件观察者
	private IPolyvOnVideoSRTListener srtListener = null;
	private ExecutorService executor;           // 单线程的线程池
	private SrtTrack selectedTrack = null;      // 字幕文件
	/**
	 * Maps a subtitle name to its parsed list. It is null until a load task finishes and again
	 * after setVideoVO, and it is replaced as a whole, never edited in place.
	 */
	private Map<String, SrtItemList> subtitles = null;

	private Timer timer = null;
	// 界面操作的handler
	private Handler handler = new Handler(Looper.getMainLooper());
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="生命周期">
	public SubtitleManager(PolyvVideoView videoView) {
		this.videoView = videoView;

		executor = Executors.newSingleThreadExecutor();
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="开始计时">
	public void start() {
		// Cancels any earlier timer so that repeated start() calls never leave two timers firing.
		stopTimer();
		// With no video set, or no subtitle entries, no timer is created, so start() does nothing
		// if it is called before setVideoVO or a load method.
		if (videoVO == null || videoVO.getVideoSRT().isEmpty()) return;

		timer = new Timer();
		// Runs on the Timer's own thread, first at once and then every 1000 ms, so a cue change
		// can show up to a second late.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (enabled &&
						videoView.isInPlaybackState() &&
						videoView.isPlaying()) {

					// Reads the field once, so the null check and the lookup use the same track
					// even if selectSrt or a load task replaces it in between.
					SrtTrack track = selectedTrack;
					if (track != null && track.getSubtitles() != null) {
						PolyvSRTItemVO srtItemVO = SrtItemSearch.findItemAt(track.getSubtitles(), videoView.getCurrentPosition());
						notifyListener(srtItemVO);
					} else {
						// Sending null when no track is selected lets the listener clear any line
						// still on screen.
						notifyListener((PolyvSRTItemVO) null);
					}
				}
			}
		}, 0, 1000);
	}

	public void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="加载资源">
	// 获取服务器上所有可用字幕
	public void loadRemoteSrt(@NonNull PolyvVideoVO videoVO) {
		setVideoVO(videoVO);
		// The video is recorded and old tracks are cleared even when there is nothing to load.
		if (videoVO.getVideoSRT().isEmpty()) return;

		executor.execute(new UrlLoadTask(videoVO));
	}

	// 获取本地所有可用的字幕
	public void loadLocalSrt(PolyvVideoVO videoVO) {
		// Unlike loadRemoteSrt, a null video is ignored here rather than used.
		if (videoVO == null) return;
		setVideoVO(videoVO);
		if (videoVO.getVideoSRT().isEmpty()) return;

		executor.execute(new FileLoadTask(videoVO));
	}

	/**
	 * Runs on the single-thread executor, so loads run one after another. It fills a private map
	 * and only assigns the shared fields at the end.
	 */
	private class UrlLoadTask implements Runnable {
		private final PolyvVideoVO videoVO;

		UrlLoadTask(@NonNull PolyvVideoVO polyvVideoVO) {
			videoVO = polyvVideoVO;
		}

		@Override
		public void run() {
			Map<String, SrtItemList> subtitles = new HashMap<>();

			for (Map.Entry<String, String> entry : videoVO.getVideoSRT().entrySet()) {
				// Entries with an empty URL are skipped. A parse failure skips only that one
				// entry.
				if (TextUtils.isEmpty(entry.getValue())) continue;

				SrtItemList srtItemList;
				try {
					srtItemList = SrtParser.parseFromUrl(entry.getValue());
				} catch (Exception e) {
					continue;
				}

				// Checked after each parse: if the manager's video was cleared, or changed to
				// another vid, while parsing, the task quits without publishing, so tracks of an
				// old video never replace the current ones.
				if (SubtitleManager.this.videoVO == null) return;
				if (!SubtitleManager.this.videoVO.getVid().equals(videoVO.getVid())) return;

				subtitles.put(entry.getKey(), srtItemList);
			}

			if (!subtitles.isEmpty()) {
				// HashMap iteration order, not the order of the video's entries, decides which
				// track is selected by default.
				String subtitleName = subtitles.keySet().toArray()[0].toString();
				SubtitleManager.this.selectedTrack = new SrtTrack();
				SubtitleManager.this.selectedTrack.setName(subtitleName);
				SubtitleManager.this.selectedTrack.setSubtitles(subtitles.get(subtitleName));
			}
			// The map is published even when empty, for example when every parse failed.
			// selectedTrack then stays null, as setVideoVO left it.
			SubtitleManager.this.subtitles = subtitles;
		}
	}

	private class FileLoadTask implements Runnable {
		private final PolyvVideoVO videoVO;

		FileLoadTask(@NonNull PolyvVideoVO polyvVideoVO) {
			videoVO = polyvVideoVO;
		}

		@Override
		public void run() {
			Map<String, SrtItemList> subtitles = new HashMap<>();

			// Downloaded subtitle files are looked for in the extra resource directory for this
			// vid.
			File srtDir = PolyvSDKClient.getInstance().getVideoDownloadExtraResourceDir(videoVO.getVid());
			for (Map.Entry<String, String> entry : videoVO.getVideoSRT().entrySet()) {
				String url = entry.getValue();
				if (TextUtils.isEmpty(url)) continue;

				// The name keeps its leading slash: for a URL ending ".../en.srt" this gives
				// "/en.srt", which File(parent, child) places beneath srtDir.
				String srtName = url.substring(url.lastIndexOf("/"));
				File srtFile = new File(srtDir, srtName);
				// Subtitles that were never downloaded are skipped, so an offline load can publish
				// fewer tracks than the video lists.
				if (!srtFile.exists()) continue;

				SrtItemList srtItemList;
				try {
					srtItemList = SrtParser.parseFromFile(srtFile.getAbsolutePath());
				} catch (Exception e) {
					continue;
				}

				if (SubtitleManager.this.videoVO == null) return;
				if (!SubtitleManager.this.videoVO.getVid().equals(videoVO.getVid())) return;

				subtitles.put(entry.getKey(), srtItemList);
			}

			if (!subtitles.isEmpty()) {
				String subtitleName = subtitles.keySet().toArray()[0].toString();
				SubtitleManager.this.selectedTrack = new SrtTrack();
				SubtitleManager.this.selectedTrack.setName(subtitleName);
				SubtitleManager.this.selectedTrack.setSubtitles(subtitles.get(subtitleName));
			}
			SubtitleManager.this.subtitles = subtitles;
		}
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="功能性方法">
	public boolean selectSrt(@NonNull String subtitleName) {
		// An empty name means "no subtitles": the selection is cleared and the call counts as a
		// success.
		if (TextUtils.isEmpty(subtitleName)) {
			selectedTrack = null;
			return true;
		} else {
			// If the name is unknown or nothing has loaded yet, the selection is also cleared, but
			// false is returned.
			if (SubtitleManager.this.subtitles != null
					&& !SubtitleManager.this.subtitles.isEmpty()
					&& SubtitleManager.this.subtitles.containsKey(subtitleName)) {
				SubtitleManager.this.selectedTrack = new SrtTrack();
				SubtitleManager.this.selectedTrack.setName(subtitleName);
				SubtitleManager.this.selectedTrack.setSubtitles(SubtitleManager.this.subtitles.get(subtitleName));
				return true;
			} else {
				selectedTrack = null;
				return false;
			}
		}
	}

	@Nullable
	public String getSelectedName() {
		// Returns "" rather than null when no track is selected.
		if (selectedTrack == null) {
			return "";
		} else {
			return selectedTrack.getName();
		}
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setSrtListener(IPolyvOnVideoSRTListener listener) {
		this.srtListener = listener;
	}

	/**
	 * The timer is stopped before videoView is dropped, so no further ticks are scheduled against
	 * it. setVideoVO(null) also makes any load task still running quit at its vid check.
	 */
	public void release() {
		stopTimer();
		setVideoVO(null);

		if (executor != null) {
			// shutdown() lets an already queued load finish but accepts no new tasks.
			executor.shutdown();
			executor = null;
		}
		videoView = null;

		srtListener = null;
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="其他方法">
	public void setVideoVO(PolyvVideoVO videoVO) {
		// Clearing the selection and the map keeps the previous video's cues from showing. Load
		// tasks still running for the old vid notice the change and discard their results.
		this.videoVO = videoVO;

		// 刷新
		selectedTrack = null;
		subtitles = null;
	}

	private void notifyListener(@Nullable final PolyvSRTItemVO item) {
		if (srtListener != null) {
			// 在主线程中操作界面
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Checked again because release() may clear the listener between posting and
					// running.
					if (srtListener != null) {
						srtListener.onVideoSRT(item);
					}
				}
			});
		}
	}
	// </editor-fold>
}
