package com.zalrotro.schoolboybattle.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The secret-ad frame that AdHelper shows or hides by the config's chance. It keeps the banner it
 * is given and passes no touches on to it.
 */
public class FrameLL extends FrameLayout {

    private View view;

    public FrameLL(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setView(View view) {
        this.view = view;
    }
}
