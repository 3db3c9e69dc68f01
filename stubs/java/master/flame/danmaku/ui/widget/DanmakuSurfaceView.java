// Stand-in of DanmakuFlameMaster's DanmakuSurfaceView (the danmaku library is served by no registry).
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * A danmaku (comment overlay) view. This stand-in draws no comments, so there are none on screen
 * to clear.
 */
public class DanmakuSurfaceView extends SurfaceView {
    public DanmakuSurfaceView(Context context) {
        super(context);
    }

    public DanmakuSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clearDanmakusOnScreen() {
    }
}
