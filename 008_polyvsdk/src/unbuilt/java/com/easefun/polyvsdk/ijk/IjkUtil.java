/*
 * Checks whether a video is already cached in the SDK download directory, builds URIs that play it
 * from there, and sends view-statistics pings. Cached files share a base name of the form
 * pvid_bitRate, with .m3u8, .key or .mp4 added, e.g. pvid "abc" at bitRate 2 gives
 * "<dir>/abc_2.m3u8". The HLS check reports each failure after the directory lookup to
 * PolyvQOSAnalytics before returning its code. Both stat methods build a GET URL with an MD5
 * signature, and sendHttpRequest sends it without reporting any error to the caller.
 */
package com.easefun.polyvsdk.ijk;

import android.net.Uri;
import android.util.Log;

import com.easefun.polyvsdk.PolyvQOSAnalytics;
import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.SDKUtil;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class IjkUtil {

    private static final String TAG = IjkUtil.class.getSimpleName();

    /**
     * Returns 1 only when the playlist, every segment it lists and the key file all exist. It
     * returns 2 when there is no download directory or no playlist, and 3 to 6 for an empty
     * playlist, no segments found, a missing segment and a missing key.
     */
    static int validateM3U8Video(String pvid, int bitRate, String pid, String vid, String params) {
        if (PolyvSDKClient.getInstance().getDownloadDir() == null)
            return 2;

        StringBuilder m3u8SB = new StringBuilder();
        m3u8SB.append(PolyvSDKClient.getInstance().getDownloadDir().getAbsolutePath()).append(File.separator).append(pvid).append("_").append(bitRate).append(".m3u8");
        File m3u8 = new File(m3u8SB.toString());

        if (m3u8.exists()) {
            String m3u8Body = SDKUtil.getFile2String(m3u8);

            if (SDKUtil.isEmpty(m3u8Body)) {
                PolyvQOSAnalytics.error(pid, vid, "LOCAL_M3U8_FILE_CONTENT_EMPTY", "", "", "", "", params, m3u8SB.toString());
                return 3;
            }

            // Segment paths come back already resolved to absolute local paths.
            List<String> tsList = getTSFileList(m3u8Body);
            if (tsList.size() == 0) {
                PolyvQOSAnalytics.error(pid, vid, "LOCAL_M3U8_TS_LIST_EMPTY", "", "", "", "", params, m3u8Body);
                return 4;
            }

            File tsFile;
            // Returns on the first missing segment, so only that one path is reported.
            for (String tsPath : tsList) {
                tsFile = new File(tsPath);
                if (!tsFile.exists()) {
                    PolyvQOSAnalytics.error(pid, vid, "LOCAL_M3U8_TS_FILE_NOT_FOUND", "", "", "", "", params, tsPath);
                    return 5;
                }
            }

            StringBuilder keySB = new StringBuilder();
            keySB.append(PolyvSDKClient.getInstance().getDownloadDir().getAbsolutePath()).append(File.separator).append(pvid).append("_").append(bitRate).append(".key");

            File key = new File(keySB.toString());
            if (!key.exists()) {
                PolyvQOSAnalytics.error(pid, vid, "LOCAL_M3U8_KEY_FILE_NOT_FOUND", "", "", "", "", params, keySB.toString());
                return 6;
            }

            return 1;
        }

        // A missing playlist gets the same code as a missing download directory.
        return 2;
    }

    /**
     * Each regex match is joined as dir/vpid/match, with vpid taken from the match by
     * SDKUtil.getVpidFromTsUrl. It relies on getDownloadDir being non-null, which the caller
     * checks first.
     */
    private static List<String> getTSFileList(String m3u8data) {
        // '.' stops at line ends and is greedy, so each match runs from the first '/' on a line to
        // the last "ts" on that line, giving at most one path per line.
        Pattern p = Pattern.compile("/.*ts");
        Matcher m = p.matcher(m3u8data);
        List<String> multimedias = new ArrayList<String>();
        PolyvSDKClient client = PolyvSDKClient.getInstance();
        String vpid = "";
        String tsPath = "";
        StringBuilder filePath = new StringBuilder();
        while (m.find()) {
            tsPath = m.group();
            vpid = SDKUtil.getVpidFromTsUrl(tsPath);

            // The buffer is reused, so it is cleared before each match.
            filePath.delete(0, filePath.length());
            filePath.append(client.getDownloadDir().getAbsolutePath())
                    .append(File.separator).append(vpid).append(File.separator).append(tsPath);


            multimedias.add(filePath.toString());
        }

        return multimedias;
    }

    /**
     * Returns the cached MP4 file, or null when there is no download directory or no such file.
     */
    static File validateMP4Video(String pvid, int bitRate) {
        if (PolyvSDKClient.getInstance().getDownloadDir() == null)
            return null;

        StringBuilder mp4SB = new StringBuilder();
        mp4SB.append(PolyvSDKClient.getInstance().getDownloadDir().getAbsolutePath()).append(File.separator).append(pvid).append("_").append(bitRate).append(".mp4");

        File mp4 = new File(mp4SB.toString());
        if (mp4.exists()) {
            return mp4;
        }

        return null;
    }

    static Uri getLocalM3U8Uri(String pvid, int bitRate) {
        // The same millisecond timestamp is both the ts query value and an input to getSign.
        String ts = String.valueOf(System.currentTimeMillis());
        String sign = PolyvSDKClient.getInstance().getSign(ts, pvid);
        StringBuilder videoUri = new StringBuilder();
        videoUri.append("http://").append("127.0.0.1").append(":").append(PolyvSDKClient.getInstance().getPort()).append("/hls/").append(pvid).append("_").append(bitRate).append(".m3u8")
                .append("?ts=").append(ts).append("&sign=").append(sign);

        return Uri.parse(videoUri.toString());
    }

    static Uri getLocalMP4Uri(File file) {
        // The result is a bare filesystem path with no scheme.
        return Uri.parse(file.getAbsolutePath());
    }

    static void statDemand(String pid, String vid, long flow, int pd, int sd, int cts, int duration) {
        String ts = String.valueOf(System.currentTimeMillis());
        StringBuilder plainSign = new StringBuilder();
        // The signed string covers the fixed prefix, pid, vid, flow and duration only, not pd, sd
        // or cts.
        plainSign.append("rtas.net").append(pid).append(vid).append(flow).append(duration);

        String sign = SDKUtil.MD5(plainSign.toString());
        StringBuilder urlSB = new StringBuilder();
        urlSB.append("http://vod-stats.example/v1/view")
                .append("?pid=").append(pid)
                .append("&uid=").append(PolyvSDKClient.getInstance().getUserId())
                .append("&vid=").append(vid)
                .append("&flow=").append(flow)
                .append("&pd=").append(pd)
                .append("&sd=").append(sd)
                .append("&ts=").append(ts)
                .append("&sign=").append(sign)
                .append("&session_id=").append("")
                .append("&param1=").append("")
                .append("&param2=").append("")
                .append("&param3=").append("")
                .append("&param4=").append("")
                .append("&param5=").append("polyv-android-sdk")
                .append("&cts=").append(cts)
                .append("&duration=").append(duration);

        // Blocks the calling thread for the whole network round trip.
        sendHttpRequest(urlSB.toString());
    }

    static void statLive(String pid, String uid, String channelId, long flow, int pd, int sd) {
        String ts = String.valueOf(System.currentTimeMillis());
        StringBuilder plainSign = new StringBuilder();
        // Live stats sign channelId and sd in place of vid and duration.
        plainSign.append("rtas.net").append(pid).append(channelId).append(flow).append(sd);

        String sign = SDKUtil.MD5(plainSign.toString());
        StringBuilder urlSB = new StringBuilder();
        urlSB.append("http://live-stats.example/v1/view")
                .append("?pid=").append(pid)
                .append("&uid=").append(uid)
                .append("&cid=").append(channelId)
                .append("&flow=").append(flow)
                .append("&pd=").append(pd)
                .append("&sd=").append(sd)
                .append("&ts=").append(ts)
                .append("&sign=").append(sign)
                .append("&session_id=").append("")
                .append("&param1=").append("")
                .append("&param2=").append("")
                .append("&param3=").append("")
                .append("&param4=").append("")
                .append("&param5=").append("polyv_liveplayer_android_sdk");

        sendHttpRequest(urlSB.toString());
    }

    /**
     * Sends a GET with a 30-second connect timeout and discards the response. Malformed URLs and
     * I/O errors are swallowed, and the connection is disconnected in finally whenever it was
     * opened.
     */
    private static void sendHttpRequest(String urlStr) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(30 * 1000);
            conn.setRequestMethod("GET");
            conn.addRequestProperty("User-Agent", "polyv-android-sdk");
            conn.connect();
            Log.d(TAG, urlStr);
            // Reading the status code makes sure the request is actually sent and answered. The
            // value itself is unused.
            conn.getResponseCode();
        } catch (MalformedURLException e) {
        } catch (IOException e) {
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
