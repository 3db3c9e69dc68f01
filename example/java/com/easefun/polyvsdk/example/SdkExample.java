/*
 * Runs the SDK end to end in a JUnit test under Robolectric, printing results instead of asserting
 * them. It loads account settings from a properties file, initialises the client, fetches video
 * info, and plays a local file through the player view using Robolectric's shadow media player. It
 * then plays the same video by its id, downloads it at rate 1 and plays the downloaded copy. The
 * main looper is idled by hand throughout, so callbacks posted to it run only at those points.
 */
package com.easefun.polyvsdk.example;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.easefun.polyvsdk.PolyvDownloader;
import com.easefun.polyvsdk.PolyvDownloaderErrorReason;
import com.easefun.polyvsdk.PolyvDownloaderManager;
import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderProgressListener2;
import com.easefun.polyvsdk.net.PolyvNetVideoJSONRequest;
import com.easefun.polyvsdk.video.PolyvVideoView;
import com.easefun.polyvsdk.vo.PolyvVideoVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.time.Duration;
import java.util.Properties;

import standin.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK started as an app starts it, with Robolectric as the Android host and the stand-in
 * server (stubs/server) in place of the vendor's services.
 * Run: mvn -q test -Dtest=SdkExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    @Test
    public void run() throws Exception {
        // StandInServer is started before any SDK call is made.
        StandInServer.start();
        Properties account = new Properties();
        // The path is relative to the working directory, so the test must run from the project
        // root or this throws FileNotFoundException.
        try (FileInputStream in = new FileInputStream("example/account.properties")) {
            account.load(in);
        }
        Application app = RuntimeEnvironment.getApplication();
        PolyvSDKClient client = PolyvSDKClient.getInstance();
        client.initSetting(app);
        // ok is only printed, so a rejected config does not stop the run.
        boolean ok = client.settingsWithConfigString(account.getProperty("config"),
                account.getProperty("aeskey"), account.getProperty("iv"));
        // The download directory must be set before the download below, because start fails with
        // DOWNLOAD_DIR_IS_NUll when it is null.
        client.setDownloadDir(new File(app.getFilesDir(), "polyvdownload"));

        System.out.println("SDK " + PolyvSDKClient.getSdkNameVersion() + ", account accepted: " + ok);
        System.out.println("user id: " + client.getUserId() + ", read token: " + client.getReadtoken());
        System.out.println("download folder: " + client.getDownloadDir());
        System.out.println("cache folder: " + client.getCacheDir());

        String vid = account.getProperty("vid");
        PolyvVideoVO video = PolyvNetVideoJSONRequest.requestVideoJSON(app, vid, null, null).getVideoVO();
        System.out.println("video " + vid + ": \"" + video.getTitle() + "\", " + video.getDuration() + " s"
                + ", " + video.getDfNum() + " bit rate(s)");
    

        // the VOD view plays a local file; Robolectric's media player stands in for the device's
        // and is told how long the file lasts
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PolyvVideoView view = new PolyvVideoView(activity);
        activity.setContentView(view);
        String file = new File(app.getFilesDir(), "sample.mp4").getPath();
        // MediaInfo takes a duration of 5000 ms and a preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(5000, 0));
        view.setOnPreparedListener(() -> System.out.println("prepared " + file));
        view.setOnCompletionListener(() -> System.out.println("played to the end"));
        view.setVideoPath(file);
        // Idling runs the prepare callback that was posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("playing: " + view.isPlaying() + ", duration " + view.getDuration() + " ms");
        // Six seconds of looper time passes the 5000 ms duration, so the completion listener
        // fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        // the same video by its id: online from the stand-in server, downloaded, then from the folder
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // With the permission granted, start skips its check that the download directory lies
        // under Android/data on external storage.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Marking the directory mounted passes the storage-state check that start makes on API 21
        // and above.
        ShadowEnvironment.setExternalStorageState(client.getDownloadDir(), Environment.MEDIA_MOUNTED);
        view.setOnPreparedListener(() -> System.out.println("prepared " + view.getCurrentVid() + ": " + view.getCurrentPlayPath()));
        view.setVid(vid);
        idle(2000);
        // The latch counts down on both success and failure, so the wait below ends either way.
        CountDownLatch downloaded = new CountDownLatch(1);
        PolyvDownloader downloader = PolyvDownloaderManager.getPolyvDownloader(vid, 1);
        downloader.setPolyvDownloadProressListener2(new IPolyvDownloaderProgressListener2() {
            public void onDownload(long current, long total) {
            }

            public void onDownloadSuccess(int bitrate) {
                System.out.println("downloaded " + vid + " at bit rate " + bitrate);
                downloaded.countDown();
            }

            public void onDownloadFail(PolyvDownloaderErrorReason reason) {
                System.out.println("download failed: " + reason.getType());
                downloaded.countDown();
            }
        });
        // Passing a context turns on the network and permission checks in start.
        downloader.start(app);
        // The loop waits at most 100 times 100 ms, about 10 seconds, idling the main looper
        // between waits so callbacks posted there are delivered.
        for (int i = 0; i < 100 && downloaded.getCount() > 0; i++) {
            downloaded.await(100, TimeUnit.MILLISECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
        view.setVid(vid, 1, true);
        idle(2000);
        view.destroy();
    }

    /** Lets the SDK's worker threads and the main looper run for a while. */
    private static void idle(long millis) throws InterruptedException {
        // The loop is timed by the wall clock, so the SDK's worker threads run in real time while
        // the main looper is idled every 20 ms.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
