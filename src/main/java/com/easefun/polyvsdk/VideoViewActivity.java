/*
 * Plays one video in a landscape VideoView, taking either a local path or a remote vid from the
 * intent extras. A local path is handed to the view at once. A vid starts LoadUserJsonTask, which
 * checks the account JSON and, if the checks pass, starts LoadVideoJsonTask to pick an HLS or mp4
 * URL and set it on the UI thread. The prepared listener then starts playback, keeps the
 * MediaController shown and hides the loading animation. Every failure in either task shows a
 * toast and finishes the activity.
 */
package com.easefun.polyvsdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoViewActivity extends Activity implements OnTouchListener
		, OnCompletionListener {
	private VideoView videoView;
	private MediaController mediaController;

	// 标记是否播放本地视频
	private boolean playLocal;
	private String localPath;
	/**
	 * Written by LoadUserJsonTask before it starts LoadVideoJsonTask, so it is set by the time the
	 * HLS link is rewritten.
	 */
	private String hash;

	private boolean prepared;

	private int stopPosition;
	
	/**开始加载视频的ImageView*/
	private ImageView mImageView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Resource ids are looked up by name at runtime, so a missing name gives 0 instead of a
		// build error.
		setContentView(this.getResourseIdByName("layout", "video_view"));
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		videoView = (VideoView) findViewById(this.getResourseIdByName("id",
				"videoView"));
		String path = "";
		String vid = "";
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			path = bundle.getString("path");
			vid = bundle.getString("vid");
		}
		
		// 加载视频时显示的动画
		mImageView = (ImageView) findViewById(this.getResourseIdByName("id",
				"imageLoading"));
		mImageView.setBackgroundColor(getResources().getColor(
				android.R.color.black));
		mImageView.setImageResource(this.getResourseIdByName("drawable",
				"big_image_loading"));
		mImageView.setScaleType(ScaleType.CENTER_INSIDE);
		// The animation is started from a posted Runnable so it runs once the view is laid out;
		// the cast requires the drawable to be an AnimationDrawable.
		mImageView.post(new Runnable() {

			@Override
			public void run() {
				((AnimationDrawable) mImageView.getDrawable()).start();
			}
		});
		
		if (path != null && path.length() > 0) {
			playLocal = true;
			localPath = path;
			SDKUtil.saveVideo(path, '0');
			videoView.setVideoURI(Uri.parse(path));
		}
		
		// If both extras are present, the local URI is set first and the remote tasks later
		// replace it and clear playLocal.
		if (vid != null && vid.length() > 0) {
			LoadUserJsonTask task = new LoadUserJsonTask();
			task.execute(vid);
		}
		
		mediaController = new MediaController(this);
		mediaController.setAnchorView(videoView);
		videoView.setMediaController(mediaController);
		
		videoView.setOnPreparedListener(new OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				if (playLocal) {
					SDKUtil.saveVideo(localPath, '0');
				}
				videoView.start();
				
				// 一直显示MediaController
				mediaController.show(0);
				
				// 隐藏加载时显示的动画
				mImageView.setVisibility(View.GONE);
				
				playing = true;
				 prepared = true;
			}
		});
		videoView.setOnTouchListener(this);
		videoView.setOnCompletionListener(this);

	}

	@Override
	public void onPause() {
		super.onPause();
		// The position is saved so that onResume can seek back to it.
		stopPosition = videoView.getCurrentPosition();
		videoView.pause();
		playing = false;
	}

	@Override
	public void onResume() {
		playing = false;
		prepared = false;
		super.onResume();
		// On the first resume stopPosition is still 0, so playback starts from the beginning.
		videoView.seekTo(stopPosition);
		videoView.start();
	}

	public void onBackPressed() {
		Intent data = new Intent();
		setResult(RESULT_OK, data);
		finish();
	};

	int leftTime;
	boolean playing;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Re-shows the controller on every touch and consumes the event.
		mediaController.show(0);
		return true;
	}

	/**
	 * Loads <package>.R and picks the nested class whose name after '$' matches className, so
	 * "R$layout" matches "layout", then reads the static int field called name. Returns 0 when the
	 * class, nested class or field is missing, after printing the exception.
	 */
	public int getResourseIdByName(String className, String name) {
		int id = 0;
		try {
			Class r = Class.forName(this.getPackageName() + ".R");

			Class[] classes = r.getClasses();
			Class desireClass = null;

			for (int i = 0; i < classes.length; ++i) {
				if (classes[i].getName().split("\\$")[1].equals(className)) {
					desireClass = classes[i];
					break;
				}
			}

			if (desireClass != null)
				id = desireClass.getField(name).getInt(desireClass);

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		return id;
	}

	class LoadUserJsonTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			try {
				JSONObject jObject = SDKUtil
						.loadUserJson(params[0].substring(0, 10));
				hash = jObject.getString("hash");

				String readToken = jObject.getString("readtoken");
				// A readtoken that differs from the client's closes the activity without loading
				// the video.
				if (!PolyvSDKClient.getInstance().getReadtoken()
						.equals(readToken)) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(VideoViewActivity.this,
									"readtoken不可用", Toast.LENGTH_SHORT).show();
							VideoViewActivity.this.finish();
						}
					});
					return null;
				}
				boolean outflow = jObject.getBoolean("outflow");
				boolean timeoutflow = jObject.getBoolean("timeoutflow");
				if (outflow || timeoutflow) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(VideoViewActivity.this, "服务不可用",
									Toast.LENGTH_SHORT).show();
							VideoViewActivity.this.finish();
						}
					});
					return null;

				}
				// The full vid is passed on, and the video lookup only runs after the account
				// checks pass.
				new LoadVideoJsonTask().execute(params[0]);
			} catch (JSONException e) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(VideoViewActivity.this, "服务不可用",
								Toast.LENGTH_SHORT).show();
						VideoViewActivity.this.finish();
					}
				});
				e.printStackTrace();
			}
			return null;

		}
	}

	class LoadVideoJsonTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				final Video video = SDKUtil.loadVideoJSON2Video(params[0]);
				// Status values below 60 close the activity.
				if (video.getStatus() < 60) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(VideoViewActivity.this, "视频不可播放",
									Toast.LENGTH_SHORT).show();
							VideoViewActivity.this.finish();
						}
					});
					return null;
				}
			
				if (video.getSeed() == 1) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// A link such as "…/hlsIndex/a.m3u8" becomes
							// "…/hlsIndex/<hash>/a.m3u8", using the hash stored by
							// LoadUserJsonTask.
							String slink = video.getHlsIndex().replaceAll(
									"hlsIndex/", "hlsIndex/" + hash + "/");
							videoView.setVideoURI(Uri.parse(slink));
						}
					});
				} else {
					// Read here so an empty list throws into the catch below, which closes
					// the activity.
					final String mp4 = video.getMp4().get(0).toString();
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// Plays the first mp4 URL.
							videoView.setVideoURI(Uri.parse(mp4));
						}
					});
				}
				// Clearing this stops the prepared listener from calling saveVideo for the remote
				// stream.
				playLocal = false;
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(VideoViewActivity.this, "视频不可播放",
								Toast.LENGTH_SHORT).show();
						VideoViewActivity.this.finish();
					}
				});
			}
			return null;
		}

	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		System.out.println("video end");
		// Seeks back to the start without restarting, so the finished video stays paused near its
		// start.
		videoView.seekTo(1);
	}

}
