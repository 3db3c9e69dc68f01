/*
 * Works out what kind of playback a live channel offers by chaining three requests on one
 * background task. It fetches the channel JSON, then the live status, and, only when the live
 * session has ended, the first page of record files, which it matches against the channel's
 * playback URL. The result is a playback entity whose playType is 11 or 12 while the channel runs
 * and 13 or 14 after it ends; failures and reconnect notices from any stage go to the same
 * listener. Each stage's NetUtil is kept in a field so shutdown can stop the request in flight.
 */
package com.easefun.polyvsdk.live.chat.playback.api;

import com.easefun.polyvsdk.live.chat.playback.api.entity.PolyvLiveChannelJsonEntity;
import com.easefun.polyvsdk.live.chat.playback.api.entity.PolyvLivePlaybackEntity;
import com.easefun.polyvsdk.live.chat.playback.api.entity.PolyvLiveRecordFilesEntity;
import com.easefun.polyvsdk.live.chat.playback.api.listener.PolyvLiveChannelJsonListener;
import com.easefun.polyvsdk.live.chat.playback.api.listener.PolyvLivePlaybackListener;
import com.easefun.polyvsdk.live.chat.playback.api.listener.PolyvLiveRecordFilesListener;
import com.easefun.polyvsdk.live.chat.playback.api.listener.PolyvLive_StatusListener;
import com.easefun.polyvsdk.rtmp.chat.util.NetUtil;
import com.easefun.polyvsdk.live.chat.util.NetUtilApiH1;
import com.easefun.polyvsdk.live.chat.util.NetUtilGetListener;
import com.easefun.polyvsdk.live.chat.util.NetUtilOnListener;

/**
 * 传入uid，channelId 获取直播回放实体类<br/>
 */
public class PolyvLivePlayback extends NetUtilApiH1 {
    /**
     * Each is set by its stage's get callback when that request is created; shutdown reads them to
     * find the latest stage reached.
     */
    private NetUtil netUtil_channelJson, netUtil_live_Status, netUtil_recordFiles;

    public PolyvLivePlayback() {
    }

    /**
     * Null-safe forwarding of a retry notice; the interval is passed through unchanged.
     */
    private void callReconnect(PolyvLivePlaybackListener listener, long interval) {
        if (listener != null) {
            listener.reconnect(interval);
        }
    }

    /**
     * 请求直播回放相关地址<br/>
     *
     * @param userId
     * @param channelId
     */
    public void getLivePlayback(String appId, String appSecret, final String userId, final String channelId, PolyvLivePlaybackListener listener) {
        // Uses a reconnect count of 1.
        getLivePlayback(appId, appSecret, userId, channelId, 1, listener);
    }

    /**
     * @param userId
     * @param channelId
     * @param reconnectCount 重新请求的次数
     */
    public void getLivePlayback(final String appId, final String appSecret, final String userId, final String channelId, final int reconnectCount, final PolyvLivePlaybackListener listener) {
        // The chain runs inside one Runnable given to getData and uses the sync request methods,
        // so each later request starts from inside the previous one's success callback and never
        // before it.
        getData(new Runnable() {
            @Override
            public void run() {
                PolyvLiveChannelJson.syncGetChannelJson(userId, channelId, reconnectCount, new PolyvLiveChannelJsonListener() {
                    @Override
                    public void success(final PolyvLiveChannelJsonEntity channelJsonEntity) {
                        // Built once from the channel JSON and filled in by later stages; this
                        // same object is handed to the listener.
                        final PolyvLivePlaybackEntity playbackEntity = new PolyvLivePlaybackEntity(channelJsonEntity);
                        //获取频道状态
                        PolyvLive_Status.syncGetLive_Status(channelJsonEntity, reconnectCount, new PolyvLive_StatusListener() {
                            @Override
                            public void success(boolean isEnd, boolean isLiving, boolean isHasHlsUrl) {
                                playbackEntity.isLiving = isLiving;
                                if (isEnd) {
                                    //直播结束，向API获取录制文件，检查是否存在对应的录制文件
                                    PolyvLiveRecordFiles.syncGetRecordFiles(appId, appSecret, channelId, 1, reconnectCount, new PolyvLiveRecordFilesListener() {
                                        @Override
                                        public void success(PolyvLiveRecordFilesEntity filesEntity) {
                                            playbackEntity.recordFilesEntity = filesEntity;
                                            //寻找对应的录制文件
                                            for (PolyvLiveRecordFilesEntity.Content content : filesEntity.data.contents) {
                                                if (channelJsonEntity.playbackUrl.equals(content.url)) {
                                                    channelJsonEntity.title = content.title;
                                                    channelJsonEntity.vid = content.videoPoolId;
                                                    channelJsonEntity.bitrate = Integer.parseInt(content.myBr);
                                                    channelJsonEntity.recordFileSessionId = content.channelSessionId;
                                                    break;
                                                }
                                            }
                                            // When no file matched, or the match carried no title,
                                            // the channel name becomes the title.
                                            if (channelJsonEntity.title == null) {
                                                channelJsonEntity.title = channelJsonEntity.name;
                                            }
                                            // The session id picks the type after the search: if a
                                            // content with the matching url carries session id
                                            // "s1", recordFileSessionId becomes "s1" and playType
                                            // is 14; if it is still null, playType is 13.
                                            if (channelJsonEntity.recordFileSessionId == null) {
                                                playbackEntity.playType = 13;
                                                callOnSuccess(listener, new NetUtilOnListener() {
                                                    @Override
                                                    public void on() {
                                                        listener.success(playbackEntity);
                                                    }
                                                });
                                            } else {
                                                //获取录制文件成功，能播放点播回放
                                                playbackEntity.playType = 14;
                                                callOnSuccess(listener, new NetUtilOnListener() {
                                                    @Override
                                                    public void on() {
                                                        listener.success(playbackEntity);
                                                    }
                                                });
                                            }
                                        }

                                        @Override
                                        public void fail(String tips, int code) {
                                            callOnFail(listener, tips, code);
                                        }

                                        @Override
                                        public void reconnect(long interval) {
                                            callReconnect(listener, interval);
                                        }
                                    }, new NetUtilGetListener() {
                                        @Override
                                        public void get(NetUtil netUtil) {
                                            // Stored so shutdown stops this request first, as it
                                            // is the deepest stage.
                                            netUtil_recordFiles = netUtil;
                                        }
                                    });
                                } else {
                                    //前提条件为直播没结束，能播放m3u8回放
                                    playbackEntity.playType = isHasHlsUrl ? 12 : 11;
                                    playbackEntity.liveMessageEntity = null;
                                    callOnSuccess(listener, new NetUtilOnListener() {
                                        @Override
                                        public void on() {
                                            listener.success(playbackEntity);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void fail(String tips, int code) {
                                callOnFail(listener, tips, code);
                            }

                            @Override
                            public void reconnect(long interval) {
                                callReconnect(listener, interval);
                            }
                        }, new NetUtilGetListener() {
                            @Override
                            public void get(NetUtil netUtil) {
                                netUtil_live_Status = netUtil;
                            }
                        });
                    }

                    @Override
                    public void fail(String tips, int code) {
                        callOnFail(listener, tips, code);
                    }

                    @Override
                    public void reconnect(long interval) {
                        callReconnect(listener, interval);
                    }
                }, new NetUtilGetListener() {
                    @Override
                    public void get(NetUtil netUtil) {
                        netUtil_channelJson = netUtil;
                    }
                });
            }
        });
    }

    @Override
    protected void shutdown(boolean shutdownExecutorService) {
        if (netUtil_recordFiles != null) {
            netUtil_recordFiles.shutdown(this.executorService, shutdownExecutorService);
        } else if (netUtil_live_Status != null) {
            netUtil_live_Status.shutdown(this.executorService, shutdownExecutorService);
        } else if (netUtil_channelJson != null) {
            netUtil_channelJson.shutdown(this.executorService, shutdownExecutorService);
        } else if (executorService != null) {
            executorService.shutdownNow();
        }
        netUtil_recordFiles = null;
        netUtil_live_Status = null;
        netUtil_channelJson = null;
        executorService = null;
        handler.removeCallbacks(runnable);
    }
}
