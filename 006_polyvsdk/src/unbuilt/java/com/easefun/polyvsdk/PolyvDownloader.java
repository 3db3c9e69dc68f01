package com.easefun.polyvsdk;

import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.easefun.polyvsdk.database.question.QuestionDatabaseService;
import com.easefun.polyvsdk.database.video.VideoDatabaseService;
import com.easefun.polyvsdk.download.DownloadListener;
import com.easefun.polyvsdk.download.MP4Downloader;
import com.easefun.polyvsdk.download.Multimedia;
import com.easefun.polyvsdk.download.TSDownloader;
import com.easefun.polyvsdk.log.PolyvTestEvent;
import com.easefun.polyvsdk.util.PolyvDnsUtil;
import com.easefun.polyvsdk.vo.PolyvVideoJSONVO;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

/**
 * SDK视频下载器
 *
 */
public class PolyvDownloader {
	
	private static final String TAG = "PolyvDownloader";
	
	/** 用户Id */
	private final String pid;
	
	/** 视频id */
	private final String vid;
	/** 需要下载的视频码率 */
	private int bitRate = 0;
	/** 播放速度 */
	private Video.HlsSpeedType hlsSpeedType = Video.HlsSpeedType.SPEED_1X;
	/** 视频对象 */
	private Video video = null;
	/** 视频的json信息（原始json字符串） */
	private String videoBody = "";
	/** SDK视频下载进度监听器 */
	private PolyvDownloadProgressListener listener = null;
	/** 视频的附加资源 */
	private List<String> extraResourceList = null;
	
	/** TS文件下载器 */
	private TSDownloader tsDownloader = null;
	/** MP4文件下载器 */
	private MP4Downloader mp4Downloader = null;
	
	/** 是否下载中 */
	private boolean isDownloading = false;
	/** 是否停止 */
	private volatile boolean isStop = false;
	/** 是否要下载m3u8类型的文件 */
	private boolean isM3U8Download = true;
	/** M3U8下载进度 */
	private long m3u8Progress = 0;
	/** M3U8总量 */
	private long m3u8Total = 0;
	
	/** 启动/停止用的线程池 */
	private ExecutorService playStopExecutorService = null;
	/** 下载视频线程池 */
	private ExecutorService executorService = null;
	
	/** 下载任务的结果，用于等待任务结束 */
	private Future<?> future = null;
	
	/** m3u8对象tsUrl的正则 */
	private final static Pattern TS_PATTERN = Pattern.compile("(https?://[^/]*)(.*\\.ts)");
	
	/**
	 * 视频下载器，默认下载1.0倍播放速度的视频
	 * @param vid 视频id
	 * @param bitRate 需要下载的视频码率
	 */
	public PolyvDownloader(String vid, int bitRate) {
		// pid is read once here, so analytics calls for this downloader keep using the value
		// current at construction; the control executor is single-threaded, so queued start and
		// stop tasks never overlap.
		this.pid = SDKUtil.getPid();
		this.vid = vid;
		this.bitRate = bitRate;
		this.hlsSpeedType = Video.HlsSpeedType.SPEED_1X;
		
		playStopExecutorService = Executors.newSingleThreadExecutor();
	}
	
	/**
	 * 视频下载器
	 * @param vid 视频id
	 * @param bitRate 需要下载的视频码率
	 * @param hlsSpeedType 播放速度
	 */
	public PolyvDownloader(String vid, int bitRate, Video.HlsSpeedType hlsSpeedType) {
		// Same setup as the other constructor, except that the caller chooses the speed; a null
		// speed is accepted here and only rejected later by start().
		this.pid = SDKUtil.getPid();
		this.vid = vid;
		this.bitRate = bitRate;
		this.hlsSpeedType = hlsSpeedType;
		
		playStopExecutorService = Executors.newSingleThreadExecutor();
	}
	
	/**
	 * 判断是否在下载
	 * @return true下载中，反之没有在下载
	 */
	public boolean isDownloading() {
		// isDownloading is set to true only when LoadVideoThread begins running on the download
		// executor, so it can still be false right after start() returns.
		return isDownloading;
	}

	/**
	 * 启动下载
	 */
	public void start() {
		// Every check up to the executor submission runs synchronously on the calling thread; each
		// failure logs, reports a typed reason through the listener if one is already set, and
		// returns without queuing any work.
		if(TextUtils.isEmpty(vid)) {
			String errorMesasge = "vid is null";
			Log.e(TAG, errorMesasge);
			if(listener != null) {
				PolyvDownloaderErrorReason errorReason = new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.VID_IS_NULL, new Throwable(errorMesasge));
				listener.onDownloadFail(errorReason);
			}
			return;
		}
		// The first ten characters of vid are compared with the client's user id; any other owner
		// fails with NOT_PERMISSION before any directory is touched.
		String userId = vid.substring(0, 10);
		/** 判断该账号是否有该视频的权限 */
		if (!PolyvSDKClient.getInstance().getUserId().equals(userId)) {
			String errorMesasge = "没有权限，不能下载该视频";
			Log.e(TAG, errorMesasge);
			if(listener != null) {
				PolyvDownloaderErrorReason errorReason = new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.NOT_PERMISSION, new Throwable(errorMesasge));
				listener.onDownloadFail(errorReason);
			}
			return;
		}
		/** 判断视频速度*/
		if(hlsSpeedType == null) {
			String errorMesasge = "视频速度为null";
			Log.e(TAG, errorMesasge);
			if(listener != null) {
				PolyvDownloaderErrorReason errorReason = new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.HLS_SPEED_TYPE_IS_NULL, new Throwable(errorMesasge));
				listener.onDownloadFail(errorReason);
			}
			return;
		}
		
		/** 判断是否创建下载目录 */
		File downloadDir = PolyvSDKClient.getInstance().getDownloadDir();
		boolean value = false;
		try {
			// An IllegalArgumentException from mkdirs is reported as DOWNLOAD_DIR_IS_NUll, while a
			// false result is reported separately below as NOT_CREATE_DIR.
			value = PolyvDevMountInfo.getInstance().mkdirs(downloadDir);
		} catch (IllegalArgumentException e) {
			String errorMesasge = "下载文件目录未设置";
			Log.e(TAG, errorMesasge);
			if(listener != null) {
				PolyvDownloaderErrorReason errorReason = new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.DOWNLOAD_DIR_IS_NUll, new Throwable(errorMesasge));
				listener.onDownloadFail(errorReason);
			}
			return;
		}
		if (!value) {
			String errorMesasge = "不能创建下载目录";
			Log.e(TAG, errorMesasge);
			if(listener != null) {
				PolyvDownloaderErrorReason errorReason = new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.NOT_CREATE_DIR, new Throwable(errorMesasge));
				listener.onDownloadFail(errorReason);
			}
			return;
		}
		
		/** 判断是否创建保存目录 */
		File extraResourceDir = PolyvSDKClient.getInstance().getVideoDownloadExtraResourceDir(vid);
		try {
			// For the per-video extra resource directory, an exception and a false result are
			// treated alike and both end in NOT_CREATE_DIR.
			value = PolyvDevMountInfo.getInstance().mkdirs(extraResourceDir);	
		}catch(IllegalArgumentException e) {
			value = false;
		}
		
		if (!value) {
			String errorMesasge = "不能创建保存目录";
			Log.e(TAG, errorMesasge);
			if(listener != null) {
				PolyvDownloaderErrorReason errorReason = new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.NOT_CREATE_DIR, new Throwable(errorMesasge));
				listener.onDownloadFail(errorReason);
			}
			return;
		}
		
		/** 有则不创建，没则创建 */
		File nomedia = new File(downloadDir, ".nomedia");
		if(!nomedia.exists()) {
			try {
				nomedia.createNewFile();
			} catch (IOException e) {
				Log.e(TAG, SDKUtil.getExceptionFullMessage(e, -1));
				PolyvQOSAnalytics.error(pid, vid, "download_type_exception", "", "", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam(), SDKUtil.getExceptionFullMessage(e));
				if(listener != null) {
					PolyvDownloaderErrorReason errorReason = new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.RUNTIME_EXCEPTION, e);
					listener.onDownloadFail(errorReason);
				}
				return;
			}
		}
		
		/** 清除原来的操作 */
		stop(false);
		
		/** 启动下载 */
		if(playStopExecutorService != null) {
			// The stop(false) just queued sits ahead of this task on the same single-thread
			// executor, so this task runs only after that StopRunnable has finished waiting for
			// any earlier load task. After stop(true) the executor is null and nothing is queued.
			playStopExecutorService.submit(new Runnable() {
				
				@Override
				public void run() {
					// isStop is cleared only here, after the preceding StopRunnable set it, so the
					// old run sees the stop and the new run starts with the flag off.
					isStop = false;
					
					/** 在下载线程池中加载视频信息并下载 */
					if(executorService == null) {
						// The download executor is created on first use and reused by later
						// starts.
						executorService = Executors.newSingleThreadExecutor();
					}
					// The Future is kept so a later StopRunnable can block until this load task
					// has returned.
					future = executorService.submit(new LoadVideoThread(vid));
				}
			});
		}
	}
	
	/** 停止下载视频 */
	public void stop() {
		// Same as stop(false): downloaders and executors are kept, so start() can be called again
		// afterwards.
		stop(false);
	}
	
	/**
	 * 停止下载视频
	 * @param isDestroy true时同时释放下载器、线程池和监听器
	 */
	public void stop(boolean isDestroy) {
		// Only queues the stop; the method returns before downloads have actually halted.
		if(playStopExecutorService != null) {
			playStopExecutorService.submit(new StopRunnable(isDestroy));
		}
	}
	
	public void setPolyvDownloadProressListener(PolyvDownloadProgressListener listener) {
		// The listener is invoked from the loader thread, the control thread and downloader
		// callbacks rather than from the caller's thread; stop(true) sets it back to null.
		this.listener = listener;
	}
	
	/**
	 * 下载TS方式视频
	 * @param uri m3u8地址
	 */
	private void downloadTS(String uri) {
		List<String> exceptionList = new ArrayList<String>();
		String m3u8dataTmp = "";
		// Up to three fetch attempts, leaving the loop at the first non-empty body; each attempt
		// passes 15000 and 20000 as the timeouts and appends failures to exceptionList.
		for(int i = 3; i > 0; i--) {
			m3u8dataTmp = SDKUtil.getUrl2String(uri, true, "UTF-8", 15000, 20000, exceptionList);
			if(!TextUtils.isEmpty(m3u8dataTmp))
				break;
		}
		
		// Copied to a final local so the anonymous listener below can use the playlist text later
		// in onDownloadSuccess.
		final String m3u8data = m3u8dataTmp;
		
		// After three empty results the collected exceptions are sent as a test event and the
		// download fails with M3U8_NOT_DATA.
		if(TextUtils.isEmpty(m3u8data)) {
			String errorMesasge = "m3u8没有数据 " + uri;
			Log.e(TAG, errorMesasge);
			PolyvQOSAnalytics.error(pid, vid, "download_type_m3u8_not_data", "", "", uri, "", PolyvQOSAnalytics.getQOSAnalyticsParam());
			
			PolyvTestEvent.sendExceptionListToTestEvent(pid, exceptionList);
			if(listener != null) {
				PolyvDownloaderErrorReason errorReason = new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.M3U8_NOT_DATA, new Throwable(errorMesasge));
				listener.onDownloadFail(errorReason);
			}
			return ;
		}
		
		/** 需要下载的多媒体集合 */
		List<Multimedia> multimedias = getTSFileList(m3u8data);
		// Progress counts work units, not bytes: one per segment, one each for key, playlist, info
		// json and question step, plus one per extra resource. For example 100 segments and 2
		// extra resources give a total of 106.
		this.m3u8Progress = 0;
		this.m3u8Total = multimedias.size();
		this.m3u8Total++;	//m3u8的key，未加密时也会+1
		this.m3u8Total++;	//m3u8文件
		this.m3u8Total++;	//视频信息的json文件
		this.m3u8Total++;	//视频问答
		// extraResourceList is rebuilt in LoadVideoThread just before downloadTS is called, so it
		// is non-null here.
		this.m3u8Total += this.extraResourceList.size();
		
		/** 开始下载 */
		if(tsDownloader == null) {
			tsDownloader = new TSDownloader(vid, bitRate);
			tsDownloader.addDownloadListener(new DownloadListener() {
				
				@Override
				public void onDownloadSuccess() {
					/** 下载视频问答 */
					boolean isExecuteSuccess = downloadQuestion();
					// After the segments finish, the steps run in a fixed order: questions, then
					// key, playlist and json, then extra resources. A false result means either a
					// stop was requested or the failure was already reported, so only local state
					// is reset here.
					if(!isExecuteSuccess) {
						isDownloading = false;
						if(tsDownloader != null) {
							tsDownloader.destroy();
							tsDownloader = null;
						}
						return ;
					}
					
					/** 下载m3u8 key文件 */
					isExecuteSuccess = downloadM3U8Key(m3u8data);
					// The playlist and json are written only after every segment succeeded, so
					// their presence on disk implies a complete segment set.
					if(!isExecuteSuccess) {
						isDownloading = false;
						if(tsDownloader != null) {
							tsDownloader.destroy();
							tsDownloader = null;
						}
						return ;
					}

					//下载视频的附加资源
					downloadExtraResource();
					
					// Extra resource failures do not fail the download; success is reported after
					// the TSDownloader is destroyed and cleared.
					if(tsDownloader != null) {
						tsDownloader.destroy();
						tsDownloader = null;
					}
					isDownloading = false;
					if(listener != null) {
						listener.onDownloadSuccess();
					}
				}
				
				@Override
				public void onDownloadStart() {
					
				}
				
				@Override
				public void onDownloadProgress(long progress, long total) {
					// The segment count from TSDownloader replaces m3u8Progress and is reported
					// against m3u8Total, not against TSDownloader's own total, so progress stays
					// below the total until the later steps each add one.
					m3u8Progress = progress;
					if(listener != null) {
						listener.onDownload(m3u8Progress, m3u8Total);
					}
				}
				
				@Override
				public void onDownloadError(PolyvDownloaderErrorReason errorReason) {
					// Destroying and clearing the downloader on error makes the next start build a
					// fresh one with a new listener.
					if(tsDownloader != null) {
						tsDownloader.destroy();
						tsDownloader = null;
					}
					isDownloading = false;
					if(listener != null) {
						listener.onDownloadFail(errorReason);
					}
				}
			});
		}
		// Hands over the segment list; all later steps are driven from the listener callbacks
		// above.
		tsDownloader.start(multimedias);
	}
	
	/**
	 * 下载MP4方式视频
	 * @param uri MP4地址
	 */
	private void downloadMP4(String uri) {
		/** 获得文件名 */
		int range = uri.lastIndexOf("/");
		// The file name is everything after the last slash, e.g. ".../abc_1.mp4" gives
		// "abc_1.mp4"; with no slash, lastIndexOf is -1 and the whole uri is used.
		String fileName = uri.substring(range + 1, uri.length());
		
		/** 保存目录 */
		String fileDir = PolyvSDKClient.getInstance().getDownloadDir().getAbsolutePath();
		
		// The MP4 is saved directly in the download directory, with no speed prefix or sub-folder.
		final Multimedia multimedia = new Multimedia(uri, fileDir, fileName);
		
		/** 开始下载 */
		if(mp4Downloader == null) {
			// Created once and reused; unlike the TS path, the callbacks below never destroy it,
			// only stop(true) does.
			mp4Downloader = new MP4Downloader(vid);
			mp4Downloader.addDownloadListener(new DownloadListener() {
				
				@Override
				public void onDownloadSuccess() {
					/** 下载视频问答 */
					boolean isExecuteSuccess = downloadQuestion();
					// The MP4 path has no key, playlist or json step; with isM3U8Download false,
					// the question and extra-resource steps send no progress of their own.
					if(!isExecuteSuccess) {
						isDownloading = false;
						return ;
					}
					
					//下载视频的附加资源
					downloadExtraResource();
					
					isDownloading = false;
					if(listener != null) {
						listener.onDownloadSuccess();
					}
				}
				
				@Override
				public void onDownloadStart() {
					
				}
				
				@Override
				public void onDownloadProgress(long progress, long total) {
					// Progress values are forwarded unchanged from MP4Downloader.
					if(listener != null) {
						listener.onDownload(progress, total);
					}
				}
				
				@Override
				public void onDownloadError(PolyvDownloaderErrorReason errorReason) {
					if(listener != null) {
						listener.onDownloadFail(errorReason);
					}
					isDownloading = false;
				}
			});
		}
		mp4Downloader.start(multimedia);
	}
	
	/**
	 * 下载m3u8的key文件，并生成m3u8文件保存，并保存下载视频信息(video对象的json)
	 * @param m3u8data m3u8文件数据
	 * @return 是否执行成功
	 */
	private boolean downloadM3U8Key(String m3u8data) {
		// isStop is checked at entry and between steps, so a stop requested during the segment
		// phase skips writing the playlist and json.
		if(isStop) return false;
		
		String pvid = "";
		// pvid is the part of vid before the first underscore, e.g. "abc_d" gives "abc"; it is the
		// base of every local file name.
		int range = vid.indexOf("_");
		pvid = vid.substring(0, range);
		
		PolyvSDKClient client = PolyvSDKClient.getInstance();
		/** 下载加密时的key */
		if(m3u8data.indexOf("EXT-X-KEY") > -1) {
			//按播放速度下载对应的key
			switch(hlsSpeedType) {
			case SPEED_1X:
				client.downloadKey(pvid, bitRate);
				break;
			case SPEED_1_5X:
				client.download15xKey(pvid, bitRate);
				break;
			default:
				break;
			}
		}
		m3u8Progress++;
		if(listener != null) {
			listener.onDownload(m3u8Progress, m3u8Total);
		}
		if(isStop) return false;
		
		/** m3u8文件名 */
		StringBuilder fileName = new StringBuilder();
		// Names follow [speed_]pvid_bitRate, e.g. pvid "abc" at bitRate 2 and 1x gives
		// "abc_2.m3u8"; only 1.5x adds the speed name and an underscore in front.
		if(hlsSpeedType == Video.HlsSpeedType.SPEED_1_5X) {
			fileName.append(hlsSpeedType.getName()).append("_");
		}
		fileName.append(pvid).append("_").append(bitRate).append(".m3u8");
		
		/** 保存m3u8文件 */
		File saveDir = client.getDownloadDir();
		File m3u8File = new File(saveDir, fileName.toString()); 
		
		if(hlsSpeedType == Video.HlsSpeedType.SPEED_1_5X) {
			// For 1.5x, each ".ts" gains a "?speed=" query with the speed name, so the saved
			// playlist's segment references carry the speed.
			m3u8data = m3u8data.replace(".ts", ".ts?speed=" + hlsSpeedType.getName());
		}
		
		/** 去掉ts地址的域名部分 */
		Matcher m = TS_PATTERN.matcher(m3u8data);
		String newM3u8 = "";
		if (m.find()) {
			newM3u8 = m3u8data.replace(m.group(1), "");
		}
		
		FileOutputStream outM3U8 = null;
		try {
			outM3U8 = new FileOutputStream(m3u8File);
			outM3U8.write(newM3u8.getBytes());
		} catch (FileNotFoundException e) {
			Log.e(TAG, SDKUtil.getExceptionFullMessage(e, -1));
			PolyvQOSAnalytics.error(pid, vid, "download_type_exception", "", "", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam(), SDKUtil.getExceptionFullMessage(e));
			if(listener != null) {
				PolyvDownloaderErrorReason errorReason = new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.RUNTIME_EXCEPTION, e);
				listener.onDownloadFail(errorReason);
			}
			return false;
		} catch (IOException e) {
			Log.e(TAG, SDKUtil.getExceptionFullMessage(e, -1));
			PolyvQOSAnalytics.error(pid, vid, "download_type_exception", "", "", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam(), SDKUtil.getExceptionFullMessage(e));
			if(listener != null) {
				PolyvDownloaderErrorReason errorReason = new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.RUNTIME_EXCEPTION, e);
				listener.onDownloadFail(errorReason);
			}
			return false;
		} finally {
			if(outM3U8 != null) {
				try {
					outM3U8.close();
				} catch (IOException e) {
					Log.e(TAG, SDKUtil.getExceptionFullMessage(e, -1));
					PolyvQOSAnalytics.error(pid, vid, "download_type_exception", "", "", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam(), SDKUtil.getExceptionFullMessage(e));
					if(listener != null) {
						PolyvDownloaderErrorReason errorReason = new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.RUNTIME_EXCEPTION, e);
						listener.onDownloadFail(errorReason);
					}
					return false;
				}
			}
		}
		m3u8Progress++;
		if(listener != null) {
			listener.onDownload(m3u8Progress, m3u8Total);
		}
		
		/** 保存video的信息 */
		fileName.delete(0, fileName.length());
		if(hlsSpeedType == Video.HlsSpeedType.SPEED_1_5X) {
			fileName.append(hlsSpeedType.getName()).append("_");
		}
		fileName.append(pvid).append("_").append(bitRate).append(".json");
		
		File jsonFile = new File(saveDir, fileName.toString());
		FileOutputStream outJson = null;
		try {
			outJson = new FileOutputStream(jsonFile);
			// videoBody is the raw info text captured by LoadVideoThread, saved next to the
			// playlist.
			outJson.write(videoBody.getBytes());
		} catch (FileNotFoundException e) {
			Log.e(TAG, SDKUtil.getExceptionFullMessage(e, -1));
			PolyvQOSAnalytics.error(pid, vid, "download_type_exception", "", "", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam(), SDKUtil.getExceptionFullMessage(e));
			if(listener != null) {
				PolyvDownloaderErrorReason errorReason = new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.RUNTIME_EXCEPTION, e);
				listener.onDownloadFail(errorReason);
			}
			return false;
		} catch (IOException e) {
			Log.e(TAG, SDKUtil.getExceptionFullMessage(e, -1));
			PolyvQOSAnalytics.error(pid, vid, "download_type_exception", "", "", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam(), SDKUtil.getExceptionFullMessage(e));
			if(listener != null) {
				PolyvDownloaderErrorReason errorReason = new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.RUNTIME_EXCEPTION, e);
				listener.onDownloadFail(errorReason);
			}
			return false;
		} finally {
			if(outJson != null) {
				try {
					outJson.close();
				} catch (IOException e) {
					Log.e(TAG, SDKUtil.getExceptionFullMessage(e, -1));
					PolyvQOSAnalytics.error(pid, vid, "download_type_exception", "", "", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam(), SDKUtil.getExceptionFullMessage(e));
					if(listener != null) {
						PolyvDownloaderErrorReason errorReason = new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.RUNTIME_EXCEPTION, e);
						listener.onDownloadFail(errorReason);
					}
					return false;
				}
			}
		}
		m3u8Progress++;
		if(listener != null) {
			listener.onDownload(m3u8Progress, m3u8Total);
		}
		
		return true;
	}
	
	/**
	 * 下载视频问答
	 * @return 是否执行成功
	 */
	private boolean downloadQuestion() {
		// Called from both the TS and MP4 success paths; a stop requested before this point
		// returns false without touching the database.
		if(isStop) return false;
		//保存视频信息
		saveVideoJSON();
		
		//非互动视频，不用请求视频问答数据
		boolean interactiveVideo = video.isInteractiveVideo();
		if(!interactiveVideo) {
			if(isM3U8Download) {
				m3u8Progress++;
				if(listener != null) {
					listener.onDownload(m3u8Progress, m3u8Total);
				}
			}
			return true;
		}
		
		String body = "";
		List<String> exceptionList = new ArrayList<String>();
		
		// Up to three attempts with 10000 ms connect and read timeouts, ending at the first
		// non-empty body.
		String url = "http://v.example/uc/exam/get?vid=" + vid;
		for(int i = 3; i > 0; i--) {
			body = SDKUtil.getUrl2String(url, true, "UTF-8", 10000, 10000, exceptionList);
			if(!TextUtils.isEmpty(body))
				break;
		}
		
		// Checked again after the network calls so nothing is written to the database after a
		// stop.
		if(isStop) return false;
		if(TextUtils.isEmpty(body)) {
			String errorMesasge = "问答数据获取失败";
			Log.e(TAG, errorMesasge);
			PolyvQOSAnalytics.error(pid, vid, "download_type_question_not_data", "", "", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam());
			
			PolyvTestEvent.sendExceptionListToTestEvent(pid, exceptionList);
			if(listener != null) {
				PolyvDownloaderErrorReason errorReason = new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.QUESTION_NOT_DATA, new Throwable(errorMesasge));
				listener.onDownloadFail(errorReason);
			}
			return false;
		}
		
		List<QuestionVO> questionList;
		try {
			questionList = QuestionVO.formatQuestion(body, true);
		} catch (JSONException e) {
			Log.e(TAG, SDKUtil.getExceptionFullMessage(e, -1));
			PolyvQOSAnalytics.error(pid, vid, "download_type_exception", "", "", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam(), SDKUtil.getExceptionFullMessage(e));
			if(listener != null) {
				PolyvDownloaderErrorReason errorReason = new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.RUNTIME_EXCEPTION, e);
				listener.onDownloadFail(errorReason);
			}
			return false;
		}
		
		//只保留类型为0的问答
		List<QuestionVO> filterQuestionList = new ArrayList<QuestionVO>();
		// Only entries whose type is 0 are stored; all others are dropped.
		for(QuestionVO qusetionVO:questionList) {
			if(qusetionVO.getType() == 0){
				filterQuestionList.add(qusetionVO);
			}
		}
		
		QuestionDatabaseService qusetionDBService = PolyvSDKClient.getInstance().getQuestionDBService();
		// Deleting before inserting replaces any earlier stored questions for this vid, so an
		// empty filtered list leaves none.
		qusetionDBService.deleteQuestionByVid(vid);
		qusetionDBService.insertQuestionList(filterQuestionList);
		
		if(isM3U8Download) {
			m3u8Progress++;
			if(listener != null) {
				listener.onDownload(m3u8Progress, m3u8Total);
			}
		}
		return true;
	}
	
	/**
	 * 移除数据库中过期的和当前视频的视频信息
	 */
	private void saveVideoJSON() {
		// Only deletes: overdue video rows, via the argument 1, and then this vid's row.
		VideoDatabaseService dbService = PolyvSDKClient.getInstance().getVideoDBService();
		dbService.deleteOverdueVideo(1);
		dbService.deleteVideo(vid);
	}
	
	/**
	 * 下载视频的附加资源
	 */
	private void downloadExtraResource() {
		if(isStop) return ;
		
		// With no first image and no subtitles there is nothing to fetch and no progress to add.
		if(this.extraResourceList.size() <= 0) {
			return ;
		}
		
		//保存目录
		File saveDir = PolyvSDKClient.getInstance().getVideoDownloadExtraResourceDir(vid);
		
		InputStream inputStream = null;
		ReadableByteChannel rbc = null;
		File file = null;
		File tmpFile = null;
		FileOutputStream fos = null;
		FileChannel outChannel = null;
		for(String urlStr:this.extraResourceList) {
			// The name keeps its leading slash, e.g. ".../img/first.jpg" gives "/first.jpg", which
			// java.io.File still resolves as a child of saveDir.
			String fileName = urlStr.substring(urlStr.lastIndexOf("/"));
			file = new File(saveDir, fileName);
			//判断文件是否存在，存在则跳过，不存在则下载
			if(file.exists()) {
				if(isM3U8Download) {
					m3u8Progress++;
					if(listener != null) {
						listener.onDownload(m3u8Progress, m3u8Total);
					}
				}
				continue;
			}
			
			//获得临时的文件名
			String tmpFileName = fileName.substring(0, fileName.lastIndexOf("."));
			
			tmpFile = new File(saveDir, tmpFileName);
			if(tmpFile.exists()) {
				tmpFile.delete();
			}
			
			HttpURLConnection conn = null;
			try {
				//获得链接
		        URL url = new URL(urlStr);
		        conn = (HttpURLConnection) url.openConnection();
		        //设置参数
		        conn.setConnectTimeout(10000);
		        conn.setReadTimeout(20000);
		            
		        conn.setRequestMethod("GET");
		        // getResponseCode sends the request; only 200 and 206 responses are read.
		        int responseCode = conn.getResponseCode();

		        // Returning inside the try still runs the finally block, which closes the streams
		        // and disconnects.
		        if(isStop) return ;
		         
		        //判断请求是否成功
		        if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {
		            //获取文件流
		            int contentLength = conn.getContentLength();
		            // An unknown or zero Content-Length cannot be checked after the transfer, so
		            // the resource is counted as done and skipped; the finally block still runs.
		            if(contentLength <= 0) {
			        	if(isM3U8Download) {
							m3u8Progress++;
							if(listener != null) {
								listener.onDownload(m3u8Progress, m3u8Total);
							}
			        	}
		            	continue;
		            }
		            
		            inputStream = conn.getInputStream();
		            rbc = Channels.newChannel(inputStream);
		            
		            //写入临时文件
			        fos = new FileOutputStream(tmpFile);
		            outChannel = fos.getChannel();
		            // 2 KB buffer; each pass reads, flips to write what was read, then clears for
		            // the next read.
		            ByteBuffer bb = ByteBuffer.allocate(2 * 1024);
		            while (true) {
		            	// The stop flag is checked before every chunk, so a stop interrupts even a
		            	// large file.
		            	if(isStop) {
		            		bb.clear();
		            		return ;
		            	}
		                int ret = rbc.read(bb);
		                if (ret == -1) {
		                	//下载结束，长度一致才改为正式文件
		                	bb.clear();
		                	long tmpFileLength = tmpFile.length();
		                	// The temp file is renamed only when its length equals Content-Length;
		                	// otherwise it stays behind and the next run deletes it and fetches
		                	// again.
		                	if(contentLength == tmpFileLength){
		                		tmpFile.renameTo(file);
		                	}
		                    break;
		                }
		                bb.flip();
		                outChannel.write(bb);
		                bb.clear();
		            }
		        }
		        
		    	// Each resource adds exactly one progress unit whether saved, skipped, rejected by
		    	// status or failed, matching its unit in m3u8Total; only a stop ends the loop
		    	// without counting.
		    	if(isM3U8Download) {
		    		m3u8Progress++;
			    	if(listener != null) {
			    		listener.onDownload(m3u8Progress, m3u8Total);
			    	}
		    	}
			}catch(Exception e) {
				Log.e(TAG, SDKUtil.getExceptionFullMessage(e, -1));
				PolyvQOSAnalytics.error(pid, vid, "download_type_exception", "", "", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam(), SDKUtil.getExceptionFullMessage(e));
				if(isM3U8Download) {
		    		m3u8Progress++;
			    	if(listener != null) {
			    		listener.onDownload(m3u8Progress, m3u8Total);
			    	}
		    	}
			}finally {
		    	// Closes run in reverse order of opening: file channel, file stream, network
		    	// channel, network stream, then the connection.
		    	if(outChannel != null) {
		    		try {
						outChannel.close();
					} catch (IOException e) {
						Log.e(TAG, SDKUtil.getExceptionFullMessage(e, -1));
					}
		    	}
		    	if(fos != null) {
		    		try {
		    			fos.close();
					} catch (IOException e) {
						Log.e(TAG, SDKUtil.getExceptionFullMessage(e, -1));
					}
		    	}
		    	if(rbc != null) {
		    		try {
		    			rbc.close();
					} catch (IOException e) {
						Log.e(TAG, SDKUtil.getExceptionFullMessage(e, -1));
					}
		    	}
		    	if(inputStream != null) {
		    		try {
		    			inputStream.close();
					} catch (IOException e) {
						Log.e(TAG, SDKUtil.getExceptionFullMessage(e, -1));
					}
		    	}
		    	if(conn != null) {
		    		conn.disconnect();
		    	}
			}
		}
	}
	
	/**
	 * 根据m3u8数据获得TS地址集合
	 * @param m3u8data m3u8文件数据
	 * @return TS地址集合
	 */
	private List<Multimedia> getTSFileList(String m3u8data) {
		//域名替换ip
		String newM3u8Data = PolyvDnsUtil.tsReplaceInM3U8(m3u8data);
		
		//定义解析的格式
		Pattern tsPattern;
		// Selects which regex group holds the segment path, depending on whether the DNS utility
		// changed the playlist text.
		int tsPathGroup;
		//判断是否替换成功，如果替换成功则用新的格式
		if(m3u8data.equals(newM3u8Data)) {
			// Unchanged text: group 2 of TS_PATTERN is the path after the host, e.g. "/a/b_1.ts".
			tsPattern = TS_PATTERN;
			tsPathGroup = 2;
		}else {
			m3u8data = newM3u8Data;
			tsPattern = Pattern.compile("(https?://(([0-9]{1,3}\\.){3}?[0-9]{1,3})?/[^/]*)(.*\\.ts)");
			tsPathGroup = 4;
		}
		
		//通过正则表达式获得地址集合
		Pattern p = Pattern.compile("https?://.*\\.ts");
		// Because "." does not match a line break, each match spans from a scheme on a line to the
		// last ".ts" on that line.
		Matcher m = p.matcher(m3u8data);
		List<Multimedia> multimedias = new ArrayList<Multimedia>();
		PolyvSDKClient client = PolyvSDKClient.getInstance();
		String tsUrl = "";
		String vpid = "";
		String tsPath = "";
		String fileName = "";
		StringBuilder filePath = new StringBuilder();
		
		Matcher matcher = null;
		int rangeNum = 0;
		while (m.find()){
			tsUrl = m.group();
			/** 通过TS的地址提取路径部分 */
			matcher = tsPattern.matcher(tsUrl);
			if (matcher.find()) {
				// Only the path part decides the local name and sub-folders; the full tsUrl is
				// what gets downloaded.
				tsPath = matcher.group(tsPathGroup);
			}
			vpid = SDKUtil.getVpidFromTsUrl(tsUrl);
			/** 设置文件名和路径 */
			rangeNum = tsPath.lastIndexOf("/");
			fileName = tsPath.substring(rangeNum + 1, tsPath.length());
			filePath.delete(0, filePath.length());
			
			filePath.append(client.getDownloadDir().getAbsolutePath()).append(File.separator);
			if(hlsSpeedType == Video.HlsSpeedType.SPEED_1_5X) {
				filePath.append(hlsSpeedType.getName()).append("_");
			}
			filePath.append(vpid).append(File.separator).append(tsPath.substring(1, rangeNum));
			
			/** 文件必须位于下载目录内 */
			if(!isInsideDir(client.getDownloadDir(), new File(filePath.toString(), fileName))) {
				Log.e(TAG, "ts path outside download dir " + tsUrl);
				continue;
			}
			
			/** 将Ts地址加入到列表中 */
			multimedias.add(new Multimedia(tsUrl, filePath.toString(), fileName));
		}
		return multimedias;
	}
	
	/**
	 * 判断文件是否位于目录内
	 * @param dir 目录
	 * @param file 文件
	 * @return true 位于目录内
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			// Canonical paths resolve ".." and symbolic links; the trailing separator keeps "/dl"
			// from accepting "/dl2/x". An IOException is treated as outside.
			String base = dir.getCanonicalPath();
			if(!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * 删除视频，删除当前类里记录的任务（视频id 、 码率 、 播放速度）
	 * @return true删除成功
	 */
	public boolean deleteVideo() {
		// Uses this downloader's vid, possibly clamped bitRate, and speed.
		return deleteVideo(this.vid, this.bitRate, this.hlsSpeedType);
	}
	
	/**
	 * 删除视频，默认删除1.0倍播放速度的视频。
	 * @param vid  视频id
	 * @param bitRate 删除的视频码率
	 * @return true 删除成功
	 */
	public boolean deleteVideo(String vid, int bitRate) {
		// Defaults to the 1x speed, so 1.5x files for that bitrate are left in place.
		return deleteVideo(vid, bitRate, Video.HlsSpeedType.SPEED_1X);
	}
	
	/**
	 * 删除视频，vid，码率，播放速度 匹配删除
	 * @param vid  视频id
	 * @param bitRate 删除的视频码率
	 * @param hlsSpeedType 播放速度
	 * @return true 删除成功
	 */
	public boolean deleteVideo(String vid, int bitRate, Video.HlsSpeedType hlsSpeedType) {
		// stop(true) is only queued; the file and database deletion below runs at once on the
		// calling thread without waiting for it. Once that stop runs, this instance can no longer
		// start downloads.
		stop(true);
		deleteVideoFile(vid, bitRate, hlsSpeedType);
		
		/** 删除本地问答数据 */
		QuestionDatabaseService qusetionDBService = PolyvSDKClient.getInstance().getQuestionDBService();
		qusetionDBService.deleteQuestionByVid(vid);
		
		VideoDatabaseService dbService = PolyvSDKClient.getInstance().getVideoDBService();
		dbService.deleteVideo(vid);
		// Returns true even when deleteVideoFile returned false.
		return true;
	}
	
	/**
	 * 删除对应码率和播放速度的下载视频文件
	 * @param vid 视频id
	 * @param bitRate 码率
	 * @param hlsSpeedType 播放速度
	 * @return false表示vid格式不对或下载目录未设置
	 */
	private boolean deleteVideoFile(String vid, int bitRate, Video.HlsSpeedType hlsSpeedType) {
		// Here pvid ends at the last underscore; a vid without any underscore deletes no files but
		// the database rows are still removed by the caller.
		int range = vid.lastIndexOf("_");
		if (range == -1) {
			return false;
		}
		
		File downloadDir = PolyvSDKClient.getInstance().getDownloadDir();
		if(downloadDir == null) {
			return false;
		}
		String downloadDirPath = downloadDir.getAbsolutePath();
		
		String pvid = vid.substring(0, range);
		/** 本地m3u8文件 */
		StringBuilder localm3u8 = new StringBuilder();
		/** key文件 */
		StringBuilder localkey = new StringBuilder();
		/** 视频json文件 */
		StringBuilder localjson = new StringBuilder();
		/** TS文件夹 */
		StringBuilder localtsDir = new StringBuilder();
		// The names mirror downloadM3U8Key: for pvid "abc", bitRate 2 at 1x they are abc_2.m3u8,
		// abc_2.key, abc_2.json and the folder abc_2; 1.5x adds the speed prefix to all four.
		localm3u8.append(downloadDirPath).append(File.separator);
		localkey.append(downloadDirPath).append(File.separator);
		localjson.append(downloadDirPath).append(File.separator);
		localtsDir.append(downloadDirPath).append(File.separator);
		if(hlsSpeedType == Video.HlsSpeedType.SPEED_1_5X) {
			localm3u8.append(Video.HlsSpeedType.SPEED_1_5X.getName()).append("_");
			localkey.append(Video.HlsSpeedType.SPEED_1_5X.getName()).append("_");
			localjson.append(Video.HlsSpeedType.SPEED_1_5X.getName()).append("_");
			localtsDir.append(Video.HlsSpeedType.SPEED_1_5X.getName()).append("_");
		}
		localm3u8.append(pvid).append("_").append(bitRate).append(".m3u8");
		localkey.append(pvid).append("_").append(bitRate).append(".key");
		localjson.append(pvid).append("_").append(bitRate).append(".json");
		localtsDir.append(pvid).append("_").append(bitRate);
		
		File localM3u8File = new File(localm3u8.toString());
		if (localM3u8File.exists()) {
			localM3u8File.delete();
		}
		
		File localKeyFile = new File(localkey.toString());
		if(localKeyFile.exists()) {
			localKeyFile.delete();
		}
		
		File localJsonFile = new File(localjson.toString());
		if(localJsonFile.exists()) {
			localJsonFile.delete();
		}
		
		File localTSDir = new File(localtsDir.toString());
		//删除TS文件夹
		deleteDir(localTSDir);
		
		/** 本地mp4文件 */
		StringBuilder localmp4 = new StringBuilder();
		// MP4 names never carry a speed prefix; the temp path is the same name without ".mp4".
		localmp4.append(downloadDirPath).append(File.separator).append(pvid).append("_").append(bitRate).append(".mp4");
		/** 本地mp4临时文件 */
		StringBuilder localtmp = new StringBuilder();
		localtmp.append(downloadDirPath).append(File.separator).append(pvid).append("_").append(bitRate);
		File localmp4File = new File(localmp4.toString());
		if(localmp4File.exists()) {
			localmp4File.delete();
		}
		
		File localtmpFile = new File(localtmp.toString());
		if(localtmpFile.exists()) {
			localtmpFile.delete();
		}
		
		//判断视频附加资源是否需要移除
		StringBuilder scanLocalM3u8 = new StringBuilder();
		StringBuilder scanLocal15XM3u8 = new StringBuilder();
		StringBuilder scanLocalMp4 = new StringBuilder();
		// Extra resources are shared by every bitrate and speed of a video, so they are removed
		// only when no 1x playlist, 1.5x playlist or MP4 remains for any bitrate from min to max.
		// For example, deleting bitrate 2 while abc_3.mp4 exists keeps them.
		int minBitRate = BitRateEnum.getMinBitRate().getNum();
		int	maxBitRate =  BitRateEnum.getMaxBitRate().getNum();
		File file = null;
		boolean isCanDeleteExtraResource = true;
		for(int i = minBitRate; i <= maxBitRate; i++) {
			//判断是否有正常速度视频
			scanLocalM3u8.delete(0, scanLocalM3u8.length());
			scanLocalM3u8.append(downloadDirPath).append(File.separator).append(pvid).append("_").append(i).append(".m3u8");
			file = new File(scanLocalM3u8.toString());
			if(file.exists()){
				isCanDeleteExtraResource = false;
				break;
			}
			//判断是否有1.5倍速视频
			scanLocal15XM3u8.delete(0, scanLocal15XM3u8.length());
			scanLocal15XM3u8.append(downloadDirPath).append(File.separator).append(Video.HlsSpeedType.SPEED_1_5X.getName()).append("_").append(pvid).append("_").append(i).append(".m3u8");
			file = new File(scanLocal15XM3u8.toString());
			if(file.exists()) {
				isCanDeleteExtraResource = false;
				break;
			}
			scanLocalMp4.delete(0, scanLocalMp4.length());
			scanLocalMp4.append(downloadDirPath).append(File.separator).append(pvid).append("_").append(i).append(".mp4");
			file = new File(scanLocalMp4.toString());
			if(file.exists()) {
				isCanDeleteExtraResource = false;
				break;
			}
		}
		
		if(isCanDeleteExtraResource) {
			//删除附加资源
			File extraDir = PolyvSDKClient.getInstance().getVideoDownloadExtraResourceDir(vid);
			deleteDir(extraDir);
		}
		return true;
	}
	
	/**
	 * 删除所有码率的视频文件、附加资源和本地问答数据
	 * @param vid 删除的视频id
	 */
	public static void deleteVideo(String vid) {
		// Removes both speeds for every bitrate, then removes the extra resources and questions
		// unconditionally; unlike the instance methods it stops no download and leaves the video
		// database row.
		int minBitRate = BitRateEnum.getMinBitRate().getNum();
		int	maxBitRate =  BitRateEnum.getMaxBitRate().getNum();
		for(int i = minBitRate; i <= maxBitRate; i++) {
			deleteAllVideoFile(vid, i);
		}
		
		//删除视频附加资源
		deleteDir(PolyvSDKClient.getInstance().getVideoDownloadExtraResourceDir(vid));
		
		//删除本地问答数据
		QuestionDatabaseService qusetionDBService = PolyvSDKClient.getInstance().getQuestionDBService();
		qusetionDBService.deleteQuestionByVid(vid);
	}
	
	/**
	 * 删除对应码率的下载视频文件
	 * @param vid 视频id
	 * @param bitRate 码率
	 * @return true删除成功
	 */
	private static boolean deleteAllVideoFile(String vid, int bitRate) {
		// Same naming rules as deleteVideoFile, but covers 1x and 1.5x variants in one call.
		int range = vid.lastIndexOf("_");
		if (range == -1) {
			return false;
		}
		
		File downloadDir = PolyvSDKClient.getInstance().getDownloadDir();
		if(downloadDir == null) {
			return false;
		}
		String downloadDirPath = downloadDir.getAbsolutePath();
		
		String pvid = vid.substring(0, range);
		/** 本地m3u8文件 */
		StringBuilder localm3u8 = new StringBuilder();
		localm3u8.append(downloadDirPath).append(File.separator).append(pvid).append("_").append(bitRate).append(".m3u8");
		/** 本地1.5倍m3u8文件 */
		StringBuilder local15Xm3u8 = new StringBuilder();
		local15Xm3u8.append(downloadDirPath).append(File.separator).append(Video.HlsSpeedType.SPEED_1_5X.getName()).append("_")
							.append(pvid).append("_").append(bitRate).append(".m3u8");
		/** key文件 */
		StringBuilder localkey = new StringBuilder();
		localkey.append(downloadDirPath).append(File.separator).append(pvid).append("_").append(bitRate).append(".key");
		/** 1.5倍key文件 */
		StringBuilder local15Xkey = new StringBuilder();
		local15Xkey.append(downloadDirPath).append(File.separator).append(Video.HlsSpeedType.SPEED_1_5X.getName()).append("_")
						.append(pvid).append("_").append(bitRate).append(".key");
		/** 视频json文件 */
		StringBuilder localjson = new StringBuilder();
		localjson.append(downloadDirPath).append(File.separator).append(pvid).append("_").append(bitRate).append(".json");
		/** 1.5倍视频json文件 */
		StringBuilder local15Xjson = new StringBuilder();
		local15Xjson.append(downloadDirPath).append(File.separator).append(Video.HlsSpeedType.SPEED_1_5X.getName()).append("_")
					.append(pvid).append("_").append(bitRate).append(".json");
		/** 本地mp4文件 */
		StringBuilder localmp4 = new StringBuilder();
		localmp4.append(downloadDirPath).append(File.separator).append(pvid).append("_").append(bitRate).append(".mp4");
		/** 本地mp4临时文件 */
		StringBuilder localtmp = new StringBuilder();
		localtmp.append(downloadDirPath).append(File.separator).append(pvid).append("_").append(bitRate);
		
		File localkeyFile = new File(localkey.toString());
		File local15XkeyFile = new File(local15Xkey.toString());
		File localm3u8File = new File(localm3u8.toString());
		File local15Xm3u8File = new File(local15Xm3u8.toString());
		File localjsonFile = new File(localjson.toString());
		File local15XjsonFile = new File(local15Xjson.toString());
		File localmp4File = new File(localmp4.toString());
		File localtmpFile = new File(localtmp.toString());
		
		if (localm3u8File.exists()) {
			localm3u8File.delete();
		}
		if (local15Xm3u8File.exists()) {
			local15Xm3u8File.delete();
		}
		if(localkeyFile.exists()) {
			localkeyFile.delete();
		}
		if(local15XkeyFile.exists()) {
			local15XkeyFile.delete();
		}
		if(localjsonFile.exists()) {
			localjsonFile.delete();
		}
		if(local15XjsonFile.exists()) {
			local15XjsonFile.delete();
		}
		if(localmp4File.exists()) {
			localmp4File.delete();
		}
		if(localtmpFile.exists()) {
			localtmpFile.delete();
		}
		
		// Both folders end with a separator; java.io.File drops it, so these name the segment
		// folders for 1x and 1.5x.
		StringBuilder dir = new StringBuilder();
		dir.append(downloadDirPath).append(File.separator).append(pvid).append("_").append(bitRate).append(File.separator);
		File videoDir = new File(dir.toString());
		StringBuilder dir15X = new StringBuilder();
		dir15X.append(downloadDirPath).append(File.separator).append(Video.HlsSpeedType.SPEED_1_5X.getName()).append("_")
					.append(pvid).append("_").append(bitRate).append(File.separator);
		// Both deletions are always attempted, since the 1.5x result is computed first; the method
		// returns true only if both succeed.
		boolean is15XDirDeleted = deleteDir(new File(dir15X.toString()));
		return deleteDir(videoDir) && is15XDirDeleted;
	}

	/**
	 * 删除文件夹
	 * @param dir 文件夹
	 * @return true 删除成功
	 */
	private static boolean deleteDir(File dir) {
		// Depth-first: children are removed before their folder, stopping at the first failure and
		// leaving the rest. A path that does not exist counts as success.
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		if(dir.exists()) {
			return dir.delete();
		}else {
			return true;
		}
	}
	
	/**
	 * Runs on the download executor: loads video info, rejects bad status, clamps the bitrate,
	 * checks free space, chooses the HLS or MP4 URL, builds the extra resource list and dispatches
	 * by URL suffix.
	 */
	private class LoadVideoThread implements Runnable {
		private final String vid;
		
		public LoadVideoThread(String vid) {
			this.vid = vid;
		}
		
		@Override
		public void run() {
			// Background priority keeps this loader and the work it starts from competing with the
			// UI thread.
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			
			// Set here rather than in start(), so a task still waiting in the queue does not count
			// as downloading.
			isDownloading = true;
			List<String> exceptionList = new ArrayList<String>();
			// A null result means the info request failed; the collected exceptions go to a test
			// event and the listener gets GET_VIDEO_INFO_ERROR.
			PolyvVideoJSONVO videoJSONVO = SDKUtil.getVideoJSONString(vid, exceptionList);
			if(videoJSONVO == null) {
				Log.e(TAG, "get video info error");
				PolyvQOSAnalytics.error(pid, vid, "download_type_get_video_info_error", "", "", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam());
				
				PolyvTestEvent.sendExceptionListToTestEvent(pid, exceptionList);
				String errorMessage = "加载视频失败，请重试";
				if(listener != null) {
					PolyvDownloaderErrorReason errorReason = new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.GET_VIDEO_INFO_ERROR, new Throwable(errorMessage));
					listener.onDownloadFail(errorReason);
				}
				isDownloading = false;
				return ;
			}
			
			// video and videoBody are stored in fields because downloadQuestion reads video and
			// downloadM3U8Key writes videoBody to the json file.
			video = Video.fromJSONObject(vid, videoJSONVO.getJson());
			videoBody = videoJSONVO.getBody();
			if(video == null) {
				Log.e(TAG, "video is null");
				PolyvQOSAnalytics.error(pid, vid, "download_type_video_is_null", "", "", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam());
				
				PolyvTestEvent.sendExceptionListToTestEvent(pid, exceptionList);
				String errorMesasge = "加载视频失败，请重试";
				if(listener != null) {
					PolyvDownloaderErrorReason errorReason = new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.VIDEO_NULL, new Throwable(errorMesasge));
					listener.onDownloadFail(errorReason);
				}
				isDownloading = false;
				return ;
			}
			
			// Any status below 60 fails with VIDEO_STATUS_ERROR before a URL is chosen.
			if (video.getStatus() < 60) {
				String errorMesasge = "视频状态错误" + video.getStatus();
				Log.e(TAG, errorMesasge);

				PolyvQOSAnalytics.error(pid, vid, "download_type_video_status_error", "", "", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam(), String.valueOf(video.getStatus()));
				if(listener != null) {
					PolyvDownloaderErrorReason errorReason = new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.VIDEO_STATUS_ERROR, new Throwable(errorMesasge));
					listener.onDownloadFail(errorReason);
				}
				isDownloading = false;
				return;
			}
			
			String uri = "";
			// seed 1 or fullmp4 1 selects the HLS URL lists; otherwise the MP4 list is used. The
			// final downloader is still chosen by the URL suffix at the end.
			if(video.getSeed() == 1 || video.getFullmp4() == 1) {	//m3u8下载
				
				// The requested bitrate is clamped to getDfNum and the field is overwritten, e.g.
				// 3 with dfNum 2 becomes 2, so file names and deleteVideo() use the clamped value.
				if (bitRate > video.getDfNum()) {
					bitRate = video.getDfNum();
				}
				
				/** 判断内存是否足够 */
				long tsFileLength = video.getTsFileSize(bitRate);
				// The space check runs only when a positive size is known, comparing it with the
				// usable bytes of the download directory.
				if(tsFileLength > 0) {
					File downloadDir = PolyvSDKClient.getInstance().getDownloadDir();
					long space = downloadDir.getUsableSpace();
					if (space < tsFileLength) {
						String errorMesasge = "内存不足，请清除内存后再试";
						Log.e(TAG, errorMesasge);

						PolyvQOSAnalytics.error(pid, vid, "download_type_dir_space_lack", "", "", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam(), String.format("space %d ts file length %d", space, tsFileLength));
						if(listener != null) {
							PolyvDownloaderErrorReason errorReason = new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.DIR_SPACE_LACK, new Throwable(errorMesasge));
							listener.onDownloadFail(errorReason);
						}
						isDownloading = false;
						return;
					}
				}
				
				/** 获得对应码率的m3u8地址 */
				int index = bitRate - 1;
				try {
					switch(hlsSpeedType) {
					case SPEED_1X:
						uri = (String)video.getHls().get(index);
						break;
					case SPEED_1_5X:
						int size = video.getHls15X().size();
						// A 1.5x list shorter than the bitrate fails with HLS_15X_ERROR; an empty
						// entry at the index fails with HLS_15X_URL_ERROR.
						if(size == 0 || size < bitRate) {
							String errorMesasge = String.format("视频不支持1.5倍%s下载", BitRateEnum.getBitRate(bitRate).getName());
							Log.e(TAG, errorMesasge);
							PolyvQOSAnalytics.error(pid, vid, "download_type_hls_15x_error", "", "", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam(), String.valueOf(bitRate));
							if(listener != null) {
								PolyvDownloaderErrorReason errorReason = new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.HLS_15X_ERROR, new Throwable(errorMesasge));
								listener.onDownloadFail(errorReason);
							}
							return ;
						}
						
						if(TextUtils.isEmpty((String)video.getHls15X().get(index))) {
							String errorMesasge = String.format("1.5倍%s码率视频正在编码中，请稍后再试", BitRateEnum.getBitRate(bitRate).getName());
							Log.e(TAG, errorMesasge);
							PolyvQOSAnalytics.error(pid, vid, "download_type_hls_15x_url_error", "", "", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam(), String.valueOf(bitRate));
							if(listener != null) {
								PolyvDownloaderErrorReason errorReason = new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.HLS_15X_URL_ERROR, new Throwable(errorMesasge));
								listener.onDownloadFail(errorReason);
							}
							return ;
						}
						
						uri = (String)video.getHls15X().get(index);
						break;
					// Any other speed leaves uri empty, so neither branch at the end starts a
					// download.
					default:
						break;
					}
				}catch(Exception e) {
					Log.e(TAG, SDKUtil.getExceptionFullMessage(e, -1));
					PolyvQOSAnalytics.error(pid, vid, "download_type_exception", "", "", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam(), SDKUtil.getExceptionFullMessage(e));
					if(listener != null) {
						PolyvDownloaderErrorReason errorReason = new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.RUNTIME_EXCEPTION, e);
						listener.onDownloadFail(errorReason);
					}
					return ;
				}
			}else {//http下载
				
				if (bitRate > video.getDfNum()) {
					bitRate = video.getDfNum();
				}
				
				/** 判断内存是否足够 */
				long fileLength = video.getFileSize(bitRate);
				if(fileLength > 0) {
					File downloadDir = PolyvSDKClient.getInstance().getDownloadDir();
					long space = downloadDir.getUsableSpace();
					if (space < fileLength) {
						String errorMesasge = "内存不足，请清除内存后再试";
						Log.e(TAG, errorMesasge);
						
						PolyvQOSAnalytics.error(pid, vid, "download_type_dir_space_lack", "", "", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam(), String.format("space %d mp4 file length %d", space, fileLength));
						if(listener != null) {
							PolyvDownloaderErrorReason errorReason = new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.DIR_SPACE_LACK, new Throwable(errorMesasge));
							listener.onDownloadFail(errorReason);
						}
						isDownloading = false;
						return;
					}
				}
				
				/** http方式下载 */
				int index = bitRate - 1;
				try {
					uri = (String)video.getMp4().get(index);
				}catch(Exception e) {
					Log.e(TAG, SDKUtil.getExceptionFullMessage(e, -1));
					
					PolyvQOSAnalytics.error(pid, vid, "download_type_exception", "", "", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam(), SDKUtil.getExceptionFullMessage(e));
					if(listener != null) {
						PolyvDownloaderErrorReason errorReason = new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.RUNTIME_EXCEPTION, e);
						listener.onDownloadFail(errorReason);
					}
					return ;
				}
			}
			
			// Rebuilt on every run: the first-frame image if present, then each subtitle URL in
			// the map's iteration order; downloadTS counts one progress unit per entry.
			extraResourceList = new ArrayList<String>();
			//第一帧图片地址
			if(!TextUtils.isEmpty(video.getFirstImage())) {
				extraResourceList.add(video.getFirstImage());
			}
			//视频字幕
			if (video.getVideoSRT().size() > 0) {
				for (Map.Entry<String, String> entry : video.getVideoSRT().entrySet()) {
					extraResourceList.add(entry.getValue());
				}
			}
			
			/** 根据视频类型下载视频 */
			if(uri.endsWith(".m3u8")){
				// Set before dispatch because the later question and extra-resource steps read it
				// to decide whether to send progress.
				isM3U8Download = true;
				downloadTS(uri);
			}else if(uri.endsWith(".mp4")) {
				isM3U8Download = false;
				downloadMP4(uri);
			}
		}
	}
	
	/**
	 * Runs on the control executor, so it finishes before any later queued start task; with
	 * isDestroy it also releases downloaders, executors and the listener.
	 */
	private class StopRunnable implements Runnable {
		private boolean isDestroy = false;
		
		StopRunnable(boolean isDestroy) {
			this.isDestroy = isDestroy;
		}

		@Override
		public void run() {
			// The flag is raised first so the key, question and extra-resource loops see it, then
			// both downloaders are told to stop.
			isStop = true;
			if(tsDownloader != null) {
				tsDownloader.stop();
			}
			if(mp4Downloader != null) {
				mp4Downloader.stop();
			}
			
			//等待加载任务结束
			if(future != null && !future.isDone()) {
				try {
					future.get();
				} catch (InterruptedException e) {
					Log.e(TAG, SDKUtil.getExceptionFullMessage(e, -1));
					PolyvQOSAnalytics.error(pid, vid, "download_type_exception", "", "", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam(), SDKUtil.getExceptionFullMessage(e));
					if(listener != null) {
						PolyvDownloaderErrorReason errorReason = new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.RUNTIME_EXCEPTION, e);
						listener.onDownloadFail(errorReason);
					}
					return ;
				} catch (ExecutionException e) {
					Log.e(TAG, SDKUtil.getExceptionFullMessage(e, -1));
					
					PolyvQOSAnalytics.error(pid, vid, "download_type_exception", "", "", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam(), SDKUtil.getExceptionFullMessage(e));
					if(listener != null) {
						PolyvDownloaderErrorReason errorReason = new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.RUNTIME_EXCEPTION, e);
						listener.onDownloadFail(errorReason);
					}
					return ;
				}
			}
			
			// For a plain stop, downloaders, executors and listener are kept for reuse.
			isDownloading = false;
			if(!isDestroy) return;
			if(tsDownloader != null) {
				tsDownloader.destroy();
				tsDownloader = null;
			}
			if(mp4Downloader != null) {
				mp4Downloader.destroy();
				mp4Downloader = null;
			}
			// After these fields are null, start() and stop() on this instance queue nothing.
			if(playStopExecutorService != null) {
				playStopExecutorService.shutdownNow();
				playStopExecutorService = null;
			}
			if(executorService != null) {
				// shutdown lets already queued load tasks finish while refusing new ones.
				executorService.shutdown();
				executorService = null;
			}
			// Clearing the listener keeps later callbacks from reaching the caller.
			listener = null;
			future = null;
		}
	}
}
