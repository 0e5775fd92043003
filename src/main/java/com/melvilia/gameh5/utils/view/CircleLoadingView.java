/*
 * An always-spinning ProgressBar that is shown or hidden through two visibility helpers.
 */
package com.melvilia.gameh5.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

/**
 * 启动页的转圈加载
 */
public class CircleLoadingView extends ProgressBar {

    /**
     * This is the only constructor, the one used for XML inflation, so the view is meant to be
     * declared in a layout.
     */
    public CircleLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Indeterminate mode makes it spin with no progress value.
        setIndeterminate(true);
    }

    public void startLoading() {
        setVisibility(View.VISIBLE);
    }

    /**
     * GONE also frees the view's layout space.
     */
    public void hideLoading() {
        setVisibility(View.GONE);
    }
}
