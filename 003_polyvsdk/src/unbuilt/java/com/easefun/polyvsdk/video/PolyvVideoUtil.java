/*
 * Finds downloaded videos on the device, requests signed playback tokens, and sends playback
 * statistics and error diagnostics over HTTP. Local lookup tries validateVideo first, for a single
 * finished media file in the download directory, then validateM3U8Video, for the playlist, its
 * segments and key; loadLocalVideo folds their results into a status plus a path. requestToken
 * builds a signed form body and delegates retries to getToken. Each error-statistics method starts
 * its own thread, which pings the media host, probes the URLs and sends a combined report. Reports
 * and statDemand go out through sendHttpRequest, which queues them on one shared single-thread
 * executor so they run one at a time in submission order.
 */
package com.easefun.polyvsdk.video;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.easefun.polyvsdk.PolyvBitRate;
import com.easefun.polyvsdk.PolyvQOSAnalytics;
import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.Video;
import com.easefun.polyvsdk.log.PolyvLogFile;
import com.easefun.polyvsdk.vo.ApiResponse;
import com.easefun.polyvsdk.vo.PolyvVideoVO;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频播放的工具类
 */
public class PolyvVideoUtil {
    private static final String TAG = PolyvVideoUtil.class.getSimpleName();
    /**
     * Shared by every sendHttpRequest call. Because it has a single worker, queued report requests
     * never run in parallel and complete in the order they were submitted.
     */
    private static final ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * Checks against the normal-speed layout, so the speed-name prefix used only for SPEED_1_5X is
     * never added to any looked-up name.
     */
    public static int validateM3U8Video(String videoId, int num) {
        return validateM3U8Video(videoId, num, Video.HlsSpeedType.SPEED_1X);
    }

    /**
     * 验证本地m3u8视频文件是否完好<br>
     * {@link Video.HlsSpeedType#SPEED_1_5X}会在验证时要区分待验证文件的名称<br>
     *
     * @param videoId  视频id
     * @param num      清晰度
     * @param hlsSpeed {@link Video.HlsSpeedType}的配速类型
     * @return 返回本地视频情况：<br/>
     * 1 验证成功<br/>
     * 2 下载目录、视频id或m3u8文件无效<br/>
     * 3 m3u8文件内容为空<br/>
     * 4 m3u8中没有ts信息<br/>
     * 5 ts文件不存在<br/>
     * 6 key文件不存在
     */
    @Deprecated
    public static int validateM3U8Video(String videoId, int num, Video.HlsSpeedType hlsSpeed) {
        // Each check below returns its code at the first failure, so the checks have a fixed
        // priority: directory and id (2), playlist text (3), segment list (4), segment files (5),
        // then key (6).
        int result = 1;

        // A null download directory, or one that is not a directory, means there is nowhere to
        // look, and is reported as code 2 like a bad id.
        File dir = PolyvSDKClient.getInstance().getDownloadDir();
        if (dir == null) {
            result = 2;
            return result;
        }

        if (!dir.isDirectory()) {
            result = 2;
            return result;
        }

        // The id is checked before it is split. lastIndexOf("_") below returns -1 for an id with
        // no underscore, and substring(0, -1) would then throw.
        if (!PolyvSDKUtil.validateVideoId(videoId)) {
            result = 2;
            return result;
        }

        // Drops the part after the last underscore and uses num in its place. For example, id
        // "abc123_x" with num 2 first gives dir/abc123_2/abc123_2.m3u8.
        int index = videoId.lastIndexOf("_");
        String vid = videoId.substring(0, index);

        String dirPath = dir.getAbsolutePath();
        StringBuilder builder = new StringBuilder();
        builder.append(dirPath).append(File.separator).append(vid).append("_").append(num).append(File.separator).append(vid)
                .append("_").append(num).append(".m3u8");
        File m3u8 = new File(builder.toString());

        // Falls back to a flat layout directly in the download directory, e.g. dir/abc123_2.m3u8.
        // Only for SPEED_1_5X is the speed name and an underscore put in front of the file name.
        if (!m3u8.exists()) {
            // 查找老版m3u8文件
            builder.delete(0, builder.length());
            builder.append(dirPath).append(File.separator);
            if (hlsSpeed == Video.HlsSpeedType.SPEED_1_5X) {
                builder.append(hlsSpeed.getName()).append("_");
            }
            builder.append(vid).append("_").append(num).append(".m3u8");
            m3u8 = new File(builder.toString());
        }

        // Missing from both layouts counts as code 2, which loadLocalVideo reports as not present
        // rather than incomplete.
        if (!m3u8.exists()) {
            result = 2;
            return result;
        }

        // Unreadable or empty playlist text gives code 3. loadLocalVideo treats codes 3 to 6
        // alike, as an incomplete download.
        String m3u8String = PolyvSDKUtil.getFile2String(m3u8);
        if (TextUtils.isEmpty(m3u8String)) {
            result = 3;
            return result;
        }

        // Every segment path the playlist names must exist on disk. The first missing file stops
        // the scan with code 5, so later segments are not checked.
        List<String> tsFilePathList = getTSFileList(m3u8String, videoId, num, hlsSpeed);
        if (tsFilePathList.isEmpty()) {
            result = 4;
            return result;
        }
        for (String path : tsFilePathList) {
            File tsFile = new File(path);
            if (!tsFile.exists()) {
                result = 5;
                return result;
            }
        }

        // A key file is required only when the playlist text contains an EXT-X-KEY tag. It is
        // searched for with the same two layouts and speed prefix as the playlist.
        if (m3u8String.contains("EXT-X-KEY")) {
            builder.delete(0, builder.length());
            builder.append(dirPath).append(File.separator).append(vid).append("_").append(num).append(File.separator)
                    .append(vid).append("_").append(num).append(".key");
            File key = new File(builder.toString());

            if (!key.exists()) {
                // 查找老版key文件
                builder.delete(0, builder.length());
                builder.append(dirPath).append(File.separator);
                if (hlsSpeed == Video.HlsSpeedType.SPEED_1_5X) {
                    builder.append(hlsSpeed.getName()).append("_");
                }
                builder.append(vid).append("_").append(num).append(".key");
                key = new File(builder.toString());
            }

            if (!key.exists()) {
                result = 6;
                return result;
            }
        }

        return 1;
    }

    /**
     * 根据m3u8文件内容拼接本地ts文件路径<br>
     * {@link Video.HlsSpeedType#SPEED_1_5X}会在拼接ts索引文件时，查找文件夹要区分别名<br>
     *
     * @param m3u8String m3u8文件内容
     * @param videoId    视频id
     * @param num        清晰度
     * @param hlsSpeed   {@link Video.HlsSpeedType}的配速类型
     * @return ts索引文件
     * @see Video.HlsSpeedType
     * @see #validateM3U8Video(String, int, Video.HlsSpeedType)
     */
    @NonNull
    private static List<String> getTSFileList(String m3u8String, String videoId, int num, Video.HlsSpeedType hlsSpeed) {
        // The pattern has no DOTALL flag, so "." does not cross line breaks. Each match is
        // therefore one playlist line up to its last ".ts", such as "abc123_2/abc123_2_0.ts" or a
        // bare "abc123_2_0.ts".
        Pattern pattern = Pattern.compile(".*\\.ts");
        Matcher matcher = pattern.matcher(m3u8String);
        // keyStr names the per-quality subfolder: the id up to its first underscore, then "_" and
        // num. For example, "abc123_x" with num 2 gives "abc123_2".
        String keyStr = videoId.substring(0, videoId.indexOf("_")) + "_" + num;
        // The directory is dereferenced without a null check. Its only caller reaches this point
        // after confirming the directory exists.
        String saveDir = PolyvSDKClient.getInstance().getDownloadDir().getAbsolutePath();

        List<String> tsFilePathList = new ArrayList<>();
        StringBuilder pathBuilder = new StringBuilder();
        while (matcher.find()) {
            String tsFilePath = matcher.group();
            pathBuilder.delete(0, pathBuilder.length());
            pathBuilder.append(saveDir).append(File.separator);
            // A path is the directory, the optional speed prefix, the subfolder unless the entry
            // already contains it, then the entry. At 1x, entry "abc123_2_0.ts" becomes
            // dir/abc123_2/abc123_2_0.ts; at 1.5x it becomes dir/<speed
            // name>_abc123_2/abc123_2_0.ts.
            if (hlsSpeed == Video.HlsSpeedType.SPEED_1_5X) {
                pathBuilder.append(hlsSpeed.getName()).append("_");
            }
            if (!tsFilePath.contains(keyStr + "/")) {
                pathBuilder.append(keyStr).append(File.separator);
            }
            pathBuilder.append(tsFilePath);

            tsFilePathList.add(pathBuilder.toString());
        }

        return tsFilePathList;
    }

    /**
     * 验证本地MP4视频文件存不存在
     *
     * @param vid vid_清晰度num
     * @return 存在时返回该文件，否则返回null
     */
    @Nullable
    public static File validateMP4Video(String vid, int num){
        // Looks only for <id prefix>_<num>.mp4 directly in the download directory, after the same
        // directory and id checks used for playlists. For example, "abc123_x" with num 2 looks for
        // abc123_2.mp4.
        File dir = PolyvSDKClient.getInstance().getDownloadDir();
        if (dir == null) {
            return null;
        }

        if (!dir.isDirectory()) {
            return null;
        }

        if (!PolyvSDKUtil.validateVideoId(vid)) {
            return null;
        }

        int index = vid.lastIndexOf("_");
        String vid_ = vid.substring(0, index);

        File result = new File(dir.getAbsolutePath() + File.separator + vid_ + "_" + num + ".mp4");
        if (result.exists()) {
            return result;
        }

        return null;
    }

    /**
     * 验证本地视频文件存不存在
     *
     * @param vid vid_清晰度num
     * @return 存在时返回该文件，否则返回null
     */
    @Nullable
    public static File validateVideo(String vid, int num){
        // Unlike validateMP4Video, any extension other than playlist, key or json is accepted, so
        // a finished file is found whatever suffix it was saved with.
        File dir = PolyvSDKClient.getInstance().getDownloadDir();
        if (dir == null) {
            return null;
        }

        if (!dir.isDirectory()) {
            return null;
        }

        if (!PolyvSDKUtil.validateVideoId(vid)) {
            return null;
        }

        // listFiles returns null when the directory cannot be listed. Both that case and an empty
        // listing mean no file.
        File[] fileArray = dir.listFiles();
        if (fileArray == null) {
            return null;
        }
        if (fileArray.length == 0) {
            return null;
        }

        File result = null;
        int index = vid.lastIndexOf("_");
        String vid_ = vid.substring(0, index);
        String users = vid_ + "_" + num;

        // Only top-level files are scanned; subfolders such as the per-quality playlist folder are
        // skipped. The first file whose name before its last dot equals <id prefix>_<num> wins, so
        // abc123_2.mp4 matches but abc123_2.m3u8 does not. The winner depends on listing order,
        // which listFiles does not define. Names with no dot are left to validateTmpVideo.
        for (File file : fileArray) {
            if (file.isDirectory()) {
                continue;
            }
            String name = file.getName();
            if (name.contains(".")) {
                int index_ = name.lastIndexOf(".");
                String ext = name.substring(index_ + 1);
                if ("m3u8".equals(ext) || "key".equals(ext) || "json".equals(ext)) {
                    continue;
                }
                String prefix = name.substring(0, index_);
                if (users.equals(prefix)) {
                    result = file;
                    break;
                } else {
                    continue;
                }
            }
        }

        return result;
    }

    /**
     * 验证未完成的本地视频文件存不存在
     *
     * @param vid vid_清晰度num
     * @return 存在时返回该文件，否则返回null
     */
    @Nullable
    public static File validateTmpVideo(String vid, int num) {
        // Mirrors validateVideo but matches the opposite set of names: only files with no dot at
        // all, whose whole name equals <id prefix>_<num>, e.g. abc123_2.
        File dir = PolyvSDKClient.getInstance().getDownloadDir();
        if (dir == null) {
            return null;
        }

        if (!dir.isDirectory()) {
            return null;
        }

        if (!PolyvSDKUtil.validateVideoId(vid)) {
            return null;
        }

        File[] fileArray = dir.listFiles();
        if (fileArray == null) {
            return null;
        }
        if (fileArray.length == 0) {
            return null;
        }

        File result = null;
        int index = vid.lastIndexOf("_");
        String vid_ = vid.substring(0, index);
        String users = vid_ + "_" + num;

        for (File file : fileArray) {
            if (file.isDirectory()) {
                continue;
            }

            String name = file.getName();
            if (name.contains(".")) {
                continue;
            } else {
                if (users.equals(name)) {
                    result = file;
                    break;
                } else {
                    continue;
                }
            }
        }

        return result;
    }

    /**
     * 加载缓存视频
     *
     * @param videoId 视频ID
     * @param num     选择清晰度
     * @return 本地视频状态(1 可播放，2 不存在，3 文件不完整)及本地视频地址
     */
    static LocalVideoResult loadLocalVideo(String videoId, int num, Video.HlsSpeedType hlsSpeedType) {
        // A finished single media file takes priority. The playlist checks run only when none is
        // found, so a leftover playlist never overrides it.
        File result = validateVideo(videoId, num);

        if (result != null) {
            return new LocalVideoResult(1, getLocalMP4Uri(result));
        }

        // The six playlist codes map onto three states. Code 1 stays playable with the playlist
        // path, 2 becomes not present, and 3 to 6 or any unexpected code become incomplete with no
        // path.
        switch (validateM3U8Video(videoId, num, hlsSpeedType)) {
            case 1:
                return new LocalVideoResult(1, getLocalM3U8Uri(videoId, num, hlsSpeedType));
            case 2:
                return new LocalVideoResult(2, null);
            case 3:
            case 4:
            case 5:
            case 6:
                return new LocalVideoResult(3, null);
            default:
                return new LocalVideoResult(3, null);
        }
    }

    /**
     * Returns a plain absolute file path, not a file: URI.
     */
    private static String getLocalMP4Uri(File mp4File) {
        return mp4File.getAbsolutePath();
    }

    /**
     * 获取本地M3U8资源地址
     */
    private static String getLocalM3U8Uri(String videoId, int num, Video.HlsSpeedType hlsSpeed) {
        // Repeats the two-layout lookup from validateM3U8Video, but returns the flat-layout path
        // even when that file does not exist. It should therefore be called only after the check
        // returned 1, as loadLocalVideo does.
        String fileName = videoId.substring(0, videoId.lastIndexOf("_"));
        StringBuilder builder = new StringBuilder();
        builder.append(PolyvSDKClient.getInstance().getDownloadDir().getAbsolutePath()).append(File.separator).append(fileName)
                .append("_").append(num).append(File.separator).append(fileName).append("_").append(num).append(".m3u8");
        File m3u8File = new File(builder.toString());
        if (!m3u8File.exists()) {
            // 查找老版m3u8文件
            builder.delete(0, builder.length());
            builder.append(PolyvSDKClient.getInstance().getDownloadDir().getAbsolutePath()).append(File.separator);
            if (hlsSpeed == Video.HlsSpeedType.SPEED_1_5X) {
                builder.append(hlsSpeed.getName()).append("_");
            }
            builder.append(fileName).append("_").append(num).append(".m3u8");
            m3u8File = new File(builder.toString());
        }
        return m3u8File.getAbsolutePath();
    }

    /**
     * 请求视频授权码，先请求https地址，失败后再重试一次https地址
     *
     * @param vid       必填，视频id
     * @param token605  观看者id，可为空
     * @param nickname  观看者昵称，可为空
     * @param param     应用可以附带的额外参数，可为空
     * @param ts        时间戳
     * @param exception 用于返回域名请求异常的message
     * @return ApiResponse对象，失败时返回null
     */
    @Nullable
    static ApiResponse requestToken(@NonNull String vid, @NonNull String token605, @NonNull String nickname, @NonNull String param, long ts, ArrayList<String> exception) {
        // Both calls post to the same endpoint, and getToken itself makes up to three attempts.
        // One call therefore sends at most six requests before returning null.
        String uid = PolyvSDKClient.getInstance().getUserId();
        ApiResponse response = getToken("https://hls.video-cloud.example/service/v1/token", uid, vid, token605, nickname, param, ts, exception);
        if (response == null) {
            response = getToken("https://hls.video-cloud.example/service/v1/token", uid, vid, token605, nickname, param, ts, exception);
        }
        return response;
    }

    /**
     * 获取token，最多尝试3次
     * @param host token的请求地址
     * @param uid
     * @param vid
     * @param token605 观看者id
     * @param nickname 昵称
     * @param param 应用可以附带的额外参数
     * @param ts
     * @param exception 用于返回域名请求异常的message
     * @return 成功时返回ApiResponse对象，否则返回null
     */
    private static ApiResponse getToken(String host, String uid, String vid, String token605, String nickname, String param, long ts, ArrayList<String> exception) {
        // Both builders are reused and cleared at the start of every attempt, so a retry rebuilds
        // the same body and signature from the same arguments.
        StringBuilder tmpBuilder = new StringBuilder();
        StringBuilder postBuilder = new StringBuilder();
        int tryCount = 0;
        while (true) {
            tmpBuilder.delete(0, tmpBuilder.length());
            // 有序的排列
            if (!TextUtils.isEmpty(param)) {
                tmpBuilder.append("extraParams").append(param);
            }
            // Keys and values are concatenated with no separators, in alphabetical key order, and
            // empty optional fields are skipped. For example, ts 5, uid u and vid v with nothing
            // else give "ts5userIduvideoIdv"; reordering or adding a key changes the signature.
            tmpBuilder.append("ts").append(ts).append("userId").append(uid).append("videoId").append(vid);
            if (!TextUtils.isEmpty(token605)) {
                tmpBuilder.append("viewerId").append(token605);
            }
            if (!TextUtils.isEmpty(nickname)) {
                tmpBuilder.append("viewerName").append(nickname);
            }
            // The signature covers the plain, unencoded values and is upper-cased. In the body,
            // only viewer name, extra params and viewer id are URL-encoded; uid, vid and ts go in
            // as they are.
            String sign = PolyvSDKClient.getInstance().getTokenSignToString(tmpBuilder.toString()).toUpperCase();
            postBuilder.delete(0, postBuilder.length());
            postBuilder.append("userId=").append(uid)
                    .append("&videoId=").append(vid)
                    .append("&ts=").append(ts);
            if (!TextUtils.isEmpty(nickname)) {
                postBuilder.append("&viewerName=").append(urlEncode(nickname));
            }
            if (!TextUtils.isEmpty(param)) {
                postBuilder.append("&extraParams=").append(urlEncode(param));
            }
            if (!TextUtils.isEmpty(token605)) {
                postBuilder.append("&viewerId=").append(urlEncode(token605));
            }
            postBuilder.append("&sign=").append(sign);
            // Connect and read timeouts are both 10 seconds. A null or empty reply counts as a
            // failed attempt, and this method adds no message of its own for it.
            String json = PolyvSDKUtil.postUrl2String(host,
                    postBuilder.toString(),
                    10000,
                    10000,
                    exception, null);
            if (!TextUtils.isEmpty(json)) {
                ApiResponse apiResponse;
                JSONObject response;
                try {
                    response = new JSONObject(json);
                } catch (JSONException e) {
                    if (exception != null) {
                        exception.add(PolyvSDKUtil.getExceptionFullMessage(e));
                    }
                    // Each failure branch increments tryCount before comparing. Failures on
                    // attempts 1 and 2 retry, and the third failure leaves the loop and returns
                    // null.
                    if (++tryCount < 3) {
                        continue;
                    } else {
                        break;
                    }
                }
                // A missing code reads as 0 and so counts as a failure; only exactly 200 goes on
                // to parse the payload. The server message is recorded with the code.
                int code = response.optInt("code", 0);
                if (200 != code) {
                    if (exception != null) {
                        exception.add(String.format(Locale.getDefault(), "error code is %d, message is %s", code, response.optString("message", "")));
                    }
                    if (++tryCount < 3) {
                        continue;
                    } else {
                        break;
                    }
                } else {
                    apiResponse = ApiResponse.fromJson(response);
                    // A 200 reply is still rejected, and the attempt retried, when its data object
                    // is missing or its token is empty.
                    if (apiResponse.getData() == null) {
                        Log.e(TAG, "token data vo is null");
                        if (exception != null) {
                            exception.add("token data vo is null");
                        }
                        if (++tryCount < 3) {
                            continue;
                        } else {
                            break;
                        }
                    }
                    if (TextUtils.isEmpty(apiResponse.getData().getToken())) {
                        if (exception != null) {
                            exception.add("token value is null");
                        }
                        if (++tryCount < 3) {
                            continue;
                        } else {
                            break;
                        }
                    }
                    // This is the only non-null return, reached only when the reply has code 200
                    // and a non-empty token.
                    return apiResponse;
                }
            } else {
                if (++tryCount < 3) {
                    continue;
                } else {
                    break;
                }
            }
        }
        return null;
    }

    ///////////////////////////////////////////////////////////////////////////
    // 统计
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 1. seed == 0 && fullmp4 == 0 发起m3u8类型的请求
     * 2. seed == 0 && fullmp4 == 1 发起mp4类型的请求
     * 3. seed == 1 or fullmp4 == 1 发起转码类型的请求
     * 4. keepsource==1 发起原始类型的请求
     *
     * @return 1. m3u8类型；2. mp4类型；3. 转码类型；4. 原始类型；
     */
    static int getVideoType(PolyvVideoVO video) {
        // Checks run in order, so keepsource "1" wins over seed and fullmp4. Seed 1 with fullmp4 0
        // gives 3, and seed 0 with fullmp4 1 gives 2. Values outside 0 and 1, such as seed 2 with
        // fullmp4 0, fall through to 1.
        if ("1".equals(video.getKeepsource())) {
            return 4;
        }
        if (video.getSeed() == 0 && video.getFullmp4() == 0) {
            return 1;
        }
        if (video.getSeed() == 0 && video.getFullmp4() == 1) {
            return 2;
        }
        if (video.getSeed() == 1 || video.getFullmp4() == 1) {
            return 3;
        }
        return 1;
    }

    /**
     * 统计播放时的M3U8请求
     *
     * @param pid         用户 ID
     * @param mContext    上下文
     * @param videoVO     视频对象
     * @param bitrate     初始清晰度
     * @param hlsSpeed    hls配速类型
     * @param frameworkErr 错误
     * @param implErr      错误
     * @param extra       附加错误信息
     */
    static void playerErrorM3U8Statistics(final String pid, final Context mContext, PolyvVideoVO videoVO, PolyvBitRate bitrate, Video.HlsSpeedType hlsSpeed, final int frameworkErr, final int implErr, final String extra) {
        // Nothing happens without a video object. The URL is chosen on the caller's thread; all
        // ping, download and report work runs on the new thread started below, so the caller does
        // not wait.
        if (videoVO == null) {
            return;
        }
        // The index into the URL lists comes from the bitrate. At 1.5x the list is read only when
        // it has more entries than the bitrate number; otherwise the URL stays empty.
        int index = bitrate.getIndexByVideoUrlList();
        String str_m3u8URL = "";
        switch (hlsSpeed) {
            case SPEED_1X:
                str_m3u8URL = videoVO.getHls().get(index);
                break;
            case SPEED_1_5X:
                if (videoVO.getHls15X().size() > bitrate.getNum()) {
                    str_m3u8URL = videoVO.getHls15X().get(index);
                }
                break;
            default:
                break;
        }

        // With no URL, the error is reported at once, with both codes and the speed name folded
        // into one message, and no thread is started.
        if (TextUtils.isEmpty(str_m3u8URL)) {
            PolyvQOSAnalytics.error(pid, videoVO.getVid(), "video_type_on_error_listener", "", "", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam(),
                    String.format(Locale.getDefault(), "m3u8 statistics path is null impl_err:%d framework_err:%d speed:%s", implErr, frameworkErr, hlsSpeed.getName()),
                    extra);
            return;
        }

        // Copied into final locals so the anonymous Runnable can capture them.
        final String m3u8URL = str_m3u8URL;
        final String vid = videoVO.getVid();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String host;
                try {
                    // Only the host is needed, for the ping. An unparsable URL is reported
                    // together with the path, and the thread ends without any diagnostics.
                    URI uri = new URI(m3u8URL);
                    host = uri.getHost();
                } catch (URISyntaxException e) {
                    Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                    PolyvQOSAnalytics.error(pid, vid, "video_type_on_error_listener", "", "", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam(),
                            String.format(Locale.getDefault(), "%s implErr[%d] frameworkErr[%d]", extra, implErr, frameworkErr),
                            String.format("statistics m3u8 path error:%s", m3u8URL));
                    return;
                }

                // When the client service has not been started, only the error is reported and the
                // ping and downloads are skipped.
                if (!PolyvSDKClient.getInstance().isServiceStart()) {
                    PolyvQOSAnalytics.error(pid, vid, "video_type_on_error_listener", "", "", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam(),
                            String.format(Locale.getDefault(), "%s implErr[%d] frameworkErr[%d]", extra, implErr, frameworkErr),
                            "service not start");
                    return;
                }

                Process process = null;
                try {
                    // Runs one system ping against the host. If the command cannot be started,
                    // process stays null and the report records "[ping error]" in place of the
                    // output.
                    process = Runtime.getRuntime().exec("ping -c 1 " + host);
                } catch (IOException e) {
                    Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                }
                StringBuilder builder = new StringBuilder();
                //ping
                if (process == null) {
                    builder.append("[ping error]");
                } else {
                    //未知主机
                    InputStream in = null;
                    // The error stream is drained to its end before the standard output is read.
                    // Its text, cut to 130 characters, goes into the report.
                    java.nio.channels.ReadableByteChannel src = null;
                    ByteArrayOutputStream byteArrayOutputStream = null;
                    java.nio.channels.WritableByteChannel dest = null;
                    try {
                        in = process.getErrorStream();
                        src = Channels.newChannel(in);
                        byteArrayOutputStream = new ByteArrayOutputStream();
                        dest = Channels.newChannel(byteArrayOutputStream);

                        // flip makes the bytes just read available to the writer, and clear resets
                        // the buffer for the next read. read returns -1 only at end of stream,
                        // which ends the loop.
                        ByteBuffer buffer = ByteBuffer.allocate(4096);
                        while (src.read(buffer) != -1) {
                            buffer.flip();
                            dest.write(buffer);
                            buffer.clear();
                        }
                        buffer.clear();

                        String pingErrMsg = byteArrayOutputStream.toString();
                        // Caps captured output so the report stays short. For example, 300
                        // characters of output keep only characters 0 to 129.
                        if (pingErrMsg.length() > 130) {
                            pingErrMsg = pingErrMsg.substring(0, 130);
                        }
                        builder.append("[ping error msg=").append(pingErrMsg).append("]");
                    } catch (Exception e) {
                        Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                    } finally {
                        // Closes in reverse order of opening. Each close failure is swallowed on
                        // its own, so one failing close does not stop the rest.
                        if (dest != null) {
                            try {
                                dest.close();
                            } catch (IOException e) {
                            }
                        }
                        if (byteArrayOutputStream != null) {
                            try {
                                byteArrayOutputStream.close();
                            } catch (IOException e) {
                            }
                        }
                        if (src != null) {
                            try {
                                src.close();
                            } catch (IOException e) {
                            }
                        }
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                    //正常返回
                    try {
                        in = process.getInputStream();
                        // The same variables are reassigned for the standard output after the
                        // error-stream objects were closed above.
                        src = Channels.newChannel(in);
                        byteArrayOutputStream = new ByteArrayOutputStream();
                        dest = Channels.newChannel(byteArrayOutputStream);

                        ByteBuffer buffer = ByteBuffer.allocate(4096);
                        while (src.read(buffer) != -1) {
                            buffer.flip();
                            dest.write(buffer);
                            buffer.clear();
                        }
                        buffer.clear();

                        String responseMsg = byteArrayOutputStream.toString();
                        if (responseMsg.length() > 130) {
                            responseMsg = responseMsg.substring(0, 130);
                        }
                        builder.append("[").append(responseMsg).append("]");
                    } catch (Exception e) {
                        Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                    } finally {
                        if (dest != null) {
                            try {
                                dest.close();
                            } catch (IOException e) {
                            }
                        }
                        if (byteArrayOutputStream != null) {
                            try {
                                byteArrayOutputStream.close();
                            } catch (IOException e) {
                            }
                        }
                        if (src != null) {
                            try {
                                src.close();
                            } catch (IOException e) {
                            }
                        }
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                }

                //m3u8请求
                builder.append("[req=").append(m3u8URL).append(",");

                // The playlist step records the response code and elapsed time. The time and
                // closing bracket are added only after the whole body was read, so a failure after
                // the code leaves "[req=url,res=code," unterminated.
                String m3u8Str = "";
                HttpURLConnection connection = null;
                InputStream inputStream = null;
                java.nio.channels.ReadableByteChannel readableByteChannel = null;
                ByteArrayOutputStream rawByteArrayOutputStream = null;
                java.nio.channels.WritableByteChannel writableByteChannel = null;
                try {
                    // The time covers connecting, the response code and reading the full body,
                    // with a 30-second connect and a 45-second read timeout.
                    long timeBegin = System.currentTimeMillis();
                    connection = (HttpURLConnection) new URL(m3u8URL).openConnection();
                    connection.setConnectTimeout(30 * 1000);
                    connection.setReadTimeout(45 * 1000);
                    connection.setRequestMethod("GET");
                    connection.connect();
                    int responseCode = connection.getResponseCode();
                    builder.append("res=").append(responseCode).append(",");

                    inputStream = connection.getInputStream();
                    readableByteChannel = Channels.newChannel(inputStream);
                    rawByteArrayOutputStream = new ByteArrayOutputStream();
                    writableByteChannel = Channels.newChannel(rawByteArrayOutputStream);

                    ByteBuffer buffer = ByteBuffer.allocate(4096);
                    while (readableByteChannel.read(buffer) != -1) {
                        buffer.flip();
                        writableByteChannel.write(buffer);
                        buffer.clear();
                    }
                    buffer.clear();

                    long timeEnd = System.currentTimeMillis();
                    builder.append("time=").append(timeEnd - timeBegin).append("ms");
                    builder.append("]");

                    // The body is decoded as UTF-8 only after a complete read. On any failure
                    // m3u8Str stays empty and the segment step is replaced by "[m3u8 is empty]".
                    m3u8Str = new String(rawByteArrayOutputStream.toByteArray(), "UTF-8");
                } catch (Exception e) {
                    Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));

                    // A failure is also sent at once as its own URL-encoded event, separate from
                    // the combined report sent at the end.
                    StringBuilder urlBuilder = new StringBuilder();
                    urlBuilder.append("http://stats.video-cloud.example/test_event")
                            .append("?pid=").append(pid)
                            .append("&vid=").append(vid)
                            .append("&desc=").append(urlEncode(PolyvSDKUtil.getExceptionFullMessage(e)));
                    sendHttpRequest(urlBuilder.toString());
                } finally {
                    if (writableByteChannel != null) {
                        try {
                            writableByteChannel.close();
                        } catch (IOException e) {
                        }
                    }
                    if (rawByteArrayOutputStream != null) {
                        try {
                            rawByteArrayOutputStream.close();
                        } catch (IOException e) {
                        }
                    }
                    if (readableByteChannel != null) {
                        try {
                            readableByteChannel.close();
                        } catch (IOException e) {
                        }
                    }
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                        }
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }

                //ts请求
                if (!TextUtils.isEmpty(m3u8Str)) {
                    String tsURL = "";
                    // Only absolute http or https segment URLs match, and only the first match is
                    // fetched. A playlist listing only relative segment names therefore yields
                    // "[not ts url]".
                    Pattern pattern = Pattern.compile("https?://.*\\.ts");
                    Matcher matcher = pattern.matcher(m3u8Str);
                    if (matcher.find()) {//只请求第一个
                        tsURL = matcher.group();
                    }

                    if (TextUtils.isEmpty(tsURL)) {
                        builder.append("[not ts url]");
                    } else {
                        // tsName keeps its leading slash, e.g. "/seg0.ts" from ".../a/seg0.ts";
                        // new File(dir, tsName) still resolves it inside the app files directory.
                        // Any copy left there from an earlier run is deleted before the download.
                        String tsName = tsURL.substring(tsURL.lastIndexOf("/"), tsURL.length());
                        File dir = mContext.getFilesDir();
                        File tsFile = new File(dir, tsName);
                        if (tsFile.exists()) {
                            tsFile.delete();
                        }

                        builder.append("[req=").append(tsURL).append(",");

                        FileOutputStream fileOutputStream = null;
                        FileChannel fileChannel = null;
                        try {
                            long timeBegin = System.currentTimeMillis();
                            // The connection variable from the playlist step was disconnected in
                            // its finally block and is replaced here. The segment uses 50-second
                            // timeouts and is written to the file, and the time covers the full
                            // download.
                            connection = (HttpURLConnection) new URL(tsURL).openConnection();
                            connection.setConnectTimeout(50 * 1000);
                            connection.setReadTimeout(50 * 1000);
                            connection.setRequestMethod("GET");
                            connection.connect();
                            int responseCode = connection.getResponseCode();
                            builder.append("res=").append(responseCode).append(",");

                            inputStream = connection.getInputStream();
                            readableByteChannel = Channels.newChannel(inputStream);
                            fileOutputStream = new FileOutputStream(tsFile);
                            fileChannel = fileOutputStream.getChannel();

                            ByteBuffer buffer = ByteBuffer.allocate(4096);

                            while (readableByteChannel.read(buffer) != -1) {
                                buffer.flip();
                                fileChannel.write(buffer);
                                buffer.clear();
                            }
                            buffer.clear();

                            long timeEnd = System.currentTimeMillis();
                            builder.append("time=").append(timeEnd - timeBegin).append("ms");
                            builder.append("]");
                        } catch (Exception e) {
                            Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));

                            StringBuilder urlBuilder = new StringBuilder();
                            urlBuilder.append("http://stats.video-cloud.example/test_event")
                                    .append("?pid=").append(pid)
                                    .append("&vid=").append(vid)
                                    .append("&desc=").append(urlEncode(PolyvSDKUtil.getExceptionFullMessage(e)));
                            sendHttpRequest(urlBuilder.toString());
                        } finally {
                            if (fileChannel != null) {
                                try {
                                    fileChannel.close();
                                } catch (IOException e) {
                                }
                            }
                            if (fileOutputStream != null) {
                                try {
                                    fileOutputStream.close();
                                } catch (IOException e) {
                                }
                            }
                            if (readableByteChannel != null) {
                                try {
                                    readableByteChannel.close();
                                } catch (IOException e) {
                                }
                            }
                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                } catch (IOException e) {
                                }
                            }
                            if (connection != null) {
                                connection.disconnect();
                            }
                        }
                    }
                } else {
                    builder.append("[m3u8 is empty]");
                }

                // The whole report is URL-encoded as one query value. If encoding fails, a fixed
                // text is sent in its place.
                String desc;
                try {
                    desc = URLEncoder.encode(builder.toString(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    desc = "url encoder error";
                }

                StringBuilder urlBuilder = new StringBuilder();
                urlBuilder.append("http://stats.video-cloud.example/test_event")
                        .append("?pid=").append(pid)
                        .append("&vid=").append(vid)
                        .append("&desc=").append(desc);
                // The report is queued on the shared executor, so this thread does not wait for
                // it. The same text also goes to logcat, to a log file together with the error
                // codes and extra text, and to the analytics error call.
                sendHttpRequest(urlBuilder.toString());
                Log.i(TAG, builder.toString());

                ArrayList<String> otherMsgList = new ArrayList<>();
                otherMsgList.add(builder.toString());
                otherMsgList.add("implErr=" + implErr + ",frameworkErr=" + frameworkErr);
                otherMsgList.add(extra);

                PolyvLogFile.extractLogcat2File(pid, vid, null, otherMsgList);
                PolyvQOSAnalytics.error(pid, vid, "video_type_on_error_listener", "", "", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam(),
                        String.valueOf(implErr), String.valueOf(frameworkErr), extra);
            }
        }).start();
    }

    /**
     * 统计播放时的MP4请求
     *
     * @param pid         用户 ID
     * @param mContext    上下文
     * @param videoVO     视频对象
     * @param bitrate     初始清晰度
     * @param frameworkErr 错误
     * @param implErr      错误
     * @param extra       附加错误信息
     */
    static void playerErrorMP4Statistics(final String pid, final Context mContext, PolyvVideoVO videoVO, PolyvBitRate bitrate, final int frameworkErr, final int implErr, final String extra) {
        if (videoVO == null) {
            return;
        }
        // The URL is picked by the bitrate's list index. Unlike the playlist variant, there is no
        // empty check and no service-started check before the thread starts.
        String str_mp4URL = videoVO.getMp4().get(bitrate.getIndexByVideoUrlList());

        final String mp4URL = str_mp4URL;
        final String vid = videoVO.getVid();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String host;
                try {
                    // An unparsable URL is reported with the path, and the thread ends before the
                    // ping.
                    URI uri = new URI(mp4URL);
                    host = uri.getHost();
                } catch (URISyntaxException e) {
                    Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                    PolyvQOSAnalytics.error(pid, vid, "video_type_on_error_listener", "", "", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam(),
                            String.format("%s implErr[%d] frameworkErr[%d]", extra, implErr, frameworkErr),
                            String.format("statistics mp4 path error:%s", mp4URL));
                    return;
                }

                Process process = null;
                try {
                    // Same ping step as in the playlist variant: no process means "[ping error]",
                    // otherwise the error output and then the normal output are captured.
                    process = Runtime.getRuntime().exec("ping -c 1 " + host);
                } catch (IOException e) {
                    Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                }
                StringBuilder builder = new StringBuilder();
                // The "MP4" prefix marks these reports apart from playlist reports. No download is
                // probed here, so the report holds only ping results.
                builder.append("MP4");
                //ping
                if (process == null) {
                    builder.append("[ping error]");
                } else {
                    //未知主机
                    InputStream in = null;
                    java.nio.channels.ReadableByteChannel src = null;
                    ByteArrayOutputStream byteArrayOutputStream = null;
                    java.nio.channels.WritableByteChannel dest = null;
                    // The error stream is read to its end first, cut to 130 characters, and then
                    // the objects are closed in reverse order.
                    try {
                        in = process.getErrorStream();
                        src = Channels.newChannel(in);
                        byteArrayOutputStream = new ByteArrayOutputStream();
                        dest = Channels.newChannel(byteArrayOutputStream);

                        ByteBuffer buffer = ByteBuffer.allocate(4096);
                        while (src.read(buffer) != -1) {
                            buffer.flip();
                            dest.write(buffer);
                            buffer.clear();
                        }
                        buffer.clear();

                        String pingErrMsg = byteArrayOutputStream.toString();
                        if (pingErrMsg.length() > 130) {
                            pingErrMsg = pingErrMsg.substring(0, 130);
                        }
                        builder.append("[ping error msg=").append(pingErrMsg).append("]");
                    } catch (Exception e) {
                        Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                    } finally {
                        if (dest != null) {
                            try {
                                dest.close();
                            } catch (IOException e) {
                            }
                        }
                        if (byteArrayOutputStream != null) {
                            try {
                                byteArrayOutputStream.close();
                            } catch (IOException e) {
                            }
                        }
                        if (src != null) {
                            try {
                                src.close();
                            } catch (IOException e) {
                            }
                        }
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                    //正常返回
                    try {
                        in = process.getInputStream();
                        // The variables are reused for the standard output once the error-stream
                        // objects are closed.
                        src = Channels.newChannel(in);
                        byteArrayOutputStream = new ByteArrayOutputStream();
                        dest = Channels.newChannel(byteArrayOutputStream);

                        ByteBuffer buffer = ByteBuffer.allocate(4096);
                        while (src.read(buffer) != -1) {
                            buffer.flip();
                            dest.write(buffer);
                            buffer.clear();
                        }
                        buffer.clear();

                        String responseMsg = byteArrayOutputStream.toString();
                        if (responseMsg.length() > 130) {
                            responseMsg = responseMsg.substring(0, 130);
                        }
                        builder.append("[").append(responseMsg).append("]");
                    } catch (Exception e) {
                        Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                    } finally {
                        if (dest != null) {
                            try {
                                dest.close();
                            } catch (IOException e) {
                            }
                        }
                        if (byteArrayOutputStream != null) {
                            try {
                                byteArrayOutputStream.close();
                            } catch (IOException e) {
                            }
                        }
                        if (src != null) {
                            try {
                                src.close();
                            } catch (IOException e) {
                            }
                        }
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                }

                String desc;
                try {
                    // Encoded as one query value, with a fixed text sent if encoding fails.
                    desc = URLEncoder.encode(builder.toString(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    desc = "url encoder error";
                }

                StringBuilder urlBuilder = new StringBuilder();
                urlBuilder.append("http://stats.video-cloud.example/test_event")
                        .append("?pid=").append(pid)
                        .append("&vid=").append(vid)
                        .append("&desc=").append(desc);
                // Queued and not awaited; the report then also goes to logcat, the log file and
                // the analytics error call with the codes and extra text.
                sendHttpRequest(urlBuilder.toString());
                Log.i(TAG, builder.toString());

                ArrayList<String> otherMsgList = new ArrayList<>();
                otherMsgList.add(builder.toString());
                otherMsgList.add("implErr=" + implErr + ",frameworkErr=" + frameworkErr);
                otherMsgList.add(extra);

                PolyvLogFile.extractLogcat2File(pid, vid, null, otherMsgList);
                PolyvQOSAnalytics.error(pid, vid, "video_type_on_error_listener", "", "", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam(),
                        String.valueOf(implErr), String.valueOf(frameworkErr), extra);
            }
        }).start();
    }

    /**
     * 播放统计
     *
     * @param sid    观看者id (要base64编码)
     * @param param1 (要base64编码)
     * @param param2 (要base64编码)
     * @param param3 (要base64编码)
     * @param param4 (要base64编码)
     * @param param5 (要base64编码)
     */
    static void statDemand(@NonNull String pid, @NonNull String vid, long flow, int pd, int sd, int cts, int duration, @NonNull String sid, @NonNull String param1, @NonNull String param2, @NonNull String param3, @NonNull String param4, @NonNull String param5) {
        // The signature is the MD5 of a fixed prefix followed by pid, vid, flow, pd and cts, with
        // no separators. sd and duration are sent but not signed. For example, pid p, vid v, flow
        // 10, pd 3 and cts 7 append "pv1037" to the prefix.
        StringBuilder builder = new StringBuilder();
        builder.append("YOUR_SIGN_SALT")
                .append(pid)
                .append(vid)
                .append(flow)
                .append(pd)
                .append(cts);
        String sign = PolyvSDKUtil.MD5(builder.toString());

        // The same builder is cleared and reused for the URL. pid, vid and the numbers go in as
        // they are, while sid and the five params are Base64-encoded.
        builder.delete(0, builder.length());
        builder.append("http://stats.video-cloud.example/v1/view")
                .append("?pid=").append(pid)
                .append("&uid=").append(PolyvSDKClient.getInstance().getUserId())
                .append("&vid=").append(vid)
                .append("&flow=").append(flow)
                .append("&pd=").append(pd)
                .append("&sd=").append(sd)
                .append("&cts=").append(cts)
                .append("&duration=").append(duration)
                .append("&href=")
                .append("&pn=").append("video-android-sdk")
                .append("&pv=").append("2.2.0-20171212")
                .append("&sign=").append(sign)
                .append("&sid=").append(base64Encoder(sid))
                .append("&param1=").append(base64Encoder(param1))
                .append("&param2=").append(base64Encoder(param2))
                .append("&param3=").append(base64Encoder(param3))
                .append("&param4=").append(base64Encoder(param4))
                .append("&param5=").append(base64Encoder(param5));
        // Queued on the shared executor; the method returns without waiting for the response.
        sendHttpRequest(builder.toString());
    }

    /**
     * Null or empty input comes back unchanged. Otherwise the string's bytes in the platform
     * default charset are Base64-encoded as one line, with no breaks.
     */
    private static String base64Encoder(String input) {
        if (TextUtils.isEmpty(input)) {
            return input;
        }
        return Base64.encodeToString(input.getBytes(), Base64.NO_WRAP);
    }

    /**
     * Encodes a query or form value, with spaces becoming "+". On the checked exception the raw
     * value is returned instead of failing.
     */
    private static String urlEncode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * The task is queued on the single-thread executor and the method returns at once. Only the
     * response code is read and logged, with 10-second timeouts, and any failure is logged and
     * dropped.
     */
    private static void sendHttpRequest(final String urlStr) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(urlStr).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setRequestMethod("GET");
                    // The User-Agent is the SDK name and version joined with no separator.
                    connection.addRequestProperty("User-Agent", "video-android-sdk" + "2.2.0-20171212");
                    connection.connect();
                    int responseCode = connection.getResponseCode();
                    Log.d(TAG, urlStr + " responseCode = " + responseCode);
                } catch (Exception e) {
                    Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }
}
