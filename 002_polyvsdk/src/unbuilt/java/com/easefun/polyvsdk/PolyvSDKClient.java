/*
 * A process-wide singleton that holds the SDK's account credentials, download and cache folders,
 * viewer details and runtime options. It also fronts a native library for configuration, request
 * signing and key downloads. Callers run initSetting with a Context first: it creates the database
 * services, stores the application context, sets up logging and turns on HTTP DNS. Each
 * settingsWith* method then clears every credential field and installs one account through the
 * native side. setDownloadDir hands its path to native code and starts PolyvDownloadReformExecutor
 * once both a context and a folder are known. Static helpers fetch video JSON through a one-minute
 * single-entry cache, fetch URLs with retries, decrypt AES config strings and produce SHA-1 hex.
 */
package com.easefun.polyvsdk;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.easefun.polyvsdk.config.HttpDnsConfig;
import com.easefun.polyvsdk.database.pathprogress.PathProgressDatabaseService;
import com.easefun.polyvsdk.database.question.QuestionDatabaseService;
import com.easefun.polyvsdk.database.questionanswer.QuestionAnswerDatabaseService;
import com.easefun.polyvsdk.database.video.VideoDatabaseService;
import com.easefun.polyvsdk.database.videoProgress.VideoProgressDatabaseService;
import com.easefun.polyvsdk.init.PolyvSDKStrategy;
import com.easefun.polyvsdk.log.PolyvCommonLog;
import com.easefun.polyvsdk.log.PolyvLogFile;
import com.easefun.polyvsdk.net.PolyvNetRequestResult;
import com.easefun.polyvsdk.net.PolyvNetUrlVO;
import com.easefun.polyvsdk.net.PolyvNetVideoJSONRequest;
import com.easefun.polyvsdk.net.PolyvNetVideoJSONRequestResult;
import com.easefun.polyvsdk.net.PolyvNetWorker;
import com.easefun.polyvsdk.po.PolyvViewerInfo;
import com.easefun.polyvsdk.server.AndroidService;
import com.easefun.polyvsdk.util.PolyvDnsUtil;
import com.easefun.polyvsdk.util.PolyvDownloadDirUtil;
import com.easefun.polyvsdk.util.PolyvDownloadReformExecutor;
import com.easefun.polyvsdk.vo.PolyvLogVideoLable;
import com.easefun.polyvsdk.vo.log.PolyvStatisticsVideoJSON;
import com.plv.httpdns.IPLVHttpDnsService;
import com.plv.httpdns.PLVHttpDnsServiceFactory;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;

/**
 * Instances are only obtained through getInstance. All native calls are instance methods, so they
 * share one set of native state through this single object.
 */
public class PolyvSDKClient {

    private final static String LOG_TAG = "PolyvSDKClient";
    /**
     * Lazily created by getInstance and never reset, so every caller in the process sees the same
     * credentials and settings.
     */
    private static PolyvSDKClient instance = null;

    private PolyvSDKClient() {
    }

    /**
     * Synchronized on the class so two threads racing on the first call cannot each build a
     * separate client.
     */
    public synchronized static PolyvSDKClient getInstance() {
        if (instance == null) {
            instance = new PolyvSDKClient();
        }
        return instance;
    }

    /**
     * @deprecated 用settingsWithConfigString
     */
    @Deprecated
    public void setConfig(String config) {
        setConfig(config, null);
    }
    /**
     * @deprecated 用settingsWithConfigString
     */
    @Deprecated
    public void setConfig(String config, Context context) {
        String aesKey = "YOUR_AES_KEY";
        String aesIV = "YOUR_AES_IV";
        setConfig(config, aesKey, aesIV, context);
    }

    /**
     * @deprecated 用settingsWithConfigString
     */
    @Deprecated
    public void setConfig(String config, String aesKey, String aesIV) {
        setConfig(config, aesKey, aesIV, (Context) null);
    }

    /**
     * @deprecated 用settingsWithConfigString
     */
    @Deprecated
    public void setConfig(String config, String aesKey, String aesIV, Context context) {
        // All deprecated config overloads end here, so they all follow the validation and clearing
        // rules of settingsWithConfigString.
        settingsWithConfigString(config, aesKey, aesIV);
    }

    /**
     * Returns false without touching the current account when any argument is empty. Otherwise it
     * drops the previous account before installing the new one, and the native result decides
     * success.
     */
    public boolean settingsWithConfigString(String config, String aesKey, String aesIV) {
        if (TextUtils.isEmpty(config)) {
            Log.e(LOG_TAG, "config is empty");
            return false;
        }
        if (TextUtils.isEmpty(aesKey)) {
            Log.e(LOG_TAG, "aeskey is empty");
            return false;
        }
        if (TextUtils.isEmpty(aesIV)) {
            Log.e(LOG_TAG, "iv is empty");
            return false;
        }
        // Must run before secretkey is assigned below, since clearSettings blanks secretkey along
        // with the other credentials.
        clearSettings();
        try {
            // The decrypted config is split on commas and its second field becomes the secret key.
            // If decryption yields an empty string, indexing [1] throws, the catch logs it, and
            // secretkey stays empty from the clear above.
            secretkey = getAES(config, aesKey, aesIV).split(",")[1];
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, "secretkey decode failed");
        }
        // The native config call signals success only by returning 1. Any other value makes the
        // whole method return false, even if the secret key was decoded.
        return setConfig2(config, aesKey, aesIV) == 1;
    }

    /**
     * @deprecated 用settingsWithUserid
     */
    @Deprecated
    public void setConfig(String userId, String secretkey, String readToken, String writeToken) {
        setConfig(userId, secretkey, readToken, writeToken, null);
    }

    /**
     * @deprecated 用settingsWithUserid
     */
    @Deprecated
    public void setConfig(String userId, String secretkey, String readToken, String writeToken, Context context) {
        settingsWithUserid(userId, secretkey, readToken, writeToken);
    }

    /**
     * Requires all four values to be non-empty; on any empty value it returns false and leaves the
     * current account as it was.
     */
    public boolean settingsWithUserid(String userId, String secretkey, String readToken, String writeToken) {
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(secretkey)
                || TextUtils.isEmpty(readToken) || TextUtils.isEmpty(writeToken)
        ) {
            return false;
        }
        // Clearing first wipes appId, so isChildAccount reports false afterwards and signing takes
        // the getSign1 path in getSignForAccount.
        clearSettings();
        initVideoSettings(userId, secretkey, readToken, writeToken);
        this.userId = userId;
        this.readtoken = readToken;
        this.writetoken = writeToken;
        this.secretkey = secretkey;
        return true;
    }

    /**
     * Installs a child account: a non-empty appId afterwards makes isChildAccount true and
     * switches getSignForAccount to token signing.
     */
    public boolean settingsWithAppId(String appId, String secretKey, String userId) {
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        if (TextUtils.isEmpty(appId)) {
            return false;
        }
        if (TextUtils.isEmpty(secretKey)) {
            return false;
        }
        clearSettings();
        // A native result of 0 means rejection. The fields were already cleared, so a failed call
        // leaves no account at all rather than the previous one.
        if (nSettingsWithAppId(appId, secretKey, userId) == 0) {
            return false;
        }
        this.appId = appId;
        this.userId = userId;
        return true;
    }

    /**
     * Resets every credential to an empty string instead of null, so the getters and the string
     * concatenation in getVideoList never meet null after a settings call.
     */
    private void clearSettings() {
        appId = "";
        userId = "";
        readtoken = "";
        writetoken = "";
        secretkey = "";
    }

    //保存下载文件夹root
    private File downloadDir = null;
    //保存下载子文件夹list
    private ArrayList<File> subDirList = null;
    //保存下载,缓存文件夹
    private File cacheDir = null;
    public boolean mutilAccount = false;

    public File getCacheDir() {
        return cacheDir;
    }

    public void setCacheDir(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    @Nullable
    public File getDownloadDir() {
        return downloadDir;
    }

    @Nullable
    public ArrayList<File> getSubDirList() {
        return subDirList;
    }

    public void setSubDirList(ArrayList<File> subDirList) {
        this.subDirList = subDirList;
    }

    /**
     * Stores the folder even when null; only a non-null folder goes on to native setup, cache
     * creation and the folder reform.
     */
    public void setDownloadDir(@NonNull File dir) {
        this.downloadDir = dir;
        if (dir == null) {
            return;
        }
        // Passes the absolute path to the native side so native key downloads without an explicit
        // path use this folder.
        setLocalPath(dir.getAbsolutePath());
        // 创建下载,缓存文件夹
        this.cacheDir = new File(dir.getAbsolutePath() + "/cache");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        // Does nothing until initSetting or startService has stored a context. In that case
        // startService runs the same step later, so calling this setter before initSetting still
        // leads to the reform.
        updateDownloadDirectory();
    }

    /**
     * 获取指定视频的下载资源存放目录
     *
     * @param vid 视频vid
     */
    @Nullable
    public File getVideoDownloadExtraResourceDir(String vid) {
        // Returns null rather than building a path under a missing root when setDownloadDir has
        // not been called yet.
        if (getDownloadDir() == null) {
            return null;
        }

        return PolyvDownloadDirUtil.getExtraResourceDir(vid, getDownloadDir());
    }

    public VideoDatabaseService getVideoDBService() {
        return videoDBService;
    }

    public VideoProgressDatabaseService getVideoProgressService() {
        return videoProgressService;
    }

    public PathProgressDatabaseService getPathProgressService() {
        return pathProgressService;
    }

    public QuestionDatabaseService getQuestionDBService() {
        return questionDBService;
    }

    public QuestionAnswerDatabaseService getQuestionAnswerDBService() {
        return questionAnswerDBService;
    }

    private String appId = "";

    private String userId = "";

    public String getUserId() {
        return userId;
    }

    /**
     * @deprecated 用settingsWithUserid或settingsWithAppId
     */
    @Deprecated
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAppId() {
        return appId;
    }

    private String readtoken = "";

    public String getReadtoken() {
        return readtoken;
    }

    /**
     * @deprecated 用settingsWithUserid
     */
    @Deprecated
    public void setReadtoken(String readtoken) {
        this.readtoken = readtoken;
    }

    private String writetoken = "";

    public String getWritetoken() {
        return writetoken;
    }

    /**
     * @deprecated 用settingsWithUserid
     */
    @Deprecated
    public void setWritetoken(String writetoken) {
        this.writetoken = writetoken;
    }

    private String secretkey = "";

    public void setSecretkey(String secretkey) {
        this.secretkey = secretkey;
    }

    /**
     * Created once and never replaced; setViewerInfo copies into it. A reference taken from
     * getViewerInfo therefore sees later changes.
     */
    private PolyvViewerInfo viewerInfo = new PolyvViewerInfo();

    public String getViewerId() {
        return getViewerInfo().getViewerId();
    }

    public void setViewerId(String viewerId) {
        viewerInfo.setViewerId(viewerId);
    }

    @NonNull
    public PolyvViewerInfo getViewerInfo() {
        return viewerInfo;
    }

    /**
     * Null clears the held object in place. Otherwise the six viewer fields are copied one by one,
     * so later edits to the argument do not leak into the client.
     */
    public void setViewerInfo(@Nullable PolyvViewerInfo viewerInfo) {
        if (viewerInfo == null) {
            this.viewerInfo.clean();
            return;
        }
        this.viewerInfo.setViewerId(viewerInfo.getViewerId());
        this.viewerInfo.setViewerName(viewerInfo.getViewerName());
        this.viewerInfo.setViewerAvatar(viewerInfo.getViewerAvatar());
        this.viewerInfo.setViewerExtraInfo1(viewerInfo.getViewerExtraInfo1());
        this.viewerInfo.setViewerExtraInfo2(viewerInfo.getViewerExtraInfo2());
        this.viewerInfo.setViewerExtraInfo3(viewerInfo.getViewerExtraInfo3());
    }

    private String imei = "";

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    @PolyvSDKStrategy.SDKStrategy
    private int sdkStrategy = 1;

    @PolyvSDKStrategy.SDKStrategy
    public int getSDKStrategy() {
        return sdkStrategy;
    }

    public void setSDKStrategy(@PolyvSDKStrategy.SDKStrategy int sdkStrategy) {
        this.sdkStrategy = sdkStrategy;
    }

    @PolyvSDKStrategy.ABIStrategy
    private int abiStrategy = 1;

    @PolyvSDKStrategy.ABIStrategy
    public int getAbiStrategy() {
        return abiStrategy;
    }

    public void setAbiStrategy(@PolyvSDKStrategy.ABIStrategy int abiStrategy) {
        this.abiStrategy = abiStrategy;
    }

    private PolyvLogVideoLable polyvLogVideoLable;

    public PolyvLogVideoLable getPolyvLogVideoLable() {
        return polyvLogVideoLable;
    }

    public void setPolyvLogVideoLable(PolyvLogVideoLable polyvLogVideoLable) {
        this.polyvLogVideoLable = polyvLogVideoLable;
    }

    // 是否支持多账号下载,默认false
    private boolean multiDownloadAccount = false;
    // 多账号下载时,是否需要保留旧数据
    private boolean saveOldData = false;

    /**
     * Turns multi-account download on and records whether old data is kept. Nothing in this class
     * turns the flag back off.
     */
    public void openMultiDownloadAccount(boolean isSaveOldData) {
        this.multiDownloadAccount = true;
        this.saveOldData = isSaveOldData;
    }

    public boolean isMultiDownloadAccount() {
        return multiDownloadAccount;
    }

    public boolean isSaveOldData() {
        return saveOldData;
    }

    /**
     * @return 返回sdk的名字
     */
    public static String getSdkName() {
        // Only strategy value 3 selects a different SDK name; every other value, including the
        // default 1, yields the standard name.
        switch (PolyvSDKClient.getInstance().getSDKStrategy()) {
            case 3:
                return "polyv-android-sdk-agx-cibn";
            default:
                return "polyv-android-sdk";
        }
    }

    public static String getSdkVersion() {
        return "2.15.2-SNAPSHOT-20210505";
    }

    public static String getSdkNameVersion() {
        return getSdkName() + getSdkVersion();
    }

    /**
     * Child-account mode is derived from appId alone. Only a successful settingsWithAppId sets it
     * to a non-empty value, and every settingsWith* call clears it first.
     */
    public boolean isChildAccount() {
        return !TextUtils.isEmpty(appId);
    }

    public String getChildAppId() {
        return appId;
    }

    @Nullable
    public IPLVHttpDnsService getHttpDnsService() {
        return httpDnsService;
    }

    // ---------------------start---------------单例模式，确保SDK可使用ApplicationContext--------------------------
    private static Context applicationContext;
    /**
     * Built at most once by enableHttpDns; it stays null until enableHttpDns(true) runs with a
     * context present.
     */
    private IPLVHttpDnsService httpDnsService = null;
    static {
        // Loads the native library as soon as the class initialises. All native methods below
        // depend on it, and a missing library fails class loading with UnsatisfiedLinkError.
        System.loadLibrary("polyvModule");
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
    // ---------------------end--------------单例模式，确保SDK可使用ApplicationContext-------------------------

    private int port = 0;

    @Deprecated
    public void setPort(int port) {
        this.port = port;
    }

    @Deprecated
    public int getPort() {
        return port;
    }

    private boolean serviceStarted = true;

    @Deprecated
    public boolean isServiceStart() {
        return serviceStarted;
    }

    @Deprecated
    public void setServiceStart(boolean isServiceStart) {
        this.serviceStarted = isServiceStart;
    }

    // ---------------------start---------------仅供数据库使用--------------------------

    //目录下文件信息，数据库
    private VideoDatabaseService videoDBService = null;

    private VideoProgressDatabaseService videoProgressService = null;

    private PathProgressDatabaseService pathProgressService = null;

    private QuestionDatabaseService questionDBService = null;

    private QuestionAnswerDatabaseService questionAnswerDBService = null;

    /**
     * Each service is created only if still null, so repeated calls keep the first instances and
     * the first Context given.
     */
    @Deprecated
    public synchronized void initDatabaseService(Context context) {
        Log.i(LOG_TAG, "initDatabaseService");
        if (videoDBService == null) {
            videoDBService = new VideoDatabaseService(context);
        }
        if (videoProgressService == null) {
            videoProgressService = new VideoProgressDatabaseService(context);
        }
        if (pathProgressService == null) {
            pathProgressService = new PathProgressDatabaseService(context);
        }
        if (questionDBService == null) {
            questionDBService = new QuestionDatabaseService(context);
        }
        if (questionAnswerDBService == null) {
            questionAnswerDBService = new QuestionAnswerDatabaseService(context);
        }
    }
    // ---------------------end---------------仅供数据库使用--------------------------

    @Deprecated
    public void startService(Context context) {
        startService(context, AndroidService.class);
    }

    @Deprecated
    public void startService(Context context, Class<? extends AndroidService> serviceClass) {
        Log.i(LOG_TAG, "startService");
        // Storing the context here is what lets updateDownloadDirectory proceed. That is why it
        // comes before that call.
        applicationContext = context;
        updateDownloadDirectory();
    }

    @Deprecated
    public void stopService(Context context) {
        stopService(context, AndroidService.class);
    }

    @Deprecated
    public void stopService(Context context, Class<?> serviceClass) {
        // Builds an explicit Intent for the given service class and asks the platform to stop that
        // service.
        Intent it = new Intent(context, serviceClass);
        context.stopService(it);
    }

    private boolean sign = false;


    public boolean isSign() {
        return sign;
    }

    public void setSign(boolean sign) {
        this.sign = sign;
    }

    /**
     * Builds a signed list request from the current userId and secretkey. It returns null when the
     * response body is empty and otherwise parses the JSON into RestVO items.
     */
    public List<RestVO> getVideoList(int pageIndex, int numPerPage) throws JSONException {
        String url = "https://api.polyv.net/v2/video/%s/list?&";
        url = String.format(url, getUserId());
        StringBuilder paramBuilder = new StringBuilder();
        // For pageIndex 1 and numPerPage 20 this produces numPerPage=20&pageNum=1&ptime=<current
        // millis>&userid=<userId>. The keys appear in alphabetical order.
        paramBuilder.append("numPerPage=").append(numPerPage).append("&pageNum=").append(pageIndex)
                .append("&ptime=").append(System.currentTimeMillis()).append("&userid=").append(getUserId());
        // The signature is the SHA-1 of the parameter string with the secret key appended
        // directly, uppercased. The sign parameter itself is added only after hashing, so it is
        // not part of the hashed text.
        String sign = PolyvSDKUtil.sha1(paramBuilder.toString() + secretkey).toUpperCase();
        paramBuilder.append("&sign=").append(sign);
        String json = PolyvSDKUtil.getUrl2String(url + paramBuilder.toString());
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return PolyvSDKUtil.convertJsonToRestVOList(json);
    }

    /**
     * 删除视频
     *
     * @deprecated
     */
    @Deprecated
    public boolean deleteVideo(String vid) {
        StringBuilder paramBuilder = new StringBuilder();
        // Authenticates with the stored writetoken only; after any settingsWith* call other than
        // settingsWithUserid, that token is an empty string.
        paramBuilder.append("https://v.polyv.net/uc/services/rest?method=delVideoById&writetoken=").append(writetoken).append("&vid=").append(vid);

        String json = PolyvSDKUtil.getUrl2String(paramBuilder.toString());
        try {
            // An error code of 0 in the response means the deletion succeeded; any other code, or
            // a JSON parse error, gives false.
            if (PolyvSDKUtil.getErrorCodeFromJson(json) == 0) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The steps run in order because later ones need earlier state: startService stores the
     * context and runs the folder reform, logging needs the package name, and enableHttpDns
     * refuses to run without the stored context.
     */
    public void initSetting(@NonNull Context context) {
        // **************************************初始化数据库**************************************
        initDatabaseService(context);
        // **************************************-----------**************************************

        // **************************************启动Service**************************************
        startService(context);
        // **************************************-----------**************************************

        // **************************************初始化日志记录**************************************
        PolyvLogFile.setContext(context);
        PolyvCommonLog.setDebug(true);// 是否打印log，true：打印，false：不打印
        PolyvCommonLog.init(context.getPackageName());
        // **************************************-----------**************************************

        applicationContext = context;

        // HTTP DNS is switched on by default at init; callers may turn it off afterwards with
        // enableHttpDns(false).
        enableHttpDns(true);
    }
    /**
     * 更新下载文件夹设置
     */
    private void updateDownloadDirectory() {
        // Both the context and a download folder are needed. Whichever of setDownloadDir or
        // startService runs second is the one that starts the reform.
        if (applicationContext == null || downloadDir == null) {
            return;
        }
        PolyvDownloadReformExecutor.startDownloadDirReform(applicationContext);
    }
    /**
     * Only logs and returns before initSetting or startService has stored a context.
     */
    public void enableHttpDns(boolean enable) {
        if (applicationContext == null) {
            Log.e(LOG_TAG, "context is null and init httpdns fail,Please call initSetting to set context first!");
            return;
        }
        // The service is created only on the first enable; later calls reuse it. Disabling keeps
        // the instance and only flips the PolyvDnsUtil flag.
        if (enable && httpDnsService == null) {
            httpDnsService = PLVHttpDnsServiceFactory.create(applicationContext, "YOUR_HTTPDNS_ACCOUNT_ID");
            // Configures the new service to resolve again after network changes, to allow expired
            // IPs, and to resolve the hosts listed in HttpDnsConfig ahead of time.
            httpDnsService.setPreResolveAfterNetworkChanged(true);
            httpDnsService.setExpiredIPEnabled(true);
            httpDnsService.setPreResolveHosts(new ArrayList<>(Arrays.asList(HttpDnsConfig.PRE_RESOLVE_HOSTS)));
        }
        PolyvDnsUtil.setEnable(enable);
    }
    public void enableIPV6(boolean enable) {
        PolyvDnsUtil.setEnableIPV6(enable);
    }
    /**
     * Starts the CrashReport library and attaches the SDK name and version as user data, so crash
     * reports carry the SDK build.
     */
    public void initCrashReport(Context context) {
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false);
        CrashReport.putUserData(context, "PolyvAndroidSDK", getSdkNameVersion());
    }
    public void crashReportSetUserId(String userId) {
        CrashReport.setUserId(userId);
    }
    /**
     * Uppercase hex digits, indexed by a 4-bit value from 0 to 15 in getSHA1.
     */
    private static final char[] HEX_CHARS = new char[]{
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };

    /**
     * Turns the native byte result into a String with the platform default charset. The signing
     * wrappers below do the same for their native methods.
     */
    public String getConfigDataString(@NonNull String config, @NonNull String aesKey, @NonNull String aesIv, int index) {
        return new String(getConfigData(config, aesKey, aesIv, index));
    }

    public String getSignToString(String ts, String videoPoolId) {
        return new String(getSign(ts, videoPoolId));
    }

    public String getWebSignToString(String ts, String vid) {
        return new String(getWebSign(ts, vid));
    }

    public String getTokenSignToString(String concated) {
        return new String(getTokenSign(concated));
    }

    public String getVideoPoolIdSignToString(String videoPoolId) {
        return new String(getVideoPoolIdSign(videoPoolId));
    }

    public String getDataToString(String vid, String body) {
        return new String(getData(vid, body));
    }

    /**
     * A child account signs with the token signature uppercased; any other account uses the native
     * getSign1 bytes as they are.
     */
    public String getSignForAccount(String str) {
        if (PolyvSDKClient.getInstance().isChildAccount()) {
            return getTokenSignToString(str).toUpperCase();
        }
        return new String(getSign1(str));
    }

    /**
     * Every native method is synchronized on the singleton, so native calls are serialised and
     * never run concurrently with each other.
     */
    private synchronized native byte[] getConfigData(String config, String aesKey, String aesIv, int index);

    /**
     * Returns 1 on success, which is the only value settingsWithConfigString accepts.
     */
    private synchronized native int setConfig2(String config, String aeskey, String iv);

    /**
     * Returns 0 on failure, which settingsWithAppId treats as rejection.
     */
    private synchronized native int nSettingsWithAppId(String appId, String secretKey, String userId);

    /**
     * Loads the account keys into native state for later signing and key downloads.
     */
    private synchronized native void initVideoSettings(String userId, String secretkey, String readToken, String writeToken); //初始化密钥

    private synchronized native void setLocalPath(String path);   //设定下载存放路径

    private synchronized native byte[] getSign(String ts, String videoPoolId);

    public synchronized native byte[] getSign1(String str);

    private synchronized native byte[] getWebSign(String ts, String vid);

    private synchronized native byte[] getTokenSign(String concated);

    private synchronized native byte[] getVideoPoolIdSign(String videoPoolId);

    private synchronized native byte[] getData(String vid, String body);

    //下载保存到默认路径上
    public synchronized native int downloadKey(String vid, int bitrate);

    /**
     * Like downloadKey; the return code is passed to the caller without being checked here.
     */
    public synchronized native int download15xKey(String vid, int bitrate);

    //下载保存到指定路径上
    public synchronized native int downloadKeyToPath(String vid, String path, int bitrate);

    public synchronized native int download15xKeyToPath(String vid, String path, int bitrate);

    /*
     *  SHA1 哈希
     * */
    public static String getSHA1(String value) {
        // Converts the string with the platform default charset, so the same text can hash
        // differently on platforms whose default charset differs.
        byte[] bytes = value.getBytes();

        // An empty input string returns null instead of the hash of empty data.
        if (bytes == null || bytes.length <= 0) {
            return null;
        }

        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.update(bytes);

            bytes = digest.digest();
            if (bytes == null) {
                return null;
            }

            final int byteCount = bytes.length;
            if (byteCount <= 0) {
                return null;
            }

            // Each digest byte becomes two hex characters, so a 20-byte SHA-1 digest yields 40
            // characters.
            final char[] chars = new char[byteCount << 1];
            int charCount = 0;
            for (int i = 0; i < byteCount; i++) {
                // The & 0xF drops the sign bits that widening adds: byte 0xFF becomes int -1, and
                // -1 >>> 4 is 0x0FFFFFFF, which masks to 15 ('F'). Byte 0x3A gives "3A".
                chars[charCount++] = HEX_CHARS[((int) bytes[i] >>> 4) & 0xF];
                chars[charCount++] = HEX_CHARS[((int) bytes[i]) & 0xF];
            }

            return new String(chars);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    public static String md5(String value) {
        return PolyvSDKUtil.MD5(value);
    }

    /**
     * 用来缓存通过video json获取某个vid的请求结果，因在缓存了结果，所以要有这个类来保存对应的信息，以确保读取到的缓存是请求的vid生成的
     */
    private static class CachedVideoJson {
        /**
         * Holds the vid the body belongs to, so a cached body is never returned for a different
         * vid.
         */
        private String vid = "";
        private String body = "";
        private long timestamp = 0;
    }

    /**
     * 用来缓存通过video json获得的字符串结果
     */
    private static CachedVideoJson cachedVideo = null;

    /**
     * Serves one cached body per process. A cached entry is dropped when its timestamp is unset,
     * when it is 60,000 ms old or older, or when it holds a different vid; otherwise the body is
     * returned without a request.
     */
    public static String getVideoJson(String vid) {
        if (cachedVideo != null) {
            //没有请求
            if (cachedVideo.timestamp == 0) {
                cachedVideo = null;
                //time out
            } else if (System.currentTimeMillis() - cachedVideo.timestamp >= 1000 * 60) {
                cachedVideo = null;
                //not video
            } else if (!cachedVideo.vid.equals(vid)) {
                cachedVideo = null;
            }
        }

        // A cached entry with an empty body counts as a miss and triggers a new request.
        String body = null != cachedVideo ? cachedVideo.body : "";
        if (TextUtils.isEmpty(body)) {
            ArrayList<String> headerList = new ArrayList<String>();
            ArrayList<String> valueList = new ArrayList<String>();
            PolyvNetVideoJSONRequestResult requestResult = PolyvNetVideoJSONRequest.requestVideoJSON(null, vid, headerList, valueList);
            // Only a result type of 1 is cached. For example, a success for vid A at time t serves
            // calls for A until t+59,999 ms, and the call at t+60,000 ms fetches again.
            if (requestResult.getResultType() == 1) {
                cachedVideo = new CachedVideoJson();
                cachedVideo.vid = vid;
                cachedVideo.body = requestResult.getBody();
                cachedVideo.timestamp = System.currentTimeMillis();
                return requestResult.getBody();
            } else {
                // On failure the request's headers and values are written to the log file with a
                // statistics record tagged jniGetVideoJSON, and the caller gets an empty string.
                String statId = PolyvSDKUtil.getPid();
                PolyvStatisticsVideoJSON videoJSON = new PolyvStatisticsVideoJSON(statId, vid, "jniGetVideoJSON");
                PolyvLogFile.launcher(videoJSON, headerList, valueList);
                return "";
            }
        } else {
            return body;
        }
    }

    public static String downloadUrl(String url) {
        ArrayList<String> headerList = new ArrayList<String>();
        ArrayList<String> valueList = new ArrayList<String>();
        PolyvNetRequestResult requestResult = null;
        // Makes up to three attempts and stops at the first result of type 1.
        for (int i = 0; i < 3; i++) {
            // The lists are cleared on each attempt, so a failure log holds only the last
            // attempt's headers and values.
            headerList.clear();
            valueList.clear();
            requestResult = PolyvNetWorker.getUrl2String(null, new PolyvNetUrlVO(0, url), headerList, valueList);
            if (requestResult.getResultType() == 1)
                break;
        }
        if (requestResult == null) {
            return "";
        }

        if (requestResult.getResultType() == 1) {
            String body = requestResult.getBody();
            // A successful body is passed through PolyvDnsUtil.tsReplaceInM3U8 before it is
            // returned.
            String result = PolyvDnsUtil.tsReplaceInM3U8(body);
            return result;
        } else {
            // After three failures it logs a jniGetUrl statistics record with an empty vid and
            // returns an empty string.
            String statId = PolyvSDKUtil.getPid();
            PolyvStatisticsVideoJSON videoJSON = new PolyvStatisticsVideoJSON(statId, "", "jniGetUrl");
            PolyvLogFile.launcher(videoJSON, headerList, valueList);
            return "";
        }
    }

    /**
     * Decrypts base64 AES-CBC text with key and IV taken from the strings' bytes in the default
     * charset. It returns an empty string on any failure, so callers must check for empty rather
     * than null.
     */
    public static String getAES(final String sSrc, final String sKey, final String sIv) {
        // Cipher.init accepts only 16-, 24- or 32-byte keys and a 16-byte IV for AES-CBC. Other
        // lengths throw inside the try below and end in an empty result.
        SecretKeySpec skeySpec = new SecretKeySpec(sKey.getBytes(), "AES");
        IvParameterSpec iv = new IvParameterSpec(sIv.getBytes());

        byte[] decrypted = null;
        boolean failed = false;

        try {
            // Tries PKCS5 padding first; a padding error, a bad base64 input or any other
            // exception sets failed.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
            decrypted = cipher.doFinal(Base64.decode(sSrc, Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
            failed = true;
        }

        // Retries without padding after any exception. That needs a ciphertext whose length is a
        // multiple of 16, and any padding bytes then stay at the end of the decoded string.
        if (failed) {
            try {
                Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
                decrypted = cipher.doFinal(Base64.decode(sSrc, Base64.DEFAULT));
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }

        // Both a null result and a zero-length result become an empty string, with a log line
        // naming which case occurred.
        if (decrypted == null) {
            Log.e(LOG_TAG, "aes decrypted is null");
            return "";
        } else if (decrypted.length == 0) {
            Log.e(LOG_TAG, "aes decrypted length 0");
            return "";
        }

        try {
            // The plaintext is read as UTF-8 regardless of the charset used for the key and IV.
            return new String(decrypted, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    //**************************************废弃常量**************************************

    @Deprecated
    public final static String POLYV_ANDROID_SDK_NAME = "polyv-android-sdk";

    /**
     * Holds the same text that getSdkVersion returns; the two must be changed together to stay
     * equal.
     */
    @Deprecated
    public final static String POLYV_ANDROID_VERSION = "2.15.2-SNAPSHOT-20210505";

    @Deprecated
    private final static String SDK_NAME_VERSION = "polyv-android-sdk2.15.2-SNAPSHOT-20210505";

    //**************************************--------**************************************

}
