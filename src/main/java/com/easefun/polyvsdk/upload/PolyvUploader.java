package com.easefun.polyvsdk.upload;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.chinanetcenter.wcs.android.api.PolyvBlockUploader;
import com.chinanetcenter.wcs.android.listener.SliceUploaderListener;
import com.easefun.polyvsdk.PolyvSDKClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.Args;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 保利威上传管理类
 */
public class PolyvUploader {
    /**
     * Serves as the log tag and, in create(), as both the name and the value of one form field, so
     * renaming the class changes what create() posts.
     */
    private static final String TAG = PolyvUploader.class.getSimpleName() ;

    /**
     * 需要上传的文件路径
     */
    private String filePath;
    /**
     * 视频的标题,标题不能为空
     */
    private String title;
    /**
     * 描述
     */
    private String desc;
    /**
     * 需要上传的视频文件
     */
    private File file;
    /**
     * 上传所需要的用户id
     */
    private static String userid;
    /**
     * 上传的写密钥
     */
    private String writeToken;
    /**
     * hash值和时间戳，保证接口安全性的措施。
     *
     */
    private String sign;
    /**
     * Read once in create() just before the request; the same value goes into the ts header and
     * into the hash input, so both must come from this single reading.
     */
    private long ts;
    /**
     * 标签
     */
    private String tag;
    /**
     * 视频的分类ID
     */
    private int cataid;

    /**
     * 视频的vid保利威视频的唯一标示
     */
    private String vid;
    /**
     * 上传的url
     */
    private String location;

    /**
     * Client of the PATCH in transfer(). Unlike the short-lived clients in offset() and create(),
     * it is kept in a field so normalPause() can shut its connection manager down from another
     * thread while the request blocks.
     */
    private HttpClient httpClient;

    /**
     * create() posts here, and setURL() appends the vid to this base to form the resume location
     * that offset() probes.
     */
    private static final String PREURL = "http://upload.polyv.net:1080/files/";

    /**
     * 网络异常标识
     */
    private boolean netexcFlag;
    /**
     * 是否在上传文件
     */
    private volatile boolean upingFlag;

    /**
     * 是否处于等待连接状态
     * */
    private boolean waitConnFlag;
    /**
     * 发送重新恢复信息标识
     */
    private boolean reStartFlag;
    /**
     * 第二个文件上传时，等待第一个文件上传，等待连接状态时为true，连接成功后开启传输时为true，在此过程中再次发送重新连接命令时，只有传输文件的一方重连
     *
     * */
    private boolean startFlag;
    /**
     * 连接超时标识
     */
    private boolean outTimeCFlag;
    /**
     *只发送一次分块重新开始上传信息的标识。
     */
    private boolean reOnlyStFlag;
    /**
     * 记录尝试重连次数
     */
    private int connCount;

    /**
     * Entity of the current PATCH, replaced on every transfer() call. normalPause() reads it to
     * set the pause flag, and transfer()'s error handler reads it to tell a pause apart from a
     * network drop.
     */
    private InEntity inEntity;

    /**
     * Runs the start() and normalUpload() tasks. It is created lazily and set to null after a
     * success or a pause, so the next start builds a new pool.
     */
    private ExecutorService uploadExecutors ;

    private ExecutorService pauseExecutors ;

    private Future<?> future ;

    /**
     * Futures of the tasks submitted by normalUpload(); normalPause() waits on each unfinished one
     * before it shuts the pools down.
     */
    private List<Future<?>> li ;

    /**
     * Set while a pause is in progress so repeated pause() calls do nothing. It is cleared when
     * the pause finishes, and by transfer() when a new PATCH begins.
     */
    private boolean canPause;

    private Context context ;

    /**
     * Optional path handed to the block uploader in start(); when it is null, a default under the
     * parent of the SDK download directory is used.
     */
    private String infofilepath ;

    /**
     * Starts false; the dialog's confirm button sets it, after which later fallbacks on this
     * instance skip the dialog.
     */
    private boolean noshowdialog ;

    /**
     * Needed for the block path: when no context is set, start() goes straight to normalUpload(),
     * and only an Activity context gets the fallback dialog.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Codes passed to UploadListener.fail. FFILE covers a missing, empty or unreadable file, and
     * FVIDEO covers a name outside getFormat's extension list.
     */
    public static final int FFILE = 1 ;				//文件打开失败
    public static final int FVIDEO = 2 ;			 //文件格式错误
    public static final int NETEXCEPTION = 3 ;		//网络异常
    public static final int RECONNECT = 4 ;			//重新连接
    public static final int OUTTIME = 5 ;			//连接超时
    public static final int GET_UPLOADTOKEN_FAIL = 6 ; //获取uploadToken失败
    public static final int FILE_NAME_INVALID = 7 ; //文件名有问题
    /**
     * CONTEXT_FAIL and NO_SPACE_WRITE come only from the block uploader's failure callback in
     * start().
     */
    public static final int CONTEXT_FAIL = 8 ; //上下文不是Activity
    public static final int NO_SPACE_WRITE = 9 ;//存储空间不足
    public static final int OTHER_EXCEPTION = 10 ;//其他异常



    /**
     * 设置上传回调函数
     *
     * @param uploadListener
     */
    public void setUploadListener(UploadListener uploadListener) {
        // Every call site checks for null, so the listener is optional. Calls made by this class's
        // own tasks arrive on pool threads and are not switched to the UI thread.
        this.uploadListener = uploadListener;
    }

    /**
     * @param filePath
     * @param title
     * @param desc
     */
    public PolyvUploader(String filePath , String title , String desc ) {
        // Only stores the arguments; the file is opened, checked and hashed later on a pool thread
        // when start() runs. The title goes into create()'s form and to the block uploader, while
        // desc goes only into create()'s form.
        this.filePath = filePath;
        this.title = title;
        this.desc = desc;
    }

    /**
     * Prepares a fallback run. It computes the vid if absent, points location at base plus vid,
     * and resets the reconnect flags, the retry count and tempoffset, so state from an earlier
     * paused or failed run cannot steer offset() and transfer() in this one.
     */
    private void setURL(String filePath) {
        if(vid == null){
            vid = PolyvUploader.getVid(filePath);
        }
        location = PREURL + vid;
        netexcFlag = false;
        reStartFlag = false;
        outTimeCFlag = false;
        waitConnFlag = false;
        startFlag = false;
        reOnlyStFlag = false;
        connCount = 0;
        tempoffset = -1 ;
    }

    /**
     * Joins the user id, the first 22 of the MD5's 32 hex digits, an underscore and the user id's
     * first character; for example, user id "u9" gives "u9" + 22 hex digits + "_u". The same file
     * and user always yield the same vid, which lets a later run find the server's Offset and
     * resume. It returns null when the file cannot be hashed, and it overwrites the static userid
     * as a side effect.
     */
    public static String getVid(String filePath){
        String md5 = getMD5(filePath);
        if (md5 == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder() ;
        userid = PolyvSDKClient.getInstance().getUserId() ;
        builder.append(userid).append(md5.substring(0, 22)).append("_")
        .append(userid.substring(0, 1)) ;
        return  builder.toString();
    }

    /**
     * Streams the whole file through MD5 and returns 32 lowercase hex digits. Any exception is
     * printed and yields null, and the stream is closed in every case.
     */
    private static String getMD5(String filepath) {
        String checksumname = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filepath);
            checksumname = new String(Hex.encodeHex(DigestUtils.md5(fis)));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != fis)
                    fis.close();
            } catch (IOException e) {
            }
        }
        return checksumname;
    }

    /**
     * Last Offset the server reported, with -1 meaning none. It survives across the nested retries
     * in offset(), so an outer call can return a value that a nested retry fetched.
     */
    private int tempoffset = -1 ;

    /**
     *
     * 功能描述：  判断断点续传断在什么地方，并返回当前位置
     */
    private int offset() {
        // Sends a HEAD request to location and returns the server's Offset as the resume point; -1
        // means no offset is known and the caller must create(), while -2 means stop. On an
        // IOException while netexcFlag is false, which is the case for the first call from
        // upload(), it reports NETEXCEPTION and returns -2. Once transfer() has set netexcFlag, it
        // instead sends one RECONNECT notice and retries up to 12 times at 5 s intervals (60 s in
        // all), then reports OUTTIME once.
        int offset = 0;
        HttpClient httpClient = new DefaultHttpClient();
        HttpHead http = new HttpHead(location);
        HttpResponse response = null ;

        try {
            response = httpClient.execute(http);

            // Only the first Offset header is read; a value such as "4096" becomes the resume
            // point and is also stored in tempoffset.
            if (response.containsHeader("Offset")) {

                Header[] headers = response.getHeaders("Offset");
                offset = Integer.valueOf(headers[0].getValue());
                tempoffset = offset ;
                return offset;
            }
        } catch (IOException e) {
            // 此处处理等待连接发送
            e.printStackTrace();
            if (!netexcFlag) {
                upingFlag = false ;
                isuploading = false ;
                if (uploadListener != null)
                    uploadListener.fail(NETEXCEPTION);
                return -2;
            }
            // Locked on the class object so the RECONNECT notice and the reset of connCount happen
            // once per waiting phase. waitConnFlag stays true until writeTo() of a new PATCH
            // clears it.
            synchronized (PolyvUploader.class) {
                if (!waitConnFlag) {
                    if (uploadListener != null)
                        uploadListener.fail(RECONNECT);
                    waitConnFlag = true;
                    isuploading = false ;
                    connCount = 0;
                }
            }
            // With connCount at 0 through 11 the code sleeps and retries, so a failure at 12 falls
            // to the timeout branch. normalPause() sets connCount to -10000, which makes the next
            // failure return -2 without any notice.
            if (connCount < 12
                    && connCount >= 0) {
                try {
                    Thread.sleep(5 * 1000);
                    connCount++;
                    synchronized ((PolyvUploader.class)) {
                        if (!reStartFlag) {
                            this.startFlag = false;
                            this.reStartFlag = true;
                        }
                    }
                    // The nested call's return value is dropped. When the nested call succeeds, it
                    // has already set tempoffset, and this frame returns that value after the
                    // catch. Each nested call opens and shuts its own client.
                    offset();
                } catch (InterruptedException e1) {
                    // 等待被中断，不再重连
                }
            } else {
                // 最多尝试12次，每次间隔5s
                if (connCount < 0) {
                    return -2;
                }
                // 发送连接超时，结束本次上传
                upingFlag = false ;
                isuploading = false ;
                synchronized (PolyvUploader.class) {
                    if (!outTimeCFlag) {
                        if (uploadListener != null)
                            uploadListener.fail(OUTTIME);
                        outTimeCFlag = true;
                    }
                }
                return -2;
            }
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        // Reached after a response without Offset or after the retry branch; it returns whatever
        // offset the latest successful HEAD stored, else -1.
        if (tempoffset != -1) {
            return tempoffset ;
        }
        return -1;
    }

    /**
     *
     * 功能描述:  上传文件的主要逻辑
     *
     */
    private String upload() {
        // Marks the run active, then branches on offset(): -1 calls create() and starts from byte
        // 0, -2 ends the run, and any other value resumes from that byte. An offset equal to the
        // file length means the server already holds every byte, so full progress and success are
        // reported without a PATCH. The method returns the PATCH response body, or null on every
        // other path.
        this.upingFlag = true;
        String response = null;
        int offset = 0 ;
        offset = offset();
        if (offset == -1) {
            boolean flag = create();
            if (!flag)
                return null;
            offset = 0;
        }else if(offset == -2){
            return null ;
        }else{
            long filesize = file.length() ;
            if (filesize == offset) {
                //直接发成功
                if (uploadListener != null) {
                    uploadListener.upCount(filesize, filesize);
                    uploadListener.success(filesize, vid);
                }
                if(uploadExecutors != null){
                    // Setting the pool to null makes the next start() build a new one; shutdown()
                    // still lets this running task finish.
                    uploadExecutors.shutdown();
                    uploadExecutors = null ;
                }
                upingFlag = false ;
                isuploading = false ;
                return null ;
            }
        }
        response = transfer(offset);
        return response;
    }

    /**
     * Highest count seen by the block callback's onProgress, used to drop lower reports that
     * arrive later; only onProgress assigns it.
     */
    private long lastUPloaded ;

    /**
     *
     * 功能描述: 读取location和offset，执行上传的主要逻辑
     *
     * @param offset
     */
    private String transfer(int offset) {
        // Sends a PATCH to location with the writeToken and Offset headers, and InEntity streams
        // the body from the offset to the end of the file. A non-2xx status reports
        // OTHER_EXCEPTION and returns the body, while success reports full progress and success
        // and then stops the pool. On an IOException that is neither a pause nor a second drop
        // within this call, it sets netexcFlag so offset() enters its retry loop, then resumes
        // with a nested transfer(); for example, a drop after the server confirms 6,000 bytes
        // resumes at byte 6,000.
        FileInputStream istream = null;
        HttpResponse response = null;
        String textr = null;
        // Reset on each call, so each nested transfer() started by the handler below can itself
        // recover once from a later drop.
        reOnlyStFlag = false;
        long filesize = file.length();
        try {
            istream = new FileInputStream(file);

            httpClient = new DefaultHttpClient();
            HttpPatch http = new HttpPatch(location);
            Log.i("log", "location:" + location);
            http.addHeader("writeToken", writeToken);
            http.addHeader("Offset", offset + "");
            if (inEntity != null) {
                inEntity = null;
            }
            inEntity = new InEntity(istream, filesize, offset);
            // Lets a pause request run again during this new PATCH, even if an earlier one left
            // canPause set.
            canPause = false ;
            http.setEntity(inEntity);
            // Blocks this pool thread while InEntity.writeTo() streams the file; normalPause()
            // interrupts the transfer by shutting httpClient's connection manager down.
            response = httpClient.execute(http); // this method invocation will
            // block

            HttpEntity entity = response.getEntity();
            // The body is read before the status check so its text can be returned in either case.
            textr = EntityUtils.toString(entity);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode < 200 || statusCode >= 300) {
                if (uploadListener != null)
                    uploadListener.fail(OTHER_EXCEPTION);
                upingFlag = false;
                isuploading = false;
                return textr;
            }
            if (uploadListener != null) {
                uploadListener.upCount(filesize, filesize);
                uploadListener.success(filesize , vid);
                upingFlag = false;
                isuploading = false ;
            }
            if(uploadExecutors != null){
                uploadExecutors.shutdownNow();
                uploadExecutors = null ;
            }
            return textr;
        }catch (IOException e) {
            e.printStackTrace();

            // Synchronized on this instance, so the flag test and the recovery that follows run on
            // one thread at a time. The pauseFlag check keeps an abort started by normalPause()
            // from being treated as a network drop.
            synchronized (PolyvUploader.this) {
                if (!reOnlyStFlag && !(inEntity != null && inEntity.pauseFlag)) {
                    reOnlyStFlag = true;
                    netexcFlag = true;
                    // 网络中断后通过offset()重连，再从断点继续传输
                    int excoffset = offset() ;
                    // Only a non-negative offset resumes; -1 or -2 ends the run here without a
                    // nested PATCH.
                    if (excoffset >= 0)
                        transfer(excoffset);
                }
            }

        } finally {

            if (istream != null) {
                try {
                    istream.close();
                    istream = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                inEntity.consumeContent();
            } catch (IOException e) {
                e.printStackTrace();
            }
            httpClient.getConnectionManager().shutdown();
        }
        return null ;
    }

    private UploadListener uploadListener ;

    /**
     *
     * 功能描述： 上传文件之前，最初创建上传文件的方法，包括头部数据的更改，加密校验码的生成等等
     *
     */
    private boolean create() {
        // Registers the upload with a POST to the base endpoint. The headers carry the file
        // length, vid, user id, ts and hash, and the URL-encoded UTF-8 form carries title, desc,
        // the tag field and category 0. The server's Location header becomes the PATCH target. A
        // missing Location, a protocol error or an IOException reports a failure code, clears the
        // running flags and returns false, which makes upload() stop.
        long filesize = file.length();
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost http = new HttpPost(PREURL);
        tag = TAG;
        cataid = 0;
        ts = System.currentTimeMillis();
        writeToken = PolyvSDKClient.getInstance().getWritetoken();
        // The hash is the hex MD5 of the decimal timestamp followed directly by the write token;
        // for example, ts 1000 with token "w" hashes the string "1000w". The token is fetched
        // here, so transfer() sends the same one.
        sign = new String(Hex.encodeHex(DigestUtils.md5(ts + writeToken)));
        http.addHeader("Final-Length", filesize + "");
        http.addHeader("vid", vid);
        http.addHeader("userid", userid);
        http.addHeader("hash", sign);
        http.addHeader("ts", ts + "");

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("title", title));
        params.add(new BasicNameValuePair("desc", desc));
        params.add(new BasicNameValuePair(TAG, tag));
        params.add(new BasicNameValuePair("cataid", cataid + ""));
        try {
            http.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            // 然后执行http客户端
            HttpResponse response = httpClient.execute(http);

            Header[] headers = response.getHeaders("Location");
            if (headers.length == 0) {
                if (uploadListener != null)
                    uploadListener.fail(OTHER_EXCEPTION);
                upingFlag = false ;
                isuploading = false ;
                return false;
            }
            location = headers[0].getValue();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            if (uploadListener != null)
                uploadListener.fail(OTHER_EXCEPTION);
            upingFlag = false ;
            isuploading = false ;
            return false;
        } catch (IOException e) {
            // 网络异常，结束本次上传
            e.printStackTrace();
            if (uploadListener != null)
                uploadListener.fail(NETEXCEPTION);
            upingFlag = false ;
            isuploading = false ;
            return false;
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return true;
    }

    /**
     * 获取文件类型，判断文件支持格式
     *
     * @param file
     * @return
     */
    private boolean getFormat(File file) {
        // Case-insensitive suffix check against the fixed list; "Clip.MP4" lowercases to
        // "clip.mp4" and matches ".mp4". Only the name is examined, so any file with a listed
        // ending passes.
        String fileName = file.getName().toLowerCase();
        String[] format = new String[] {".avi", ".f4v", ".mpg", ".mp4",
                ".flv", ".wmv", ".mov", ".3gp", ".mkv", ".asf", ".264",".ts", ".mts", ".webm", ".wav",
                ".vob", ".dat", ".rmvb", ".m4v", ".mp3" };
        for (int i = 0; i < format.length; i++) {
            if (fileName.endsWith(format[i]))
                return true;
        }
        return false;
    }

    /**
     * Request body for the resumable PATCH. It streams the file from a start offset to its end,
     * advances an absolute position used for progress, and stops at the next chunk once pauseFlag
     * is set.
     */
    private class InEntity extends AbstractHttpEntity {

        private final InputStream content ;

        /**
         * requested offset of the content, which needs to be uploaded
         */
        private long offset;
        /**
         * length of the entire content, which needs to be uploaded
         */
        private final long length; // 需要上传的总长度
        /**
         * this should be file.length();
         */
        private final long filesize;
        /**
         * Bytes per read, which is also the most data written between two pause checks and between
         * two progress calls.
         */
        private int OUTPUT_BUFFER_SIZE = 4098;
        /**
         * Volatile because normalPause() sets it from the pause pool while writeTo() reads it on
         * the upload thread.
         */
        private volatile boolean pauseFlag;

        /**
         * Skips the bytes the server already acknowledged so the body starts at its offset. length
         * is what remains: a 10,000-byte file at offset 4,000 sends 6,000 bytes, which matches the
         * Content-Length the PATCH announces.
         */
        public InEntity(final InputStream instream, final long filesize,
                        final long offset) throws IOException {
            super();
            if (offset > 0) {
                // 跳过已经上传的部分
                instream.skip(offset);
            }
            this.content = Args.notNull(instream, "Source input stream");
            this.filesize = filesize;
            this.length = filesize - offset;
            this.offset = offset;
            setContentType("application/offset+octet-stream");
        }

        public boolean isRepeatable() {
            return true;
        }

        /**
         * Content-Length of the PATCH, meaning the remaining bytes rather than the file size.
         */
        public long getContentLength() {
            return this.length;
        }

        public Header getContentType() {
            return new BasicHeader("Content-Type",
                    "application/offset+octet-stream");
        }

        public InputStream getContent() throws IOException {

            return this.content;
        }

        /**
         * The first write of a PATCH marks the transfer as under way. Under the instance lock
         * shared with transfer()'s error handler, it sets startFlag and the running flags, clears
         * reStartFlag, and clears waitConnFlag unless a timeout was already reported, so a later
         * drop can announce RECONNECT again. It then copies the remaining bytes in chunks.
         */
        public void writeTo(final OutputStream outstream) throws IOException {
            /*
			 * 判断发送数据为Patch之后才将startFlag重置
			 */
            synchronized (PolyvUploader.this) {
                if (!startFlag) {
                    startFlag = true;
                    upingFlag = true;
                    isuploading = true ;
                    reStartFlag = false; // 断点续传发送具体传输offset已准备就绪
                    if (!outTimeCFlag)
                        waitConnFlag = false;
                }
            }
            Args.notNull(outstream, "Output stream");
            final InputStream instream = this.content;
            try {
                final byte[] buffer = new byte[OUTPUT_BUFFER_SIZE];
                int l;
                if (this.length >= 0) {
                    long remaining = this.length;
                    // For example, 5,000 remaining bytes are read as 4,098 and then 902; an early
                    // -1 from the stream ends the loop short of that.
                    while (pauseFlag == false && remaining > 0) {
                        l = instream.read(buffer, 0,
                                (int) Math.min(OUTPUT_BUFFER_SIZE, remaining));
                        if (l == -1) {
                            break;
                        }
                        outstream.write(buffer, 0, l);
                        this.offset += l;
                        // Clamps the absolute position to the file size so the reported progress
                        // never exceeds it.
                        offset = Math.min(offset, filesize);
                        remaining -= l;
                        // No progress is sent for the chunk that reaches filesize; transfer()
                        // reports full progress only after a 2xx answer, so listeners do not see
                        // completion before the server confirms it.
                        if (uploadListener != null && pauseFlag == false && offset != filesize)
                            uploadListener.upCount(offset, filesize);
                    }
                } else {
                    while (pauseFlag == false
                            && (l = instream.read(buffer)) != -1) {
                        outstream.write(buffer, 0, l);
                        this.offset += l;
                        offset = Math.min(offset, filesize);
                        if (uploadListener != null && pauseFlag == false && offset != filesize) {
                            uploadListener.upCount(offset, filesize);
                        }
                    }
                }
                // Both the paused and the finished path pass through finally, which closes both
                // streams, so a resume must open a new file stream in transfer().
                if(pauseFlag == true){
                    return ;
                }
            } finally {
                if (outstream != null)
                    outstream.close();
                if (instream != null)
                    instream.close();
            }
        }

        public void setPauseFlag(boolean pauseFlag) {
            this.pauseFlag = pauseFlag;
        }

        /**
         * Reports false once paused.
         */
        @Override
        public boolean isStreaming() {
            if (pauseFlag == false)
                return true;
            return false;
        }
    }

    /**
     * Once true, pause() and isUploading() use the fallback state instead of the block uploader;
     * this class only ever sets it to true.
     */
    private boolean isNormalUpload ;
    /**
     * 在使用新的分块上传不能使用时，将使用旧版的http上传
     * */
    private void normalUpload(){
        // Starts the fallback on a pool thread unless a run is already marked active. The running
        // flags are set first so a second call returns at once. The task checks the file (FFILE
        // for missing or empty, FVIDEO for an unlisted extension), resets state with setURL() and
        // runs upload(). Its future is kept in li so normalPause() can wait for it.
        if(!upingFlag){
            this.upingFlag = true;
            isuploading = true ;
            if(uploadExecutors == null)
                uploadExecutors  = Executors.newCachedThreadPool() ;
            if(li == null){
                li = new ArrayList<Future<?>>() ;
            }
            if(uploadExecutors != null){
                future = uploadExecutors.submit(new Runnable() {

                    @Override
                    public void run() {
                        file = new File(filePath);
                        if (!file.exists() || file.length() == 0) {
                            // 发送错误信息，文件打开失败
                            if (uploadListener != null)
                                uploadListener.fail(FFILE);
                            upingFlag = false ;
                            isuploading = false;
                            return;
                        }
                        if(!getFormat(file)){
                            if (uploadListener != null)
                                uploadListener.fail(FVIDEO);
                            upingFlag = false;
                            isuploading = false;
                            return;
                        }
                        setURL(filePath);
                        upload();
                    }
                });
                li.add(future) ;
            }
        }
    }

    /**
     * Block uploader built in start() or deleteInfoFile() and then reused; while it exists and no
     * fallback has begun, pause() and isUploading() use its state.
     */
    private PolyvBlockUploader polyvUploader ;

    /**
     * Delegates to the block uploader. When there is none yet, it first computes the vid and then
     * builds one that carries only the vid and the context, and it does nothing if the file cannot
     * be hashed. The built uploader is kept in polyvUploader, and start() constructs its own only
     * when that field is null.
     */
    public void deleteInfoFile(Context context){
        if(polyvUploader != null){
            polyvUploader.deleteInfoFile() ;
        }else{
            if (vid == null) {
                vid = PolyvUploader.getVid(filePath);
            }
            if (vid == null) {
                return;
            }
            polyvUploader = new PolyvBlockUploader(null,null,null,null,null,vid,null,null,context,null);
            polyvUploader.deleteInfoFile();
        }
    }

    /**
     * Read by start() each time it runs, so it must be set before start() to take effect.
     */
    public void setInfoFilePath(String absolutePath){
        this.infofilepath = absolutePath ;
    }

    /**
     * 开始上传,
     */
    public void start() {
        // Without a context, goes straight to the fallback. Otherwise, unless a run is already
        // active, a pool task checks the file as normalUpload() does and fills in the vid, user id
        // and write token if missing. It then builds the block uploader once, with a callback that
        // turns its outcomes into UploadListener calls, sets the info file path and calls
        // upload(). A false return switches to normalUpload(), after an optional dialog on the UI
        // thread when the context is an Activity.
        if(context != null){
            if(!upingFlag){
                upingFlag = true ;
                if(uploadExecutors == null){
                    uploadExecutors = Executors.newCachedThreadPool() ;
                }
                if(uploadExecutors != null){
                    uploadExecutors.submit(new Runnable() {

                        @Override
                        public void run() {
                            file = new File(filePath);
                            if (!file.exists() || file.length() == 0) {
                                // 发送错误信息，文件打开失败
                                if (uploadListener != null)
                                    uploadListener.fail(FFILE);
                                upingFlag = false;
                                isuploading = false;
                                return;
                            }
                            if (!getFormat(file)) {
                                if (uploadListener != null)
                                    uploadListener.fail(FVIDEO);
                                upingFlag = false;
                                isuploading = false;
                                return;
                            }
                            if(vid == null){
                                vid = PolyvUploader.getVid(filePath);
                            }
                            if(userid == null)
                                userid = PolyvSDKClient.getInstance()
                                        .getUserId();
                            if(writeToken == null)
                                writeToken = PolyvSDKClient.getInstance()
                                        .getWritetoken();

                            if (polyvUploader == null) {
                                polyvUploader = new PolyvBlockUploader("0", filePath, "0",
                                        title, "0", vid, userid,writeToken,
                                        context, new SliceUploaderListener() {
                                    // Total size from the latest onProgress; onSliceUploadSucceed
                                    // falls back to the file length when no progress has arrived.
                                    long total ;
                                    @Override
                                    public void onSliceUploadSucceed(
                                            JSONObject reponseJSON) {
                                        if(total == 0){
                                            total = file.length() ;
                                        }
                                        if (uploadListener != null) {
                                            uploadListener.success(total, vid);
                                        }
                                        Log.i(TAG,
                                                "上传成功：" + reponseJSON + " 总数total:"+total);
                                        upingFlag = false;
                                    }

                                    @Override
                                    public void onSliceUploadFailured(
                                            HashSet<String> errorMessages) {
                                        // Failures are told apart by the string form of the whole
                                        // message set, matched against exact texts with equals()
                                        // or against substrings with contains(); a set holding
                                        // extra messages no longer matches the equals() checks.
                                        // This first text resubmits the same block upload on the
                                        // pool instead of failing.
                                        if(errorMessages.toString().equals("[upload file failed at index `-1` with error message `Check The Blocks Are All Upload`]")){

                                            uploadExecutors.submit(new Runnable() {

                                                @Override
                                                public void run() {
                                                    polyvUploader.upload() ;
                                                }
                                            }) ;
                                            return ;
                                        }
                                        // These texts count as success: progress is set to the
                                        // full file length and the success path runs with a null
                                        // response.
                                        if (errorMessages
                                                .toString()
                                                .equals("[upload file failed at index `0` with error message `File Already Exist`]")
                                                || errorMessages.toString()
                                                .equals("[file is uploaded]")
                                                || errorMessages
                                                .toString()
                                                .contains(
                                                        "upload file failed at index `0` with error message `File Name Invalid`")
                                                || errorMessages
                                                .toString()
                                                .equals("[upload file failed at index `-1` with error message `File Name Invalid`]")

                                                ) {
                                            //文件名的问题，或者是已经上传到服务器了，按成功处理
                                            onProgress(file.length(), file.length());
                                            onSliceUploadSucceed(null);
                                            return;
                                        }

                                        Log.i(TAG,
                                                "上传失败的信息：" + errorMessages.toString());

                                        // Each of the texts from here on ends the run with its own
                                        // code. "[no get uplaodToken]" ends the run without
                                        // notifying the listener and also clears canPause.
                                        if(errorMessages.toString().equals("[no space exception]")
                                                ){
                                            if (uploadListener != null) {
                                                uploadListener.fail(NO_SPACE_WRITE);
                                            }
                                            upingFlag = false;
                                            return ;
                                        }

                                        if (errorMessages
                                                .toString()
                                                .equals("[upload file failed at index `-1` with error message `read file failured.`]")) {
                                            if (uploadListener != null)
                                                uploadListener.fail(FFILE);
                                            upingFlag = false;
                                            return;
                                        } else if (errorMessages.toString()
                                                .equals("[get uploadtoken fail]")) {
                                            if (uploadListener != null)
                                                uploadListener
                                                        .fail(GET_UPLOADTOKEN_FAIL);
                                            upingFlag = false;
                                            return;
                                        } else if (errorMessages.toString()
                                                .equals("[no get uplaodToken]")) {
                                            upingFlag = false;
                                            canPause = false ;
                                            return;
                                        } else if (errorMessages.toString()
                                                .equals("[context is not instanceof activity]")) {
                                            if (uploadListener != null)
                                                uploadListener.fail(CONTEXT_FAIL);
                                            upingFlag = false;
                                            return;
                                        }

                                        // Any other text is mapped by substring to NETEXCEPTION or
                                        // OUTTIME, else to OTHER_EXCEPTION with the full text
                                        // logged.
                                        if (uploadListener != null) {
                                            if (errorMessages
                                                    .toString()
                                                    .contains(
                                                            "upload file failed at index `0` with error message `null`")) {
                                                uploadListener.fail(NETEXCEPTION);
                                            } else if (errorMessages
                                                    .toString()
                                                    .contains(
                                                            "upload file failed at index `0` with error message `Request Timeout`")) {
                                                uploadListener.fail(OUTTIME);
                                            }else{
                                                uploadListener.fail(OTHER_EXCEPTION);
                                                Log.e(TAG,"这是其他未处理的异常信息："+errorMessages.toString()) ;
                                            }
                                        }
                                        upingFlag = false;
                                    }

                                    @Override
                                    public void onProgress(long uploaded,
                                                           long total) {
                                        // Drops any report lower than the previous one: 8,000
                                        // followed by 7,500 leaves the listener at 8,000. A value
                                        // at or above total is sent as total of total.
                                        if(lastUPloaded != 0){
                                            if(uploaded < lastUPloaded){
                                                //当上传速度很快时，即可能出现当前上传的值比之前上传的值小，而总数不变，导致进度条跑两次。
                                                return ;
                                            }
                                        }
                                        lastUPloaded = uploaded ;
                                        this.total = total ;
                                        if (uploadListener != null) {
                                            if(uploaded >= total){
                                                uploadListener.upCount(total,total);
                                            }else{
                                                uploadListener.upCount(uploaded, total);
                                            }
                                        }
                                    }
                                }) ;
                            }
                            if (infofilepath != null) {
                                polyvUploader.setInfoFilePath(infofilepath);
                            }else{
                                // The default path is built from the parent of the download
                                // directory: "/x/y/z" is cut to "/x/y/", which gives
                                // "/x/y//polyvupload".
                                File downloaddir = PolyvSDKClient.getInstance()
                                        .getDownloadDir();
                                String dld = downloaddir.getAbsolutePath();
                                String uploaddir = dld.substring(0,
                                        dld.lastIndexOf("/") + 1);
                                polyvUploader.setInfoFilePath(uploaddir
                                        + "/polyvupload");

                            }
                            // A false result means block upload cannot be used for this file, so
                            // the fallback runs. upingFlag is cleared first because normalUpload()
                            // does nothing while it is set.
                            if (!polyvUploader.upload()) {
                                // 无法使用分块上传，将使用普通的上传
                                Log.i(TAG, "无法使用分块上传，将使用普通的上传");
                                // 在Activity上弹出提示框
                                if (context instanceof Activity) {
                                    ((Activity) context)
                                            .runOnUiThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    if (!noshowdialog) {
                                                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                                                context);
                                                        builder.setMessage(new File(
                                                                filePath)
                                                                .getName()
                                                                + "无法使用分块上传，将使用普通的上传");
                                                        builder.setTitle("提示");
                                                        builder.setPositiveButton(
                                                                "确认",
                                                                new DialogInterface.OnClickListener() {

                                                                    @Override
                                                                    public void onClick(
                                                                            DialogInterface dialog,
                                                                            int which) {
                                                                        dialog.dismiss();
                                                                        // Reachable only while noshowdialog is false, so it
                                                                        // becomes true and later fallbacks on this instance
                                                                        // show no dialog.
                                                                        noshowdialog = !noshowdialog;
                                                                    }
                                                                });
                                                        builder.create()
                                                                .show();
                                                    }
                                                    // Runs on the UI thread right after the dialog is
                                                    // shown rather than after it is confirmed, so the
                                                    // fallback task is submitted immediately.
                                                    upingFlag = false;
                                                    isNormalUpload = true;
                                                    // 使用普通的上传
                                                    normalUpload();
                                                }
                                            });
                                } else {
                                    upingFlag = false;
                                    isNormalUpload = true;
                                    // 使用普通的上传
                                    normalUpload();
                                }
                            }
                        }
                    });
                }
            }
        }else{
            Log.i(TAG, "没有设置context，使用普通的上传");
            isNormalUpload = true ;
            // 使用普通的上传
            normalUpload();
        }
    }

    /**
     * 有阻塞，会等待上传任务结束
     */

    private void normalPause(){
        // Pauses the fallback without blocking the caller, because the waiting runs on the pause
        // pool. It sets connCount negative so a retry loop in offset() returns -2 at its next
        // failure, marks the entity paused and shuts the PATCH client down. It then waits for each
        // unfinished fallback future, clears the running flags and shuts both pools so the next
        // start creates new ones. With no entity or client yet, only the flags are cleared.
        if(!canPause){
            canPause = true ;
            if(pauseExecutors == null){
                pauseExecutors = Executors.newCachedThreadPool() ;
            }
            if(pauseExecutors != null){
                pauseExecutors.submit(new Callable<String>() {

                    @Override
                    public String call() throws Exception {
                        // 置为负数，使offset()中的重连逻辑停止
                        connCount = -10000;
                        if (inEntity != null && httpClient != null) {
                            inEntity.setPauseFlag(true);
                            // Shutting the PATCH client stops its connection from carrying more
                            // data; when transfer()'s handler runs, pauseFlag keeps it from
                            // reconnecting.
                            httpClient.getConnectionManager().shutdown();
                            try {
                                inEntity.consumeContent();
                            } catch (IOException e) {
                            }
                            if(li != null){
                                for(Future<?> future : li){
                                    if(!future.isDone()){
                                        try {
                                            // Waits until the upload task ends, ignoring its
                                            // exceptions; a task sleeping in offset() first
                                            // finishes its current 5 s wait.
                                            future.get();
                                        } catch (InterruptedException
                                                | ExecutionException e) {
                                        }
                                    }
                                }
                            }
                            upingFlag = false;
                            isuploading = false;
                            if (pauseExecutors != null) {
                                // Shutting down the pool that runs this very task is allowed,
                                // because shutdown() lets the running call finish.
                                pauseExecutors.shutdown();
                                pauseExecutors = null;
                            }
                            if (uploadExecutors != null) {
                                uploadExecutors.shutdown();
                                uploadExecutors = null;
                            }
                            canPause = false ;
                            return null;
                        }
                        upingFlag = false;
                        isuploading = false;
                        canPause = false ;
                        return null ;
                    }
                }) ;
            }
        }
    }
    /**
     * In block mode, pauses the block uploader on the pause pool and does nothing if no block
     * uploader exists yet; after a switch to the fallback, it delegates to normalPause(). canPause
     * ignores further pause calls while one is pending.
     */
    public void pause() {
        if(!isNormalUpload){
            if(polyvUploader != null){
                if(!canPause){
                    canPause = true ;
                    if(pauseExecutors == null){
                        pauseExecutors = Executors.newCachedThreadPool();
                    }
                    if(pauseExecutors != null){
                        pauseExecutors.submit(new Runnable() {
                            @Override
                            public void run() {
                                polyvUploader.pause() ;
                                // 4: 分块上传器的状态码
                                if (polyvUploader.getStatus() != 4) {
                                    // The flags are cleared only for statuses other than 4; with
                                    // status 4 they stay set, so later pause() and start() calls
                                    // return without effect.
                                    canPause = false ;
                                    upingFlag = false;
                                }
                            }
                        }) ;
                    }
                }

            }
        }else{
            normalPause();
        }

    }

    /**
     * Running state of the fallback path. normalUpload() and writeTo() set it, it is cleared when
     * a fallback run ends or pauses, and isUploading() returns it outside block mode.
     */
    private boolean isuploading ;
    /**
     * In block mode, true only when the block uploader's isUploading() returns 1. In all other
     * cases, including before start() builds the block uploader, the fallback flag decides.
     */
    public boolean isUploading(){
        if(!isNormalUpload){
            if(polyvUploader != null){
                switch(polyvUploader.isUploading()){
                    case 1:
                        return true ;
                    default:
                        return false ;
                }
            }
        }
        return isuploading ;
    }

    /**
     * Callbacks for both paths: upCount(uploaded, total) for progress, success(total size, vid)
     * once the server holds the whole file, and fail(code) with one of the constants above.
     */
    public interface UploadListener {
        void success(long length, String vid);

        void fail(int failtype);

        void upCount(long upSize, long length);
    }

}
