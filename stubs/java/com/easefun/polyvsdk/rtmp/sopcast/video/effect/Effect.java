package com.easefun.polyvsdk.rtmp.sopcast.video.effect;

/**
 * Stand-in of the GL filter the camera renderer draws the preview through; there is no
 * renderer here, so it only tells which filter is set.
 */
public class Effect {
}
