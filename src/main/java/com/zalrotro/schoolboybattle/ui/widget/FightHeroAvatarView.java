/*
 * Compound view showing a fighter's battle image, name and up to eleven equipment icons. init
 * inflates the layout and collects the icon views. bind fills them from the user's equipped slots
 * and then the backpack, and an icon becomes visible only once its image has loaded.
 */
package com.zalrotro.schoolboybattle.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrotro.schoolboybattle.R;
import com.zalrotro.schoolboybattle.api.model.SBEquipment;
import com.zalrotro.schoolboybattle.api.model.SBShopItem;
import com.zalrotro.schoolboybattle.api.model.SBUser;
import com.zalrotro.schoolboybattle.utils.CodeUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FightHeroAvatarView extends FrameLayout {

    private ImageView hero;
    private TextView name;
    /**
     * Icon views in layout order, from weapon_1 to weapon_11; bind fills them starting at index 0.
     */
    private final ArrayList<ImageView> weapons = new ArrayList<>();

    public FightHeroAvatarView(Context context) {
        super(context);
        init();
    }

    public FightHeroAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FightHeroAvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.fight_hero_avatar, this);

        hero = (ImageView) findViewById(R.id.hero_avatar_image);
        name = (TextView) findViewById(R.id.hero_avatar_name);

        // Clearing first keeps the list at exactly the eleven views, even if init runs again.
        weapons.clear();
        weapons.add((ImageView) findViewById(R.id.hero_avatar_weapon_1));
        weapons.add((ImageView) findViewById(R.id.hero_avatar_weapon_2));
        weapons.add((ImageView) findViewById(R.id.hero_avatar_weapon_3));
        weapons.add((ImageView) findViewById(R.id.hero_avatar_weapon_4));
        weapons.add((ImageView) findViewById(R.id.hero_avatar_weapon_5));
        weapons.add((ImageView) findViewById(R.id.hero_avatar_weapon_6));
        weapons.add((ImageView) findViewById(R.id.hero_avatar_weapon_7));
        weapons.add((ImageView) findViewById(R.id.hero_avatar_weapon_8));
        weapons.add((ImageView) findViewById(R.id.hero_avatar_weapon_9));
        weapons.add((ImageView) findViewById(R.id.hero_avatar_weapon_10));
        weapons.add((ImageView) findViewById(R.id.hero_avatar_weapon_11));
    }

    /**
     * A null user leaves the view unchanged. For a non-null user, getEquipment must not be null,
     * because it is read without a check.
     */
    public void bind(SBUser user) {
        if (user != null) {
            if (user.getHero() != null) Picasso.with(getContext()).load(user.getHero().getPreviewBattle()).into(hero);
            name.setText(user.getName());

            SBEquipment equipment = user.getEquipment();

            // collect equipped items from slots and bag
            final ArrayList<SBShopItem> equipmentList = new ArrayList<>();
            // Fixed icon order: body, left hand, right hand, head, then the backpack items in list
            // order.
            if (equipment.getBody() != null) equipmentList.add(equipment.getBody());
            if (equipment.getHandLeft() != null) equipmentList.add(equipment.getHandLeft());
            if (equipment.getHandRight() != null) equipmentList.add(equipment.getHandRight());
            if (equipment.getHead() != null) equipmentList.add(equipment.getHead());
            if (equipment.getBackpack() != null && equipment.getBackpack().size() > 0) equipmentList.addAll(equipment.getBackpack());

            // Bounded by both lists. For example, 14 items fill all 11 icons and drop the last 3,
            // while 3 items fill icons 0 to 2 and leave the rest untouched.
            for (int i = 0; i < equipmentList.size() && i < weapons.size(); i++) {
                final ImageView imageView = weapons.get(i);
                SBShopItem item = equipmentList.get(i);
                Picasso.with(getContext()).load(item.getIcon()).transform(CodeUtils.XHDPI_TRANSFORM).into(imageView, new Callback() {
                    // The icon is shown only after a successful load; a failed load leaves its
                    // visibility as it was.
                    @Override public void onSuccess() { imageView.setVisibility(VISIBLE); }

                    @Override public void onError() { }
                });
            }
        }
    }
}
