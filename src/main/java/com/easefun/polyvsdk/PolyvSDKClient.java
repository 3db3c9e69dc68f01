/*
 * Holds the process-wide SDK state as a lazily created singleton. This state covers account
 * credentials (user id, app id and tokens, or per-account config entries in a map), viewer info,
 * download and cache folders, strategy flags and the database services. Each credential setter
 * checks its inputs and clears the stored ids and tokens. It then hands the secrets to native
 * methods from the library loaded in the static block, and finally asks native code to try a local
 * video migration. initSetting has to run first because it supplies the static Context that HTTP
 * DNS setup and download-folder reform depend on. Helper methods turn native signing and
 * decryption results into strings, build signed video-list requests, and fetch video JSON through
 * a one-minute, single-entry cache.
 */
package com.easefun.polyvsdk;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.easefun.polyvsdk.constant.PolyvHttpDnsConstant;
import com.easefun.polyvsdk.database.pathProgress.PathProgressDatabaseService;
import com.easefun.polyvsdk.database.question.QuestionDatabaseService;
import com.easefun.polyvsdk.database.questionAnswer.QuestionAnswerDatabaseService;
import com.easefun.polyvsdk.database.video.VideoDatabaseService;
import com.easefun.polyvsdk.database.videoProgress.VideoProgressDatabaseService;
import com.easefun.polyvsdk.init.PolyvSDKStrategy;
import com.easefun.polyvsdk.log.PolyvCommonLog;
import com.easefun.polyvsdk.log.PolyvLogFile;
import com.easefun.polyvsdk.migrate.PLVLocalVideoMigrate;
import com.easefun.polyvsdk.net.PolyvNetRequestResult;
import com.easefun.polyvsdk.net.PolyvNetUrlVO;
import com.easefun.polyvsdk.net.PolyvNetVideoJSONRequest;
import com.easefun.polyvsdk.net.PolyvNetVideoJSONRequestResult;
import com.easefun.polyvsdk.net.PolyvNetWorker;
import com.easefun.polyvsdk.net.dns.PLVAliHttpDnsStorage;
import com.easefun.polyvsdk.po.PolyvViewerInfo;
import com.easefun.polyvsdk.util.PolyvDnsUtil;
import com.easefun.polyvsdk.util.PolyvDownloadDirUtil;
import com.easefun.polyvsdk.util.PolyvDownloaderFileReform;
import com.easefun.polyvsdk.util.PolyvSharedPreferences;
import com.easefun.polyvsdk.vo.PolyvLogVideoLable;
import com.easefun.polyvsdk.vo.log.PLVStatisticsLocalVideoMigrate;
import com.easefun.polyvsdk.vo.log.PolyvStatisticsVideoJSON;
import com.plv.httpdns.IPLVHttpDnsService;
import com.plv.httpdns.PLVHttpDnsServiceFactory;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okio.BufferedSource;
import okio.Okio;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;

public class PolyvSDKClient {
    private static final String TAG = "PolyvSDKClient";
    /**
     * Created on the first getInstance call and never reset, so every caller shares the same
     * credentials, folders and services.
     */
    private static PolyvSDKClient instance = null;
    /**
     * Static Context assigned by initSetting. It stays null until then, so runDownloaderFileReform
     * skips its work and enableHttpDns logs an error and returns.
     */
    private static Context mContext;
    /**
     * Stays null until setupHttpDns runs, either directly or through enableHttpDns(true). While it
     * is null, enableHttpDnsOptimize does nothing.
     */
    private IPLVHttpDnsService httpdns = null;
    /**
     * Non-empty only after settingsWithAppId succeeds. isChildAccount tests this value, and
     * getSignForAccount uses that test to pick token signing.
     */
    private String appId = "";
    private String userId = "";
    private String writetoken = "";
    private String readtoken = "";
    /**
     * A single instance lives for the client's lifetime. setViewerInfo copies fields into it
     * rather than replacing it, so objects already handed out by getViewerInfo see later changes.
     */
    private PolyvViewerInfo viewerInfo = new PolyvViewerInfo();
    private PolyvLogVideoLable polyvLogVideoLable;
    private File downloadDir = null;
    /**
     * Changed only through setSubDirList and null until that is called.
     */
    private ArrayList<File> subDirList = null;
    /**
     * setDownloadDir sets this to the "cache" folder under the download folder; setCacheDir can
     * override it until the next setDownloadDir call.
     */
    private File cacheDir = null;

    /**
     * When true, getVideoList sends one signed request per entry in map instead of one request for
     * getUserId.
     */
    public boolean mutilAccount = false;
    private boolean multiDownloadAccount = false;
    /**
     * Keyed by user id and filled by addMultiCount. Each User keeps the config, key and iv that
     * are passed to the native signing calls taking explicit config arguments.
     */
    public Map<String, User> map = new HashMap<>();
    public class User{
        public String userId;
        public String config;
        public String aesKey;
        public String iv;
        User(String userId,String config,String aesKey,String iv){
            this.userId = userId;
            this.config = config;
            this.aesKey = aesKey;
            this.iv = iv;
        }
    }

    /**
     * Returns null for a uid that has no entry; getAesKey and getIv below follow the same rule.
     */
    public String getConfig(String uid){
        User user = map.get(uid);
        return user != null?user.config:null;
    }

    public String getAesKey(String uid){
        User user = map.get(uid);
        return user != null?user.aesKey:null;
    }

    public String getIv(String uid){
        User user = map.get(uid);
        return user != null?user.iv:null;
    }

    /**
     * Changed only by openMultiDownloadAccount and exposed through isSaveOldData.
     */
    private boolean saveOldData = false;
    /**
     * Read by getSdkName, where the value 3 selects a different SDK name; it defaults to 1.
     */
    @PolyvSDKStrategy.SDKStrategy
    private int sdkStrategy = 1;
    @PolyvSDKStrategy.ABIStrategy
    private int abiStrategy = 1;

    public static final int LOCAL_NKV = 13;
    public static final int LOCAL_HLS_PRIVATE = 2;

    /**
     * These five services stay null until initDatabaseService creates them.
     */
    private VideoDatabaseService videoDBService = null;
    private VideoProgressDatabaseService videoProgressService = null;
    private PathProgressDatabaseService pathProgressService = null;
    private QuestionDatabaseService questionDBService = null;
    private QuestionAnswerDatabaseService questionAnswerDBService = null;

    private PolyvSDKClient() {
    }

    /**
     * Synchronized so that two threads calling this at the same time cannot create two clients.
     */
    public static synchronized PolyvSDKClient getInstance() {
        if (instance == null) {
            instance = new PolyvSDKClient();
        }
        return instance;
    }

    /**
     * 设置Userid
     */
    @Deprecated
    public void setConfig(String config) {
        setConfig(config, null);
    }

    /**
     * 设置Userid
     */
    @Deprecated
    public void setConfig(String config, Context context) {
        // All of these config overloads end in settingsWithConfigString.
        setConfig(config, "YOUR_AES_KEY", "YOUR_AES_IV", context);
    }

    /**
     * 设置Userid
     */
    @Deprecated
    public void setConfig(String config, String aeskey, String iv) {
        Context context = null;
        setConfig(config, aeskey, iv, context);
    }

    /**
     * 设置Userid
     */
    @Deprecated
    public void setConfig(String config, String aeskey, String iv, Context context) {
        // The boolean result of settingsWithConfigString is dropped here, so callers of this
        // overload cannot tell that a config was rejected.
        settingsWithConfigString(config, aeskey, iv);
    }

    /**
     * 通过秘钥文件设置SDK的参数
     */
    public boolean settingsWithConfigString(String config, String aeskey, String iv) {
        // All three checks run before cleanSettings, so an empty argument leaves the previously
        // stored settings untouched.
        if (TextUtils.isEmpty(config)) {
            Log.e(TAG, "config is empty");
            return false;
        }
        if (TextUtils.isEmpty(aeskey)) {
            Log.e(TAG, "aeskey is empty");
            return false;
        }
        if (TextUtils.isEmpty(iv)) {
            Log.e(TAG, "iv is empty");
            return false;
        }
        // Clears the Java-side ids and tokens. This path does not refill those fields, so the
        // native layer holds the only credentials set from the config.
        cleanSettings();
        // Only a native return value of 1 counts as success. The migration attempt on the next
        // line runs whatever the native call returned.
        int value = setConfig2(config, aeskey, iv);
        tryRunLocalVideoMigrate();
        return value == 1;
    }

    /**
     * If the uid is already present the existing entry is kept unchanged, so calling again with
     * new keys does not update it. Values are not checked for emptiness.
     */
    public void addMultiCount(String uid,String config,String aeskey,String iv){
        if(!map.containsKey(uid)){
            User user = new User(uid,config,aeskey,iv);
            map.put(uid,user);
        }
    }

    /**
     * 初始化视频要用的settings
     */
    @Deprecated
    public void setConfig(String userid, String secretkey,
                          String readtoken, String writetoken) {
        setConfig(userid, secretkey, readtoken, writetoken, null);
    }

    /**
     * 初始化视频要用的settings
     */
    @Deprecated
    public void setConfig(String userid, String secretkey,
                          String readtoken, String writetoken, Context context) {
        // Forwards to settingsWithUserid and discards its boolean result.
        settingsWithUserid(userid, secretkey, readtoken, writetoken);
    }

    /**
     * 通过userid设置SDK的参数
     */
    public boolean settingsWithUserid(String userid, String secretkey,
                                      String readtoken, String writetoken) {
        // All four values are required. If any is empty the method returns false before
        // cleanSettings, so the earlier configuration survives.
        if (TextUtils.isEmpty(userid) || TextUtils.isEmpty(secretkey) ||
                TextUtils.isEmpty(readtoken) || TextUtils.isEmpty(writetoken)) {
            return false;
        }
        cleanSettings();
        // The native settings are initialised before the Java fields are stored. After the
        // emptiness checks pass, this method always returns true.
        initVideoSettings(userid, secretkey, readtoken, writetoken);
        this.userId = userid;
        this.readtoken = readtoken;
        this.writetoken = writetoken;
        tryRunLocalVideoMigrate();
        return true;
    }

    /**
     * 通过appId设置SDK的参数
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
        cleanSettings();
        // By this point cleanSettings has already run, so when the native call returns 0 the
        // client is left with empty ids and tokens rather than the previous account.
        int value = nSettingsWithAppId(appId, secretKey, userId);
        if (value == 0) {
            return false;
        }
        // Storing a non-empty appId makes isChildAccount return true, which switches
        // getSignForAccount to token signing.
        this.appId = appId;
        this.userId = userId;
        tryRunLocalVideoMigrate();
        return true;
    }

    /**
     * 清理设置项目
     */
    private void cleanSettings() {
        // Resets only the four credential strings. The multi-account map, viewer info, folders and
        // native state are left as they are.
        appId = "";
        userId = "";
        readtoken = "";
        writetoken = "";
    }

    public File getCacheDir() {
        return cacheDir;
    }

    /**
     * Takes effect only until the next setDownloadDir call, which recomputes cacheDir.
     */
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
     * 设置ts文件的本地目录，仅接收文件夹
     * <p>
     * 方法加上NonNull的目的是尽量达到不为空的目标，但是用户可以强行传null过来
     */
    public void setDownloadDir(@NonNull File downloadDir) {
        // The field is assigned before the null check, so passing null clears downloadDir but
        // keeps the old cacheDir and native local path.
        this.downloadDir = downloadDir;
        if (downloadDir == null) {
            return;
        }
        // The native layer receives the absolute path first, then the cache folder is derived from
        // it. For example, "/sdcard/video" gives "/sdcard/video/cache". The result of mkdirs is
        // not checked.
        setLocalPath(downloadDir.getAbsolutePath());
        cacheDir = new File(downloadDir.getAbsolutePath() + "/cache");
        // 如果cache文件夹不存在，则建立文件夹
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        // Both steps react to the new path. The reform is skipped silently when initSetting has
        // not yet supplied a Context.
        runDownloaderFileReform();//下载路径改变，整理旧的下载文件
        tryRunLocalVideoMigrate();//下载路径改变，迁移本地视频
    }

    /**
     * 获取指定vid的视频下载资源文件夹
     *
     * @param vid  视频id
     * @return 文件夹，若下载路径为null，返回null
     */
    @Nullable
    public File getVideoDownloadExtraResourceDir(String vid) {
        // Without a download folder there is no base path to resolve against, so null is returned
        // instead of a folder.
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

    /**
     * 获取设置的用户ID
     */
    public String getUserId() {
        return userId;
    }

    @Deprecated
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * 获取设置的子账号ID
     */
    public String getAppId() {
        return appId;
    }

    public String getReadtoken() {
        return readtoken;
    }

    @Deprecated
    public void setReadtoken(String readtoken) {
        this.readtoken = readtoken;
    }

    public String getWritetoken() {
        return writetoken;
    }

    @Deprecated
    public void setWritetoken(String writetoken) {
        this.writetoken = writetoken;
    }

    /**
     * 获取观看者信息
     */
    public String getViewerId() {
        return getViewerInfo().getViewerId();
    }

    /**
     * 设置观看者信息
     */
    public void setViewerId(String viewerId) {
        // Mutates the shared viewerInfo object in place.
        viewerInfo.setViewerId(viewerId);
    }

    /**
     * 获取观看者信息
     */
    @NonNull
    public PolyvViewerInfo getViewerInfo() {
        return viewerInfo;
    }

    /**
     * 设置观看者信息
     *
     * @param newViewerInfo 新的观看者信息
     */
    public void setViewerInfo(@Nullable PolyvViewerInfo newViewerInfo) {
        // A null argument clears the existing object rather than replacing it, so getViewerInfo
        // never returns null.
        if (newViewerInfo == null) {
            viewerInfo.clean();
            return;
        }
        // The six fields are copied one by one, so later changes to newViewerInfo do not reach the
        // client.
        viewerInfo.setViewerId(newViewerInfo.getViewerId());
        viewerInfo.setViewerName(newViewerInfo.getViewerName());
        viewerInfo.setViewerAvatar(newViewerInfo.getViewerAvatar());
        viewerInfo.setViewerExtraInfo1(newViewerInfo.getViewerExtraInfo1());
        viewerInfo.setViewerExtraInfo2(newViewerInfo.getViewerExtraInfo2());
        viewerInfo.setViewerExtraInfo3(newViewerInfo.getViewerExtraInfo3());
    }

    @PolyvSDKStrategy.SDKStrategy
    public int getSDKStrategy() {
        return sdkStrategy;
    }

    public void setSDKStrategy(@PolyvSDKStrategy.SDKStrategy
                               int sdkStrategy) {
        this.sdkStrategy = sdkStrategy;
    }

    @PolyvSDKStrategy.ABIStrategy
    public int getAbiStrategy() {
        return abiStrategy;
    }

    public void setAbiStrategy(@PolyvSDKStrategy.ABIStrategy
                               int abiStrategy) {
        this.abiStrategy = abiStrategy;
    }

    public PolyvLogVideoLable getPolyvLogVideoLable() {
        return polyvLogVideoLable;
    }

    public void setPolyvLogVideoLable(PolyvLogVideoLable polyvLogVideoLable) {
        this.polyvLogVideoLable = polyvLogVideoLable;
    }

    public void openMultiDownloadAccount(boolean saveOldData) {
        multiDownloadAccount = true;
        this.saveOldData = saveOldData;
    }

    public boolean isMultiDownloadAccount() {
        return multiDownloadAccount;
    }

    public boolean isSaveOldData() {
        return saveOldData;
    }

    public static String getSdkName() {
        // Reads the strategy from the singleton. The value 3 gives the alternate name and every
        // other value gives POLYV_ANDROID_SDK_NAME.
        int sdkStrategy = getInstance().getSDKStrategy();
        switch (sdkStrategy) {
            case 3:
                return "polyv-android-sdk-agx-cibn";
            default:
                return POLYV_ANDROID_SDK_NAME;
        }
    }

    public static String getSdkVersion() {
        return POLYV_ANDROID_VERSION;
    }

    public static String getSdkNameVersion() {
        // Name and version are joined with no separator between them.
        return getSdkName() + getSdkVersion();
    }

    /**
     * 是否是子账号
     */
    public boolean isChildAccount() {
        // True from a successful settingsWithAppId until the next cleanSettings, which happens at
        // the start of any credential setter.
        return !TextUtils.isEmpty(appId);
    }

    /**
     * 获取子账号appId
     */
    public String getChildAppId() {
        return appId;
    }

    /**
     * 获取iplvHttpDnsService
     */
    @Nullable
    public IPLVHttpDnsService getHttpDnsService() {
        // Returns null until setupHttpDns has run.
        return httpdns;
    }

    /**
     * Returns null before initSetting has been called.
     */
    public static Context getApplicationContext() {
        return mContext;
    }

    /**
     * 初始化数据库服务
     */
    @Deprecated
    public synchronized void initDatabaseService(Context context) {
        Log.i(TAG, "initDatabaseService");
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

    /**
     * SDK名称
     */
    @Deprecated
    public static final String POLYV_ANDROID_SDK_NAME = "polyv-android-sdk";
    /**
     * SDK的版本号
     */
    @Deprecated
    public static final String POLYV_ANDROID_VERSION = "2.22.2-20240918";
    @Deprecated
    private static final String POLYV_ANDROID_SDK = POLYV_ANDROID_SDK_NAME + POLYV_ANDROID_VERSION;
    /**
     * Changed only through setSign.
     */
    private boolean isSign = false;

    static {
        // Runs when the class is first initialised. Every native method below needs this library,
        // and if loading fails an UnsatisfiedLinkError is thrown during class initialisation.
        System.loadLibrary("polyvModule");
    }

    /**
     * port and serviceStarted are only stored and returned by their accessors in this class.
     */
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

    public boolean isSign() {
        return isSign;
    }

    public void setSign(boolean isSign) {
        this.isSign = isSign;
    }

    /**
     * For each account the query is built as numPerPage, pageNum, ptime (current milliseconds) and
     * userid, in that order. For example, page 2 and size 20 give
     * "numPerPage=20&pageNum=2&ptime=…&userid=X". The signature is computed over that string and
     * then appended as sign, so any new parameter must be added before signing.
     */
    public List<RestVO> getVideoList(int page, int size) throws JSONException {
        // Issues one request per map entry and concatenates the results. The order follows HashMap
        // iteration, which has no defined order.
        if (mutilAccount) {
            List<RestVO> list = new ArrayList<>();
            Set<String> keySet = map.keySet();
            for (String key : keySet) {
                String newUrl = String.format("https://api.polyv.net/v2/video/%s/list?&", key);
                StringBuilder params = new StringBuilder();
                /**
                 根据 numPerPage 以及 pageNum 设定的页长以及页数获取相应的视频列表
                 */
                params.append("numPerPage").append("=").append(size).append("&");
                params.append("pageNum").append("=").append(page).append("&");
                params.append("ptime").append("=").append(System.currentTimeMillis()).append("&");
                params.append("userid").append("=").append(key);
                PolyvCommonLog.d(TAG, "params: " + params.toString());
                // Each account is signed with its own config, key and iv taken from map, not with
                // the singleton's native settings.
                String sign = getSignWithConfigForAccount(params.toString(), getConfig(key), getAesKey(key), getIv(key));
                params.append("&").append("sign").append("=").append(sign);
                String body = PolyvSDKUtil.getUrl2String(newUrl + params.toString());
                // In this branch an empty body is not checked before parsing, unlike the
                // single-account branch.
                list.addAll(PolyvSDKUtil.convertJsonToRestVOList(body));
            }

            if (list == null) {
                return null;
            }
            return list;
        } else {
            // In single-account mode the path and the userid parameter both come from getUserId.
            String newUrl = String.format("https://api.polyv.net/v2/video/%s/list?&", getUserId());
            StringBuilder params = new StringBuilder();
            /**
             根据 numPerPage 以及 pageNum 设定的页长以及页数获取相应的视频列表
             */
            params.append("numPerPage").append("=").append(size).append("&");
            params.append("pageNum").append("=").append(page).append("&");
            params.append("ptime").append("=").append(System.currentTimeMillis()).append("&");
            params.append("userid").append("=").append(getUserId());
            // Child accounts get an uppercased token signature and other accounts get the getSign1
            // signature; see getSignForAccount.
            String sign = getSignForAccount(params.toString());
            params.append("&").append("sign").append("=").append(sign);

            String body = PolyvSDKUtil.getUrl2String(newUrl + params.toString());
            // An empty response body gives null instead of an empty list.
            if (TextUtils.isEmpty(body)) {
                return null;
            }
            return PolyvSDKUtil.convertJsonToRestVOList(body);
        }
    }

    /**
     * 删除视频
     */
    @Deprecated
    public boolean deleteVideo(String vid) {
        // Relies on writetoken, which is set only by settingsWithUserid or setWritetoken, and is
        // empty otherwise.
        StringBuilder url = new StringBuilder();
        url.append("https://v.polyv.net/uc/services/rest?method=delVideoById");
        url.append("&writetoken=").append(writetoken);
        url.append("&vid=").append(vid);

        String body = PolyvSDKUtil.getUrl2String(url.toString());
        int error = 0;
        try {
            // A body that cannot be parsed returns false. Only an error code of 0 counts as a
            // successful delete.
            error = PolyvSDKUtil.getErrorCodeFromJson(body);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        if (error == 0)
            return true;

        return false;
    }

    /**
     * 初始设置
     */
    public void initSetting(@NonNull final Context context) {
        //设置全局Context
        mContext = context;
        //数据库初始化服务
        initDatabaseService(context);
        //设置log文件使用的Context
        PolyvLogFile.setContext(context);
        //初始化log开关
        PolyvCommonLog.setDebug(true);
        //初始化log打印的TAG
        PolyvCommonLog.init(context.getPackageName());
        //阿里秘钥
        putKey();
    }

    /**
     * 整理下载文件夹中的文件
     */
    private void runDownloaderFileReform() {
        // The reform needs the Context from initSetting and a download folder; if either is
        // missing, it does nothing.
        if (mContext == null || downloadDir == null) {
            return;
        }
        PolyvDownloaderFileReform.reform(mContext);
    }

    /**
     * 启用HTTPDNS
     */
    public void enableHttpDns(boolean enable) {
        // initSetting must run first. When enable is true the DNS service is built before the flag
        // is set. When enable is false only the flag changes and any existing service is kept.
        if (mContext == null) {
            Log.e(TAG, "context is null and init httpdns fail," +
                    "Please call initSetting to set context first!");
            return;
        }
        if (enable) {
            setupHttpDns();
        }

        PolyvDnsUtil.setEnable(enable);
    }

    /**
     * 是否启用HTTPDNS优化
     */
    public void enableHttpDnsOptimize(boolean enable) {
        // Does nothing until setupHttpDns has created the service.
        if (null == httpdns) {
            return;
        }
        httpdns.setDnsOptimizeEnabled(enable);
    }

    /**
     * 设置HTTPDNS
     * 已初始化时再次调用该方法不会再初始化，也不会改变原来的设置。
     */
    public IPLVHttpDnsService setupHttpDns() {
        // Creates the service once. Later calls return the same instance and ignore any change in
        // stored hosts.
        if (httpdns == null) {
            httpdns = PLVHttpDnsServiceFactory.create(
                    mContext,
                    PLVAliHttpDnsStorage.INSTANCE.getAccountId(),
                    PLVAliHttpDnsStorage.INSTANCE.getKey());
            httpdns.setPreResolveAfterNetworkChanged(true);
            httpdns.setExpiredIPEnabled(true);
            // A saved TS CDN host is added to the static DNS_HOSTS list if it is not already
            // there. That list is shared, so the addition remains for later users of it.
            String tsCdn = PolyvSharedPreferences.getTsCdn(mContext);
            if (!TextUtils.isEmpty(tsCdn) && !PolyvHttpDnsConstant.DNS_HOSTS.contains(tsCdn)) {
                PolyvHttpDnsConstant.DNS_HOSTS.add(tsCdn);
            }
            httpdns.setPreResolveHosts(PolyvHttpDnsConstant.DNS_HOSTS);
        }
        return httpdns;
    }


    /**
     * 是否启用IPV6
     */
    public void enableIPV6(boolean enableIPV6) {
        // Only forwards the flag to PolyvDnsUtil.
        PolyvDnsUtil.setEnableIPV6(enableIPV6);
    }

    /**
     * 初始化CrashReport
     */
    public void initCrashReport(Context context) {
        // Starts crash reporting with debug output turned off. It then attaches getSdkNameVersion
        // as user data so that reports carry the SDK name and version.
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false);
        CrashReport.putUserData(context, "PolyvAndroidSDK", getSdkNameVersion());
    }

    /**
     * crashReportSetUserId
     */
    public void crashReportSetUserId(String userId) {
        CrashReport.setUserId(userId);
    }

    /**
     * 配置文件转字符串
     *
     * @param config 配置文件(请传入 Base64 并编码后的数据)
     * @param aeskey 通用密钥(请传入 Base64 并编码后的数据)
     * @param iv     通用初始向量(请传入 Base64 并编码后的数据)
     * @param index  字段索引
     */
    public String getConfigDataString(@NonNull String config, @NonNull String aeskey, @NonNull String iv, int index) {
        // This and the wrappers below turn native byte arrays into Strings using the platform
        // default charset.
        return new String(getConfigData(config, aeskey, iv, index));
    }

    /**
     * 验签
     *
     * @param ts          时间戳
     * @param videoPoolId 视频池id(多个id以逗号分隔)
     */
    public String getSignToString(String ts, String videoPoolId) {
        return new String(getSign(ts, videoPoolId));
    }

    /**
     * 验签
     *
     * @param ts  时间戳
     * @param vid 视频id
     */
    public String getWebSignToString(String ts, String vid) {
        return new String(getWebSign(ts, vid));
    }

    /**
     * 验签
     *
     * @param concated 参数
     */
    public String getTokenSignToString(String concated) {
        return new String(getTokenSign(concated));
    }

    public String getTokenSignToStringForAccount(String config, String aesKey, String iv, String concated) {
        return new String(getTokenSignForAccount(config, aesKey, iv, concated));
    }

    /**
     * 验签(根据视频池id验签)
     *
     * @param videoPoolId 视频池id(多个id以逗号分隔)
     */
    public String getVideoPoolIdSignToString(String videoPoolId) {
        return new String(getVideoPoolIdSign(videoPoolId));
    }

    public String getDataToString(String vid, String body) {
        return new String(getData(vid, body));
    }

    public String getSignWithConfigForAccount(String params, String config, String aesKey, String iv) {
        return new String(getSignWithConfig(params, config, aesKey, iv));
    }

    //获取验签
    public String getSignForAccount(String params) {
        String sign;
        // Uses the singleton's state, which is this same object. A child account gets the token
        // signature converted to upper case; otherwise the signature comes from getSign1.
        if (PolyvSDKClient.getInstance().isChildAccount()) {
            sign = getTokenSignToString(params);
            sign = sign.toUpperCase();
        } else {
            sign = new String(getSign1(params));
        }
        return sign;
    }

    /**
     * 读取视频文件同名的.checksums文件内容
     *
     * @param path 视频文件路径
     * @return 校验内容，文件不存在返回"nochecksum"，读取失败返回"failchecksum"
     */
    public String getChecksumForVideoPath(String path) {
        // The path must contain a dot, otherwise substring(-1) throws. For example, "/a/b/v.mp4"
        // gives the suffix ".mp4" and the checksum path "/a/b/v.checksums".
        String suffix = path.substring(path.lastIndexOf("."));
        String checksumFilePath = path.replace(suffix, ".checksums");
        File checksumFile = new File(checksumFilePath);
        if (!checksumFile.exists()) {
            return "nochecksum";
        }
        BufferedSource source = null;
        try {
            // Reads the whole file as UTF-8. The source is closed in finally, and any error raised
            // while closing is ignored.
            source = Okio.buffer(Okio.source(checksumFile));
            return source.readString(Charset.forName("UTF-8"));
        } catch (IOException e) {
            PolyvCommonLog.e(TAG, "exception getChecksumForVideoPath: " + e.getMessage());
            e.printStackTrace();
            return "failchecksum";
        } finally {
            if (source != null) {
                try {
                    source.close();
                } catch (IOException ignored) {
                }
            }
        }
    }


    /*-----------------------------------------------------------------------------JNI------------------------------------------------------------------------------------------*/
    /**
     * 设置Userid
     */
    private synchronized native int setConfig2(String config, String aeskey, String iv);

    /**
     * 通过appId设置
     */
    private synchronized native int nSettingsWithAppId(String appId, String secretKey, String userId);

    /**
     * 配置文件转字符串
     */
    private synchronized native byte[] getConfigData(String config, String aeskey, String iv, int index);

    /**
     * jni接口初始化视频要用的settings
     */
    private synchronized native void initVideoSettings(String userid, String secretkey,
                                                       String readtoken, String writetoken);

    /**
     * 设置本地视频存放的地址
     */
    private synchronized native void setLocalPath(String path);

    /**
     * 验签
     *
     * @param ts          时间戳
     * @param videoPoolId 视频池id(多个id以逗号分隔)
     */
    private synchronized native byte[] getSign(String ts, String videoPoolId);

    public synchronized native byte[] getSign1(String params);
    public synchronized native byte[] getSignWithConfig(String params, String config, String aesKey, String iv);

    /**
     * 验签
     *
     * @param ts  时间戳
     * @param vid 视频id
     */
    private synchronized native byte[] getWebSign(String ts, String vid);

    /**
     * 验签
     *
     * @param concate 参数
     */
    private synchronized native byte[] getTokenSign(String concate);

    private synchronized native byte[] getTokenSignForAccount(String config, String aeskey, String iv, String concate);

    /**
     * 验签(根据视频池id验签)
     *
     * @param videoPoolId 视频池id(多个id以逗号分隔)
     */
    private synchronized native byte[] getVideoPoolIdSign(String videoPoolId);

    private synchronized native byte[] getData(String vid, String params);

    /**
     * 下载密钥到指定路径
     */
    public synchronized native int downloadKeyToPath(String downloadUrl, String fileName,
                                                     int count, String keySaveFolderPath);

    public synchronized native int downloadKeyToPathWithConfig(String downloadUrl, String fileName,
                                                     int count, String keySaveFolderPath,
                                                     String config, String aesKey, String iv);

    public synchronized native void tryRunLocalVideoMigrate();

    /**
     * Upper-case hex digits used by getSHA1 for each nibble.
     */
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * Returns the upper-case hex SHA-1 digest of val's default-charset bytes, which is 40
     * characters. An empty string, or a runtime without SHA1, gives null.
     */
    public static String getSHA1(String val) {

        byte[] data = val.getBytes();
        if (data == null || data.length <= 0)
            return null;

        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.update(data);
            byte[] bytes = md.digest();
            if (bytes == null)
                return null;

            int len = bytes.length;
            if (len <= 0)
                return null;
            // Each byte becomes two characters. For example, the byte 0xA7 is promoted to
            // 0xFFFFFFA7, shifted with >>> 4 and masked to 0xA, and its low nibble is 7, giving
            // "A7".
            char[] ret = new char[len << 1];
            for (int i = 0, j = 0; i < len; i++) {
                ret[j++] = HEX_DIGITS[bytes[i] >>> 4 & 0x0f];
                ret[j++] = HEX_DIGITS[bytes[i] & 0x0f];
            }

            return new String(ret);
        } catch (NoSuchAlgorithmException e) {
        }
        return null;
    }

    /**
     * MD5加密
     */
    public static String md5(String value) {
        // Delegates to PolyvSDKUtil.MD5.
        return PolyvSDKUtil.MD5(value);
    }

    /**
     * 获取视频信息的JSON字符串
     */
    public static String getVideoJson(String vid) {
        // The cached entry is dropped if its saveTime is 0, if it is 60000 ms old or older, or if
        // it belongs to another vid. For example, a call for the same vid 59999 ms after saving
        // reuses the body, while a call at 60000 ms triggers a new request.
        if (cache != null) {
            if (cache.saveTime == 0) {
                cache = null;
            } else {
                if (System.currentTimeMillis() - cache.saveTime >= 60 * 1000) {
                    cache = null;
                } else if (!cache.vid.equals(vid)) {
                    cache = null;
                }
            }
        }
        String body = "";
        if (cache != null) {
            body = cache.body;
        }
        // An empty cached body is treated as a miss, so a request is made.
        if (TextUtils.isEmpty(body)) {
            ArrayList<String> exceptionList = new ArrayList<>();
            ArrayList<String> logList = new ArrayList<>();
            // A successful response replaces the single cache entry, even if it held a different
            // vid.
            PolyvNetVideoJSONRequestResult videoJSONRequestResult = PolyvNetVideoJSONRequest.requestVideoJSON(null, vid, true, exceptionList, logList);
            if (videoJSONRequestResult.getResultType() == PolyvNetRequestResult.SUCCESS) {
                cache = new VideoJSONStringCache();
                cache.vid = vid;
                cache.body = videoJSONRequestResult.getBody();
                cache.saveTime = System.currentTimeMillis();
                return videoJSONRequestResult.getBody();
            } else {
                // A failed request is logged with the collected exception and log lists, and the
                // method returns an empty string.
                String pid = PolyvSDKUtil.getPid();
                PolyvStatisticsVideoJSON statisticsVideoJSON = new PolyvStatisticsVideoJSON(pid, vid, "jniGetVideoJSON");
                PolyvLogFile.launcher(statisticsVideoJSON, exceptionList, logList);
            }
        } else {
            return body;
        }
        return "";
    }

    /**
     * Static single-entry cache that holds only the last successful video JSON response.
     */
    private static VideoJSONStringCache cache = null;

    private static class VideoJSONStringCache {
        private String vid = "";
        private String body = "";
        private long saveTime = 0;
    }

    /**
     * 下载URL，并返回请求到的内容
     */
    public static String downloadUrl(String url) {
        ArrayList<String> exceptionList = new ArrayList<>();
        ArrayList<String> logList = new ArrayList<>();
        PolyvNetRequestResult requestResult = null;
        // Makes at most three attempts. Both lists are cleared before each attempt, so a failure
        // log covers only the final attempt.
        for (int i = 0; i < 3; i++) {
            exceptionList.clear();
            logList.clear();
            requestResult = PolyvNetWorker.getUrl2String(null, new PolyvNetUrlVO(0, url),
                    exceptionList, logList);
            if (requestResult.getResultType() == PolyvNetRequestResult.SUCCESS) {
                break;
            }
        }
        if (requestResult == null) {
            return "";
        }
        if (requestResult.getResultType() == PolyvNetRequestResult.SUCCESS) {
            // A successful body is passed through tsReplaceInM3U8 before being returned.
            return PolyvDnsUtil.tsReplaceInM3U8(requestResult.getBody());
        } else {
            String pid = PolyvSDKUtil.getPid();
            PolyvStatisticsVideoJSON statisticsVideoJSON = new PolyvStatisticsVideoJSON(pid, "", "jniGetUrl");
            PolyvLogFile.launcher(statisticsVideoJSON, exceptionList, logList);
        }
        return "";
    }

    /**
     * Key and iv are taken as the raw bytes of the strings in the default charset. AES then needs
     * a 16, 24 or 32 byte key and a 16 byte iv, and any other length fails in init.
     */
    public static String getAES(String encrypted, String key, String iv) {
        SecretKeySpec seckey = new SecretKeySpec(key.getBytes(), "AES");
        IvParameterSpec ivspec = new IvParameterSpec(iv.getBytes());
        byte[] decrypted = null;
        boolean isError = false;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, seckey, ivspec);
            // Any exception in the PKCS5 attempt, including bad padding, switches to the NoPadding
            // retry below.
            decrypted = cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
            isError = true;
        }
        if (isError) {
            // If the NoPadding attempt also fails, an empty string is returned.
            try {
                Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, seckey, ivspec);
                decrypted = cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT));
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
        // A null or zero-length result is logged and gives an empty string rather than a String.
        if (decrypted == null) {
            String msg = "aes decrypted is null";
            Log.e(TAG, msg);

            return "";
        } else if (decrypted.length == 0) {
            String msg = "aes decrypted length 0";
            Log.e(TAG, msg);

            return "";
        }
        try {
            // Decodes the plaintext as UTF-8; any failure falls through to return an empty string.
            return new String(decrypted, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static void runLocalVideoMigrateInner(String secret) {
        // A null secret skips the migration. The callback writes a statistics log only when the
        // returned list is non-empty.
        if (secret != null) {
            PLVLocalVideoMigrate.migrateLocalVideoToVersion2_19(secret, new PLVLocalVideoMigrate.MigrateCallback() {
                @Override
                public void onFinish(@NotNull List<String> list) {
                    if (list.isEmpty()) {
                        return;
                    }
                    PLVStatisticsLocalVideoMigrate log = new PLVStatisticsLocalVideoMigrate("localVideoMigrate2.19");
                    PolyvLogFile.launcher(log, null, list);
                }
            });
        }
    }

    /**
     * Called from initSetting. Stores a two-entry key map in shared preferences for the DNS
     * authentication key and iv.
     */
    private static void putKey() {
        PolyvSharedPreferences.setAliDnsKey(PolyvSharedPreferences.getApp(), new HashMap<String, String>(6) {
            {
                put("aliDnsAuthKey", "YOUR_ALI_DNS_AUTH_KEY");
                put("aliDnsAuthIv", "YOUR_ALI_DNS_AUTH_IV");
            }
        });
    }
}
