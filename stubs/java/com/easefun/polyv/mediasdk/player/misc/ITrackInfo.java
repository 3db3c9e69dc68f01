// Stand-in of the vendor's player library (no registry serves it).
package com.easefun.polyv.mediasdk.player.misc;

/**
 * One track of the open media (returned by IMediaPlayer.getTrackInfo()).
 */
public interface ITrackInfo {
    int MEDIA_TRACK_TYPE_UNKNOWN = 0;
    int MEDIA_TRACK_TYPE_VIDEO = 1;
    int MEDIA_TRACK_TYPE_AUDIO = 2;
    int MEDIA_TRACK_TYPE_TIMEDTEXT = 3;
    int MEDIA_TRACK_TYPE_SUBTITLE = 4;

    int getTrackType();

    String getLanguage();

    String getInfoInline();
}
