// Stand-in of DanmakuFlameMaster's danmaku view interface (the danmaku library is served by no registry).
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

/**
 * A view that shows danmaku (comments flying over the video).
 */
public interface IDanmakuView {

    void addDanmaku(BaseDanmaku item);

    /**
     * @return the view's play time in ms, the time base of the danmaku added to it
     */
    long getCurrentTime();
}
