// Stand-in of DanmakuFlameMaster's danmaku item (the danmaku library is served by no registry).
package master.flame.danmaku.danmaku.model;

/**
 * One danmaku: its text and look, and when it shows.
 */
public class BaseDanmaku {
    public static final int TYPE_SCROLL_RL = 1;
    public static final int TYPE_FIX_BOTTOM = 4;
    public static final int TYPE_FIX_TOP = 5;

    public final int type;
    public CharSequence text;
    public float textSize;
    public int textColor;
    /** 0 for other users' danmaku, 1 for the user's own (shown with a border) */
    public byte priority;
    public boolean isLive;
    private long time;

    public BaseDanmaku(int type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
