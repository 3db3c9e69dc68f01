// Stand-in of DanmakuFlameMaster's DanmakuView (the danmaku library is served by no registry).
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A danmaku (comment overlay) view. This stand-in draws no comments, so there are none on screen
 * to clear.
 */
public class DanmakuView extends View {
    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clearDanmakusOnScreen() {
    }
}
