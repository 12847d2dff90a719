package com.zalrotro.schoolboybattle.ui.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.zalrotro.schoolboybattle.R;

/**
 * Holds a screen's content and, while loading, covers it with a progress that takes the taps.
 */
public class LoadingView extends FrameLayout {

    private final FrameLayout cover;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cover = new FrameLayout(context);
        cover.setId(R.id.loading_progress);
        cover.setBackgroundColor(ContextCompat.getColor(context, R.color.loading_cover));
        cover.setClickable(true);
        cover.setVisibility(GONE);
        cover.addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(cover, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The cover is brought to the front each time, over the content and over views added later.
     */
    public void setLoading(boolean loading) {
        cover.setVisibility(loading ? VISIBLE : GONE);
        if (loading) {
            cover.bringToFront();
        }
    }
}
