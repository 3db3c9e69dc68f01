/*
 * Holds mutable playback state: ready and paused flags, both false at first, and a list of
 * integers. The getter returns the list itself, so callers change it directly.
 */
package com.easefun.polyvsdk.video;

import java.util.ArrayList;

class PlaybackFlags{
    private boolean ready = false;
    private ArrayList<Integer> items = null;
    private boolean paused = false;

    PlaybackFlags(){
        items = new ArrayList<>();
    }
    boolean getReady(){
        return ready;
    }
    ArrayList<Integer> getItems(){
        return items;
    }
    boolean getPaused(){
        return paused;
    }
    void setReady(boolean ready){
        this.ready = ready;
    }
    void setPaused(boolean paused){
        this.paused = paused;
    }
}
