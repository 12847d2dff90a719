/*
 * Base for the app's dialogs: it strips the title bar, makes the window background transparent and
 * inflates the layout that the subclass names in layoutId. It also supplies a show helper and a
 * close-button binder that the subclasses use.
 */
package com.zalrotro.schoolboybattle.ui;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.zalrotro.schoolboybattle.R;
import com.zalrotro.schoolboybattle.ui.helper.SoundClickListener;

public abstract class NoTitlteDialog extends DialogFragment {

    public abstract int layoutId();

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        return inflater.inflate(layoutId(), container, false);
    }

    /**
     * Committing with state loss avoids an exception when the dialog is shown after the activity
     * saved its state, but the dialog may then be lost.
     */
    public static void show(FragmentManager fragmentManager, DialogFragment dialog, String tag) {
        FragmentTransaction tr = fragmentManager.beginTransaction();
        tr.add(dialog, tag);
        tr.commitAllowingStateLoss();
    }

    /**
     * The given layout must contain a view with id close_dialog.
     */
    public void bindCloseDialog(View v) {
        v.findViewById(R.id.close_dialog).setOnClickListener(new SoundClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        }));
    }

}
