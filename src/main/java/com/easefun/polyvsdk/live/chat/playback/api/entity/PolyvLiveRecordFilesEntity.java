/*
 * Parses one page of a paginated recorded-file listing into objects: the envelope with code,
 * status and message, a Data page descriptor, and one Content per listed video. jsonToObject
 * rejects any response whose status is not "success" before reading data. It then copies each
 * field with opt getters, so missing keys become "", 0 or false rather than errors. The three
 * classes implement Serializable and hold only strings, primitives and an ArrayList, so a parsed
 * page can be serialized whole. The mutable page field is kept apart from the parsed data.
 */
package com.easefun.polyvsdk.live.chat.playback.api.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 回放列表实体类
 * 键值就直接和服务器上的大小写保持一致
 **/
public class PolyvLiveRecordFilesEntity implements Serializable {

    /**
     * Compared exactly and case-sensitively with the response's status text.
     */
    private static final String STATUS_SUCCESS = "success";

    /**
     * 200，返回码
     */
    public final int code;

    /**
     * success，返回状态文字说明
     */
    public final String status;

    /**
     * 返回状态信息
     */
    public final String message;

    public final Data data;

    /**
     * 当前加载的页码，利用这个参数来加载下一页内容
     */
    public int page = 1;

    /**
     * On the failure path, status "error" with message "bad channel" throws Exception("bad
     * channel"). Status "error" with an empty message and code 400 throws "code is 400". Text that
     * is not JSON throws from the JSONObject constructor.
     */
    public static PolyvLiveRecordFilesEntity jsonToObject(String liveRecordFilesJsonString) throws Exception {

        JSONObject jsonObject = new JSONObject(liveRecordFilesJsonString);
        int code = jsonObject.optInt("code");
        String status = jsonObject.optString("status");
        String message = jsonObject.optString("message");
        if (!STATUS_SUCCESS.equals(status)) {
            if (!TextUtils.isEmpty(message)) {
                throw new Exception(message);
            }
            throw new Exception("code is " + code);
        }

        //可进入
        JSONObject dataObject = jsonObject.optJSONObject("data");
        // dataObject comes from optJSONObject and is used without a null check, so a success
        // response has to carry a data object, and contents has to be an array.
        int pageNumber = dataObject.optInt("pageNumber");
        int totalItems = dataObject.optInt("totalItems");

        List<Content> contents = new ArrayList<>();
        JSONArray contentsArray = dataObject.optJSONArray("contents");
        // Contents keep response order, one Content per array element; an empty array gives an
        // empty list.
        for (int i = 0; i < contentsArray.length(); i++) {

            JSONObject content = contentsArray.optJSONObject(i);

            String videoId = content.optString("videoId");
            String videoPoolId = content.optString("videoPoolId");
            String userId = content.optString("userId");
            // A missing channel id reads as 0.
            long channelId = content.optLong("channelId");
            String title = content.optString("title");
            String firstImage = content.optString("firstImage");
            String duration = content.optString("duration");
            String myBr = content.optString("myBr");
            String qid = content.optString("qid");
            int seed = content.optInt("seed");
            int ordertime = content.optInt("ordertime");
            long createdTime = content.optLong("createdTime");
            long lastModified = content.optLong("lastModified");
            String asDefault = content.optString("asDefault");
            String url = content.optString("url");
            String channelSessionId = content.optString("channelSessionId");
            // A JSON null, which arrives as "null", and an empty string both become a real null.
            channelSessionId = "null".equals(channelSessionId) || channelSessionId.equals("") ? null : channelSessionId;

            String mergeInfo = content.optString("mergeInfo");
            // The item status is stored separately from the envelope status and is not checked.
            String contentStatus = content.optString("status");
            String fileUrl = content.optString("fileUrl");
            String fileId = content.optString("fileId");

            contents.add(new Content(
                    videoId, videoPoolId, userId, channelId, title, firstImage, duration, myBr, qid, seed, ordertime, createdTime, lastModified, asDefault, url, channelSessionId, mergeInfo, contentStatus, fileUrl, fileId));
        }

        int endRow = dataObject.optInt("endRow");
        int startRow = dataObject.optInt("startRow");
        boolean firstPage = dataObject.optBoolean("firstPage");
        boolean lastPage = dataObject.optBoolean("lastPage");
        int nextPageNumber = dataObject.optInt("nextPageNumber");
        int prePageNumber = dataObject.optInt("prePageNumber");
        int totalPages = dataObject.optInt("totalPages");
        int offset = dataObject.optInt("offset");
        int limit = dataObject.optInt("limit");


        // Data's constructor takes limit before offset, and the arguments follow that order; since
        // both are int, swapping them would still compile and silently exchange the values.
        return new PolyvLiveRecordFilesEntity(code, status, message, new Data(pageNumber, totalItems, contents, endRow, startRow, firstPage, lastPage, nextPageNumber, prePageNumber, totalPages, limit, offset));
    }

    /**
     * Stores the values without validation, so direct callers can build instances with any status.
     */
    public PolyvLiveRecordFilesEntity(int code, String status, String message, Data data) {
        this.code = code;
        this.status = status;
        this.message = message;
        this.data = data;
    }

    /**
     * One page descriptor with fields named after the server's data keys.
     */
    public static class Data implements Serializable {

        public final static int DEFAULT_PAGE_NUMBER = 12;

        /**
         * 12，当前加载的页码，利用这个参数来加载下一页内容
         */
        public final int pageNumber;

        /**
         * 26，总条数
         */
        public final int totalItems;

        /**
         * Holds the ArrayList from jsonToObject as is; final fixes only the reference, so holders
         * can still change the list's contents.
         */
        public final List<Content> contents;

        /**
         * 26，条目信息结束的项目
         */
        public final int endRow;

        /**
         * 11，条目信息起始的项目
         */
        public final int startRow;

        /**
         * false，是否为第一页
         */
        public final boolean firstPage;

        /**
         * false，是否已经是最后一页
         */
        public final boolean lastPage;
        /**
         * 13，下一页的页码
         */
        public final int nextPageNumber;
        /**
         * 11，上一页的页码
         */
        public final int prePageNumber;
        /**
         * 3，总页数
         */
        public final int totalPages;
        /**
         * 一页的条目数
         */
        public final int limit;
        /**
         * 11，起始下标
         */
        private final int offset;

        /**
         * offset is private and has no getter, so outside this class it is visible only through
         * toString.
         */
        public Data(int pageNumber, int totalItems, List<Content> contents, int endRow, int startRow, boolean firstPage, boolean lastPage, int nextPageNumber, int prePageNumber, int totalPages, int limit, int offset) {
            this.pageNumber = pageNumber;
            this.totalItems = totalItems;
            this.contents = contents;
            this.endRow = endRow;
            this.startRow = startRow;
            this.firstPage = firstPage;
            this.lastPage = lastPage;
            this.nextPageNumber = nextPageNumber;
            this.prePageNumber = prePageNumber;
            this.totalPages = totalPages;
            this.limit = limit;
            this.offset = offset;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "pageNumber=" + pageNumber +
                    ", totalItems=" + totalItems +
                    ", contents=" + contents +
                    ", endRow=" + endRow +
                    ", startRow=" + startRow +
                    ", firstPage=" + firstPage +
                    ", lastPage=" + lastPage +
                    ", nextPageNumber=" + nextPageNumber +
                    ", prePageNumber=" + prePageNumber +
                    ", totalPages=" + totalPages +
                    ", limit=" + limit +
                    ", offset=" + offset +
                    '}';
        }
    }

    /**
     * One recorded video entry, copied field by field from an element of the contents array.
     */
    public static class Content implements Serializable {

        /**
         * 视频ID
         */
        public final String videoId;

        /**
         * 视频分配池ID
         */
        public final String videoPoolId;

        /**
         * 视频来源用户ID
         */
        public final String userId;

        /**
         * 频道ID
         */
        public final long channelId;

        /**
         * 视频标题
         */
        public final String title;

        /**
         * 视频的首图
         */
        public final String firstImage;

        /**
         * 00:00:54,视频时长
         */
        public final String duration;

        /**
         * 1000,视频码率
         */
        public final String myBr;

        /**
         * 视频地址ID
         */
        public final String qid;

        /**
         * 20,视频大小，单位M
         */
        public final int seed;

        /**
         * Read with optInt, so a missing value gives 0.
         */
        public final int ordertime;

        /**
         * 1457674399000,视频上传时间(自系统起始时间到上传时间的毫秒数相差值)
         */
        public final long createdTime;

        /**
         * Read with optLong, like createdTime; a missing value gives 0.
         */
        public final long lastModified;

        /**
         * 0,是否为默认视频(1=是，0=不是)
         */
        public final String asDefault;

        /**
         * 回放视频地址
         */
        public final String url;

        /**
         * 11要是没有，就是null，直播间场次的id
         */
        public final String channelSessionId;

        /**
         * This field and the three after it are raw optString results with no null cleanup, so a
         * JSON null arrives as "null".
         */
        public final String mergeInfo;

        public final String status;

        public final String fileUrl;

        public final String fileId;

        /**
         * Twenty positional arguments, many of them adjacent Strings; a swapped pair compiles
         * without error, so the order must stay aligned with the call in jsonToObject.
         */
        public Content(String videoId, String videoPoolId, String userId, long channelId, String title, String firstImage, String duration, String myBr, String qid, int seed, int ordertime, long createdTime, long lastModified, String asDefault, String url, String channelSessionId, String mergeInfo, String status, String fileUrl, String fileId) {
            this.videoId = videoId;
            this.videoPoolId = videoPoolId;
            this.userId = userId;
            this.channelId = channelId;
            this.title = title;
            this.firstImage = firstImage;
            this.duration = duration;
            this.myBr = myBr;
            this.qid = qid;
            this.seed = seed;
            this.ordertime = ordertime;
            this.createdTime = createdTime;
            this.lastModified = lastModified;
            this.asDefault = asDefault;
            this.url = url;
            this.channelSessionId = channelSessionId;
            this.mergeInfo = mergeInfo;
            this.status = status;
            this.fileUrl = fileUrl;
            this.fileId = fileId;
        }

        /**
         * Lists all twenty fields; channelSessionId prints as null when it was cleaned up.
         */
        @Override
        public String toString() {
            return "Content{" +
                    "videoId='" + videoId + '\'' +
                    ", videoPoolId='" + videoPoolId + '\'' +
                    ", userId='" + userId + '\'' +
                    ", channelId=" + channelId +
                    ", title='" + title + '\'' +
                    ", firstImage='" + firstImage + '\'' +
                    ", duration='" + duration + '\'' +
                    ", myBr='" + myBr + '\'' +
                    ", qid='" + qid + '\'' +
                    ", seed=" + seed +
                    ", ordertime=" + ordertime +
                    ", createdTime=" + createdTime +
                    ", lastModified=" + lastModified +
                    ", asDefault='" + asDefault + '\'' +
                    ", url='" + url + '\'' +
                    ", channelSessionId='" + channelSessionId + '\'' +
                    ", mergeInfo='" + mergeInfo + '\'' +
                    ", status='" + status + '\'' +
                    ", fileUrl='" + fileUrl + '\'' +
                    ", fileId='" + fileId + '\'' +
                    '}';
        }
    }

    /**
     * Nests Data and every Content, so the output grows with the length of the list.
     */
    @Override
    public String toString() {
        return "PolyvLiveRecordFilesEntity{" +
                "code=" + code +
                ", status='" + status + '\'' +
                ", message='" + message + '\'' +
                ", data=" + data +
                ", page=" + page +
                '}';
    }
}
