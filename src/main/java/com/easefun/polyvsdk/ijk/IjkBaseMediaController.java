/*
 * Abstract, deprecated alias of PolyvBaseMediaController: each of the four constructors passes its
 * arguments unchanged to the matching superclass constructor, so subclasses written against the
 * old name keep working.
 */
package com.easefun.polyvsdk.ijk;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;

import com.easefun.polyvsdk.video.PolyvBaseMediaController;

@Deprecated
public abstract class IjkBaseMediaController extends PolyvBaseMediaController {

    public IjkBaseMediaController(Context context) {
        super(context);
    }

    public IjkBaseMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IjkBaseMediaController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public IjkBaseMediaController(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
