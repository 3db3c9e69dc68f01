/*
 * Downloads a video's high-definition PPT as a zip, writes its ppt.js beside it and reports
 * progress, success or a PolyvPptErrorReason code to one listener. start() runs the steps in
 * order. It validates the id and reports success at once when PolyvVideoUtil.validatePpt returns
 * 1. It then fetches a signed zip link in up to two attempts and fetches ppt.js across candidate
 * URLs. Last, it hands the zip to PolyvZipDownloader, whose download and unzip callbacks drive the
 * rest. The volatile cancelled flag, set by cancel() or destroy(), is checked after each network
 * attempt and inside the completion callback, so work stops without a callback. Each reported
 * failure goes through reportFailure, which writes a statistics log and then notifies the
 * listener.
 */
package com.easefun.polyvsdk.download.ppt;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.easefun.polyvsdk.PolyvBitRate;
import com.easefun.polyvsdk.PolyvDownloaderErrorReason;
import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderUnzipListener;
import com.easefun.polyvsdk.download.listener.zip.IPolyvDownloaderZipListener;
import com.easefun.polyvsdk.download.util.PolyvDownloaderUtils;
import com.easefun.polyvsdk.download.zip.PolyvZipDownloader;
import com.easefun.polyvsdk.download.zip.PolyvZipMultimedia;
import com.easefun.polyvsdk.log.PolyvCommonLog;
import com.easefun.polyvsdk.log.PolyvLogFile;
import com.easefun.polyvsdk.net.PolyvNetHelper;
import com.easefun.polyvsdk.net.PolyvNetPptJsRequest;
import com.easefun.polyvsdk.net.PolyvNetPptJsRequestResult;
import com.easefun.polyvsdk.net.PolyvNetRequestResult;
import com.easefun.polyvsdk.net.PolyvNetUrlVO;
import com.easefun.polyvsdk.net.PolyvNetWorker;
import com.easefun.polyvsdk.po.ppt.PolyvPptInfo;
import com.easefun.polyvsdk.video.PolyvVideoUtil;
import com.easefun.polyvsdk.vo.log.PolyvStatisticsDownload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载高清ppt的zip文件
 */
public class PolyvPptZipDownloader {
    private static final String LOG_TAG = "PolyvPptZipDownloader";
    /**
     * 应用场景
     */
    @Nullable
    private final Context context;

    /**
     * 回调监听器
     */
    @Nullable
    private IPolyvDownloaderPptListener listener = null;

    /**
     * zip下载器
     */
    private PolyvZipDownloader downloader = null;

    /**
     * 当前的视频id
     */
    private final String videoId;

    /**
     * 当前的码率
     */
    private final int bitRate;

    /**
     * Volatile so a write from cancel() on one thread is visible to reads on another; nothing
     * resets it, so once set, every later request attempt in this instance ends with result type
     * 5.
     */
    private volatile boolean cancelled = false;

    /**
     * userId
     */
    private final String userId;

    /**
     * Only stores its arguments; setListener should be called before start(), because the notify
     * methods drop events while the listener is null and the already-present case calls onSuccess
     * inside start() itself.
     */
    public PolyvPptZipDownloader(@Nullable Context context, @NonNull String userId, @NonNull String videoId, int bitRate) {
        this.context = context;
        this.videoId = videoId;
        this.bitRate = bitRate;
        this.userId = userId;
    }

    /**
     * Runs steps one to four inline and returns once the zip has been handed to
     * PolyvZipDownloader; later outcomes arrive only through its callbacks.
     */
    public void start() {
        //第一步，验证videoId
        if (!PolyvSDKUtil.validateVideoId(videoId)) {
            // An invalid id ends start() here with no listener callback; a null download directory
            // below does the same.
            return;
        }

        //第二步，检查PPT是否存在
        final File saveDir = PolyvSDKClient.getInstance().getDownloadDir();
        if (saveDir == null) {
            return;
        }

        // Result 1 reports success without any download, 3 deletes the saved PPT and downloads
        // again, and any other result goes straight on to the download.
        switch (PolyvVideoUtil.validatePpt(videoId).getResult()) {
            case 1:
                notifySuccess();
                return;
            case 3:
                // 删除已有的ppt, 继续执行后面的步骤
                PolyvDownloaderUtils.deletePpt(videoId);
                break;
            default:
                //继续执行后面的逻辑
                break;
        }

        //第三步，获取zip的下载地址
        PolyvPptZipResult zipResult = requestPptZip(context, videoId);
        // Type 5 comes only from requestPptZip when cancelled, so a cancelled run ends silently;
        // any other non-1 type is logged and mapped through toPptErrorCode, e.g. 2 becomes
        // NETWORK_DENIED.
        if (zipResult.getResultType() == 5) {
            //下载器已经停止
            return;
        }

        if (zipResult.getResultType() != 1) {
            reportZipError("downloadPptZipError", userId, videoId, zipResult);
            return;
        }

        //第四步，获取ppt.js的内容
        PolyvNetPptJsRequestResult result = requestPptJs(context, videoId);
        // Same rule as the zip step: 5 means cancelled and ends without a callback, any other
        // non-1 type is reported as downloadPptJsError.
        if (result.getResultType() == 5) {
            //下载器已经停止
            return;
        }

        if (result.getResultType() != 1) {
            reportJsError("downloadPptJsError", userId, videoId, result);
            return;
        }

        //第五步，执行实际的zip下载
        final PolyvPptInfo pptInfo = result.getPptInfo();
        final ArrayList<String> pages = pptInfo.getPages();
        // An empty page list is reported as SERVER_ERROR, with the PptInfo text in the log, before
        // any file is written.
        if (pages.isEmpty()) {
            String errorMessage = "pages element is empty";
            PolyvCommonLog.e(LOG_TAG, errorMessage);
            ArrayList<String> exceptionList = new ArrayList<>();
            exceptionList.add(errorMessage);
            exceptionList.add(pptInfo.toString());
            reportFailure("downloadPptJsError", userId, videoId, PolyvPptErrorReason.SERVER_ERROR, null, exceptionList);
            return;
        }

        // 常量预存
        final File pptSaveDir = PolyvVideoUtil.getPptSaveDir(saveDir, videoId);
        String zipUrl = zipResult.getZipUrl();
        // The file name is the text after the last slash, e.g. a link ending in /x/slides.zip
        // gives slides.zip; with no slash lastIndexOf returns -1 and the whole link is used.
        final String zipFileName = zipUrl.substring(zipUrl.lastIndexOf("/") + 1);
        final String body = result.getBody();

        // Twice the page count is passed as the fourth argument; the same pptSaveDir and
        // zipFileName are used again by deleteZip to find the downloaded file.
        PolyvZipMultimedia multimedia = new PolyvZipMultimedia(userId, videoId, bitRate, pages.size() * 2, PolyvNetHelper.createPptZipDownloadRequestUrl(zipUrl), pptSaveDir.getAbsolutePath(), zipFileName);
        downloader = new PolyvZipDownloader(multimedia);
        downloader.setZipListener(new IPolyvDownloaderZipListener() {
            // Download progress is scaled into the low range so unzip can fill 89..99 and
            // completion can send 100: with 500 of 1000 bytes done, 50*0.9=45 minus 1 gives 44,
            // and a full download gives 90-1=89; the percentage uses integer division before
            // scaling.
            @Override
            public void onDownloadProgress(long downloaded, long total) {
                //下载完成后才进行解压的操作, 下载完成的进度总占比为0.9
                int progress = (int) ((downloaded * 100 / total) * 0.9) - 1;
                notifyProgress(progress);
            }

            @Override
            public void onDownloadComplete() {
                // Checked before and after writing ppt.js, so a cancel during the write skips
                // deleting the zip and the success callback.
                if (cancelled) {
                    return;
                }

                // A failed save or delete has already been reported by the helper; destroy() must
                // come after that report because it nulls the listener that the failure callback
                // needs.
                if (!saveJs(saveDir, userId, videoId, pptInfo, body)) {
                    destroy();
                    return;
                }

                if (cancelled) {
                    return;
                }

                if (!deleteZip(pptSaveDir, zipFileName, userId, videoId)) {
                    destroy();
                    return;
                }

                //该步骤占比0.1
                notifyProgress(100);
                // 100 goes out just before onSuccess, closing the range left by the download (up
                // to 89) and the unzip (up to 99).
                notifySuccess();
            }

            @Override
            public void onDownloadError(@NonNull String zipPath, @NonNull PolyvDownloaderErrorReason reason, @Nullable ArrayList<String> exceptionList, @Nullable ArrayList<String> logList) {
                // Maps the downloader's reason onto PPT codes: ZIP_DOWNLOAD_ERROR becomes
                // CLIENT_ERROR, UNZIP_FILE_ERROR and CREATE_UNZIP_DIR_ERROR become FILE_ERROR, and
                // any other type stays SERVER_ERROR.
                int errorCode = PolyvPptErrorReason.SERVER_ERROR;
                if (reason.getType() == PolyvDownloaderErrorReason.ErrorType.ZIP_DOWNLOAD_ERROR) {
                    errorCode = PolyvPptErrorReason.CLIENT_ERROR;
                } else if ((reason.getType() == PolyvDownloaderErrorReason.ErrorType.UNZIP_FILE_ERROR) || (reason.getType() == PolyvDownloaderErrorReason.ErrorType.CREATE_UNZIP_DIR_ERROR)) {
                    errorCode = PolyvPptErrorReason.FILE_ERROR;
                }

                // The reason type is appended to the log list, so a null list is replaced with a
                // new one first; unlike the completion path, this path does not call destroy().
                if (logList == null) {
                    logList = new ArrayList<>();
                }

                logList.add(String.valueOf(reason.getType()));
                reportFailure("downloadPptZipError", userId, videoId, errorCode, exceptionList, logList);
            }

            @Override
            public void onStateChange(int state) {

            }

            // Builds the ppt.js text from the page info and the raw ppt.js response body, then
            // overwrites the file at PolyvVideoUtil.getPptJsPath; returns false after reporting
            // FILE_ERROR with the target path in the log.
            private boolean saveJs(File saveDir, String userId, String videoId, PolyvPptInfo pptInfo, String body) {
                //保存ppt.js
                final String jsContent = com.easefun.polyvsdk.download.util.PolyvPptJsUtil.createPptJs(pptInfo, body);

                FileOutputStream fileOutputStream = null;

                File jsFile = PolyvVideoUtil.getPptJsPath(saveDir, videoId);
                try {
                    fileOutputStream = new FileOutputStream(jsFile);
                    // getBytes() without an argument encodes with the platform default charset.
                    fileOutputStream.write(jsContent.getBytes());
                } catch (Exception e) {
                    String errorMessage = PolyvSDKUtil.getExceptionFullMessage(e, -1);
                    PolyvCommonLog.i(LOG_TAG, errorMessage);
                    ArrayList<String> exceptionList = new ArrayList<>();
                    exceptionList.add(errorMessage);

                    ArrayList<String> logList = new ArrayList<>();
                    logList.add(jsFile.getAbsolutePath());

                    reportFailure("downloadPptJsSaveError", userId, videoId, PolyvPptErrorReason.FILE_ERROR, exceptionList, logList);
                    return false;
                } finally {
                    // Close runs after both success and failure; a close error is only logged and
                    // does not turn a successful write into a failure.
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException e) {
                            Log.e(LOG_TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                        }
                    }
                }

                return true;
            }

            // Returns true when the zip is already gone or is deleted; only a failed delete of an
            // existing file is reported, as FILE_ERROR with an empty exception list.
            private boolean deleteZip(File saveDir, String zipFileName, String userId, String videoId) {
                //删除zip文件
                File zipFile = new File(saveDir, zipFileName);
                if (zipFile.exists() && !zipFile.delete()) {
                    String errorMessage = "zip文件删除失败:" + zipFile.getAbsolutePath();
                    Log.e(LOG_TAG, errorMessage);
                    ArrayList<String> exceptionList = new ArrayList<>();
                    ArrayList<String> logList = new ArrayList<>();
                    logList.add(errorMessage);
                    reportFailure("downloadPptZipError", userId, videoId, PolyvPptErrorReason.FILE_ERROR, exceptionList, logList);
                    return false;
                }

                return true;
            }
        });
        downloader.setUnzipListener(new IPolyvDownloaderUnzipListener() {
            // Unzip progress 0..100 maps onto 89..99, with the cast truncating: 55 gives 89+5=94
            // and 100 gives 99.
            @Override
            public void onProgress(int progress) {
                // 使用int是为了求整
                notifyProgress(89 + (int) (progress * 0.1));
            }

            @Override
            public void onDone() {

            }
        });
        downloader.start();
    }

    /**
     * The flag is set before the downloader is cancelled; before step five the downloader is still
     * null and only the flag stops the request loops.
     */
    public void cancel() {
        cancelled = true;
        if (downloader != null) {
            downloader.cancel();
        }
    }

    /**
     * After this the listener is null, so later callbacks from the downloader or a start() still
     * running reach nobody.
     */
    public void destroy() {
        cancel();
        listener = null;
        if (downloader != null) {
            downloader.destroy();
        }
    }

    /**
     * 请求ppt.js
     *
     * @param context 上下文环境
     * @param videoId 当前的视频id
     * @return 请求结果
     */
    private PolyvNetPptJsRequestResult requestPptJs(@Nullable Context context, @NonNull String videoId) {
        // 默认结果
        ArrayList<PolyvNetUrlVO> urlVOList = PolyvNetHelper.createPptJsRequestUrl(videoId);
        // This type 4 result with no info is returned only when the URL list is empty.
        PolyvNetPptJsRequestResult result = new PolyvNetPptJsRequestResult(4, null, "");
        // Tries each candidate URL in order and returns the first type 1 result; if all fail, the
        // last attempt's result is returned.
        for (PolyvNetUrlVO urlVO : urlVOList) {
            result = PolyvNetPptJsRequest.getPptJs(context, videoId, urlVO);

            // Cancellation is checked after the request returns, so a request already under way
            // finishes but its result is replaced by type 5.
            if (cancelled) {
                return new PolyvNetPptJsRequestResult(5, null, "");
            }

            if (result.getResultType() == 1) {
                return result;
            }
        }
        return result;
    }

    /**
     * 请求zip的下载短链接
     *
     * @param context 应用场景
     * @param videoId 视频的id
     * @return 请求结果
     */
    private PolyvPptZipResult requestPptZip(@Nullable Context context, @NonNull String videoId) {
        // The post-decrement runs the loop with 2 and then 1, giving exactly two attempts, so the
        // initial type 4 result is always overwritten.
        int retryCount = 2; //请求次数
        PolyvPptZipResult result = new PolyvPptZipResult(4, "");
        while (retryCount-- > 0) {
            result = requestZipInfo(context, videoId);

            if (cancelled) {
                return new PolyvPptZipResult(5, "");
            }

            if (result.getResultType() == 1) {
                return result;
            }
        }
        return result;
    }

    private PolyvPptZipResult requestZipInfo(@Nullable Context context, @NonNull String videoId) {
        final ArrayList<String> exceptionList = new ArrayList<>();
        final ArrayList<String> logList = new ArrayList<>();
        final long currentTimeMillis = System.currentTimeMillis();
        // One timestamp feeds both the signed string and the query, so the signed and sent values
        // match; a child account signs a different string, with keys and values joined without "="
        // or "&" and prefixed by appId.
        String appKeyString = "ptime=" + currentTimeMillis + "&userid=" + PolyvSDKClient.getInstance().getUserId() + "&vid=" + videoId;
        if (PolyvSDKClient.getInstance().isChildAccount()) {
            appKeyString = "appId" + PolyvSDKClient.getInstance().getChildAppId() + "ptime" + currentTimeMillis + "userid" + PolyvSDKClient.getInstance().getUserId() + "vid" + videoId;
        }
        String sign = PolyvSDKClient.getInstance().getSignForAccount(appKeyString);

        StringBuilder params = new StringBuilder();
        params.append("?userid=").append(PolyvSDKClient.getInstance().getUserId())
                .append("&ptime=").append(currentTimeMillis)
                .append("&vid=").append(videoId)
                .append("&sign=").append(sign);
        // The query always carries userid, ptime, vid and sign; appId is appended only for child
        // accounts, as in the signed string.
        if (PolyvSDKClient.getInstance().isChildAccount()) {
            params.append("&appId=").append(PolyvSDKClient.getInstance().getChildAppId());
        }

        // The signed text and the query go into the log list that travels with the result and
        // reaches PolyvLogFile on failure.
        logList.add(appKeyString);
        logList.add(params.toString());

        // A non-1 network type is passed through unchanged, so toPptErrorCode can still tell
        // NETWORK_DENIED (2) from other errors.
        PolyvNetRequestResult requestResult = PolyvNetWorker.getUrl2String(context, PolyvNetHelper.createPptZipRequestUrl(params.toString()), exceptionList, logList);
        if (requestResult.getResultType() != 1) {
            return new PolyvPptZipResult(requestResult.getResultType(), "", exceptionList, logList);
        }

        // An empty body yields type 3, which toPptErrorCode maps to CLIENT_ERROR; each later parse
        // or content failure yields 4, mapped to SERVER_ERROR.
        if (TextUtils.isEmpty(requestResult.getBody())) {
            String errorMessage = "get ppt zip null";
            PolyvCommonLog.e(LOG_TAG, errorMessage);
            logList.add(errorMessage);
            return new PolyvPptZipResult(3, "", exceptionList, logList);
        }

        JSONObject rootObject;
        try {
            rootObject = new JSONObject(requestResult.getBody());
        } catch (JSONException e) {
            String errorMessage = PolyvSDKUtil.getExceptionFullMessage(e, -1);
            PolyvCommonLog.e(LOG_TAG, errorMessage);
            exceptionList.add(errorMessage);
            return new PolyvPptZipResult(4, "", exceptionList, logList);
        }
        // A missing code reads as 0 and fails like any other non-200 value.
        int code = rootObject.optInt("code", 0);
        if (code != 200) {
            String errorMessage = "ppt zip error code is " + code + ", data is " + rootObject.optString("data", "");
            PolyvCommonLog.e(LOG_TAG, errorMessage);
            logList.add(errorMessage);
            return new PolyvPptZipResult(4, "", exceptionList, logList);
        }

        JSONObject dataObject = rootObject.optJSONObject("data");
        if (dataObject == null) {
            String errorMessage = " ppt zip data do not format object";
            PolyvCommonLog.e(LOG_TAG, errorMessage);
            logList.add(errorMessage);
            logList.add(rootObject.optString("data"));
            return new PolyvPptZipResult(4, "", exceptionList, logList);
        }

        // Only the exact string "Y" counts as present; an empty or missing value fails the same
        // way.
        String isExist = dataObject.optString("isExist", "");
        if (TextUtils.isEmpty(isExist) || !"Y".equals(isExist)) {
            String errorMessage = "ppt zip is not exist";
            PolyvCommonLog.e(LOG_TAG, errorMessage);
            logList.add(errorMessage);
            logList.add(isExist);
            return new PolyvPptZipResult(4, "", exceptionList, logList);
        }

        //获取下载短链接
        String zipUrl = dataObject.optString("zipUrl", "");
        if (TextUtils.isEmpty(zipUrl)) {
            String errorMessage = "ppt zip url is error";
            PolyvCommonLog.e(LOG_TAG, errorMessage);
            logList.add(errorMessage);
            logList.add(rootObject.optString("data"));
            return new PolyvPptZipResult(4, "", exceptionList, logList);
        }

        // Success carries the zip link together with the log lists built above.
        return new PolyvPptZipResult(1, zipUrl, exceptionList, logList);
    }

    private void reportZipError(@NonNull String event, @NonNull String userId, @NonNull String videoId, @NonNull PolyvPptZipResult result) {
        reportFailure(event, userId, videoId, toPptErrorCode(result.getResultType()), result.getExceptionList(), result.getLogList());
    }

    private void reportJsError(@NonNull String event, @NonNull String userId, @NonNull String videoId, @NonNull PolyvNetPptJsRequestResult result) {
        reportFailure(event, userId, videoId, toPptErrorCode(result.getResultType()), result.getExceptionList(), result.getLogList());
    }

    private void reportFailure(@NonNull String event, @NonNull String userId, @NonNull String videoId, @PolyvPptErrorReason.PptErrorReason int errorCode, @Nullable List<String> exceptionList, @Nullable List<String> logList) {
        // The statistics entry uses PolyvBitRate.ziDong's number, not this downloader's bitRate;
        // the log is launched before the listener hears of the failure.
        PolyvLogFile.launcher(new PolyvStatisticsDownload(userId, videoId, PolyvBitRate.ziDong.getNum(), event, String.valueOf(errorCode)), exceptionList, logList);
        notifyFailure(errorCode);
    }

    private void notifySuccess() {
        if (listener != null) {
            listener.onSuccess();
        }
    }

    private void notifyFailure(@PolyvPptErrorReason.PptErrorReason int errorCode) {
        if (listener != null) {
            listener.onFailure(errorCode);
        }
    }

    private void notifyProgress(int progress) {
        if (listener != null) {
            // The size is always 100, so the first argument reads as a percentage.
            listener.onProgress(progress, 100);
        }
    }

    @PolyvPptErrorReason.PptErrorReason
    private int toPptErrorCode(@PolyvNetRequestResult.ResultType int resultType) {
        int result;
        // Type 2 gives NETWORK_DENIED, 3 CLIENT_ERROR, and 4 or any other value SERVER_ERROR; the
        // callers here never pass 1 or 5, because start() handles those before reporting.
        switch (resultType) {
            case 2:
                result = PolyvPptErrorReason.NETWORK_DENIED;
                break;
            case 3:
                result = PolyvPptErrorReason.CLIENT_ERROR;
                break;
            case 4:
                result = PolyvPptErrorReason.SERVER_ERROR;
                break;
            default:
                result = PolyvPptErrorReason.SERVER_ERROR;
                break;
        }

        return result;
    }

    /**
     * Replaces any earlier listener; passing null silences all further callbacks.
     */
    public void setListener(@Nullable IPolyvDownloaderPptListener listener) {
        this.listener = listener;
    }
}
