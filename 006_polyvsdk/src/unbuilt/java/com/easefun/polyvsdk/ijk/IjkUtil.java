/*
 * Checks whether a downloaded video is complete on disk and builds the URI the player opens for
 * it: a loopback URL served by the local service for HLS, or a plain file path for MP4. On
 * playback errors it also runs diagnostics on a background thread. These ping the host, time a
 * fetch of the playlist and its first segment, and send the collected text as a GET report. It
 * also sends signed view-statistics requests. Every local path is built from the client
 * singleton's download directory and the part of the video id before its last underscore. The path
 * checks return early when that directory is null.
 */
package com.easefun.polyvsdk.ijk;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.easefun.polyvsdk.PolyvQOSAnalytics;
import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.SDKUtil;
import com.easefun.polyvsdk.Video;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IjkUtil {
	private static final String TAG = IjkUtil.class.getSimpleName();
	
	/**
	 * Passes 1x speed, so the files are looked up without a speed-name prefix.
	 */
	public static int validateM3U8Video(String videoId, int bitRate) {
		return validateM3U8Video(videoId, bitRate,Video.HlsSpeedType.SPEED_1X);
	}
	
	/**
	 * Returns 1 when the local m3u8, all its ts files and the key (if any) exist;
	 * 2 no download dir or m3u8 missing, 3 empty m3u8, 4 no ts entries,
	 * 5 a ts file missing, 6 key file missing.
	 */
	public static int validateM3U8Video(String videoId, int bitRate,Video.HlsSpeedType hlsSpeedType) {
		// The video id must contain an underscore: if it has none, lastIndexOf gives -1 and
		// substring(0, -1) throws. For example "abc_1" yields "abc".
		int range = videoId.lastIndexOf("_");
		String pvid = videoId.substring(0, range);
		// A missing download directory returns the same code 2 as a missing playlist, so callers
		// cannot tell the two apart.
		if (null==PolyvSDKClient.getInstance().getDownloadDir()) {
			return 2;
		}
		
		StringBuilder m3u8SB = new StringBuilder();
		m3u8SB.append(PolyvSDKClient.getInstance().getDownloadDir().getAbsolutePath())
		.append(File.separator);
		// Only 1.5x files carry the speed name and an underscore as a prefix. For bitRate 2 the
		// path is dir/<name>_abc_2.m3u8 at 1.5x, and dir/abc_2.m3u8 at any other speed.
		if(hlsSpeedType== Video.HlsSpeedType.SPEED_1_5X){
			m3u8SB.append(hlsSpeedType.getName()).append("_");
		}
		m3u8SB.append(pvid).append("_")
		.append(bitRate).append(".m3u8");
		File m3u8 = new File(m3u8SB.toString());
		if (m3u8.exists()) {
			String m3u8Body = SDKUtil.getFile2String(m3u8);
			if (TextUtils.isEmpty(m3u8Body)) {
				return 3;
			}
			// Segment paths are resolved under the same directory with the same speed prefix, so a
			// 1.5x playlist is checked only against 1.5x segment files.
			List<String> tsList = getTSFileList(m3u8Body,hlsSpeedType);
			if (tsList.size() == 0) {
				return 4;
			}
			
			File tsFile = null;
			// Stops at the first missing segment and returns 5; segments listed after it are not
			// checked.
			for (String tsPath : tsList) {
				tsFile = new File(tsPath);
				if (!tsFile.exists()) {
					return 5;
				}
			}
			// The key file is required only when the playlist text contains EXT-X-KEY anywhere.
			// Its path mirrors the playlist path with .key in place of .m3u8.
			int findIndex = m3u8Body.indexOf("EXT-X-KEY");
			if (findIndex > -1) {
				StringBuilder keySB = new StringBuilder();
				keySB.append(PolyvSDKClient.getInstance().getDownloadDir().getAbsolutePath())
				.append(File.separator);
				if(hlsSpeedType== Video.HlsSpeedType.SPEED_1_5X){
					keySB.append(hlsSpeedType.getName()).append("_");
				}
				keySB.append(pvid).append("_")
				.append(bitRate).append(".key");
				File key = new File(keySB.toString());
				if (!key.exists()) {
					return 6;
				}
			}
		} else {
			return 2;
		}
		return 1;
	}
	 
	/**
	 * Precondition: the download directory must be non-null, because it is dereferenced for every
	 * match without a check; the callers shown check it first. The pattern's dot does not cross
	 * line breaks, so each match runs from the first slash to the last "ts" on its line. For
	 * example, "/abc/abc_2_0.ts" is taken whole.
	 */
	private static List<String> getTSFileList(String m3u8data,Video.HlsSpeedType hlsSpeedType) {
		Pattern p = Pattern.compile("/.*ts");
		Matcher m = p.matcher(m3u8data);
		List<String> multimedias = new ArrayList<String>();
		PolyvSDKClient client = PolyvSDKClient.getInstance();
		String vpid = "", tsPath = "";
		StringBuilder filePath = new StringBuilder();
		while (m.find()) {
			tsPath = m.group();
			// Each local file path is dir + separator + optional speed prefix + the id derived
			// from the segment URL + the matched path, which itself starts with a slash.
			vpid = SDKUtil.getVpidFromTsUrl(tsPath);
			// One builder is reused across matches, so it is emptied before each path is
			// assembled.
			filePath.delete(0, filePath.length());
			filePath.append(client.getDownloadDir().getAbsolutePath())
			.append(File.separator);
			if(hlsSpeedType== Video.HlsSpeedType.SPEED_1_5X){
				filePath.append(hlsSpeedType.getName()).append("_");
			}
			filePath.append(vpid).append(tsPath);
			multimedias.add(filePath.toString());
		}
		return multimedias;
	}
	
	/**
	 * MP4 downloads have no speed variants, so no prefix is added. A null result covers both an
	 * unset directory and a missing file.
	 */
	static File validateMP4Video(String videoId, int bitRate) {
		int range = videoId.lastIndexOf("_");
		String pvid = videoId.substring(0, range);
		if (null==PolyvSDKClient.getInstance().getDownloadDir()) {
			return null;
		}
		StringBuilder mp4SB = new StringBuilder();
		mp4SB.append(PolyvSDKClient.getInstance().getDownloadDir().getAbsolutePath())
			.append(File.separator)
			.append(pvid).append("_")
			.append(bitRate).append(".mp4");
		File mp4 = new File(mp4SB.toString());
		if (mp4.exists()) {
			return mp4;
		}
		return null;
	}
	
	static Uri getLocalM3U8Uri(String pid, String videoId, int bitRate, Video.HlsSpeedType hlsSpeedType) {
		int range = videoId.lastIndexOf("_");
		String pvid = videoId.substring(0, range);
		String ts = String.valueOf(System.currentTimeMillis());
		String sign = PolyvSDKClient.getInstance().getSignToString(ts, pvid);
		StringBuilder videoUri = new StringBuilder();
		// File.separator serves as the URL path separator here; on Android it is "/".
		videoUri.append("http://127.0.0.1:").append(PolyvSDKClient.getInstance().getPort())
		.append(File.separator);
		switch (hlsSpeedType){
			case SPEED_1X:
				videoUri.append("hls");
				break;
			case SPEED_1_5X:
				videoUri.append("hls_15x");
				break;
			default:
				break;
		}
		videoUri.append(File.separator)
		.append(pvid)
		.append("_").append(bitRate)
		.append(".m3u8?ts=").append(ts)
		.append("&sign=").append(sign)
		.append("&pid=").append(pid);
		return Uri.parse(videoUri.toString());
	}
	
	/**
	 * The result has no scheme; it is the absolute file path parsed as a Uri.
	 */
	static Uri getLocalMP4Uri(File file) {
		return Uri.parse(file.getAbsolutePath());
	}
	
	/**
	 * Returns at once; all the work runs on a new thread. The steps are: parse the path, confirm
	 * the local service, ping the host, fetch and time the playlist, fetch and time its first
	 * segment, then send the report and the QOS error.
	 */
	static void playerErrorM3U8Statistics(final String pid, final String vid, final String path
			, final Context mContext
			, final int framework_err
			, final int impl_err
			, final String dataSource) {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				URI uri = null;
				try {
					// An unparsable path ends the run after a single QOS error. That error packs
					// the data source and both error codes into one formatted field and names the
					// bad path.
					uri = new URI(path);
				} catch (URISyntaxException e1) {
					Log.e(TAG, SDKUtil.getExceptionFullMessage(e1, -1));
					PolyvQOSAnalytics.error(pid, vid, "video_type_on_error_listener", "", "", "", "", PolyvQOSAnalytics
							.getQOSAnalyticsParam(), String.format("%s implErr[%d] frameworkErr[%d]", dataSource, impl_err, framework_err), String.format("statistics m3u8 path error:%s", path));
					return;
				}
				
				// The playlist URL points at the local service, so when the service is not started
				// there is nothing to probe. The run ends with a "service not start" QOS error.
				boolean isStart = PolyvSDKClient.getInstance().isServiceStart();
				if (!isStart) {
					PolyvQOSAnalytics.error(pid, vid, "video_type_on_error_listener", "", "", "", "", PolyvQOSAnalytics
							.getQOSAnalyticsParam(), String.format("%s implErr[%d] frameworkErr[%d]", dataSource, impl_err, framework_err), "service not start");
					return;
				}
				
				// getHost can return null; String.valueOf then passes the text "null" to ping.
				String host = uri.getHost();
				Process p = null;
				
				try {
					// Sends one ping packet. If exec throws, p stays null and the report gets
					// "[ping error]" in place of the ping output.
					p = Runtime.getRuntime().exec(new String[] {"ping", "-c", "1", String.valueOf(host)});
				} catch (IOException e) {
					Log.e(TAG, SDKUtil.getExceptionFullMessage(e, -1));
				}
				
				StringBuilder sendServerMsg = new StringBuilder();
				if (null == p) {
					sendServerMsg.append("[ping error]");
				} else {
					InputStream inputStream = null;
					ReadableByteChannel rbc = null;
					ByteArrayOutputStream bout = null;
					WritableByteChannel wbc = null;
					try {
						// Reads the ping's stderr to end of stream first, then its stdout the same
						// way. The stderr part is tagged "ping error msg"; the stdout part is
						// bracketed without a tag.
						inputStream = p.getErrorStream();
						rbc = Channels.newChannel(inputStream);
						bout = new ByteArrayOutputStream();
						wbc = Channels.newChannel(bout);
						ByteBuffer bb = ByteBuffer.allocate(4096);
						int ret;
						String msg = "";
						// Standard channel copy: flip the buffer to drain what was read into the
						// output, then clear it for the next read. read returns -1 only at end of
						// stream.
						while((ret = rbc.read(bb)) != -1) {
							bb.flip();
							wbc.write(bb);
							bb.clear();
						}
						
						bb.clear();
						msg = new String(bout.toByteArray(), "UTF-8");
						// Caps each captured output at 130 characters so the report query stays
						// short.
						if (msg.length() > 130)  {
							msg = msg.substring(0, 130);
						}
						sendServerMsg.append("[ping error msg=").append(msg).append("]");
					} catch(Exception e) {
						Log.e(TAG, SDKUtil.getExceptionFullMessage(e, -1));
					} finally {
						if (null != wbc) {
							try {
								wbc.close();
							} catch (IOException e) {}
						}
						if (null != bout) {
							try {
								bout.close();
							} catch (IOException e) {}
						}
						if (null != rbc) {
							try {
								rbc.close();
							} catch (IOException e) {}
						}
						if (null != inputStream) {
							try {
								inputStream.close();
							} catch (IOException e) {}
						}
					}
					
					try {
						inputStream = p.getInputStream();
						rbc = Channels.newChannel(inputStream);
						bout = new ByteArrayOutputStream();
						wbc = Channels.newChannel(bout);
						ByteBuffer bb = ByteBuffer.allocate(4096);
						int ret;
						String msg = "";
						while((ret = rbc.read(bb)) != -1) {
							bb.flip();
							wbc.write(bb);
							bb.clear();
						}
						
						bb.clear();
						msg = new String(bout.toByteArray(), "UTF-8");
						if (msg.length() > 130) {
							msg = msg.substring(0, 130);
						}
						sendServerMsg.append("[").append(msg).append("]");
					} catch (Exception e) {
						Log.e(TAG, SDKUtil.getExceptionFullMessage(e, -1));
					} finally {
						if (null != wbc) {
						try {
								wbc.close();
							} catch (IOException e) {}
						}
						if (null != bout) {
							try {
								bout.close();
							} catch (IOException e) {}
						}
						if (null != rbc) {
							try {
								rbc.close();
							} catch (IOException e) {}
						}
						if (null != inputStream) {
							try {
								inputStream.close();
							} catch (IOException e) {}
						}
					}
				}
				
				// Records the last path segment with its leading slash, query included. For
				// example ".../hls/abc_2.m3u8?ts=1&sign=x&pid=p" gives
				// "/abc_2.m3u8?ts=1&sign=x&pid=p".
				sendServerMsg.append("[req=").append(path.substring(path.lastIndexOf("/")))
					.append(",");
				String m3u8Data = "";
				InputStream m3u8InputStream = null;
				ReadableByteChannel m3u8InputChannel = null;
				ByteArrayOutputStream m3u8OutputStream = null;
				WritableByteChannel m3u8OutputChannel = null;
				try {
					// Times connect, response and the full body read. The "time=...ms]" part,
					// which closes this bracket, is appended only if the read completes.
					long startTime = System.currentTimeMillis();
					URL m3u8Url = new URL(path);
					HttpURLConnection m3u8Conn = (HttpURLConnection)m3u8Url.openConnection();
					m3u8Conn.setConnectTimeout(30000);
					m3u8Conn.setReadTimeout(45000);
					m3u8Conn.setRequestMethod("GET");
					m3u8Conn.connect();
					int responseCode = m3u8Conn.getResponseCode();
					sendServerMsg.append("res=").append(responseCode)
						.append(",");
					m3u8InputStream = m3u8Conn.getInputStream();
					m3u8InputChannel = Channels.newChannel(m3u8InputStream);
					m3u8OutputStream = new ByteArrayOutputStream();
					m3u8OutputChannel = Channels.newChannel(m3u8OutputStream);

					ByteBuffer bb = ByteBuffer.allocate(4096);
					int ret = 0;
					while((ret = m3u8InputChannel.read(bb)) != -1) {
						bb.flip();
						m3u8OutputChannel.write(bb);
						bb.clear();
					}
					
					bb.clear();
					long endTime = System.currentTimeMillis();
					sendServerMsg.append("time=").append(endTime - startTime).append("ms]");
					m3u8Data = new String(m3u8OutputStream.toByteArray(), "UTF-8");
				} catch (Exception e) {
					Log.e(TAG, SDKUtil.getExceptionFullMessage(e, -1));
					StringBuilder requestUrl = new StringBuilder();
					requestUrl.append("http://stats-a.example/test_event")
						.append("?pid=").append(pid)
						.append("&desc=").append(Uri.encode(SDKUtil.getExceptionFullMessage(e)));
					sendHttpRequest(requestUrl.toString());
				} finally {
					if (null != m3u8OutputChannel) {
						try {
							m3u8OutputChannel.close();
						} catch (IOException e2) {}
					}
					if (null != m3u8OutputStream) {
						try {
							m3u8OutputStream.close();
						} catch (IOException e2) {}
					}
					if (null != m3u8InputChannel) {
						try {
							m3u8InputChannel.close();
						} catch (IOException e2) {}
					}
					if (null != m3u8InputStream) {
						try {
							m3u8InputStream.close();
						} catch (IOException e2) {}
					}
				}
				
				if (!TextUtils.isEmpty(m3u8Data)) {
					// Takes only the first absolute http URL ending in "ts" on a line of the
					// playlist. Playlists with relative segment paths produce "[not ts url]".
					Pattern tsPattern = Pattern.compile("http://.*ts");
					Matcher tsMatcher = tsPattern.matcher(m3u8Data);
					String firstTsPath = "";
					if (tsMatcher.find()) {
						firstTsPath = tsMatcher.group();
					}
					if (TextUtils.isEmpty(firstTsPath)) {
						sendServerMsg.append("[not ts url]");
					} else {
						// The file name keeps its leading slash, and new File(dir, "/x.ts") still
						// resolves inside dir. Any earlier copy is deleted so the download writes
						// a fresh file.
						String fileName = firstTsPath.substring(firstTsPath.lastIndexOf("/"),
								firstTsPath.length());
						File dir = mContext.getFilesDir();
						File file = new File(dir, fileName);
						if (file.exists()) {
							file.delete();
						}
						sendServerMsg.append("[req=").append(firstTsPath.substring(firstTsPath.lastIndexOf("/")))
							.append(",");
						
						InputStream tsInputStream = null;
						ReadableByteChannel tsInputChannel = null;
						FileOutputStream tsOutputStream = null;
						FileChannel tsOutputChannel = null;
						try {
							long startTime = System.currentTimeMillis();
							URL tsUrl = new URL(firstTsPath);
							HttpURLConnection tsConn = (HttpURLConnection)tsUrl.openConnection();
							tsConn.setConnectTimeout(30000);
							// Segments get a 120 s read timeout against 45 s for the playlist,
							// since a segment body is far larger.
							tsConn.setReadTimeout(120000);
							tsConn.setRequestMethod("GET");
							tsConn.connect();
							int responseCode = tsConn.getResponseCode();
							sendServerMsg.append("res=").append(responseCode)
								.append(",");
							tsInputStream = tsConn.getInputStream();
							tsInputChannel = Channels.newChannel(tsInputStream);
							tsOutputStream = new FileOutputStream(file);
							tsOutputChannel = tsOutputStream.getChannel();
							ByteBuffer bb = ByteBuffer.allocate(4096);
							int ret = 0;
							while((ret = tsInputChannel.read(bb)) != -1) {
								bb.flip();
								tsOutputChannel.write(bb);
								bb.clear();
							}
							
							bb.clear();
							long endTime = System.currentTimeMillis();
							sendServerMsg.append("time=").append(endTime - startTime).append("ms]");
						} catch(Exception e) {
							// As with the playlist, a failed segment fetch sends its own exception
							// event, and the timing bracket is left unclosed in the report.
							Log.e(TAG, SDKUtil.getExceptionFullMessage(e, -1));
							StringBuilder requestUrl = new StringBuilder();
							requestUrl.append("http://stats-a.example/test_event")
								.append("?pid=").append(pid)
								.append("&desc=").append(Uri.encode(SDKUtil.getExceptionFullMessage(e)));
							sendHttpRequest(requestUrl.toString());
						} finally {
							if (null != tsOutputChannel) {
								try {
									tsOutputChannel.close();
								} catch (IOException e2) {}
							}
							if (null != tsOutputStream) {
								try {
									tsOutputStream.close();
								} catch (IOException e2) {}
							}
							if (null != tsInputChannel) {
								try {
									tsInputChannel.close();
								} catch (IOException e2) {}
							}
							if (null != tsInputStream) {
								try {
									tsInputStream.close();
								} catch (IOException e2) {}
							}
						}
					}
				} else {
					sendServerMsg.append("[m3u8 is empty]");
				}
				
				String message = "";
				try {
					// The whole accumulated report is URL-encoded once and becomes the desc query
					// value. If the encoding is unsupported, a fixed message is sent in its place.
					message = URLEncoder.encode(sendServerMsg.toString(), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					message = "url encoder error";
				}
				StringBuilder requestUrl = new StringBuilder();
				requestUrl.append("http://stats-a.example/test_event")
					.append("?pid=").append(pid)
					.append("&desc=").append(message);
				sendHttpRequest(requestUrl.toString());
				Log.i(TAG, sendServerMsg.toString());
				// On the full path the QOS call passes impl_err, framework_err and the data source
				// as separate fields. The early exits instead pack them into one formatted string
				// followed by a reason.
				PolyvQOSAnalytics.error(pid, vid, "video_type_on_error_listener", "", "", "", "", PolyvQOSAnalytics
						.getQOSAnalyticsParam(), String.valueOf(impl_err), String.valueOf(framework_err), dataSource);
			}
			
		});
		thread.start();
	}
	
	/**
	 * Same diagnostic thread as the HLS variant, with three differences: there is no local-service
	 * check, the report starts with "MP4", and only the ping output is reported, with no file
	 * fetch.
	 */
	static void playerErrorMP4Statistics(final String pid,
			final String vid,
			final String path,
			final Context mContext,
			final int framework_err,
			final int impl_err,
			final String dataSource) {
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				URI uri = null;
				try {
					uri = new URI(path);
				} catch (URISyntaxException e1) {
					Log.e(TAG, SDKUtil.getExceptionFullMessage(e1, -1));
					PolyvQOSAnalytics.error(pid, vid, "video_type_on_error_listener", "", "", "", "", PolyvQOSAnalytics
							.getQOSAnalyticsParam(), String.format("%s implErr[%d] frameworkErr[%d]", dataSource, impl_err, framework_err), String.format("statistics mp4 path error:%s", path));
					return;
				}
				String host = uri.getHost();
				Process p = null;
				
				try {
					p = Runtime.getRuntime().exec(new String[] {"ping", "-c", "1", String.valueOf(host)});
				} catch (IOException e) {
					Log.e(TAG, SDKUtil.getExceptionFullMessage(e, -1));
				}
				
				StringBuilder sendServerMsg = new StringBuilder();
				sendServerMsg.append("MP4");
				if (null == p) {
					sendServerMsg.append("[ping error]");
				} else {
					InputStream inputStream = null;
					ReadableByteChannel rbc = null;
					ByteArrayOutputStream bout = null;
					WritableByteChannel wbc = null;
					try {
						inputStream = p.getErrorStream();
						rbc = Channels.newChannel(inputStream);
						bout = new ByteArrayOutputStream();
						wbc = Channels.newChannel(bout);
						ByteBuffer bb = ByteBuffer.allocate(4096);
						int ret;
						String msg = "";
						while((ret = rbc.read(bb)) != -1) {
							bb.flip();
							wbc.write(bb);
							bb.clear();
						}
						
						bb.clear();
						msg = new String(bout.toByteArray(), "UTF-8");
						if (msg.length() > 130)  {
							msg = msg.substring(0, 130);
						}
						sendServerMsg.append("[ping error msg=").append(msg).append("]");
					} catch(Exception e) {
						Log.e(TAG, SDKUtil.getExceptionFullMessage(e, -1));
					} finally {
						if (null != wbc) {
							try {
								wbc.close();
							} catch (IOException e) {}
						}
						if (null != bout) {
							try {
								bout.close();
							} catch (IOException e) {}
						}
						if (null != rbc) {
							try {
								rbc.close();
							} catch (IOException e) {}
						}
						if (null != inputStream) {
							try {
								inputStream.close();
							} catch (IOException e) {}
						}
					}
					
					try {
						inputStream = p.getInputStream();
						rbc = Channels.newChannel(inputStream);
						bout = new ByteArrayOutputStream();
						wbc = Channels.newChannel(bout);
						ByteBuffer bb = ByteBuffer.allocate(4096);
						int ret;
						String msg = "";
						while((ret = rbc.read(bb)) != -1) {
							bb.flip();
							wbc.write(bb);
							bb.clear();
						}
						
						bb.clear();
						msg = new String(bout.toByteArray(), "UTF-8");
						if (msg.length() > 130) {
							msg = msg.substring(0, 130);
						}
						sendServerMsg.append("[").append(msg).append("]");
					} catch (Exception e) {
						Log.e(TAG, SDKUtil.getExceptionFullMessage(e, -1));
					} finally {
						if (null != wbc) {
						try {
								wbc.close();
							} catch (IOException e) {}
						}
						if (null != bout) {
							try {
								bout.close();
							} catch (IOException e) {}
						}
						if (null != rbc) {
							try {
								rbc.close();
							} catch (IOException e) {}
						}
						if (null != inputStream) {
							try {
								inputStream.close();
							} catch (IOException e) {}
						}
					}
				}
				
				String message = "";
				try {
					message = URLEncoder.encode(sendServerMsg.toString(), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					message = "url encoder error";
				}
				StringBuilder requestUrl = new StringBuilder();
				requestUrl.append("http://stats-a.example/test_event")
					.append("?pid=").append(pid)
					.append("&desc=").append(message);
				sendHttpRequest(requestUrl.toString());
				Log.i(TAG, sendServerMsg.toString());
				PolyvQOSAnalytics.error(pid, vid, "video_type_on_error_listener", "", "", "", "", PolyvQOSAnalytics
						.getQOSAnalyticsParam(), String.valueOf(impl_err), String.valueOf(framework_err), dataSource);
			}
			
		});
		thread.start();
	}
	
	/**
	 * The signature is MD5 over the salt followed by pid, vid, flow, pd and cts; sd, duration, ts
	 * and the viewer fields are not signed. For pid "p", vid "v", flow 100, pd 5 and cts 7, the
	 * text after the salt is "pv10057".
	 */
	static void statDemand(String pid, String vid, long flow, int pd, int sd, int cts, int duration, String viewerId) {
		String ts = String.valueOf(System.currentTimeMillis());
		StringBuilder plainSign = new StringBuilder();
		plainSign.append("SIGN_SALT_PLACEHOLDER").append(pid).append(vid).append(flow).append(pd).append(cts);
		String sign = SDKUtil.MD5(plainSign.toString());
		StringBuilder urlSB = new StringBuilder();
		urlSB.append("http://stats-a.example/v1/view")
			.append("?pid=").append(pid)
			.append("&uid=").append(PolyvSDKClient.getInstance().getUserId())
			.append("&vid=").append(vid)
			.append("&flow=").append(flow)
			.append("&pd=").append(pd)
			.append("&sd=").append(sd)
			.append("&ts=").append(ts)
			.append("&sign=").append(sign)
			.append("&session_id=");
		// session_id is left empty when viewerId is empty. Otherwise viewerId is Base64 without
		// line breaks, then URI-encoded, because Base64 output can contain +, / and =. getBytes
		// uses the platform default charset.
		if (!TextUtils.isEmpty(viewerId)) {
			urlSB.append(Uri.encode(Base64.encodeToString(viewerId.getBytes(), Base64.NO_WRAP)));
		}
		// param1 to param4 are sent empty, and param5 carries a fixed SDK tag.
		urlSB.append("&param1=")
			.append("&param2=")
			.append("&param3=")
			.append("&param4=")
			.append("&param5=").append("polyv-android-sdk1.0.32")
			.append("&cts=").append(cts)
			.append("&duration=").append(duration);
		// The request runs on the calling thread. Callers must not be on Android's main thread,
		// where network calls are rejected.
		sendHttpRequest(urlSB.toString());
	}
	
	/**
	 * Live variant: it signs pid, channelId, flow and pd with no cts, takes uid from the caller
	 * rather than the client, and sends no cts or duration.
	 */
	static void statLive(String pid, String uid, String channelId, long flow, int pd, int sd, String viewerId) {
		String ts = String.valueOf(System.currentTimeMillis());
		StringBuilder plainSign = new StringBuilder();
		plainSign.append("SIGN_SALT_PLACEHOLDER").append(pid).append(channelId).append(flow).append(pd);
		String sign = SDKUtil.MD5(plainSign.toString());
		StringBuilder urlSB = new StringBuilder();
		urlSB.append("http://stats-b.example/v1/view")
			.append("?pid=").append(pid)
			.append("&uid=").append(uid)
			.append("&cid=").append(channelId)
			.append("&flow=").append(flow)
			.append("&pd=").append(pd)
			.append("&sd=").append(sd)
			.append("&ts=").append(ts)
			.append("&sign=").append(sign)
			.append("&session_id=");
		if (!TextUtils.isEmpty(viewerId)) {
			urlSB.append(Uri.encode(Base64.encodeToString(viewerId.getBytes(), Base64.NO_WRAP)));
		}
		urlSB.append("&param1=")
			.append("&param2=")
			.append("&param3=")
			.append("&param4=")
			.append("&param5=").append("polyv-android-sdk1.0.32");
		sendHttpRequest(urlSB.toString());
	}
	
	/**
	 * Fire-and-forget GET. Only the response code is read, and the body is never consumed. I/O and
	 * malformed-URL failures are logged and swallowed, so a statistics failure never reaches the
	 * playback code.
	 */
	private static void sendHttpRequest(String urlStr) {
		URL url;
		try {
			url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			// Short 10 s connect and 15 s read limits bound how long a report can hold its thread.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod("GET");
			conn.addRequestProperty("User-Agent", "polyv-android-sdk");
			conn.connect();
			int code = conn.getResponseCode();
			// Logs the full request URL, including pid and signature, together with the response
			// code.
			Log.d(TAG, new StringBuilder(urlStr).append(" responseCode = ").append(code).toString());
			conn.disconnect();
		} catch (MalformedURLException e) {
			Log.e(TAG, SDKUtil.getExceptionFullMessage(e, -1));
		} catch (IOException e) {
			Log.e(TAG, SDKUtil.getExceptionFullMessage(e, -1));
		}
	}
	
}
