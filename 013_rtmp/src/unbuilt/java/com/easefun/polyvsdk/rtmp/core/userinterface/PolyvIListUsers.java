/*
 * Polls a chat room's online-user list on a daemon timer and hands each parsed page to a listener,
 * together with the number of distinct user IDs seen since construction. The constructor fixes the
 * query URL from the room, page and len once. getOnlineUsers schedules a repeating fetch, and
 * destroy cancels the timer, after which a later getOnlineUsers creates a new one.
 */
package com.easefun.polyvsdk.rtmp.core.userinterface;

import com.easefun.polyvsdk.rtmp.core.userinterface.net.HttpClient;
import com.easefun.polyvsdk.rtmp.core.userinterface.entity.PolyvOnlineUsers;
import com.easefun.polyvsdk.rtmp.core.userinterface.entity.PolyvUser;
import com.easefun.polyvsdk.rtmp.core.userinterface.listener.OnlineUpdateListener;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class PolyvIListUsers {
    private String url_listUsers = "https://apichat.polyv.net/front/listUsers?";
    private String userId;
    private Timer timer;
    /**
     * Distinct user IDs from every poll so far; nothing removes entries, so the count passed to
     * the listener is cumulative across polls.
     */
    private Set<String> watcherCount;

    public PolyvIListUsers(String channelId, String userId, int page, int len) {
        this.userId = userId;
        StringBuilder sb = new StringBuilder();
        sb.append(url_listUsers).append("roomId=").append(channelId).append("&page=").append(page).append("&len=").append(len);
        url_listUsers = sb.toString();
        // A daemon timer, so it does not keep the JVM alive on its own.
        timer = new Timer(true);

        watcherCount = new HashSet<String>();
    }

    /**
     * time is the repeat period in milliseconds and must be positive for Timer.schedule; the first
     * fetch runs at once. Each call adds another repeating task to the same timer. Without a
     * listener the response is not parsed, and a JSONException skips that tick silently.
     */
    public void getOnlineUsers(long time, final OnlineUpdateListener updateListener) {
        if (timer == null) {
            timer = new Timer(true);
        }
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                String response = HttpClient.create(url_listUsers, "GET", 0).execute();
                try {
                    if (updateListener != null) {
                        PolyvOnlineUsers polyvOnlineUsers = PolyvOnlineUsers.jsonToUserList(response);
                        List<PolyvUser> userList = polyvOnlineUsers.getUserList();
                        if (userList.size() > 0) {
                            for (int i = 0; i < userList.size(); i++) {
                                String userId = userList.get(i).getUserId();
                                watcherCount.add(userId);
                            }
                        }
                        // Example: one poll returning users A and B, then another returning B and
                        // C, reports a count of 3.
                        updateListener.onUserList(polyvOnlineUsers, watcherCount.size());
                    }
                } catch (JSONException e) {
                }
            }
        };
        timer.schedule(task, 0, time);
    }

    public void destroy() {
        if (timer != null) {
            // purge drops cancelled tasks from the queue, then cancel stops the timer; setting it
            // to null lets getOnlineUsers build a new one.
            timer.purge();
            timer.cancel();
            timer = null;
        }
    }
}
