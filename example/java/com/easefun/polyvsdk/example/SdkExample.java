package com.easefun.polyvsdk.example;

import android.app.Application;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.net.PolyvNetVideoJSONRequest;
import com.easefun.polyvsdk.vo.PolyvVideoVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import standin.server.StandInServer;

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
        System.out.println("video " + vid + ": \"" + video.getTitle() + "\", " + video.getDuration()
                + ", " + video.getDfNum() + " bit rate(s)");
    }
}
