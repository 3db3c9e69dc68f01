/*
 * Holds a video id and the PPT pages parsed from a JSON string; each page has a title, an index, a
 * thumbnail field, a second value and an image field. toPPTVO builds the object and appends one
 * PageBean per element of the "page" array, keeping array order.
 */
package com.easefun.polyvsdk.vo;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * 获取当前视频播放的ppt地址，页号
 */

public class PolyvPPTVO {

    public String vid;
    public List<PageBean> page;


    public PolyvPPTVO(String vid, List<PageBean> page) {
        this.vid = vid;
        this.page = page;
    }




    /**
     * 解析 {"ppt":{"page":[{"title","index","t_img","sec","img"}, ...]}} 格式的数据
     */

    public static PolyvPPTVO toPPTVO(String data,String vid) {
        // Any failure is caught, logged and turned into a null result, so callers must check for
        // null. A missing "ppt" object or "page" array makes the opt call return null, and the
        // next call on it then throws.
        try {

            PolyvPPTVO pptvo = new PolyvPPTVO(vid,new ArrayList<PageBean>());
            JSONObject object = new JSONObject(data);
            JSONObject ppt = object.optJSONObject("ppt");
            JSONArray page = ppt.optJSONArray("page");

            for(int i =0;i<page.length();i++){
                // A non-object element yields null here, and the next line then throws, so one bad
                // page drops the whole result rather than just that page.
                JSONObject obj = page.optJSONObject(i);
                String title = obj.optString("title");
                // Missing fields take the opt defaults: 0 for the ints and an empty string for the
                // strings, so a page without "sec" gets sec 0.
                int index = obj.optInt("index");
                String t_img = obj.optString("t_img");
                int sec = obj.optInt("sec");

                String img = obj.optString("img");

                PageBean pageBean = new PageBean(title,index,t_img,sec,img);
                pptvo.page.add(pageBean);
            }

            return  pptvo;


        } catch (Exception e) {
            Log.e("polyv", "toPPTVO Exception", e);
            return null;
        }
    }


    /**
     * Only the page list is printed; vid is left out.
     */
    @Override
    public String toString() {
        return "PolyvPPTVO{" +
                "page=" + page +
                '}';
    }



    /**
     * Plain holder for one page; its fields are public and mutable, and no value is checked.
     */
    public static class PageBean {


        public String title;
        public int index;
        public String t_img;
        public int sec;
        public String img;


        public PageBean(String title, int index, String t_img, int sec, String img) {
            this.title = title;
            this.index = index;
            this.t_img = t_img;
            this.sec = sec;
            this.img = img;
        }

        @Override
        public String toString() {
            return "PageBean{" +
                    "title='" + title + '\'' +
                    ", index=" + index +
                    ", t_img='" + t_img + '\'' +
                    ", sec=" + sec +
                    ", img='" + img + '\'' +
                    '}';
        }
    }

}
