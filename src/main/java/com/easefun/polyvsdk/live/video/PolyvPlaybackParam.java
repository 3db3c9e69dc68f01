/*
 * Carries the parameters used when reporting on a live playback: user, channel, flow, session,
 * report frequency and SDK and version names. Callers build one through with(), which fills every
 * final field and takes pid from PolyvSDKUtil.getPid() rather than from the caller. updatePid
 * later swaps in a fresh pid, the only field that can change. The object travels as a Parcelable,
 * and writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.easefun.polyvsdk.live.video;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.easefun.polyvsdk.PolyvSDKUtil;

public class PolyvPlaybackParam implements Parcelable {

    /**
     * Not final because updatePid replaces it after construction; every other field is fixed.
     */
    private String pid;

    public final String uid;
    public final String channelId;
    public final long flow;
    public final String channelSessionId;
    public final int reportFreq;
    public final String polyv_live_android_sdk_name;
    public final String polyv_live_android_version;
    public final String polyv_live_qos_version;

    private PolyvPlaybackParam(String uid, String channelId, long flow, String channelSessionId, int reportFreq, String polyv_live_android_sdk_name, String polyv_live_android_version, String polyv_live_qos_version) {
        // The pid comes from PolyvSDKUtil, not from the caller, which is why with() has no pid
        // argument.
        this.pid = PolyvSDKUtil.getPid();
        this.uid = uid;
        this.channelId = channelId;
        this.flow = flow;
        this.channelSessionId = channelSessionId;
        this.reportFreq = reportFreq;
        this.polyv_live_android_sdk_name = polyv_live_android_sdk_name;
        this.polyv_live_android_version = polyv_live_android_version;
        this.polyv_live_qos_version = polyv_live_qos_version;
    }

    public void updatePid(){
        // Replaces the pid with a new value from PolyvSDKUtil; later calls to getPid see the new
        // one.
        pid = PolyvSDKUtil.getPid();
    }

    public String getPid() {
        return pid;
    }

    protected PolyvPlaybackParam(Parcel in) {
        // Reads fields in exactly the order writeToParcel writes them, pid first; reordering one
        // side without the other would assign values to the wrong fields. The pid is restored from
        // the parcel, not fetched again.
        pid = in.readString();
        uid = in.readString();
        channelId = in.readString();
        flow = in.readLong();
        channelSessionId = in.readString();
        reportFreq = in.readInt();
        polyv_live_android_sdk_name = in.readString();
        polyv_live_android_version = in.readString();
        polyv_live_qos_version = in.readString();
    }

    public static final Creator<PolyvPlaybackParam> CREATOR = new Creator<PolyvPlaybackParam>() {
        @Override
        public PolyvPlaybackParam createFromParcel(Parcel in) {
            return new PolyvPlaybackParam(in);
        }

        @Override
        public PolyvPlaybackParam[] newArray(int size) {
            return new PolyvPlaybackParam[size];
        }
    };

    public static PolyvPlaybackParam with(@NonNull String uid,
                                          @NonNull String channelId,
                                          long flow,
                                          @NonNull String channelSessionId,
                                          int reportFreq,
                                          String polyv_live_android_sdk_name,
                                          String polyv_live_android_version,
                                          String polyv_live_qos_version
    ) {
        return new PolyvPlaybackParam(uid, channelId, flow, channelSessionId, reportFreq, polyv_live_android_sdk_name, polyv_live_android_version, polyv_live_qos_version);
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pid);
        dest.writeString(uid);
        dest.writeString(channelId);
        dest.writeLong(flow);
        dest.writeString(channelSessionId);
        dest.writeInt(reportFreq);
        dest.writeString(polyv_live_android_sdk_name);
        dest.writeString(polyv_live_android_version);
        dest.writeString(polyv_live_qos_version);
    }

    @Override
    public String toString() {
        return "PolyvPlaybackParam{" +
                "pid='" + pid + '\'' +
                ", uid='" + uid + '\'' +
                ", channelId='" + channelId + '\'' +
                ", flow=" + flow +
                ", channelSessionId='" + channelSessionId + '\'' +
                ", reportFreq=" + reportFreq +
                ", polyv_live_android_sdk_name='" + polyv_live_android_sdk_name + '\'' +
                ", polyv_live_android_version='" + polyv_live_android_version + '\'' +
                ", polyv_live_qos_version='" + polyv_live_qos_version + '\'' +
                '}';
    }
}
