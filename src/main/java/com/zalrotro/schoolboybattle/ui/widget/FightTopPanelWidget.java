/*
 * Inflates the fight_top_panel layout into itself, keeps the views it updates, and routes taps on
 * seven controls through SoundClickListener back to its own onClick. bindValues fills the hero
 * picture, level, mana bar and the crystal and gold amounts from one SBUser. Nothing here
 * refreshes them, so they show the user passed in last. onClick casts the context to
 * BaseFightActivity and calls the activity method for the tapped control, while the crystal and
 * gold controls open ShopWarcoinsActivity.
 */
package com.zalrotro.schoolboybattle.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrotro.schoolboybattle.R;
import com.zalrotro.schoolboybattle.api.model.SBFeatures;
import com.zalrotro.schoolboybattle.api.model.SBUser;
import com.zalrotro.schoolboybattle.ui.BaseFightActivity;
import com.zalrotro.schoolboybattle.ui.ShopWarcoinsActivity;
import com.zalrotro.schoolboybattle.ui.helper.SoundClickListener;
import com.zalrotro.schoolboybattle.utils.CodeUtils;
import com.squareup.picasso.Picasso;

/**
 * The top panel of the fight screens: hero and level, mana, crystals and gold coins, and the
 * buttons for ratings and settings. It must sit in a BaseFightActivity, whose methods its
 * controls call.
 */
public class FightTopPanelWidget extends FrameLayout implements View.OnClickListener {

    private ImageView heroImage;
    private TextView level;
    private ProgressBar mana;
    private TextView crystals;
    private TextView gold;

    public FightTopPanelWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.fight_top_panel, this);

        heroImage = (ImageView) findViewById(R.id.top_panel_hero_image);
        level = (TextView) findViewById(R.id.top_panel_level);
        mana = (ProgressBar) findViewById(R.id.top_panel_mana);
        crystals = (TextView) findViewById(R.id.top_panel_crystals);
        gold = (TextView) findViewById(R.id.top_panel_gold);

        // top_panel_crystals and top_panel_gold serve both as labels and as click targets. Every
        // id here must exist in the layout, or findViewById returns null and setOnClickListener
        // throws.
        int[] controls = {R.id.top_panel_hero, R.id.top_panel_mana_speed, R.id.top_panel_crystals, R.id.top_panel_gold,
                R.id.top_panel_vk_rating, R.id.top_panel_google_rating, R.id.top_panel_setting};
        for (int id : controls) {
            findViewById(id).setOnClickListener(new SoundClickListener(this));
        }
    }

    /**
     * The user must have a hero with features.
     */
    public void bindValues(SBUser user) {
        SBFeatures features = user.getHero().getFeatures();
        // Picasso loads the small preview asynchronously, and a later bind into the same ImageView
        // replaces a request still pending.
        Picasso.with(getContext()).load(user.getHero().getPreviewSmall()).into(heroImage);
        level.setText(String.valueOf(features.getLevel()));
        // mana progress runs from 0 to 100 (full)
        mana.setProgress(features.getManaProgress());
        // Amounts are grouped by thousands with spaces, so 15000 crystals shows as "15 000".
        crystals.setText(CodeUtils.amountToString(user.getCrystals()));
        gold.setText(CodeUtils.amountToString(user.getGold()));
    }

    @Override
    public void onClick(View v) {
        // The cast throws ClassCastException if the panel is inflated with any other context,
        // including a wrapper around the activity.
        BaseFightActivity activity = (BaseFightActivity) getContext();
        int id = v.getId();
        if (id == R.id.top_panel_hero) {
            activity.clickHero();
        } else if (id == R.id.top_panel_mana_speed) {
            activity.speedMana();
        } else if (id == R.id.top_panel_vk_rating) {
            activity.clickVkRating();
        } else if (id == R.id.top_panel_google_rating) {
            activity.clickGoogleRating();
        } else if (id == R.id.top_panel_setting) {
            activity.clickSetting();
        } else {
            // crystals and gold open the shop where both are bought
            ShopWarcoinsActivity.start(activity);
        }
    }
}
