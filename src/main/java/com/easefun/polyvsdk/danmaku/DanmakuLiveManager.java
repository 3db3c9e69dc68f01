/*
 * Polls for the newest danmaku in a loop and pushes each batch both to a registered listener and
 * onto a danmaku view. A DanmakuNewMsg fetches batches and reports to an inner listener. That
 * listener forwards results and failures, then hands each item to a DanmakuManager to render. The
 * two volatile flags are shared between the polling thread and whoever calls release().
 */
package com.easefun.polyvsdk.danmaku;

import java.util.List;

import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuLiveManager {
    private DanmakuNewMsg danmakuNewMsg;
    private NewDanmakuListener newDanmakuListener;
    private DanmakuManager danmakuManager;
    /**
     * Set by release() from any thread; it is volatile so the polling loop sees the change and
     * exits.
     */
    private volatile boolean noget = false;
    /**
     * False until the first batch arrives, and never reset, so only the first batch in this
     * object's life is discarded.
     */
    private volatile boolean isshow = false;

    public void release(){
        noget = true;
    }

    public DanmakuLiveManager(){
        danmakuNewMsg = new DanmakuNewMsg(null);// 拿最新弹幕
        danmakuManager = new DanmakuManager();
    }

    public void setNewDanmakuListener(NewDanmakuListener newDanmakuListener){
        this.newDanmakuListener = newDanmakuListener;
    }

    public interface NewDanmakuListener{
        void success(List<DanmakuInfo> danmakuInfos);
        void fail(int type);
    }

    private void callSuccess(List<DanmakuInfo> danmakuInfos){
        if(newDanmakuListener!=null){
            newDanmakuListener.success(danmakuInfos);
        }
    }

    private void callFail(int type){
        if(newDanmakuListener!=null){
            newDanmakuListener.fail(type);
        }
    }

    // 在调用线程上循环拉取最新弹幕，直到调用 release()
    public void getNewDanmakuAndShow(String vid, int limit, final IDanmakuView mDanmakuView, final BaseDanmakuParser mParser, final DanmakuContext mContext){
        danmakuNewMsg.setNewMsgListener(new DanmakuNewMsg.NewMsgListener() {
            @Override
            public void success(List<DanmakuInfo> danmakuInfos) {
                // 第一次拉取的结果不显示
                if(!isshow){
                    isshow = !isshow;
                    return;
                }
                callSuccess(danmakuInfos);
                for(DanmakuInfo danmakuInfo:danmakuInfos){
                    danmakuManager.setSendDanmaku(danmakuInfo);
                    danmakuManager.showDanmaku(mDanmakuView,mParser,mContext,false,true);
                }
            }

            @Override
            public void fail(int type) {
                callFail(type);
            }
        });
        while (true){
            if(noget){
                break;
            }
            // The first request asks with limit 0; once a batch has come back, the caller's limit
            // is used instead.
            if(!isshow){
                danmakuNewMsg.getNewDanmaku(vid, 0);
            }else {
                danmakuNewMsg.getNewDanmaku(vid, limit);
            }
        }
    }

}
