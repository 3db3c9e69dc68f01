/*
 * Mutable holder of a viewer's id, name, avatar and three extra info fields, each starting as an
 * empty string. getViewerId is the only getter with a fallback: a null or empty id reads as a
 * fixed default, while the other getters return whatever was set, including null. clean resets
 * every field to empty, after which getViewerId again yields the default.
 */
package com.easefun.polyvsdk.po;

public class PolyvViewerInfo {

    private static final String DEFAULT_VIEWER_ID = "viewer_id";
    /** 用户编号ID */
    private String viewerId = "";
    /** 用户昵称 */
    private String viewerName = "";
    /** 用户头像url */
    private String viewerAvatar = "";
    /** 用户额外信息1 */
    private String viewerExtraInfo1 = "";
    /** 用户额外信息2 */
    private String viewerExtraInfo2 = "";
    /** 用户额外信息3 */
    private String viewerExtraInfo3 = "";

    public PolyvViewerInfo() {
        super();
    }

    /**
     * The extra info fields stay empty here, and a null or empty id passed in still reads back as
     * the default.
     */
    public PolyvViewerInfo(String viewerId, String viewerName, String viewerAvatar) {
        this.viewerId = viewerId;
        this.viewerName = viewerName;
        this.viewerAvatar = viewerAvatar;
    }

    /**
     * 获取用户编号ID，未设置时返回默认值
     * @return
     */
    public String getViewerId() {
        // Example: after setViewerId("") or clean(), this returns viewer_id rather than an empty
        // string.
        if (viewerId == null || viewerId.length() == 0) {
            return DEFAULT_VIEWER_ID;
        }
        return viewerId;
    }

    /**
     * 设置用户编号ID
     * @param viewerId
     */
    public void setViewerId(String viewerId) {
        this.viewerId = viewerId;
    }

    /**
     * 获取用户昵称
     * @return
     */
    public String getViewerName() {
        return viewerName;
    }

    /**
     * 设置用户昵称
     * @param viewerName
     */
    public void setViewerName(String viewerName) {
        this.viewerName = viewerName;
    }

    /**
     * 获取用户头像url
     * @return
     */
    public String getViewerAvatar() {
        return viewerAvatar;
    }

    /**
     * 设置用户头像url
     * @param viewerAvatar
     */
    public void setViewerAvatar(String viewerAvatar) {
        this.viewerAvatar = viewerAvatar;
    }

    public String getViewerExtraInfo1() {
        return viewerExtraInfo1;
    }

    public void setViewerExtraInfo1(String viewerExtraInfo1) {
        this.viewerExtraInfo1 = viewerExtraInfo1;
    }

    public String getViewerExtraInfo2() {
        return viewerExtraInfo2;
    }

    public void setViewerExtraInfo2(String viewerExtraInfo2) {
        this.viewerExtraInfo2 = viewerExtraInfo2;
    }

    public String getViewerExtraInfo3() {
        return viewerExtraInfo3;
    }

    public void setViewerExtraInfo3(String viewerExtraInfo3) {
        this.viewerExtraInfo3 = viewerExtraInfo3;
    }

    public void clean() {
        this.viewerId = "";
        this.viewerName = "";
        this.viewerAvatar = "";
        this.viewerExtraInfo1 = "";
        this.viewerExtraInfo2 = "";
        this.viewerExtraInfo3 = "";
    }
}
