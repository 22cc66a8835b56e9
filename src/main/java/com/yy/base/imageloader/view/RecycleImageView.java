package com.yy.base.imageloader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The ImageView that layouts use for images ImageLoader loads.
 */
public class RecycleImageView extends ImageView {

    /**
     * Only the XML inflation constructor exists; it cannot be built in code from a context alone.
     */
    public RecycleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
