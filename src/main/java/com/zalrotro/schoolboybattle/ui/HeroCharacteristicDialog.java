/*
 * Shows the current user's hero: avatar, name, level, experience and combat stats, plus images of
 * the completed mantras. All data comes from the user held by the hosting BaseFightActivity's
 * fightDM, so the dialog must be shown from such an activity. The change button closes this dialog
 * and opens SelectHeroDialog. Mantras are filtered to completed ones first; if none remain the
 * mantra title is hidden, otherwise one image per mantra is inflated into the grid.
 */
package com.zalrotro.schoolboybattle.ui;

import android.app.FragmentManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrotro.schoolboybattle.R;
import com.zalrotro.schoolboybattle.api.model.SBFeatures;
import com.zalrotro.schoolboybattle.api.model.SBHero;
import com.zalrotro.schoolboybattle.api.model.SBMantra;
import com.zalrotro.schoolboybattle.api.model.SBUser;
import com.zalrotro.schoolboybattle.utils.CodeUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HeroCharacteristicDialog extends NoTitlteDialog {
    private static final String TAG = HeroCharacteristicDialog.class.getSimpleName();

    /**
     * No arguments are needed, since everything shown is read from the activity when the view is
     * created.
     */
    public static void show(final FragmentManager fragmentManager) {
        HeroCharacteristicDialog dialog = new HeroCharacteristicDialog();
        show(fragmentManager, dialog, TAG);
    }

    @Override
    public int layoutId() {
        return R.layout.dialog_hero_characteristic;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindCloseDialog(view);
        ImageView avatar = (ImageView) view.findViewById(R.id.hero_characteristic_avatar);
        TextView name = (TextView) view.findViewById(R.id.hero_characteristic_name);
        view.findViewById(R.id.hero_characteristic_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Dismissed before the hero selection dialog opens, so the two dialogs are not
                // shown together.
                dismissAllowingStateLoss();
                SelectHeroDialog.show(getFragmentManager());
            }
        });
        TextView special = (TextView) view.findViewById(R.id.hero_characteristic_special);

        TextView level = (TextView) view.findViewById(R.id.hero_characteristic_level);
        TextView experience = (TextView) view.findViewById(R.id.hero_characteristic_experience);
        TextView damage = (TextView) view.findViewById(R.id.hero_characteristic_damage);
        TextView protection = (TextView) view.findViewById(R.id.hero_characteristic_protection);
        TextView mana = (TextView) view.findViewById(R.id.hero_characteristic_mana);
        TextView magicDamage = (TextView) view.findViewById(R.id.hero_characteristic_magic_damage);
        TextView magicProtection = (TextView) view.findViewById(R.id.hero_characteristic_magic_protection);

        GridLayout mantraContainer = (GridLayout) view.findViewById(R.id.hero_characteristic_magic_container);

        // The cast needs a BaseFightActivity host; any other activity makes it fail.
        SBUser user = ((BaseFightActivity) getActivity()).fightDM.getUser();
        SBHero sbHero = user.getHero();
        SBFeatures features = sbHero.getFeatures();

        Picasso.with(getActivity()).load(user.getHero().getPreviewSmall()).into(avatar);
        name.setText(user.getName());
        // Each stat is put into its own format string, so the labels and layout come from the
        // string resources.
        level.setText(String.format(getString(R.string.hero_characteristic_level), features.getLevel()));
        experience.setText(String.format(getString(R.string.hero_characteristic_experience), CodeUtils.amountToString(features.getXp(), true)));
        damage.setText(String.format(getString(R.string.hero_characteristic_damage), features.getForce()));
        protection.setText(String.format(getString(R.string.hero_characteristic_protection), features.getDefense()));
        mana.setText(String.format(getString(R.string.hero_characteristic_mana), features.getManaVolume()));
        magicDamage.setText(String.format(getString(R.string.hero_characteristic_magic_damage), features.getMagicalForce()));
        magicProtection.setText(String.format(getString(R.string.hero_characteristic_magic_protection), features.getMagicalDefense()));

        // Only completed mantras are kept; the list decides whether the mantra title shows at all.
        ArrayList<SBMantra> availableMantras = new ArrayList<SBMantra>();
        for (SBMantra mantra : sbHero.getMantras()) {
            if (mantra.isCompleted()) {
                availableMantras.add(mantra);
            }
        }

        if (CodeUtils.isEmpty(availableMantras)) {
            view.findViewById(R.id.hero_characteristic_magic_title).setVisibility(View.GONE);
        } else {
            for (SBMantra mantra : availableMantras) {
                if (mantra.isCompleted()) {
                    // Inflated with attachToRoot false so the layout parameters come from the grid
                    // while the view is added by the explicit addView call.
                    ImageView item = (ImageView) LayoutInflater.from(getActivity()).inflate(R.layout.hero_charackeristic_mantra_image, mantraContainer, false);
                    mantraContainer.addView(item);
                    // The preview loads into the image after it is added to the grid.
                    Picasso.with(getActivity()).load(mantra.getPreview()).into(item);
                }
            }
        }
    }
}
