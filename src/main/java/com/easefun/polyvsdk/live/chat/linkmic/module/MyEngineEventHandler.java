/*
 * Fans RTC engine events out to a list of AGEventHandler listeners. The engine is given
 * rtcEventHandler, and each of its four overrides loops over the handlers currently registered. A
 * successful join also records the assigned uid in the shared EngineConfig before any handler is
 * notified. Handlers may be added or removed while events are being delivered.
 */
package com.easefun.polyvsdk.live.chat.linkmic.module;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Bridges the RTC engine's events to the AGEventHandlers added, and keeps the uid the engine
 * assigned in the engine config.
 */
public class MyEngineEventHandler {
    private final EngineConfig config;
    /**
     * A CopyOnWriteArrayList lets add and remove run during dispatch: each loop walks a snapshot,
     * so a handler removed mid-loop still receives the event in progress.
     */
    private final CopyOnWriteArrayList<AGEventHandler> handlers = new CopyOnWriteArrayList<>();

    public MyEngineEventHandler(EngineConfig config) {
        this.config = config;
    }

    public void addEventHandler(AGEventHandler handler) {
        if (handler != null) {
            // addIfAbsent stops a handler from being registered twice and then called twice per
            // event; null is ignored.
            handlers.addIfAbsent(handler);
        }
    }

    public void removeEventHandler(AGEventHandler handler) {
        handlers.remove(handler);
    }

    public void shutdown() {
        // Drops every listener, so later engine events reach no handler.
        handlers.clear();
    }

    /**
     * The handler given to the engine.
     */
    public final IRtcEngineEventHandler rtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            // Stored before the loop so that handlers reading config.mUid during the callback
            // already see the new uid.
            config.mUid = uid;
            for (AGEventHandler handler : handlers) {
                handler.onJoinChannelSuccess(channel, uid, elapsed);
            }
        }

        @Override
        public void onLeaveChannel(RtcStats stats) {
            // The engine's RtcStats are not passed on; handlers are only told that the channel was
            // left.
            for (AGEventHandler handler : handlers) {
                handler.onLeaveChannel();
            }
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            for (AGEventHandler handler : handlers) {
                handler.onUserJoined(uid, elapsed);
            }
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            for (AGEventHandler handler : handlers) {
                handler.onUserOffline(uid, reason);
            }
        }
    };
}
