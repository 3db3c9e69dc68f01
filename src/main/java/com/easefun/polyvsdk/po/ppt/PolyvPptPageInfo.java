/*
 * One slide page: title, index and sec are fixed at construction, while both image fields can be
 * replaced through setters. PolyvPptInfo builds these from each page JSON object through
 * PolyvSDKUtil.fromJson and prints them through toString.
 */
package com.easefun.polyvsdk.po.ppt;

public class PolyvPptPageInfo {

    private final String title;
    private final int index;
    /**
     * Not final, so setT_img can replace it after construction, and the same holds for img below.
     */
    private String t_img;
    private final int sec;
    private String img;

    public PolyvPptPageInfo(String title, int index, String t_img, int sec, String img) {
        this.title = title;
        this.index = index;
        this.t_img = t_img;
        this.sec = sec;
        this.img = img;
    }

    /**
     * 标题
     *
     * @return
     */
    public String getTitle() {
        return title;
    }

    public int getIndex() {
        return index;
    }

    public void setT_img(String t_img) {
        this.t_img = t_img;
    }

    public String getT_img() {
        return t_img;
    }

    public int getSec() {
        return sec;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getImg() {
        return img;
    }

    @Override
    public String toString() {
        return "PolyvPptPageInfo{" +
                "title='" + title + '\'' +
                ", index=" + index +
                ", t_img='" + t_img + '\'' +
                ", sec=" + sec +
                ", img='" + img + '\'' +
                '}';
    }
}
