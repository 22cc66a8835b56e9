package com.yy.framework.core.ui;

import android.view.View;
import android.view.ViewGroup;

/**
 * The app window's manager as far as this module needs it: the extension layer, a ViewGroup over
 * the app's content that floating prompts are added to.
 */
public class AbstractWindowManager {

    private final ViewGroup mExtLayer;

    public AbstractWindowManager(ViewGroup extLayer) {
        mExtLayer = extLayer;
    }

    public void addExtLayerContent(View view) {
        // Throws if the view already has a parent. Like any ViewGroup change, call this on the UI
        // thread.
        mExtLayer.addView(view);
    }

    public void removeExtLayerContent(View view) {
        // Removing a view that is not in the layer does nothing.
        mExtLayer.removeView(view);
    }
}
