/*
 * Caches one video's PPT for offline use, running on the calling thread. start first checks the
 * local cache. It then fetches the zip address (up to two tries) and the page script (one try per
 * candidate URL), and hands the zip URL to a PolyvZipDownloader, which downloads and unzips it. In
 * the success callback the script is rewritten to local image paths and saved, the zip is deleted,
 * and the listener gets progress 100 and then success. Failures are written to the statistics log
 * and reported through the listener as a PPT error reason. stop sets a volatile flag that the
 * request loops and the success callback check, so those steps return without reporting anything.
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
import com.easefun.polyvsdk.download.listener.sdk.IPolyvDownloaderSDKListener2;
import com.easefun.polyvsdk.download.util.PolyvDownloaderSDKUtils;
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
import com.easefun.polyvsdk.po.ppt.PolyvPptPageInfo;
import com.easefun.polyvsdk.video.PolyvVideoUtil;
import com.easefun.polyvsdk.vo.PolyvValidatePptVO;
import com.easefun.polyvsdk.vo.log.PolyvStatisticsDownload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ppt下载/缓存
 * <p>
 * 1、获取下载zip的地址
 * 2、获取js文件
 * 3、下载zip包
 * 4、替换js的图片地址
 * 5、删除zip文件
 * <p>
 * PS：该类需要在子线程运行
 */
public class PolyvPptDownloader {

    private static final String TAG = "PolyvPptZipDownloader";
    private final String videoId;
    private final int bitrate;

    private final String playId;
    @Nullable
    private final Context context;
    /**
     * Created only inside start. It stays null before that, which is why stop and destroy
     * null-check it.
     */
    private PolyvZipDownloader zipDownloader = null;//zip下载器
    private IPolyvDownloaderPptListener pptListener = null;//对外可监听的监听器
    /**
     * Written by stop, possibly from another thread while start runs, hence volatile. Nothing
     * resets it to false, so an instance cannot run again after stop.
     */
    private volatile boolean isStop = false;//批量下载，在停止时状态标记，使得一些状态可以停止

    /**
     * context may be null and is passed unchanged to the network requests. bitrate is used only
     * when building the PolyvZipMultimedia.
     */
    public PolyvPptDownloader(@Nullable Context context, @NonNull String playId, @NonNull String videoId, int bitrate) {
        this.context = context;
        this.videoId = videoId;
        this.bitrate = bitrate;
        this.playId = playId;
    }

    /**
     * An invalid video id or a missing download directory makes this return silently with no
     * listener callback. Set the listener before calling, because every report goes through
     * pptListener.
     */
    public void start() {
        //获取ppt的本地信息
        boolean isTrue = PolyvSDKUtil.validateVideoId(videoId);
        if (!isTrue) {
            return;
        }
        File downloadDir = PolyvSDKClient.getInstance().getDownloadDir();
        if (downloadDir == null) {
            return;
        }
        PolyvValidatePptVO validatePptVO = PolyvVideoUtil.validatePpt(videoId);
        // Results other than 1 and 3 fall through to a fresh download. Result 1 reports success
        // without any progress call.
        switch (validatePptVO.getResult()) {
            case 1://已缓存好
                success();
                return;
            case 3://未缓存好，需要删除可能存在的文件夹，然后重新缓存
                PolyvDownloaderUtils.deletePpt(videoId);
                break;
            default:
                break;
        }
        //1、获取zip下载地址
        PolyvNetPptZipRequestResult pptZipRequestResult = requestPptZip(context, videoId);
        // STOP comes only from requestPptZip seeing isStop, so a stopped run ends here without
        // notifying the listener.
        if (pptZipRequestResult.getResultType() == PolyvNetRequestResult.STOP) {//主动停止
            return;
        }
        if (pptZipRequestResult.getResultType() != PolyvNetRequestResult.SUCCESS) {//失败
            failure("downloadPptZipError", playId, videoId, pptZipRequestResult);
            return;
        }
        //2、获取js下载地址
        PolyvNetPptJsRequestResult pptJsRequestResult = requestPptJs(context, videoId);
        if (pptJsRequestResult.getResultType() == PolyvNetRequestResult.STOP) {//主动停止
            return;
        }
        if (pptJsRequestResult.getResultType() != PolyvNetRequestResult.SUCCESS) {//失败
            failure("downloadPptJsError", playId, videoId, pptJsRequestResult);
            return;
        }
        final PolyvPptInfo pptInfo = pptJsRequestResult.getPptInfo();
        final ArrayList<PolyvPptPageInfo> pageInfos = pptInfo.getPages();
        // This failure passes a null exception list; only the log list carries details.
        if (pageInfos.isEmpty()) {//页码数为空，存在数据异常
            String logMsg = "pages element is empty";
            PolyvCommonLog.e(TAG, logMsg);
            ArrayList<String> logList = new ArrayList<>();
            logList.add(logMsg);
            logList.add(pptInfo.toString());
            failure("downloadPptJsError", playId, videoId, PolyvPptErrorReason.SERVER_ERROR, null, logList);
            return;
        }

        //3、下载ppt的zip文件
        final File fileDir = PolyvVideoUtil.getPptSaveDir(downloadDir, videoId);
        final String zipUrl = pptZipRequestResult.getZipUrl();
        // The local file name is the part after the last slash, e.g. "a/b/c.zip" gives "c.zip". A
        // URL with no slash gives index -1, so the whole string is used.
        final int range = zipUrl.lastIndexOf("/");
        final String fileName = zipUrl.substring(range + 1);
        final String body = pptJsRequestResult.getBody();
        //文件数按每页2个计算
        PolyvZipMultimedia zipMultimedia = new PolyvZipMultimedia(playId, videoId, bitrate, pageInfos.size() * 2,
                PolyvNetHelper.createPptZipDownloadRequestUrl(zipUrl), fileDir.getAbsolutePath(), fileName);
        zipDownloader = new PolyvZipDownloader(zipMultimedia);
        zipDownloader.addDownloadListener(new IPolyvDownloaderSDKListener2() {
            @Override
            public void onByte(int b) {
            }

            @Override
            public void onDownloadSuccess() {//下载zip文件成功
                // isStop is checked before each step, so a stop after the download but before
                // saving leaves the script unwritten.
                if (isStop) {
                    return;
                }
                //3、保存下载的js和替换图片地址接口
                boolean isSuccess = downloadJsFile(downloadDir, playId, videoId, pptInfo, body);
                if (!isSuccess) {
                    // The helper has already reported the failure. destroy then stops the
                    // downloader and clears the listener, so no further callbacks reach the
                    // caller.
                    destroy();
                    return;
                }

                if (isStop) {
                    return;
                }
                //4、删除zip文件
                isSuccess = deletePptZip(fileDir, fileName, playId, videoId);
                if (!isSuccess) {
                    destroy();
                    return;
                }
                // Sends 100 explicitly because the download and unzip phases top out at 99.
                progress(100);
                success();
            }

            @Override
            public void onDownloadError(
                    @NonNull String event,
                    @NonNull PolyvDownloaderErrorReason errorReason,
                    @Nullable ArrayList<String> exceptionList,
                    @Nullable ArrayList<String> logList) {
                //下载zip文件失败
                int pptErrorReason;
                // Maps the downloader's error: ZIP_DOWNLOAD_ERROR becomes CLIENT_ERROR, the two
                // unzip errors become FILE_ERROR, and every other type becomes SERVER_ERROR.
                if (errorReason.getType() == PolyvDownloaderErrorReason.ErrorType.ZIP_DOWNLOAD_ERROR) {
                    pptErrorReason = PolyvPptErrorReason.CLIENT_ERROR;
                } else if (errorReason.getType() == PolyvDownloaderErrorReason.ErrorType.UNZIP_FILE_ERROR
                        || errorReason.getType() == PolyvDownloaderErrorReason.ErrorType.CREATE_UNZIP_DIR_ERROR) {
                    pptErrorReason = PolyvPptErrorReason.FILE_ERROR;
                } else {
                    pptErrorReason = PolyvPptErrorReason.SERVER_ERROR;
                }
                // A null log list from the downloader is replaced so the error type can always be
                // appended as the last entry.
                if (logList == null) {
                    logList = new ArrayList<>();
                }
                logList.add(String.valueOf(errorReason.getType()));
                failure("downloadPptZipError", playId, videoId, pptErrorReason, exceptionList, logList);
            }

            @Override
            public void onDownloadProgress(long downloaded, long total) {
                // Download maps to 0–89. For example, 50 of 100 bytes gives 50*100/100 = 50, then
                // 50*0.9 = 45, minus 1 = 44. A finished download gives 100*0.9-1 = 89. Integer
                // division runs first, so progress moves in whole percents.
                int current = (int) (downloaded * 100L / total * 0.9) - 1;//-1是为了避免直接顶到满值，因为下一步需要做解压的操作
                progress(current);
            }

            // A zip that is already gone counts as deleted. Only a failed delete reports
            // FILE_ERROR, with an empty exception list and the file path in the log.
            private boolean deletePptZip(File fileDir, String fileName, String playId, String videoId) {
                //删除ppt的zip文件
                File downloadZIPFile = new File(fileDir, fileName);
                if (downloadZIPFile.exists()) {
                    boolean isDelete = downloadZIPFile.delete();
                    if (!isDelete) {
                        String error = "zip文件删除失败:" + downloadZIPFile.getAbsolutePath();
                        Log.e(TAG, error);
                        ArrayList<String> exceptionList = new ArrayList<>();
                        ArrayList<String> logList = new ArrayList<>();
                        logList.add(error);
                        failure("downloadPptZipError", playId, videoId, PolyvPptErrorReason.FILE_ERROR, exceptionList, logList);
                        return false;
                    }
                }
                return true;
            }

            // Overwrites the script file with the rewritten body, encoded with the platform
            // default charset. Only a failed write reports FILE_ERROR. A failure while closing is
            // just logged and still returns true.
            private boolean downloadJsFile(File downloadDir, String playId, String videoId, PolyvPptInfo pptInfo, String jsBody) {
                //2、保存下载的js
                //2.1、获取js并替换其中加载图片的地址
                String replaceJsBody = PolyvDownloaderSDKUtils.replacePptUrl2LocalPath(pptInfo, jsBody);
                //2.2、保存js
                File jsFile = PolyvVideoUtil.getPptJsPath(downloadDir, videoId);
                FileOutputStream outJson = null;
                try {
                    outJson = new FileOutputStream(jsFile);
                    outJson.write(replaceJsBody.getBytes());
                } catch (Exception e) {
                    String errMsg = PolyvSDKUtil.getExceptionFullMessage(e, -1);
                    PolyvCommonLog.i(TAG, errMsg);
                    ArrayList<String> exceptionList = new ArrayList<>();
                    exceptionList.add(errMsg);
                    ArrayList<String> logList = new ArrayList<>();
                    logList.add(jsFile.getAbsolutePath());
                    failure("downloadPptJsSaveError", playId, videoId, PolyvPptErrorReason.FILE_ERROR, exceptionList, logList);
                    return false;
                } finally {
                    if (outJson != null) {
                        try {
                            outJson.close();
                        } catch (IOException e) {
                            Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                        }
                    }
                }
                return true;
            }

        });
        zipDownloader.addUnzipListener(new IPolyvDownloaderUnzipListener() {
            @Override
            public void onProgress(int progress) {
                // Unzip maps to 89–99. For example, unzip progress 50 gives 89 + 5 = 94, and 100
                // gives 99, leaving 100 for the final success step.
                int current = 89 + (int) (progress * 0.1);
                progress(current);
            }

            @Override
            public void onDone() {
            }

        });
        zipDownloader.start();
    }

    /**
     * Sets the flag before stopping the downloader so the request loops and callbacks see it. The
     * listener is kept, unlike in destroy.
     */
    public void stop() {
        isStop = true;
        if (zipDownloader != null) {
            zipDownloader.stop();
        }
    }

    /**
     * Clears the listener before destroying the downloader, so any callback raised during or after
     * destruction reaches no one. zipDownloader itself is not set back to null.
     */
    public void destroy() {
        stop();
        pptListener = null;
        if (zipDownloader != null) {
            zipDownloader.destroy();
        }
    }

    /**
     * Tries each candidate URL in order and returns the first SUCCESS. isStop is checked after
     * every attempt, so a stop during a request discards that result and returns STOP. If every
     * URL fails, the last attempt's result is returned; an empty URL list returns the initial
     * SERVER_ERROR placeholder.
     */
    private PolyvNetPptJsRequestResult requestPptJs(@Nullable Context context, @NonNull String videoId) {
        ArrayList<PolyvNetUrlVO> pptJsRequestUrls = PolyvNetHelper.createPptJsRequestUrl(videoId);
        PolyvNetPptJsRequestResult pptJsRequestResult = new PolyvNetPptJsRequestResult(PolyvNetRequestResult.SERVER_ERROR, null, "");
        for (PolyvNetUrlVO netUrlVO : pptJsRequestUrls) {
            pptJsRequestResult = PolyvNetPptJsRequest.getPptJs(context, videoId, netUrlVO);
            if (isStop) {
                return new PolyvNetPptJsRequestResult(PolyvNetRequestResult.STOP, null, "");
            }
            if (pptJsRequestResult.getResultType() == PolyvNetRequestResult.SUCCESS) {
                return pptJsRequestResult;
            }
        }
        return pptJsRequestResult;
    }

    /**
     * Makes at most two attempts (i = 2, then 1). It returns early on success or when a stop is
     * seen; otherwise it returns the second attempt's failure.
     */
    private PolyvNetPptZipRequestResult requestPptZip(@Nullable Context context, @NonNull String videoId) {
        PolyvNetPptZipRequestResult pptZipRequestResult = new PolyvNetPptZipRequestResult(PolyvNetRequestResult.SERVER_ERROR, "");
        for (int i = 2; i > 0; i--) {
            pptZipRequestResult = getPptZip(context, videoId);
            if (isStop) {
                return new PolyvNetPptZipRequestResult(PolyvNetRequestResult.STOP, "");
            }
            if (pptZipRequestResult.getResultType() == PolyvNetRequestResult.SUCCESS) {
                return pptZipRequestResult;
            }
        }
        return pptZipRequestResult;
    }

    /**
     * Builds a signed query from the current time, the user id and the video id, fetches the
     * zip-info JSON, and turns each way it can fail into a result that carries the collected
     * exceptions and logs.
     */
    private PolyvNetPptZipRequestResult getPptZip(@Nullable Context context, @NonNull String videoId) {
        ArrayList<String> exceptionList = new ArrayList<>();
        ArrayList<String> logList = new ArrayList<>();
        long time = System.currentTimeMillis();
        // This string is what gets signed; the query sent below lists the same values in a
        // different order.
        String signParam = "ptime=" + time + "&userid=" + PolyvSDKClient.getInstance().getUserId() + "&vid=" + videoId;
        if (PolyvSDKClient.getInstance().isChildAccount()) {
            // For a child account, the signed string becomes appId, ptime, userid and vid, each
            // key followed directly by its value with no separators.
            signParam = "appId" + PolyvSDKClient.getInstance().getChildAppId() + "ptime"
                    + time + "userid" + PolyvSDKClient.getInstance().getUserId() + "vid" + videoId;
        }
        String sign = PolyvSDKClient.getInstance().getSignForAccount(signParam);
        StringBuilder param = new StringBuilder();
        param.append("?userid=").append(PolyvSDKClient.getInstance().getUserId()).append("&ptime=").append(time).append("&vid=").append(videoId).append("&sign=").append(sign);
        if (PolyvSDKClient.getInstance().isChildAccount()) {
            param.append("&appId=").append(PolyvSDKClient.getInstance().getChildAppId());
        }
        // Both the signed string and the query are logged, so a failure record shows exactly what
        // was signed and sent.
        logList.add(signParam);
        logList.add(param.toString());
        PolyvNetUrlVO netUrlVO = PolyvNetHelper.createPptZipRequestUrl(param.toString());
        PolyvNetRequestResult requestResult = PolyvNetWorker.getUrl2String(context, netUrlVO, exceptionList, logList);
        // A network-level failure keeps its own result type, so NETWORK_DENIED or CLIENT_ERROR
        // reach resultType2PptErrorReason unchanged.
        if (requestResult.getResultType() != PolyvNetRequestResult.SUCCESS) {
            return new PolyvNetPptZipRequestResult(requestResult.getResultType(), "", exceptionList, logList);
        }
        // An empty body is treated as a client error, while malformed JSON and the checks below
        // are treated as server errors.
        if (TextUtils.isEmpty(requestResult.getBody())) {
            String logMsg = "get ppt zip null";
            PolyvCommonLog.e(TAG, logMsg);
            logList.add(logMsg);
            return new PolyvNetPptZipRequestResult(PolyvNetRequestResult.CLIENT_ERROR, "", exceptionList, logList);
        }
        JSONObject obj;
        try {
            obj = new JSONObject(requestResult.getBody());
        } catch (JSONException e) {
            String errorMsg = PolyvSDKUtil.getExceptionFullMessage(e, -1);
            PolyvCommonLog.e(TAG, errorMsg);
            exceptionList.add(errorMsg);
            return new PolyvNetPptZipRequestResult(PolyvNetRequestResult.SERVER_ERROR, "", exceptionList, logList);
        }
        // A missing code defaults to 0, so it fails this check like any code other than 200.
        int code = obj.optInt("code", 0);
        if (code != 200) {
            String logMsg = "ppt zip error code is " + code + ", data is " + obj.optString("data", "");
            PolyvCommonLog.e(TAG, logMsg);
            logList.add(logMsg);
            return new PolyvNetPptZipRequestResult(PolyvNetRequestResult.SERVER_ERROR, "", exceptionList, logList);
        }
        JSONObject dataObj = obj.optJSONObject("data");
        if (dataObj == null) {
            String logMsg = " ppt zip data do not format object";
            PolyvCommonLog.e(TAG, logMsg);
            logList.add(logMsg);
            logList.add(obj.optString("data"));
            return new PolyvNetPptZipRequestResult(PolyvNetRequestResult.SERVER_ERROR, "", exceptionList, logList);
        }
        String isExist = dataObj.optString("isExist", "");
        // Only the exact value "Y" counts as present. Any other value, including a missing field
        // that reads as "", is logged and reported as SERVER_ERROR.
        if (!TextUtils.isEmpty(isExist) && "Y".equals(isExist)) {//ppt存在
            String zipUrl = dataObj.optString("zipUrl", "");
            if (TextUtils.isEmpty(zipUrl)) {
                String errorMsg = "ppt zip url is error";
                PolyvCommonLog.e(TAG, errorMsg);
                logList.add(errorMsg);
                logList.add(obj.optString("data"));
                return new PolyvNetPptZipRequestResult(PolyvNetRequestResult.SERVER_ERROR, "", exceptionList, logList);
            }
            return new PolyvNetPptZipRequestResult(PolyvNetRequestResult.SUCCESS, zipUrl, exceptionList, logList);
        } else {
            String errorMsg = "ppt zip is not exist";
            PolyvCommonLog.e(TAG, errorMsg);
            logList.add(errorMsg);
            logList.add(isExist);
            return new PolyvNetPptZipRequestResult(PolyvNetRequestResult.SERVER_ERROR, "", exceptionList, logList);
        }
    }

    /**
     * These two overloads unwrap a request result into the common failure path. Their lists may be
     * null when the result was built without logs.
     */
    private void failure(@NonNull String event, @NonNull String playId, @NonNull String videoId,
                         @NonNull PolyvNetPptZipRequestResult pptZipRequestResult) {
        failure(event, playId, videoId, resultType2PptErrorReason(pptZipRequestResult.getResultType()),
                pptZipRequestResult.getExceptionList(), pptZipRequestResult.getLogList());
    }

    private void failure(@NonNull String event, @NonNull String playId, @NonNull String videoId,
                         @NonNull PolyvNetPptJsRequestResult pptJsRequestResult) {
        failure(event, playId, videoId, resultType2PptErrorReason(pptJsRequestResult.getResultType()),
                pptJsRequestResult.getExceptionList(), pptJsRequestResult.getLogList());
    }

    private void failure(@NonNull String event, @NonNull String playId, @NonNull String videoId,
                         @PolyvPptErrorReason.PptErrorReason int errorCode, @Nullable List<String> exceptionList, @Nullable List<String> logList) {
        // The statistics record always uses PolyvBitRate.ziDong, not the bitrate given to the
        // constructor.
        PolyvStatisticsDownload download =
                new PolyvStatisticsDownload(playId, videoId, PolyvBitRate.ziDong.getNum(), event, String.valueOf(errorCode));
        PolyvLogFile.launcher(download, exceptionList, logList);
        // Logging happens before the listener is told, so the record exists even when no listener
        // is set.
        failure(errorCode);
    }

    private void success() {
        if (pptListener != null) {
            pptListener.onSuccess();
        }
    }

    private void failure(final @PolyvPptErrorReason.PptErrorReason int errorReason) {
        if (pptListener != null) {
            pptListener.onFailure(errorReason);
        }
    }

    /**
     * Every progress report uses 100 as the total, so current is a percentage.
     */
    private void progress(int current) {
        if (pptListener != null) {
            pptListener.onProgress(current, 100);
        }
    }

    /**
     * STOP, SUCCESS and any unknown type all fall to the default, so they map to SERVER_ERROR.
     */
    @PolyvPptErrorReason.PptErrorReason
    private int resultType2PptErrorReason(@PolyvNetRequestResult.ResultType int resultType) {
        switch (resultType) {
            case PolyvNetRequestResult.NETWORK_DENIED:
                return PolyvPptErrorReason.NETWORK_DENIED;
            case PolyvNetRequestResult.CLIENT_ERROR:
                return PolyvPptErrorReason.CLIENT_ERROR;
            case PolyvNetRequestResult.SERVER_ERROR:
            default:
                return PolyvPptErrorReason.SERVER_ERROR;
        }
    }

    /**
     * Can be replaced or cleared at any time. A null listener makes success, failure and progress
     * reports silent no-ops.
     */
    public void setPptListener(@Nullable IPolyvDownloaderPptListener pptListener) {
        this.pptListener = pptListener;
    }

}
