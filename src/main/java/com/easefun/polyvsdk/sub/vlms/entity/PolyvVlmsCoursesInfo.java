/*
 * Holds one course record that Gson fills from JSON. Gson sets each private field by reflection
 * from the JSON key named in its @SerializedName annotation, and the public getters and setters
 * read or replace those values with no checks or conversion. Ids and counts declared as int stay 0
 * when their key is missing. By contrast, price, ratingScore, createdTime and lastModified are
 * boxed and stay null. Fields typed Object keep whatever JSON shape arrives, and toString renders
 * every instance field in declaration order.
 */
package com.easefun.polyvsdk.sub.vlms.entity;

import com.google.gson.annotations.SerializedName;

//一个课程对象，包括课程的基本信息、教师信息和观看、学习数据
public class PolyvVlmsCoursesInfo {
    //是否免费，Y免费，N收费
    public static final String IS_FREE_YES = "Y";
    /**
     * isFree is a String, not a boolean, so test it as IS_FREE_YES.equals(getIsFree()) rather than
     * with ==. Putting the constant first also yields false instead of a NullPointerException when
     * the JSON had no isFree key and the field is null. A value other than Y or N matches neither
     * constant.
     */
    public static final String IS_FREE_NO = "N";

    /**
     * These are plain String markers, so matching them against parsed values needs equals. Strings
     * Gson reads from JSON are new instances, so == against these constants is false even when the
     * text is equal.
     */
    public static final String TYPE_RECOMMEND = "RECOMMEND";
    public static final String TYPE_POPULAR = "POPULAR";
    public static final String TYPE_DEFAULT = "DEFAULT";

    /**
     * courseType is a String with no enum behind it, so whatever value the server sends is stored,
     * even one that equals neither of these constants.
     */
    public static final String COURSE_TYPE_VOD = "VOD";
    public static final String COURSE_TYP_LIVE = "LIVE";

    //课程id
    @SerializedName("courseId")
    private int courseId;
    //课程类型
    @SerializedName("courseType")
    private String courseType;
    //课程方式
    @SerializedName("courseMeth")
    private String courseMeth;

    //课程分类ID
    @SerializedName("categoryId")
    private int categoryId;
    //学校ID
    @SerializedName("schoolId")
    private String schoolId;
    //课程标题
    @SerializedName("title")
    private String title;
    //课程副标题
    @SerializedName("subtitle")
    private Object subtitle;
    //课程简介
    @SerializedName("summary")
    private String summary;
    //关键字1
    @SerializedName("keyword1")
    private Object keyword1;
    //关键字2
    @SerializedName("keyword2")
    private Object keyword2;
    //关键字3
    @SerializedName("keyword3")
    private Object keyword3;
    //目标
    @SerializedName("objectives")
    private Object objectives;
    //适用人群
    @SerializedName("audiences")
    private Object audiences;
    //要求
    @SerializedName("requirements")
    private Object requirements;
    //封面图片
    @SerializedName("coverImage")
    private String coverImage;
    //宣传封面图片
    @SerializedName("promoImage")
    private Object promoImage;
    //推广视频vid
    @SerializedName("promoVideoId")
    private Object promoVideoId;
    //课程价格
    @SerializedName("price")
    private Double price;
    //有效期
    @SerializedName("validity")
    private int validity;
    //是否免费
    @SerializedName("isFree")
    private String isFree;
    //免费VIP
    @SerializedName("isFreeVip")
    private String isFreeVip;
    //是否被推荐
    @SerializedName("isRecommend")
    private String isRecommend;
    //推荐时间
    @SerializedName("recommendTime")
    private Object recommendTime;
    //是否支持弹幕
    @SerializedName("isBarrageEnabled")
    private String isBarrageEnabled;
    //是否支持自定义跑马灯
    @SerializedName("isTickerEnabled")
    private String isTickerEnabled;
    //是否支持直播跑马灯
    @SerializedName("isLiveTickerEnabled")
    private String isLiveTickerEnabled;
    //跑马灯内容
    @SerializedName("tickerContent")
    private Object tickerContent;
    //是否支持版权保护
    @SerializedName("isRoyaltyEnabled")
    private String isRoyaltyEnabled;
    //频道号
    @SerializedName("channelId")
    private int channelId;
    //频道密钥
    @SerializedName("channelSecretkey")
    private Object channelSecretkey;
    //状态
    @SerializedName("status")
    private String status;
    //用户id
    @SerializedName("userId")
    private String userId;
    //课程创建时间
    @SerializedName("createdTime")
    private Long createdTime;
    //发布时间
    @SerializedName("publishedTime")
    private Object publishedTime;
    //课程更新时间
    @SerializedName("lastModified")
    private Long lastModified;
    //累计人数
    @SerializedName("studentCount")
    private int studentCount;
    //课程评价数
    @SerializedName("reviewCount")
    private int reviewCount;
    //课程评分平均分
    @SerializedName("ratingScore")
    private Double ratingScore;
    //课程分类名称
    @SerializedName("categoryName")
    private String categoryName;
    //教师id
    @SerializedName("teacherId")
    private String teacherId;
    //教师名称
    @SerializedName("teacherName")
    private String teacherName;
    //教师头像
    @SerializedName("teacherAvatar")
    private String teacherAvatar;
    /**
     * Filled from the channelPasswd key; it stays null when that key is absent, because Gson only
     * assigns fields whose keys appear in the JSON.
     */
    @SerializedName("channelPasswd")
    private String channelPasswd;
    /**
     * Like the other int fields below, this keeps its default 0 when the key is missing or holds
     * JSON null, because Gson does not write null into a primitive. A real 0 from the server and a
     * missing value therefore look the same. A fractional number such as 12.5 makes Gson throw a
     * JsonSyntaxException instead.
     */
    @SerializedName("playDuration")
    private int playDuration;
    @SerializedName("videoView")
    private int videoView;
    /**
     * As an int, this can only hold values up to 2147483647; a larger number in the JSON cannot be
     * read into the field, and deserialization of the whole record fails.
     */
    @SerializedName("flowSize")
    private int flowSize;
    @SerializedName("vodVideoView")
    private int vodVideoView;
    /**
     * Read from its own key, separate from studentCount and learningStudentCount; nothing in this
     * class keeps the three counts in step.
     */
    @SerializedName("studentNum")
    private int studentNum;
    /**
     * Plain String stored exactly as received; null when the key is absent.
     */
    @SerializedName("scene")
    private String scene;
    /**
     * Typed Object, so Gson picks the Java type from the JSON token: a number becomes Double, text
     * becomes String, true/false becomes Boolean, an object becomes a LinkedTreeMap and an array
     * becomes an ArrayList. Check with instanceof before casting.
     */
    @SerializedName("onlineListEnable")
    private Object onlineListEnable;
    /**
     * Also typed Object, so an id such as 42 in the JSON comes back as the Double 42.0. Turning it
     * into an int needs ((Number) value).intValue() after an instanceof Number check.
     */
    @SerializedName("moveCourseId")
    private Object moveCourseId;
    //在学人数
    @SerializedName("learningStudentCount")
    private int learningStudentCount;
    //课程简介
    @SerializedName("description")
    private String description;


    /**
     * Returns 0 when the record had no courseId key, so 0 cannot be told apart from a missing id
     * through this getter.
     */
    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public String getCourseType() {
        return courseType;
    }

    public void setCourseType(String courseType) {
        this.courseType = courseType;
    }

    public String getCourseMeth() {
        return courseMeth;
    }

    public void setCourseMeth(String courseMeth) {
        this.courseMeth = courseMeth;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The runtime type depends on the JSON: usually String for text, null for JSON null, or a map
     * or list for structured values.
     */
    public Object getSubtitle() {
        return subtitle;
    }

    /**
     * Accepts any object; toString later prints it through its own toString, so a map value shows
     * as {key=value}.
     */
    public void setSubtitle(Object subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * summary and description are filled independently from their own keys, so either can be null
     * while the other is set.
     */
    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public Object getKeyword1() {
        return keyword1;
    }

    public void setKeyword1(Object keyword1) {
        this.keyword1 = keyword1;
    }

    public Object getKeyword2() {
        return keyword2;
    }

    public void setKeyword2(Object keyword2) {
        this.keyword2 = keyword2;
    }

    public Object getKeyword3() {
        return keyword3;
    }

    public void setKeyword3(Object keyword3) {
        this.keyword3 = keyword3;
    }

    public Object getObjectives() {
        return objectives;
    }

    public void setObjectives(Object objectives) {
        this.objectives = objectives;
    }

    public Object getAudiences() {
        return audiences;
    }

    public void setAudiences(Object audiences) {
        this.audiences = audiences;
    }

    public Object getRequirements() {
        return requirements;
    }

    public void setRequirements(Object requirements) {
        this.requirements = requirements;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public Object getPromoImage() {
        return promoImage;
    }

    public void setPromoImage(Object promoImage) {
        this.promoImage = promoImage;
    }

    public Object getPromoVideoId() {
        return promoVideoId;
    }

    public void setPromoVideoId(Object promoVideoId) {
        this.promoVideoId = promoVideoId;
    }

    /**
     * Boxed Double, so this returns null when the key is absent. Assigning the result to a double
     * unboxes it and throws NullPointerException in that case.
     */
    public Double getPrice() {
        return price;
    }

    /**
     * Accepts null, which getPrice then returns unchanged.
     */
    public void setPrice(Double price) {
        this.price = price;
    }

    /**
     * Primitive int, so a record without a validity key reports 0 here.
     */
    public int getValidity() {
        return validity;
    }

    public void setValidity(int validity) {
        this.validity = validity;
    }

    /**
     * Returns the raw flag string, or null if the key was absent; compare it against IS_FREE_YES
     * or IS_FREE_NO with equals.
     */
    public String getIsFree() {
        return isFree;
    }

    public void setIsFree(String isFree) {
        this.isFree = isFree;
    }

    public String getIsFreeVip() {
        return isFreeVip;
    }

    public void setIsFreeVip(String isFreeVip) {
        this.isFreeVip = isFreeVip;
    }

    public String getIsRecommend() {
        return isRecommend;
    }

    public void setIsRecommend(String isRecommend) {
        this.isRecommend = isRecommend;
    }

    public Object getRecommendTime() {
        return recommendTime;
    }

    public void setRecommendTime(Object recommendTime) {
        this.recommendTime = recommendTime;
    }

    public String getIsBarrageEnabled() {
        return isBarrageEnabled;
    }

    public void setIsBarrageEnabled(String isBarrageEnabled) {
        this.isBarrageEnabled = isBarrageEnabled;
    }

    public String getIsTickerEnabled() {
        return isTickerEnabled;
    }

    public void setIsTickerEnabled(String isTickerEnabled) {
        this.isTickerEnabled = isTickerEnabled;
    }

    public String getIsLiveTickerEnabled() {
        return isLiveTickerEnabled;
    }

    public void setIsLiveTickerEnabled(String isLiveTickerEnabled) {
        this.isLiveTickerEnabled = isLiveTickerEnabled;
    }

    public Object getTickerContent() {
        return tickerContent;
    }

    public void setTickerContent(Object tickerContent) {
        this.tickerContent = tickerContent;
    }

    public String getIsRoyaltyEnabled() {
        return isRoyaltyEnabled;
    }

    public void setIsRoyaltyEnabled(String isRoyaltyEnabled) {
        this.isRoyaltyEnabled = isRoyaltyEnabled;
    }

    /**
     * Returns 0 when no channelId key was present, the same as an explicit 0.
     */
    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    /**
     * Typed Object, so a numeric or textual key from the JSON arrives as Double or String
     * respectively.
     */
    public Object getChannelSecretkey() {
        return channelSecretkey;
    }

    public void setChannelSecretkey(Object channelSecretkey) {
        this.channelSecretkey = channelSecretkey;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Boxed Long that is null when absent; unboxing it into a long throws NullPointerException in
     * that case.
     */
    public Long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(Long createdTime) {
        this.createdTime = createdTime;
    }

    public Object getPublishedTime() {
        return publishedTime;
    }

    public void setPublishedTime(Object publishedTime) {
        this.publishedTime = publishedTime;
    }

    /**
     * Same nullable Long handling as getCreatedTime: check for null before unboxing.
     */
    public Long getLastModified() {
        return lastModified;
    }

    public void setLastModified(Long lastModified) {
        this.lastModified = lastModified;
    }

    /**
     * Defaults to 0 when absent and is independent of getStudentNum and getLearningStudentCount.
     */
    public int getStudentCount() {
        return studentCount;
    }

    public void setStudentCount(int studentCount) {
        this.studentCount = studentCount;
    }

    public int getReviewCount() {
        return reviewCount;
    }

    public void setReviewCount(int reviewCount) {
        this.reviewCount = reviewCount;
    }

    /**
     * Nullable Double: a course with no ratingScore key yields null here, not 0.0.
     */
    public Double getRatingScore() {
        return ratingScore;
    }

    public void setRatingScore(Double ratingScore) {
        this.ratingScore = ratingScore;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getTeacherAvatar() {
        return teacherAvatar;
    }

    public void setTeacherAvatar(String teacherAvatar) {
        this.teacherAvatar = teacherAvatar;
    }

    public String getChannelPasswd() {
        return channelPasswd;
    }

    public void setChannelPasswd(String channelPasswd) {
        this.channelPasswd = channelPasswd;
    }

    public int getPlayDuration() {
        return playDuration;
    }

    public void setPlayDuration(int playDuration) {
        this.playDuration = playDuration;
    }

    public int getVideoView() {
        return videoView;
    }

    public void setVideoView(int videoView) {
        this.videoView = videoView;
    }

    public int getFlowSize() {
        return flowSize;
    }

    public void setFlowSize(int flowSize) {
        this.flowSize = flowSize;
    }

    /**
     * Separate int from getVideoView, filled from its own key; nothing here derives one from the
     * other.
     */
    public int getVodVideoView() {
        return vodVideoView;
    }

    public void setVodVideoView(int vodVideoView) {
        this.vodVideoView = vodVideoView;
    }

    public int getStudentNum() {
        return studentNum;
    }

    public void setStudentNum(int studentNum) {
        this.studentNum = studentNum;
    }

    public String getScene() {
        return scene;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public Object getOnlineListEnable() {
        return onlineListEnable;
    }

    public void setOnlineListEnable(Object onlineListEnable) {
        this.onlineListEnable = onlineListEnable;
    }

    public Object getMoveCourseId() {
        return moveCourseId;
    }

    public void setMoveCourseId(Object moveCourseId) {
        this.moveCourseId = moveCourseId;
    }

    /**
     * Primitive int, so 0 means either none learning or a missing key.
     */
    public int getLearningStudentCount() {
        return learningStudentCount;
    }

    public void setLearningStudentCount(int learningStudentCount) {
        this.learningStudentCount = learningStudentCount;
    }

    /**
     * Filled from the description key, independently of summary.
     */
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Overrides Object.toString so that string concatenation and printing of an instance show
     * field values instead of the class name and hash code.
     */
    @Override
    public String toString() {
        // Built by string concatenation, so a null field prints as the text null. String fields
        // are wrapped in single quotes, which makes a null String show as 'null' and an empty one
        // as ''. Number, boxed and Object fields print unquoted through their own toString. For
        // example, courseId 7 with a null title gives {courseId=7, ..., title='null', ...}, and an
        // Object field holding the JSON object {"a":1} prints as {a=1.0}.
        return "{" +
                "courseId=" + courseId +
                ", courseType='" + courseType + '\'' +
                ", courseMeth='" + courseMeth + '\'' +
                ", categoryId=" + categoryId +
                ", schoolId='" + schoolId + '\'' +
                ", title='" + title + '\'' +
                ", subtitle=" + subtitle +
                ", summary='" + summary + '\'' +
                ", keyword1=" + keyword1 +
                ", keyword2=" + keyword2 +
                ", keyword3=" + keyword3 +
                ", objectives=" + objectives +
                ", audiences=" + audiences +
                ", requirements=" + requirements +
                ", coverImage='" + coverImage + '\'' +
                ", promoImage=" + promoImage +
                ", promoVideoId=" + promoVideoId +
                ", price=" + price +
                ", validity=" + validity +
                ", isFree='" + isFree + '\'' +
                ", isFreeVip='" + isFreeVip + '\'' +
                ", isRecommend='" + isRecommend + '\'' +
                ", recommendTime=" + recommendTime +
                ", isBarrageEnabled='" + isBarrageEnabled + '\'' +
                ", isTickerEnabled='" + isTickerEnabled + '\'' +
                ", isLiveTickerEnabled='" + isLiveTickerEnabled + '\'' +
                ", tickerContent=" + tickerContent +
                ", isRoyaltyEnabled='" + isRoyaltyEnabled + '\'' +
                ", channelId=" + channelId +
                ", channelSecretkey=" + channelSecretkey +
                ", status='" + status + '\'' +
                ", userId='" + userId + '\'' +
                ", createdTime=" + createdTime +
                ", publishedTime=" + publishedTime +
                ", lastModified=" + lastModified +
                ", studentCount=" + studentCount +
                ", reviewCount=" + reviewCount +
                ", ratingScore=" + ratingScore +
                ", categoryName='" + categoryName + '\'' +
                ", teacherId='" + teacherId + '\'' +
                ", teacherName='" + teacherName + '\'' +
                ", teacherAvatar='" + teacherAvatar + '\'' +
                ", channelPasswd='" + channelPasswd + '\'' +
                ", playDuration=" + playDuration +
                ", videoView=" + videoView +
                ", flowSize=" + flowSize +
                ", vodVideoView=" + vodVideoView +
                ", studentNum=" + studentNum +
                ", scene='" + scene + '\'' +
                ", onlineListEnable=" + onlineListEnable +
                ", moveCourseId=" + moveCourseId +
                ", learningStudentCount=" + learningStudentCount +
                ", description='" + description + '\'' +
                '}';
    }
}
