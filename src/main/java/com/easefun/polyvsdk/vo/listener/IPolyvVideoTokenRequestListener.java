package com.easefun.polyvsdk.vo.listener;

import com.easefun.polyvsdk.vo.PolyvVideoVO;

/**
 * 请求到视频token后的监听器，用于自定义token
 */
public interface IPolyvVideoTokenRequestListener {
    /**
     * 设置视频token
     * 成功后将使用bitmVO中的视频信息去请求PPT、字幕、题目等相关信息
     * token将在后续获取pptinfo、字幕info、题目info等信息中使用
     * 由于该方法将在子线程访问，所以不可以在该方法中进行UI操作
     *
     * @param bitmVO 视频信息bitrate、vid等
     * @param runByIO 是否以h5方式访问数据
     * @return true为拦截内部设置token的流程，不再执行内部设置token；false为不拦截
     */
    boolean requestToken(PolyvVideoVO bitmVO, boolean runByIO);
}
