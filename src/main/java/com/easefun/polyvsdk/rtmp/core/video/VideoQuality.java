/*
 * An immutable set of capture and encoding parameters for each quality level: frame size, frame
 * rate, video bitrate with its lower and upper bounds, audio sample rate, and audio bitrate with
 * its limit. forLevel is the only way to build one. Level 3 takes its video bitrate from the
 * server-side publish settings when those hold a usable number, while the other levels use fixed
 * values.
 */
package com.easefun.polyvsdk.rtmp.core.video;

import android.util.Size;

import com.easefun.polyvsdk.rtmp.core.login.PolyvRTMPLoginVerify;

class VideoQuality {
	private final Size size;
	private final int fps;
	private final int bitrate;
	private final int minBitrate;
	private final int maxBitrate;
	private final int sampleRate;
	private final int audioBitrate;
	private final int audioBitrateLimit;

	private VideoQuality(Size size, int fps, int bitrate,
						 int minBitrate, int maxBitrate, int sampleRate, int audioBitrate, int audioBitrateLimit) {
		this.size = size;
		this.fps = fps;
		this.bitrate = bitrate;
		this.minBitrate = minBitrate;
		this.maxBitrate = maxBitrate;
		this.sampleRate = sampleRate;
		this.audioBitrate = audioBitrate;
		this.audioBitrateLimit = audioBitrateLimit;
	}

	Size getSize() {
		return size;
	}

	int getFps() {
		return fps;
	}

	int getBitrate() {
		return bitrate;
	}

	int getMinBitrate() {
		return minBitrate;
	}

	int getMaxBitrate() {
		return maxBitrate;
	}

	int getSampleRate() {
		return sampleRate;
	}

	int getAudioBitrate() {
		return audioBitrate;
	}

	int getAudioBitrateLimit() {
		return audioBitrateLimit;
	}

	/**
	 * Level 3 gives 1280x720, level 2 gives 960x540, and every other value, including 0, 1 and
	 * negatives, gives 640x360. All three run at 25 fps.
	 */
	static VideoQuality forLevel(int level) {
		switch (level) {
			case 3:// 720p
				// Starts from 1000 and replaces it with the server's max rate when that parses to
				// more than 200. Example: "1500" gives 1500, with bounds 1300 and 1800. "150"
				// falls back to 1000. A null or unparseable value, or missing publish settings,
				// throws and leaves the 1000 default.
				int bitrate = 1000;
				try {
					// 使用服务端配置的最大码率，无效时回退到默认值
					bitrate = Integer.parseInt(PolyvRTMPLoginVerify.getPolyvPublishVO().getMaxRate());
					if (bitrate <= 200) {
						bitrate = 1000;
					}
				} catch (Exception e) {
				}
				return new VideoQuality(
						new Size(1280, 720),//width height
						25,//fps
						bitrate,//bitrate
						bitrate - 200,//minbitrate
						bitrate + 300,//maxbitrate
						44100,//sampleRate
						64,//audioBitrate
						64 //audioBitrateLimit
				);
			case 2://540p
				return new VideoQuality(
						new Size(960, 540),
						25,
						1000,//bitrate
						800,//minbitrate
						1200,//maxbitrate
						44100,//sampleRate
						32,//audioBitrate
						32 //audioBitrateLimit
				);
			// Video bitrate is fixed at 600 with equal bounds, so it has no room to adapt. Audio
			// uses 16000 Hz rather than 44100.
			default://360p
				return new VideoQuality(
						new Size(640, 360),
						25,
						600,//bitrate
						600,//minbitrate
						600,//maxbitrate
						16000//sampleRate
						, 32,//audioBitrate
						32 //audioBitrateLimit
				);
		}
	}
}
