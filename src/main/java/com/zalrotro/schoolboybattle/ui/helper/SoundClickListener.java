/*
 * Wraps a click listener so every click first plays the tap sound through the application's
 * GameSounds and then passes the same view to the wrapped listener.
 */
package com.zalrotro.schoolboybattle.ui.helper;

import android.view.View;

import com.zalrotro.schoolboybattle.App;

public class SoundClickListener implements View.OnClickListener {
    private final View.OnClickListener clickListener;

    public SoundClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Final, so a subclass cannot override this method and skip the sound.
     */
    @Override
    public final void onClick(View v) {
        App.getInstance().getGameSounds().tap();
        clickListener.onClick(v);
    }
}
