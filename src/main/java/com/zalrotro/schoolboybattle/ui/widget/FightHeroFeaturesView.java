/*
 * Compound view showing the hero's level and four combat stats as plain numbers. init inflates the
 * layout and finds the text views, and bind copies the values from the user's hero features.
 */
package com.zalrotro.schoolboybattle.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalrotro.schoolboybattle.R;
import com.zalrotro.schoolboybattle.api.model.SBFeatures;
import com.zalrotro.schoolboybattle.api.model.SBUser;

public class FightHeroFeaturesView extends FrameLayout {

    private TextView level;
    private TextView force;
    private TextView protect;
    private TextView magicDamage;
    private TextView magicProtection;

    public FightHeroFeaturesView(Context context) {
        super(context);
        init();
    }

    public FightHeroFeaturesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FightHeroFeaturesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflating into this view makes the layout's children reachable through findViewById
        // below.
        LayoutInflater.from(getContext()).inflate(R.layout.fight_hero_features, this);

        level = (TextView) findViewById(R.id.hero_features_level);
        force = (TextView) findViewById(R.id.hero_features_force_value);
        protect = (TextView) findViewById(R.id.hero_features_protect_value);
        magicDamage = (TextView) findViewById(R.id.hero_features_magic_damage_value);
        magicProtection = (TextView) findViewById(R.id.hero_features_magic_protection_value);
    }

    public void bind(SBUser user) {
        // If the user, hero or features is missing, every field keeps its previous text.
        if (user != null && user.getHero() != null && user.getHero().getFeatures() != null) {
            SBFeatures features = user.getHero().getFeatures();
            level.setText(String.valueOf(features.getLevel()));
            force.setText(String.valueOf(features.getForce()));
            // The protect field shows the defense value, and the two magic fields show magical
            // force and magical defense.
            protect.setText(String.valueOf(features.getDefense()));
            magicDamage.setText(String.valueOf(features.getMagicalForce()));
            magicProtection.setText(String.valueOf(features.getMagicalDefense()));
        }
    }
}
