// Stand-in of DanmakuFlameMaster's DanmakuTextureView (the danmaku library is served by no registry).
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * A danmaku (comment overlay) view. This stand-in draws no comments, so there are none on screen
 * to clear.
 */
public class DanmakuTextureView extends TextureView {
    public DanmakuTextureView(Context context) {
        super(context);
    }

    public DanmakuTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clearDanmakusOnScreen() {
    }
}
