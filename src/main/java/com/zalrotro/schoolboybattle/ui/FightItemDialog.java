/*
 * Base for the fight-item dialogs, which show one parcelable item with its stats and a submit
 * button. The item travels in the fragment arguments: putData stores it and onViewCreated reads it
 * back into data, so it must be called before the dialog is shown. onViewCreated binds the shared
 * views, and subclasses call it first and then fill them in. The submit button goes through a
 * SoundClickListener to the abstract submit method each subclass implements.
 */
package com.zalrotro.schoolboybattle.ui;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrotro.schoolboybattle.R;
import com.zalrotro.schoolboybattle.ui.helper.SoundClickListener;
import com.zalrotro.schoolboybattle.ui.widget.LoadingView;

public abstract class FightItemDialog<T extends Parcelable> extends NoTitlteDialog {
    private static final String DATA_KEY = "DATA_KEY";

    /**
     * Filled from the arguments in onViewCreated; null before that runs.
     */
    protected T data;
    protected TextView title;
    protected ImageView image;
    protected TextView description;
    protected TextView force;
    protected TextView protect;
    protected TextView health;
    protected TextView magicalDefense;
    protected TextView magicalForce;
    protected TextView manaVolume;
    protected TextView submit;
    protected TextView needLevel;
    protected LoadingView loadingView;

    protected void putData(T data) {
        Bundle bundle = new Bundle();
        // Kept in the arguments rather than only in a field, since fragment arguments survive the
        // dialog being recreated.
        bundle.putParcelable(DATA_KEY, data);
        setArguments(bundle);
    }

    @Override
    public int layoutId() {
        return R.layout.dialog_fight_item;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        data = getArguments().getParcelable(DATA_KEY);
        loadingView = (LoadingView) view.findViewById(R.id.dialog_fight_item_loader);
        bindCloseDialog(view);
        title = (TextView) view.findViewById(R.id.dialog_fight_item_title);
        image = (ImageView) view.findViewById(R.id.dialog_fight_item_image);
        description = (TextView) view.findViewById(R.id.dialog_fight_item_desc);
        force = (TextView) view.findViewById(R.id.dialog_fight_item_force);
        protect = (TextView) view.findViewById(R.id.dialog_fight_item_protect);
        health = (TextView) view.findViewById(R.id.dialog_fight_item_health);
        magicalDefense = (TextView) view.findViewById(R.id.dialog_fight_item_magic_defence);
        magicalForce = (TextView) view.findViewById(R.id.dialog_fight_item_magic_force);
        manaVolume = (TextView) view.findViewById(R.id.dialog_fight_item_mana_volume);
        submit = (TextView) view.findViewById(R.id.dialog_fight_item_submit);
        // Each click on the submit view is wrapped by SoundClickListener and then handed to the
        // subclass's submit.
        submit.setOnClickListener(new SoundClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                submit();
            }
        }));
        needLevel = (TextView) view.findViewById(R.id.dialog_fight_item_need_level);
    }

    protected abstract void submit();
}
