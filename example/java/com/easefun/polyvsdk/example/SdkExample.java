package com.easefun.polyvsdk.example;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.net.PolyvNetVideoJSONRequest;
import com.easefun.polyvsdk.video.PolyvVideoView;
import com.easefun.polyvsdk.vo.PolyvVideoVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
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
        StandInServer.start();
        Properties account = new Properties();
        try (FileInputStream in = new FileInputStream("example/account.properties")) {
            account.load(in);
        }
        Application app = RuntimeEnvironment.getApplication();
        PolyvSDKClient client = PolyvSDKClient.getInstance();
        client.initSetting(app);
        boolean ok = client.settingsWithConfigString(account.getProperty("config"),
                account.getProperty("aeskey"), account.getProperty("iv"));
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
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(5000, 0));
        view.setOnPreparedListener(() -> System.out.println("prepared " + file));
        view.setOnCompletionListener(() -> System.out.println("played to the end"));
        view.setVideoPath(file);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("playing: " + view.isPlaying() + ", duration " + view.getDuration() + " ms");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        view.destroy();
    }
}
