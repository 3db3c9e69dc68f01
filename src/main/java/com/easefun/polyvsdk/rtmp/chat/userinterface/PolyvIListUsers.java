/*
 * Polls a chat user-list endpoint on a daemon timer and hands each result, with the current user
 * removed, to a listener along with a running count of distinct other user ids. The constructor
 * builds the query URL once, getOnlineUsers schedules the repeating fetch-filter-report task, and
 * destroy stops it. The seen-id set outlives destroy, so a later getOnlineUsers call keeps
 * counting on top of earlier results.
 */
package com.easefun.polyvsdk.rtmp.chat.userinterface;

import com.easefun.polyvsdk.rtmp.core.userinterface.entity.PolyvOnlineUsers;
import com.easefun.polyvsdk.rtmp.core.userinterface.entity.PolyvUser;
import com.easefun.polyvsdk.rtmp.chat.util.NetUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class PolyvIListUsers {
    // User url to get chat user list
    private String url_listUsers = "http://api.chat.example/front/listUsers?";
    // Current user id
    private String userId;
    // Ids of all users seen online, used as watch count
    private Set<String> watcherCount;
    // Timer for loop interval
    private Timer timer;

    public interface UpdateListener {
        void onUserList(PolyvOnlineUsers list, int count);
    }

    public PolyvIListUsers(String roomId, String userId, int page, int len) {
        this.userId = userId;

        StringBuilder sb = new StringBuilder();
        sb.append(url_listUsers)
                .append("roomId=")
                .append(roomId)
                .append("&page=")
                .append(page)
                .append("&len=")
                .append(len);

        // The field is replaced by the full query, so every poll reuses this URL unchanged.
        url_listUsers = sb.toString();

        // A daemon timer does not keep the JVM alive on its own.
        timer = new Timer(true);

        // Ids are only added, so the count never drops when users leave.
        watcherCount = new HashSet<String>();
    }

    /**
     * @param interval       timer loop(ms)
     * @param updateListener user list update listener
     */
    public void getOnlineUsers(long interval, final UpdateListener updateListener) {
        if (timer == null) {
            timer = new Timer(true);
        }

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                String result = NetUtil.with(url_listUsers, "GET", 0).getData();
                // A JSONException skips the callback for that round; polling continues.
                try {
                    if (updateListener != null) {
                        // Fetch chat user list
                        PolyvOnlineUsers userList = PolyvOnlineUsers.jsonToUserList(result);
                        // Remove me first
                        List<PolyvUser> listUsers = userList.getUserList();
                        if (listUsers.size() > 0) {
                            for (int i = 0; i < listUsers.size(); i++) {
                                String checkUserId = listUsers.get(i).getUserId();
                                // Remove current user(me)
                                if (checkUserId.equals(userId)) {
                                    // Removal shifts the next entry into index i, so i-- makes it
                                    // get checked: for [me, a], i goes 0 to -1 to 0, then reads a.
                                    listUsers.remove(i);
                                    // Each matching entry lowers the count by one, duplicates
                                    // included.
                                    userList.setCount(userList.getCount() - 1);
                                    i--;
                                } else {
                                    // Record this user as a watcher
                                    watcherCount.add(checkUserId);
                                }
                            }
                        }

                        updateListener.onUserList(userList, watcherCount.size());
                    }
                } catch (JSONException e) {
                }
            }
        };

        // First run happens immediately, then every interval ms; a non-positive interval makes
        // schedule throw.
        timer.schedule(timerTask, 0, interval);
    }

    public void destroy() {
        if (timer != null) {
            timer.purge();
            timer.cancel();
            // A cancelled Timer cannot take new tasks, so clearing it lets getOnlineUsers build a
            // fresh one.
            timer = null;
        }
    }
}
