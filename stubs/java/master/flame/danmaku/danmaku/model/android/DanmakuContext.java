// Stand-in of DanmakuFlameMaster's danmaku settings (the danmaku library is served by no registry).
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

/**
 * The settings of a danmaku view, and the factory of its danmaku.
 */
public class DanmakuContext {

    public static DanmakuContext create() {
        return new DanmakuContext();
    }

    /**
     * @param type {@link BaseDanmaku#TYPE_SCROLL_RL}, {@link BaseDanmaku#TYPE_FIX_BOTTOM} or {@link BaseDanmaku#TYPE_FIX_TOP}
     */
    public BaseDanmaku createDanmaku(int type) {
        return new BaseDanmaku(type);
    }
}
