/*
 * Parses the document JSON returned for one courseware file into an immutable entity whose two
 * nested wrappers hold the page image URLs. jsonToObject reads the top-level file metadata, then
 * parses the jsonContent field, which arrives as a string, as a second JSON object. From it, it
 * collects the smallImages and images arrays in response order. The totalPage and imageCount
 * values are stored as sent and are not checked against the list sizes.
 */
package com.easefun.polyvsdk.live.chat.ppt.api.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析课件json内容，得到每页图片的下载链接
 *
 */
public class PolyvLiveOneJsonEntity {

    public final long autoId;
    public final String fileId;
    public final String fileName;
    public final String fileDirectory;
    public final String filePath;
    public final String fileType; //文件类型
    public final int totalPage;
    public final String channelId;
    public final String vid;
    public final String status;
    public final long createTime;
    public final SmallImages smallImages; //小图的下载链接
    public final int imageCount;
    public final Images images; //每页详细内容的每张图片链接


    public PolyvLiveOneJsonEntity(long autoId, String fileId, String fileName, String fileDirectory, String filePath, String fileType, int totalPage, String channelId, String vid, String status, long createTime, SmallImages smallImages, int imageCount, Images images) {
        this.autoId = autoId;
        this.fileId = fileId;
        this.fileName = fileName;
        this.fileDirectory = fileDirectory;
        this.filePath = filePath;
        this.fileType = fileType;
        this.totalPage = totalPage;
        this.channelId = channelId;
        this.vid = vid;
        this.status = status;
        this.createTime = createTime;
        this.smallImages = smallImages;
        this.imageCount = imageCount;
        this.images = images;

    }

    public static PolyvLiveOneJsonEntity jsonToObject(String json) throws Exception {
        JSONObject jsonObject = new JSONObject(json);

        // The numeric fields use optLong and optInt, so a missing autoId, totalPage or createTime
        // comes back as 0 instead of failing.
        long autoId = jsonObject.optLong("autoId");
        String fileId = jsonObject.optString("fileId");
        // 服务端返回的键名即为"flieName"
        String fileName = jsonObject.optString("flieName");
        String fileDirectory = jsonObject.optString("fileDirectory");
        String filePath = jsonObject.optString("filePath");
        String fileType = jsonObject.optString("fileType");
        int totalPage = jsonObject.optInt("totalPage");
        String channelId = jsonObject.optString("channelId");
        String vid = jsonObject.optString("vid");
        String status = jsonObject.optString("status");
        long createTime = jsonObject.optLong("createTime");
        // jsonContent holds nested JSON encoded as a string. If it is missing or not a JSON
        // object, the JSONObject constructor below throws, and the exception goes to the caller
        // through the throws clause.
        String jsonContent = jsonObject.optString("jsonContent");

        JSONObject contentObject = new JSONObject(jsonContent);
        List<String> smallImagesList = new ArrayList<>();
        // smallImages must be present as an array: optJSONArray returns null otherwise, and
        // length() in the loop throws.
        JSONArray small_imagesArray = contentObject.optJSONArray("smallImages");

        // Copies the URLs in array order, so index i of the list matches index i of the response
        // array.
        for (int i = 0; i < small_imagesArray.length(); i++) {
            String smallImage = small_imagesArray.getString(i);
            smallImagesList.add(smallImage);
        }
        SmallImages smallImages = new SmallImages(smallImagesList);

        // imageCount is kept as sent, whatever the number of entries in images.
        int imageCount = contentObject.optInt("imageCount");
        List<String> contentList = new ArrayList<>();
        // Like smallImages, images must be an array, or the loop below throws
        // NullPointerException.
        JSONArray imagesArray = contentObject.optJSONArray("images");
        for (int i = 0; i < imagesArray.length(); i++) {
            String content = imagesArray.getString(i);
            contentList.add(content);
        }

        Images images = new Images(contentList);


        return new PolyvLiveOneJsonEntity(autoId, fileId, fileName, fileDirectory, filePath, fileType, totalPage, channelId, vid, status, createTime, smallImages, imageCount, images);

    }


    /**
     * Thin wrapper around the thumbnail URL list; the constructor stores the given list itself,
     * not a copy.
     */
    public static class SmallImages {

        public final List<String> imageUrls;

        public SmallImages(List<String> imageUrls) {
            this.imageUrls = imageUrls;
        }

        @Override
        public String toString() {
            return "SmallImages{" +
                    "imageUrls=" + imageUrls +
                    '}';
        }
    }

    /**
     * Same shape as SmallImages, holding the per-page image URLs in response order.
     */
    public static class Images {

        public final List<String> imageUrls;

        public Images(List<String> imageUrls) {
            this.imageUrls = imageUrls;
        }

        @Override
        public String toString() {
            return "Images{" +
                    "imageUrls=" + imageUrls +
                    '}';
        }
    }


    @Override
    public String toString() {
        return "PolyvLiveOneJsonEntity{" +
                "autoId=" + autoId +
                ", fileId='" + fileId + '\'' +
                ", fileName='" + fileName + '\'' +
                ", fileDirectory='" + fileDirectory + '\'' +
                ", filePath='" + filePath + '\'' +
                ", fileType='" + fileType + '\'' +
                ", totalPage=" + totalPage +
                ", channelId='" + channelId + '\'' +
                ", vid='" + vid + '\'' +
                ", status='" + status + '\'' +
                ", createTime=" + createTime +
                ", smallImages=" + smallImages +
                ", imageCount=" + imageCount +
                ", images=" + images +
                '}';
    }
}
