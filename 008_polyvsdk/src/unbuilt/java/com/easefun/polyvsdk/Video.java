/*
 * Holds one video's metadata parsed from a JSON object, together with the nested Resolution and
 * Player value types. fromJSONObject reads every key with a fallback default, turns JSON arrays
 * into lists and attaches the vid with setVid after construction. loadVideo runs LoadVideoJson on
 * a background thread, which calls SDKUtil.loadVideoJSON2Video and passes the resulting Video, or
 * null on any exception, to an OnVideoLoaded callback. Every field except vid is final, and the
 * constructor stores the list references it is given without copying, so the getters return those
 * same lists.
 */
package com.easefun.polyvsdk;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Video {
	private final int outBr;
	private final String teaserUrl;
	private final String swfLink;
	private final String hlsLevel;
	private final int myBr;
	private final int status;
	private final int seed;
	private final String videoLink;
	private final List<String> mp4;
	private final List<Resolution> resolution;
	private final int teaserShow;
	private final String hlsIndex;
	private final List<String> hls;
	private final int dfNum;
	private final List<Long> fileSize;
	private final String duration;
	private final String firstImage;
	private final double ratio;
	private final String disableHost;
	private final Player player;
	private final int openDanmu;
	private final boolean outflow;
	private final String validUrl;
	private final int settingType;
	private final String enableHost;
	private final boolean timeoutFlow;
	
	/**
	 * The only mutable field. It is not a constructor argument, so it stays null until setVid is
	 * called; fromJSONObject does that right after construction.
	 */
	private String vid;

	public Video(int outBr, String teaserUrl, String swfLink, String hlsLevel,
			int myBr, int status, int seed, String videoLink, List<String> mp4,
			List<Resolution> resolution, int teaserShow, String hlsIndex,
			List<String> hls, int dfNum, List<Long> fileSize, String duration,
			String firstImage, double ratio, String disableHost, Player player,
			int openDanmu, boolean outflow, String validUrl, int settingType,
			String enableHost, boolean timeoutFlow) {
		super();
		this.outBr = outBr;
		this.teaserUrl = teaserUrl;
		this.swfLink = swfLink;
		this.hlsLevel = hlsLevel;
		this.myBr = myBr;
		this.status = status;
		this.seed = seed;
		this.videoLink = videoLink;
		this.mp4 = mp4;
		this.resolution = resolution;
		this.teaserShow = teaserShow;
		this.hlsIndex = hlsIndex;
		this.hls = hls;
		this.dfNum = dfNum;
		this.fileSize = fileSize;
		this.duration = duration;
		this.firstImage = firstImage;
		this.ratio = ratio;
		this.disableHost = disableHost;
		this.player = player;
		this.openDanmu = openDanmu;
		this.outflow = outflow;
		this.validUrl = validUrl;
		this.settingType = settingType;
		this.enableHost = enableHost;
		this.timeoutFlow = timeoutFlow;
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

	public List<Long> getFileSize() {
		return fileSize;
	}

	public String getDuration() {
		return duration;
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

	public Player getPlayer() {
		return player;
	}

	public int getOpenDanmu() {
		return openDanmu;
	}

	public boolean isOutflow() {
		return outflow;
	}

	public String getValidUrl() {
		return validUrl;
	}

	public int getSettingType() {
		return settingType;
	}

	public String getEnableHost() {
		return enableHost;
	}

	public boolean isTimeoutFlow() {
		return timeoutFlow;
	}
	
	/**
	 * bitRate is a 1-based position in fileSize and must be at least 1. With three sizes, bitRate
	 * 2 reads index 1 and bitRate 4 returns -1 because it is past the end.
	 */
	public long getFilesize(int bitRate) {
		if (fileSize.size() >= bitRate) {
			return fileSize.get(bitRate - 1);
		} else {
			return -1;
		}
	}

	/**
	 * Pixel dimensions parsed from one "resolution" entry.
	 */
	public static class Resolution {
		private final int width;
		private final int height;

		public Resolution(int width, int height) {
			super();
			this.width = width;
			this.height = height;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}

	}

	/**
	 * Colour strings read from the "player" object under the keys zColor, skincolor and pColor.
	 */
	public static class Player {
		private final String zColor;
		private final String skinColor;
		private final String pColor;

		public Player(String zColor, String skinColor, String pColor) {
			super();
			this.zColor = zColor;
			this.skinColor = skinColor;
			this.pColor = pColor;
		}

		public String getzColor() {
			return zColor;
		}

		public String getSkinColor() {
			return skinColor;
		}

		public String getpColor() {
			return pColor;
		}

	}

	/**
	 * Returns at once, and the listener is called later on the main thread. AsyncTask's execute
	 * must be called from the main thread, and each LoadVideoJson instance runs only once.
	 */
	public static void loadVideo(String vid, OnVideoLoaded listener) {
		new LoadVideoJson(listener).execute(vid);
	}

	/**
	 * Returns null when vid is empty or json is null. Otherwise missing keys fall back to 0, "" or
	 * false, and missing or empty arrays become empty lists, so no list field is null.
	 */
	public static Video fromJSONObject(String vid, JSONObject json) {
		if (SDKUtil.isEmpty(vid)) {
			return null;
		}

		if (json == null) {
			return null;
		}

		int outBr = json.optInt("out_br", 0);
		String teaserUrl = json.optString("teaser_url", "");
		String swfLink = json.optString("swf_link", "");
		String hlsLevel = json.optString("hlsLevel", "");
		int myBr = json.optInt("my_br", 0);
		int status = json.optInt("status", 0);
		int seed = json.optInt("seed", 0);
		String videoLink = json.optString("videolink", "");
		// jsonArray and length are reused by each array section below, and each section overwrites
		// them before reading.
		JSONArray jsonArray = null;
		int length = 0;
		List<String> mp4 = new ArrayList<String>();
		jsonArray = json.optJSONArray("mp4");
		// The assignment inside the condition caches the array length for the loop; an empty array
		// skips the loop and leaves the list empty.
		if (jsonArray != null && (length = jsonArray.length()) != 0) {
			for (int i = 0; i < length; i++) {
				mp4.add(jsonArray.optString(i, ""));
			}
		}
		List<Resolution> resolution = new ArrayList<Resolution>();
		jsonArray = json.optJSONArray("resolution");
		String resolutionStr = null;
		String[] pair = null;
		if (jsonArray != null && (length = jsonArray.length()) != 0) {
			for (int i = 0; i < length; i++) {
				resolutionStr = jsonArray.optString(i, "");
				// Empty entries are skipped, so this list can be shorter than the JSON array and
				// its positions may not line up with the mp4 or hls lists.
				if (SDKUtil.isEmpty(resolutionStr)) {
					continue;
				}
				// entries look like "<width>x<height>"
				pair = resolutionStr.split("x");
				// For "1280x720", split gives ["1280", "720"], so width is 1280 and height is 720.
				// An entry without "x" or with non-numeric parts throws, and the exception leaves
				// fromJSONObject.
				resolution.add(new Resolution(Integer.parseInt(pair[0]), Integer.parseInt(pair[1])));
			}
		}
		int teaserShow = json.optInt("teaser_show", 0);
		String hlsIndex = json.optString("hlsIndex", "");
		List<String> hls = new ArrayList<String>();
		jsonArray = json.optJSONArray("hls");
		if (jsonArray != null && (length = jsonArray.length()) != 0) {
			for (int i = 0; i < length; i++) {
				hls.add(jsonArray.optString(i, ""));
			}
		}
		int dfNum = json.optInt("df_num", 0);
		List<Long> fileSize = new ArrayList<Long>();
		jsonArray = json.optJSONArray("filesize");
		if (jsonArray != null && (length = jsonArray.length()) != 0) {
			for (int i = 0; i < length; i++) {
				// optLong turns an entry that is not numeric into 0, so sizes keep their positions
				// for getFilesize.
				fileSize.add(jsonArray.optLong(i, 0));
			}
		}
		String duration = json.optString("duration", "");
		String firstImage = json.optString("first_image", "");
		double ratio = json.optDouble("ratio", 0);
		String disableHost = json.optString("disable_host", "");
		JSONObject jsonObject = json.optJSONObject("player");
		// A missing "player" object is replaced by an empty one, so a Player is always built, with
		// "" for each absent colour.
		if (jsonObject == null) {
			jsonObject = new JSONObject();
		}
		String zColor = jsonObject.optString("zColor", "");
		String skinColor = jsonObject.optString("skincolor", "");
		String pColor = jsonObject.optString("pColor", "");
		Player player = new Player(zColor, skinColor, pColor);
		int openDanmu = json.optInt("openDanmu", 0);
		boolean outflow = json.optBoolean("outflow", false);
		String validUrl = json.optString("validUrl", "");
		int settingType = json.optInt("setting_type", 0);
		String enableHost = json.optString("enable_host", "");
		boolean timeoutFlow = json.optBoolean("timeoutflow", false);
		
		Video video = new Video(outBr, teaserUrl, swfLink, hlsLevel, myBr,
				status, seed, videoLink, mp4, resolution, teaserShow,
				hlsIndex, hls, dfNum, fileSize, duration, firstImage, ratio,
				disableHost, player, openDanmu, outflow, validUrl, settingType,
				enableHost, timeoutFlow);
		// Set after construction because the constructor has no vid parameter.
		video.setVid(vid);
		return video;
	}

	/**
	 * Takes the vid as its String parameter and produces a Video result that onPostExecute hands
	 * to the listener.
	 */
	static class LoadVideoJson extends AsyncTask<String, Void, Video> {
		private final OnVideoLoaded listener;

		public LoadVideoJson(OnVideoLoaded listener) {
			super();
			this.listener = listener;
		}

		@Override
		protected Video doInBackground(String... params) {
			try {
				// Only the first parameter is used; loadVideo always passes exactly one vid.
				return SDKUtil.loadVideoJSON2Video(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached only after an exception, so the listener gets null and must handle it.
			return null;
		}

		@Override
		protected void onPostExecute(Video result) {
			super.onPostExecute(result);
			// Runs on the main thread. The listener is called without a null check and gets
			// whatever doInBackground returned.
			listener.onloaded(result);
		}
	}

	/**
	 * Callback for loadVideo. Its argument is null when loading failed.
	 */
	public interface OnVideoLoaded {
		void onloaded(Video video);
	}
}
