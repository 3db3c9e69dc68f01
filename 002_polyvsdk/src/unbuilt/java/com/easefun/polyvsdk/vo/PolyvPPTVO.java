/*
 * Builds a PPT description for a video from a JSON response. toPPTVO reads the "page" array inside
 * the "ppt" object and turns each entry into a PageBean holding title, index, thumbnail and image
 * strings and a seconds value, kept in order. Callers get either a fully parsed object or null,
 * never a partial list.
 */
package com.easefun.polyvsdk.vo;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类说明：ppt的VO类
 */
public class PolyvPPTVO {
	public String vid;
	public List<PageBean> page;

	public PolyvPPTVO(String vid, List<PageBean> page) {
		this.vid = vid;
		this.page = page;
	}

	public static PolyvPPTVO toPPTVO(String json, String vid) {
		try {
			PolyvPPTVO pptvo = new PolyvPPTVO(vid, new ArrayList<PageBean>());
			// If the "ppt" or "page" key is missing, the opt getter gives null. The
			// NullPointerException that follows is caught below, so the method returns null rather
			// than an empty page list.
			JSONObject jsonObject = new JSONObject(json).optJSONObject("ppt");
			JSONArray jsonArray = jsonObject.optJSONArray("page");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject temp = jsonArray.optJSONObject(i);
				// Absent fields fall back to the opt defaults, such as 0 for index and sec,
				// instead of failing the parse.
				String title = temp.optString("title");
				int index = temp.optInt("index");
				String t_img = temp.optString("t_img");
				int sec = temp.optInt("sec");
				String img = temp.optString("img");

				PageBean pageBean = new PageBean(title, index, t_img, sec, img);
				pptvo.page.add(pageBean);
			}
			return pptvo;
		} catch (Exception e) {
			Log.e("polyv", "toPPTVO Exception", e);
		}
		return null;
	}

	@Override
	public String toString() {
		return "PolyvPPTVO{" +
				"page=" + page +
				'}';
	}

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
