/*
 * Builds the sorted list of online users for a link-mic session by merging two server payloads.
 * jsonToObject reads the online user list and drops repeated userIds, keeping the current
 * session's own newest record when the chat manager identifies it. It removes chat-room teacher
 * copies when another teacher record exists, then copies status and linkMicUid from the link-mic
 * array onto matching users. The result is sorted with LinkMicComparator, which reads userType,
 * status and onlineListPosition. onlineListPosition and userSource are set only inside
 * jsonToObject, while status and linkMicUid stay mutable through the setters.
 */
package com.easefun.polyvsdk.live.chat.linkmic.api.entity;

import android.text.TextUtils;

import com.easefun.polyvsdk.live.chat.PolyvChatManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * "userlist": [
 * {
 * "clientIp": "string",
 * "nick": "string",
 * "pic": "//livestatic.videocc.net/assets/chatimages/user/g.jpg",
 * "roomId": "string",
 * "uid": "string",
 * "userId": "string",
 * "userType": "teacher"
 * }
 * ]
 * "count": 4
 */
public class PolyvOnlineLinkMicUsersEntity {

    /**
     * Starts as the payload's count and drops by one for each repeated userId. Teacher records
     * removed later are not subtracted.
     */
    public final int count;
    /**
     * The constructor stores the given list reference directly. When built by jsonToObject, this
     * is the sorted, mutable ArrayList.
     */
    public final List<OnlineLinkMicUser> onlineLinkMicUsers;

    public static class OnlineLinkMicUser {
        public final static String USERTYPE_TEACHER = "teacher";
        public final static String USERTYPE_MANAGER = "manager";
        public final static String USERTYPE_ASSISTANT = "assistant";
        public final static String USERTYPE_STUDENT = "student";
        public final static String USERTYPE_SLICE = "slice";

        public final static String STATUS_JOIN = "join";
        public final static String STATUS_WAIT = "wait";
        /**
         * An empty string marks an ordinary viewer. jsonToObject creates every user with this
         * status before the link-mic data is applied.
         */
        public final static String STATUS_DEFAULT = "";

        public final String clientIp; // 观看端用户ip

        public final String nick; // 用户昵称

        public final String pic; // 用户头像地址

        public final String roomId; // 房间号

        public final String uid; //连麦生成的uid，socketId

        public final String userId; // 用户ID

        public final String userType; // 用户身份：平台提供五种身份：老师（teacher），助教（assistant），管理员（manager），学生（student），流媒体服务器推流用户（slice）

        /**
         * jsonToObject overwrites this from the link-mic array, and the set*Status methods change
         * it later. A null value counts as empty for LinkMicComparator (through TextUtils.isEmpty)
         * but not for isDefaultStatus.
         */
        public String status; // join：已接通，wait：等待接通，空：正常状态，普通观看用户

        /**
         * Set to the userId of the matching link-mic entry. That can differ from this user's
         * userId when the match was made on uid. It is empty until then.
         */
        public String linkMicUid; // 连麦列表中的userId

        /**
         * Order of arrival in the online list, starting at -1 for the first kept user.
         * LinkMicComparator uses it to order users that share join, wait or empty status.
         */
        int onlineListPosition; // 在在线列表中的位置

        //观看端用户来源，chatroom：聊天室，lms：连麦服务器
        String userSource;

        /**
         * Takes status and linkMicUid as given. onlineListPosition stays 0 and userSource stays
         * null unless jsonToObject assigns them.
         */
        public OnlineLinkMicUser(String clientIp, String nick, String pic, String roomId, String uid, String userId, String userType, String status, String linkMicUid) {
            this.clientIp = clientIp;
            this.nick = nick;
            this.pic = pic;
            this.roomId = roomId;
            this.uid = uid;
            this.userId = userId;
            this.userType = userType;
            this.status = status;
            this.linkMicUid = linkMicUid;
        }

        /**
         * 是否是学生类型
         * @return
         */
        public boolean isStudentType() {
            return USERTYPE_STUDENT.equals(userType);
        }


        /**
         * 是否是连麦流媒体服务器推流用户
         * @return
         */
        public boolean isSliceType() {
            return USERTYPE_SLICE.equals(userType);
        }

        /**
         * 是否是助教类型
         * @return
         */
        public boolean isAssistantType() {
            return USERTYPE_ASSISTANT.equals(userType);
        }

        /**
         * 是否是管理员类型
         * @return
         */
        public boolean isManagerType() {
            return USERTYPE_MANAGER.equals(userType);
        }

        /**
         * 是否是老师类型
         * @return
         */
        public boolean isTeacherType() {
            return USERTYPE_TEACHER.equals(userType);
        }

        /**
         * 连麦状态中是否是正常状态
         * @return
         */
        public boolean isDefaultStatus() {
            return STATUS_DEFAULT.equals(status);
        }

        /**
         * 连麦状态中是否是等待接通状态
         * @return
         */
        public boolean isWaitStatus() {
            return STATUS_WAIT.equals(status);
        }

        /**
         * 连麦状态中是否是已接通状态
         * @return
         */
        public boolean isJoinStatus() {
            return STATUS_JOIN.equals(status);
        }

        public void setLinkMicUid(String uid) {
            this.linkMicUid = uid;
        }

        /**
         * The status setters only change this field. They do not reorder a list that was already
         * sorted by LinkMicComparator.
         */
        public void setJoinStatus() {
            status = STATUS_JOIN;
        }

        public void setWaitStatus() {
            status = STATUS_WAIT;
        }

        public void setDefaultStatus() {
            status = STATUS_DEFAULT;
        }

        @Override
        public String toString() {
            return "OnlineLinkMicUser{" + "clientIp='" + clientIp + '\'' + ", nick='" + nick + '\'' + ", pic='" + pic + '\'' + ", roomId='" + roomId + '\'' + ", uid='" + uid + '\''
                    + ", userId='" + userId + '\'' + ", userType='" + userType + '\'' + ", status='" + status + '\'' + ", linkMicUid='" + linkMicUid + '\'' + ", onlineListPosition="
                    + onlineListPosition + '}';
        }
    }

    /**
     * Returns -1 when o1 belongs ahead of o2, 1 when o2 belongs ahead of o1, and 0 otherwise. useOnlineListPosition is
     * never changed here; when false, users sharing join, wait or empty status tie instead of
     * ordering by onlineListPosition.
     */
    public static class LinkMicComparator implements Comparator<OnlineLinkMicUser> {

        //同一状态的用户按在线列表中的位置排序
        private boolean useOnlineListPosition = true;

        @Override
        public int compare(OnlineLinkMicUser o1, OnlineLinkMicUser o2) {
            // ahead only ever returns -1 or 0, so only whether it is non-zero matters. o1 goes
            // first if it is ahead of o2, o2 goes first if the reverse holds, and otherwise they
            // tie.
            return ahead(o1, o2) != 0 ? -1 : (ahead(o2, o1) != 0 ? 1 : 0);
        }

        /**
         * Tests the branches in rank order and stops at the first one whose whole condition
         * matches. An inner test there can still leave value at 0. Returns -1 when o1 outranks o2
         * and 0 otherwise.
         */
        private int ahead(OnlineLinkMicUser o1, OnlineLinkMicUser o2) {
            int value = 0;
            //比较用户类型，teacher > join > manager > assistant > wait > 其他
            if (OnlineLinkMicUser.USERTYPE_TEACHER.equals(o1.userType)
                    && !OnlineLinkMicUser.USERTYPE_TEACHER.equals(o2.userType)) {
                // Any teacher outranks every non-teacher regardless of status. Two teachers never
                // outrank each other, since every later branch excludes a teacher o2.
                value = -1;
            } else if (OnlineLinkMicUser.STATUS_JOIN.equals(o1.status) && !OnlineLinkMicUser.USERTYPE_TEACHER.equals(o2.userType)) {
                // o1 has join status and o2 is not a teacher. o1 outranks any o2 that is not
                // joined. Between two joined users the lower onlineListPosition wins, e.g.
                // positions 0 and 3 put the user at 0 first.
                if (useOnlineListPosition && OnlineLinkMicUser.STATUS_JOIN.equals(o2.status) && o1.onlineListPosition < o2.onlineListPosition) {
                    value = -1;
                } else if (!OnlineLinkMicUser.STATUS_JOIN.equals(o2.status)) {
                    value = -1;
                }
            } else if (OnlineLinkMicUser.USERTYPE_MANAGER.equals(o1.userType)
                    && !OnlineLinkMicUser.USERTYPE_TEACHER.equals(o2.userType)
                    && !OnlineLinkMicUser.STATUS_JOIN.equals(o2.status)
                    && !OnlineLinkMicUser.USERTYPE_MANAGER.equals(o2.userType)) {
                // A manager outranks users who are neither teacher, joined nor manager, including
                // waiting users. Two managers tie unless both have join status.
                value = -1;
            } else if (OnlineLinkMicUser.USERTYPE_ASSISTANT.equals(o1.userType)
                    && !OnlineLinkMicUser.USERTYPE_TEACHER.equals(o2.userType)
                    && !OnlineLinkMicUser.STATUS_JOIN.equals(o2.status)
                    && !OnlineLinkMicUser.USERTYPE_MANAGER.equals(o2.userType)
                    && !OnlineLinkMicUser.USERTYPE_ASSISTANT.equals(o2.userType)) {
                // An assistant outranks only users outside the teacher, join, manager and
                // assistant groups, so waiting and empty-status users fall behind it.
                value = -1;
            }

            //比较用户连麦状态
            else if (OnlineLinkMicUser.STATUS_WAIT.equals(o1.status)
                    && !OnlineLinkMicUser.USERTYPE_TEACHER.equals(o2.userType)
                    && !OnlineLinkMicUser.STATUS_JOIN.equals(o2.status)
                    && !OnlineLinkMicUser.USERTYPE_MANAGER.equals(o2.userType)
                    && !OnlineLinkMicUser.USERTYPE_ASSISTANT.equals(o2.userType)) {
                // A waiting o1 outranks ordinary users. Two waiting users are ordered by
                // onlineListPosition, e.g. positions 1 and 4 put position 1 first.
                if (useOnlineListPosition && OnlineLinkMicUser.STATUS_WAIT.equals(o2.status) && o1.onlineListPosition < o2.onlineListPosition) {
                    value = -1;
                } else if (!OnlineLinkMicUser.STATUS_WAIT.equals(o2.status)) {
                    value = -1;
                }
            } else if (TextUtils.isEmpty(o1.status)
                    && !OnlineLinkMicUser.USERTYPE_TEACHER.equals(o2.userType)
                    && !OnlineLinkMicUser.USERTYPE_MANAGER.equals(o2.userType)
                    && !OnlineLinkMicUser.USERTYPE_ASSISTANT.equals(o2.userType)
                    && TextUtils.isEmpty(o2.status)
                    && useOnlineListPosition && o1.onlineListPosition < o2.onlineListPosition) {
                // Only two empty-status users are ordered here, by onlineListPosition. An
                // empty-status user never outranks a waiting one.
                value = -1;
            }

            return value;
        }
    }

    /**
     * A shared instance for callers. Its only field never changes, so reusing it keeps one
     * ordering. jsonToObject sorts with a fresh instance instead.
     */
    public static LinkMicComparator linkMicComparator = new LinkMicComparator();

    /**
     * Throws if either string is not valid JSON. It also needs a "userlist" array, because
     * optJSONArray gives null without it and jsonArray.length() then throws. polyvChatManager may
     * be null; that only turns off the replacement rule for the current user's own duplicates.
     */
    public static PolyvOnlineLinkMicUsersEntity jsonToObject(String onlineUserJsonObject, String linkMicJsonArray, PolyvChatManager polyvChatManager) throws Exception {
        JSONObject jsonObject = new JSONObject(onlineUserJsonObject);
        int count = jsonObject.optInt("count");
        JSONArray jsonArray = jsonObject.optJSONArray("userlist");
        List<OnlineLinkMicUser> list = new ArrayList<>();
        // Post-incremented on each append, so the first kept user gets -1, the next 0, then 1. A
        // replacing duplicate takes the next number, not the old record's number.
        int onlineListPosition = -1;
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject userlist_json = jsonArray.optJSONObject(i);
            String clientIp = userlist_json.optString("clientIp");
            String nick = userlist_json.optString("nick");

            String pic =  userlist_json.optString("pic");
            if (pic.startsWith("//")) {
                pic = "http:" + pic;
            } else if (pic.startsWith("/")) {
                pic = "http://livestatic.videocc.net" + pic;
            }

            String roomId = userlist_json.optString("roomId");
            String uid = userlist_json.optString("uid");
            String userId = userlist_json.optString("userId");
            String userType = userlist_json.optString("userType");
            String userSource = userlist_json.optString("userSource");
            // Status and linkMicUid start empty, and the link-mic pass below fills them in.
            OnlineLinkMicUser onlineLinkMicUser = new OnlineLinkMicUser(clientIp, nick, pic, roomId, uid, userId, userType, "", "");
            onlineLinkMicUser.userSource = userSource;
            boolean alreadyExist = false;
            for (int j = 0; j < list.size(); j++) {
                // Duplicates are detected by userId only. The first occurrence is kept unless the
                // replacement rule below applies, and either way count loses one.
                if (list.get(j).userId.equals(userId)) {
                    alreadyExist = true;
                    //当前登录用户的重复记录：移除旧记录，新记录添加在后面
                    if (polyvChatManager != null
                            && (PolyvChatManager.ConnectStatus.LOGINSUCCESS.equals(polyvChatManager.getConnectStatus()) || PolyvChatManager.ConnectStatus.RECONNECTSUCCESS.equals(polyvChatManager.getConnectStatus()))
                            && userId.equals(polyvChatManager.getUserId())
                            && ((uid.equals(polyvChatManager.getUid()) && !list.get(j).uid.equals(polyvChatManager.getLMSSocketId())) || uid.equals(polyvChatManager.getLMSSocketId()))) {
                        // Replacement happens only for the logged-in or reconnected user's own
                        // userId. It needs this record's uid to be the link-mic socket id, or to
                        // be the chat uid while the kept record's uid is not the socket id. The
                        // replacement moves to the end with a new position.
                        list.remove(j);
                        onlineLinkMicUser.onlineListPosition = onlineListPosition++;
                        list.add(onlineLinkMicUser);
                    }
                    count--;
                    break;
                }
            }
            if (!alreadyExist) {
                onlineLinkMicUser.onlineListPosition = onlineListPosition++;
                list.add(onlineLinkMicUser);
            }
        }

        //既有来自聊天室socket的老师，也有来自连麦socket的老师，需删除来自聊天室socket的老师
        int teacherCount = 0;
        // Chat-room teacher copies are removed only when a teacher from another source exists. If
        // every teacher came from the chat room, they all stay.
        List<OnlineLinkMicUser> teacherList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            OnlineLinkMicUser item = list.get(i);
            if (OnlineLinkMicUser.USERTYPE_TEACHER.equals(item.userType)) {
                if ("chatroom".equals(item.userSource)) {
                    teacherList.add(item);
                } else {
                    teacherCount++;
                }
            }
        }
        // removeAll relies on equals, which OnlineLinkMicUser does not override, so exactly the
        // collected instances are removed. count is not reduced for them.
        if (teacherCount > 0 && teacherList.size() > 0) {
            list.removeAll(teacherList);
        }


        JSONArray array = new JSONArray(linkMicJsonArray);
        // Walks the link-mic entries from last to first without breaking, so every user matching
        // by uid or userId is updated. When several entries match one user, the earliest entry is
        // written last and wins, e.g. entries [wait, join] for the same user leave wait.
        for (int i = array.length() - 1; i >= 0; i--) {
            JSONObject json = array.optJSONObject(i);
            String uid = json.optString("uid");
            String userId = json.optString("userId");
            String status = json.optString("status");

            for (int j = 0; j < list.size(); j++) {
                if (list.get(j).uid.equals(uid) || list.get(j).userId.equals(userId)) {
                    list.get(j).status = status;
                    list.get(j).linkMicUid = userId;
                }
            }
        }
        // Collections.sort is stable, so users the comparator ties keep their current list order.
        // That is arrival order after any replacements.
        Collections.sort(list, new LinkMicComparator());
        return new PolyvOnlineLinkMicUsersEntity(count, list);
    }

    public PolyvOnlineLinkMicUsersEntity(int count, List<OnlineLinkMicUser> onlineLinkMicUsers) {
        this.count = count;
        this.onlineLinkMicUsers = onlineLinkMicUsers;
    }

    @Override
    public String toString() {
        return "PolyvOnlineLinkMicUsersEntity{" + "count=" + count + ", onlineLinkMicUsers=" + onlineLinkMicUsers + '}';
    }
}
