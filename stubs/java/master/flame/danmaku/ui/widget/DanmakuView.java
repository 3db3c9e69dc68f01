// Stand-in of DanmakuFlameMaster's DanmakuView (the danmaku library is served by no registry).
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;

/**
 * A danmaku (comment overlay) view. This stand-in draws nothing: it keeps the danmaku added to it
 * as the ones on screen.
 */
public class DanmakuView extends View implements IDanmakuView {
    private final List<BaseDanmaku> onScreen = new CopyOnWriteArrayList<>();
    private final long startTime = SystemClock.uptimeMillis();

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addDanmaku(BaseDanmaku item) {
        onScreen.add(item);
    }

    @Override
    public long getCurrentTime() {
        return SystemClock.uptimeMillis() - startTime;
    }

    /** the danmaku on screen */
    public List<BaseDanmaku> getCurrentVisibleDanmakus() {
        return onScreen;
    }

    public void clearDanmakusOnScreen() {
        onScreen.clear();
    }
}
