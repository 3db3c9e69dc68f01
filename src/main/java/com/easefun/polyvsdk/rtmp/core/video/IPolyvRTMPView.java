package com.easefun.polyvsdk.rtmp.core.video;

import android.support.annotation.NonNull;
import android.view.View;

import com.easefun.polyvrtmp.PublishClient;

/**
 * Public contract for an RTMP publishing view. It reads back video parameters (width, height,
 * frame rate, GOP, bitrate) and the session id, switches between front and back camera, and starts
 * a broadcast for a channel id with an optional quality. dispose and destroy provide teardown. The
 * deprecated setters, capture overloads and setClient sit beside the non-deprecated beginLive and
 * read-only getters.
 */
public interface IPolyvRTMPView {
    @Deprecated
    int getVbitrate_kbps();
    @Deprecated
    void setVbitrate_kbps(int vbitrateKbps);

    int getVWIDTH();

    @Deprecated
    void setVWIDTH(int width);

    int getVHEIGHT();

    int getVFPS();

    @Deprecated
    void setVFPS(int fps);

    int getVGOP();

    @Deprecated
    void setVGOP(int gop);

    int getVbitrateKBPS();
    String getSessionId();
    void setConfiguration(int configuration, int option);
    void toggleFrontBackCamera();
    void switchCamera();
    boolean isBackCamera();
    @Deprecated
    void capture(String channelId);

    @Deprecated
    void capture();

    @Deprecated
    void capture(@NonNull String channelId, @NonNull String userId, @NonNull String password);

    @Deprecated
    void capture(@NonNull String channelId, @NonNull String userId, @NonNull String password, int quality);
    void beginLive(@NonNull String channelId, int quality);
    void beginLive(@NonNull String channelId);
    void dispose();
    void destroy();

    @Deprecated
    void setClient(PublishClient client);

    void setPlayerBufferingIndicator(@NonNull View view);

    void setRenderScreenSize(int size);

    void switchEffect();

    void setDefaultCamera(boolean backCamera);

}
