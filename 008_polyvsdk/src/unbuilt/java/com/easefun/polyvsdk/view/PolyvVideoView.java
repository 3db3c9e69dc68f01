/*
 * Wraps a MyVideoView in a layout that adds a loading bar, a play button and a buffering text, all
 * found by name through reflection on the app's R class. Most public methods forward straight to
 * the inner view. A state listener hides the play button once playback starts and shows or hides
 * the loading bar while loading. In manual mode a background task downloads a preview image for
 * the current video id, then shows the play button and sets that image as the video's background.
 * start() clears the background before playing, and clicking the button calls start().
 */
package com.easefun.polyvsdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class PolyvVideoView extends RelativeLayout implements View.OnClickListener {

	private static final String TAG = "PolyvVideoView";
	private View view;
	private Context context;
	private MyVideoView videoview;
	private ProgressBar loadingBar;
	private RelativeLayout background;
	private ImageButton btn_video;
	private TextView bufferingIndicator;
    private TextView loadingPrecent;
	private LayoutInflater inflater;
    /**
     * Values accepted by setPlayMode; any other value makes it do nothing.
     */
    public static final int MODE_AUTO = 1;  //自动播放
	public static final int MODE_MANUAL = 2;  //预览播放 
	

	/**
	 * Receives playback callbacks from the inner view; only the start and loading callbacks change
	 * the UI, the others just log.
	 */
	class VideoStateChangedListener implements
			MyVideoView.VideoStateChangedListener {

		@Override
		public void onStarted(boolean isStarted) {
			Log.v(TAG, "onStarted");
			if (isStarted) {
				// Once playback really starts, the play button shown over the preview image is
				// hidden.
				btn_video.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void onPaused(boolean isPaused) {
			Log.v(TAG, "onPaused");
		}

		@Override
		public void onStopPlayBack(boolean isStopPlayBack) {
			Log.v(TAG, "onStopPlayBack");
		}

		@Override
		public void onLoading(boolean isLoading) {
			Log.v(TAG, "onLoading");
			if (isLoading) {
				loadingBar.setVisibility(View.VISIBLE);
			} else {
				loadingBar.setVisibility(View.INVISIBLE);
			}

		}

	}

	public PolyvVideoView(Context context) {
		this(context, null);
	}

	/**
	 * Inflates layout_video into this layout with attachToRoot true, so the findViewById calls
	 * below search the inflated children.
	 */
	public PolyvVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Must be set before getResourseIdByName runs, because that method reads the package name
		// from this context.
		this.context = context;
		inflater = LayoutInflater.from(context);
		view = inflater.inflate(
				getResourseIdByName("layout", "layout_video"), this, true);
		videoview = (MyVideoView) findViewById(getResourseIdByName("id",
				"myvideoview"));
		loadingBar = (ProgressBar) findViewById(getResourseIdByName("id",
				"loadingprogress"));
		btn_video = (ImageButton) findViewById(getResourseIdByName("id",
				"btn_video"));
		bufferingIndicator = (TextView)findViewById(getResourseIdByName("id",
                "bufferingIndicator"));
		loadingPrecent = (TextView) findViewById(getResourseIdByName("id", "precent"));
		background = (RelativeLayout) findViewById(getResourseIdByName("id",
				"background"));
		// A tap on the play button goes to onClick, which calls start().
		btn_video.setOnClickListener(this);
		videoview.setOnVideoStateChangeListener(new VideoStateChangedListener());
		// The buffering text view is handed to the inner view, which decides when it shows.
		videoview.setMediaBufferingIndicator(bufferingIndicator);
		setClickable(true);
		setFocusable(true);
	}

	/**
	 * Repeats every step of the two-argument constructor, passing defStyle on to the superclass.
	 */
	public PolyvVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		inflater = LayoutInflater.from(context);
		view = inflater.inflate(
				getResourseIdByName("layout", "layout_video"), this, true);
		videoview = (MyVideoView) findViewById(getResourseIdByName("id",
				"myvideoview"));
		loadingBar = (ProgressBar) findViewById(getResourseIdByName("id",
				"loadingprogress"));
		btn_video = (ImageButton) findViewById(getResourseIdByName("id",
				"btn_video"));
		bufferingIndicator =(TextView) findViewById(getResourseIdByName("id",
                "bufferingIndicator"));
		loadingPrecent =(TextView) findViewById(getResourseIdByName("id",
                "precent"));
		background = (RelativeLayout) findViewById(getResourseIdByName("id",
				"background"));
		btn_video.setOnClickListener(this);
		videoview.setOnVideoStateChangeListener(new VideoStateChangedListener());
		videoview.setMediaBufferingIndicator(bufferingIndicator);
		setClickable(true);
		setFocusable(true);
	}

	public MyVideoView getVideoView() {
		return videoview;
	}

	public String getCurrentVideoId(){
		return videoview.getCurrentVideoId();
		
	}

	public int getCurrentPosition() {
		return videoview.getCurrentPosition();
	}

	public int getBufferPercentage() {
		return videoview.getBufferPercentage();
	}

	public MediaPlayer getMediaPlayer() {
		return videoview.getMediaPlayer();
	}

	public boolean isPlaying() {
		return videoview.isPlaying();
	}

	public void seekTo(int msec) {
		videoview.seekTo(msec);
	}

	public void setLocalVideo(String vid) {
		videoview.setLocalVideo(vid);
	}

	public void setMediaController(PopupMediaController controller) {
		videoview.setMediaController(controller);
	}

	public void setOnPreparedListener(OnPreparedListener l) {
		videoview.setOnPreparedListener(l);
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		videoview.setOnCompletionListener(l);
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		videoview.setOnErrorListener(l);
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
		videoview.setOnInfoListener(l);
	}

	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
		videoview.setOnBufferingUpdateListener(l);
	}

	public void setVideoId(String videoId) {
		videoview.setVideoId(videoId);
	}

	public void setVideoIds(String[] videoIds) {
		videoview.setVideoIds(videoIds);
	}

	public void setVideoPath(String path) {
		videoview.setVideoPath(path);
	}

	public void setVideoSize(float ratio) {
		videoview.setVideoSize(ratio);
	}

	public void setVideoSize(int videoWidth, int videoHeight) {
		videoview.setVideoSize(videoWidth, videoHeight);
	}

	public void setVideoURI(Uri uri) {
		videoview.setVideoURI(uri);
	}

	public void setVideoURI(Uri uri, Map<String, String> headers) {
		videoview.setVideoURI(uri, headers);
	}

	public void setViewSize(int viewWidth, int viewHeight) {
		videoview.setViewSize(viewWidth, viewHeight);
	}

	/**
	 * The preview drawable set by LoadPreview would otherwise stay as the inner view's background,
	 * so it is cleared before playback starts.
	 */
	public void start() {
		videoview.setBackgroundDrawable(null);
		videoview.start();
	}

	public void pause() {
		videoview.pause();
	} 

	public void stopPlayback() {
		videoview.stopPlayback();
	}

	@Override
	public void onClick(View v) {
		start();
	}

	/**
	 * Resolves a resource id at runtime. It loads <package>.R, scans the nested classes for one
	 * whose name after '$' equals className (for example "id" for R$id), then reads the static int
	 * field called name. If no nested class matches, or any caught reflection exception occurs, it
	 * returns 0.
	 */
	public int getResourseIdByName(String className, String name) {
		Class r = null;
		int id = 0;
		try {
			r = Class.forName(context.getPackageName() + ".R");

			Class[] classes = r.getClasses();
			Class desireClass = null;

			for (int i = 0; i < classes.length; ++i) {
				if (classes[i].getName().split("\\$")[1].equals(className)) {
					desireClass = classes[i];
					break;
				}
			}

			// getInt's argument is ignored for a static field, so passing the class object works.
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
	};
	
	/**
	 * MODE_MANUAL shows a preview image and waits for the user to press play, while MODE_AUTO
	 * starts playback at once.
	 */
	public void setPlayMode(int playMode){
		if (playMode == MODE_MANUAL) {
			
			// Uses the id already held by the inner view, so setVideoId has to be called before
			// this.
			setPreview(getCurrentVideoId());
			
        } else if (playMode == MODE_AUTO) {
        	start();
            
        }
	
	}
	
	/**
	 * A new task is created on each call, since an AsyncTask instance can be executed only once.
	 */
	public void setPreview(String videoId){
	LoadPreview lp = new LoadPreview();
	lp.execute(videoId);	
		
	}

	/**
	 * Downloads the preview bitmap in doInBackground and keeps it in drawable for onPostExecute;
	 * the String result is always null.
	 */
	class LoadPreview extends AsyncTask<String, String, String> {
		private BitmapDrawable drawable = null;

		@Override
		protected String doInBackground(String... args) {

			InputStream in = null;
			// One client is created per download, and its connection manager is shut down in the
			// finally block.
			DefaultHttpClient httpclient = new DefaultHttpClient();
			try {
                //通过接口获取预览图
				HttpGet httpget = new HttpGet(
						"http://vod.example/uc/video/getImage?vid="+args[0]);
				HttpResponse response = httpclient.execute(httpget);
				HttpEntity entity = response.getEntity();
				in = entity.getContent();
				// decodeStream returns null when the bytes cannot be decoded as an image.
				Bitmap bmpRet = BitmapFactory.decodeStream(in);
				drawable = new BitmapDrawable(bmpRet);

			} catch (ClientProtocolException e) {			
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				httpclient.getConnectionManager().shutdown();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String string) {
			super.onPostExecute(string);
			// Runs on the UI thread, so views can be changed here; the play button is shown even
			// when the download failed.
			btn_video.setVisibility(View.VISIBLE);
			videoview.setBackgroundDrawable(drawable);		

		}

	}
	
	/**
	 * Lets callers show or hide the loading bar directly, for example with View.GONE.
	 */
	public void setLoadingBarVisibility(int v){
		loadingBar.setVisibility(v);
	}
	
	

}
