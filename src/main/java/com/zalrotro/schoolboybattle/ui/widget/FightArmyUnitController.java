/*
 * Drives the view of one army unit during a fight. The view holds four stacked images (normal,
 * block, kick, death) with one visible at a time, a counter of units left and a label for losses.
 * Type picks the left-side or right-side images. Calls must go in order: construct, inflate to
 * create the views, init to load images and reset the count, then normal, kick, block or rip for
 * each fight step. Once rip has run, the other state calls do nothing.
 */
package com.zalrotro.schoolboybattle.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrotro.schoolboybattle.App;
import com.zalrotro.schoolboybattle.R;
import com.zalrotro.schoolboybattle.api.model.SBArmyItem;
import com.zalrotro.schoolboybattle.ui.helper.GameSounds;
import com.zalrotro.schoolboybattle.utils.CodeUtils;
import com.squareup.picasso.Picasso;

public class FightArmyUnitController {

    /**
     * Supplies the side-specific image URLs for a unit and a hook that runs on the freshly
     * inflated view.
     */
    public static interface Type {
        public void init(View view);

        public String battle(SBArmyItem armyItem);

        public String battleBlock(SBArmyItem armyItem);

        public String battleKick(SBArmyItem armyItem);
    }

    /**
     * LEFT and RIGHT differ only in which preview getters of SBArmyItem they read; both init hooks
     * do nothing.
     */
    public static enum TypeImpl implements Type {
        LEFT {
            @Override
            public void init(View unit) {

            }

            @Override
            public String battle(SBArmyItem armyItem) {
                return armyItem.getPreviewBattleLeft();
            }

            @Override
            public String battleBlock(SBArmyItem armyItem) {
                return armyItem.getPreviewBattleLeftBlock();
            }

            @Override
            public String battleKick(SBArmyItem armyItem) {
                return armyItem.getPreviewBattleLeftKick();
            }
        },
        RIGHT {
            @Override
            public void init(View unit) {

            }

            @Override
            public String battle(SBArmyItem armyItem) {
                return armyItem.getPreviewBattleRight();
            }

            @Override
            public String battleBlock(SBArmyItem armyItem) {
                return armyItem.getPreviewBattleRightBlock();
            }

            @Override
            public String battleKick(SBArmyItem armyItem) {
                return armyItem.getPreviewBattleRightKick();
            }
        }
    }

    private final Type type;
    private final SBArmyItem armyItem;
    private GameSounds soundsBattle;
    /**
     * Created in the constructor, so it posts to the looper of the thread that builds the
     * controller; block uses it to delay the defence sound.
     */
    private Handler handler;

    private View view;
    private ImageView image;
    private ImageView imageBlock;
    private ImageView imageKick;
    private ImageView imageRip;
    private TextView current;
    private TextView losses;
    /**
     * Units left on screen; init sets it from the item's count and block lowers it. The item
     * itself is not changed.
     */
    private int currentCount;
    /**
     * Set by rip; nothing in this class resets it, including init.
     */
    private boolean isRip;

    public FightArmyUnitController(Type type, SBArmyItem armyItem) {
        this.type = type;
        this.armyItem = armyItem;
        this.soundsBattle = App.getInstance().getGameSounds();
        this.handler = new Handler();
    }

    public SBArmyItem getArmyItem() {
        return armyItem;
    }

    /**
     * Must run before init or any state call, since they use the views found here; the view is not
     * attached, so the caller adds the returned view.
     */
    public View inflate(Context c, ViewGroup parent) {
        view = LayoutInflater.from(c).inflate(R.layout.fight_army_unit, parent, false);
        type.init(view);
        image = (ImageView) view.findViewById(R.id.army_unit_image);
        imageBlock = (ImageView) view.findViewById(R.id.army_unit_image_block);
        imageKick = (ImageView) view.findViewById(R.id.army_unit_image_kick);
        imageRip = (ImageView) view.findViewById(R.id.army_unit_image_rip);
        current = (TextView) view.findViewById(R.id.army_unit_value_current);
        losses = (TextView) view.findViewById(R.id.army_unit_value_losses);
        return view;
    }

    /**
     * Picasso loads the images asynchronously. The normal image is left visible and the block and
     * kick images hidden, which gives showImage a known starting state.
     */
    public void init() {
        Picasso.with(image.getContext()).load(type.battle(armyItem))
            .transform(CodeUtils.XHDPI_TRANSFORM).into(image);
        Picasso.with(imageBlock.getContext()).load(type.battleBlock(armyItem))
            .transform(CodeUtils.XHDPI_TRANSFORM).into(imageBlock);
        Picasso.with(imageKick.getContext()).load(type.battleKick(armyItem))
            .transform(CodeUtils.XHDPI_TRANSFORM).into(imageKick);
        Picasso.with(imageRip.getContext()).load(armyItem.getPreviewBattleRip())
            .transform(CodeUtils.XHDPI_TRANSFORM).into(imageRip);
        currentCount = armyItem.getCount();
        current.setText(CodeUtils.amountToString(currentCount, true));
        image.setVisibility(View.VISIBLE);
        imageBlock.setVisibility(View.INVISIBLE);
        imageKick.setVisibility(View.INVISIBLE);
    }

    public void normal(boolean animation) {
        if (!isRip) {
            showImage(image, 0, animation);
            current.setBackgroundResource(R.drawable.count_army);
        }
    }

    public void kick(boolean animation) {
        if (!isRip) {
            showImage(imageKick, 0, animation);
            // An animated kick plays the attack sound for this unit type, and an instant kick
            // plays the generic kick sound.
            if (animation) soundsBattle.attack(armyItem.getType());
            else soundsBattle.kick();
            current.setBackgroundResource(R.drawable.count_army);
        }
    }

    public void rip(boolean animation) {
        // The flag is set before the image swap, so later normal, kick and block calls do nothing.
        isRip = true;
        showImage(imageRip, 0, animation);
        current.setVisibility(View.INVISIBLE);
    }

    /**
     * Losses equal to or above the units left kill the unit. For example, with 10 units, losses of
     * 4 show 6 left and "4" in the losses label, while losses of 10 call rip.
     */
    public void block(boolean animation, final long losses) {
        if (!isRip) {
            if (currentCount - losses <= 0) rip(animation);
            else {
                // Compound assignment narrows the long result back to int.
                currentCount -= losses;
                current.setText(String.valueOf(currentCount));
                this.losses.setText(String.valueOf(losses));
                if (animation) {
                    final Animation lossesAnimation = AnimationUtils.loadAnimation(image.getContext(), R.anim.unit_losses);
                    lossesAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // The defence sound and the losses background are delayed by the
                            // animation's start offset, so they start when the losses label begins
                            // to animate.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    soundsBattle.defence(armyItem.getType());
                                    current.setBackgroundResource(R.drawable.losses_count_army);
                                }
                            }, lossesAnimation.getStartOffset());
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) { }

                        @Override
                        public void onAnimationRepeat(Animation animation) { }
                    });
                    this.losses.startAnimation(lossesAnimation);
                } else current.setBackgroundResource(R.drawable.losses_count_army);
                // The block image fades in 300 ms after the call starts.
                showImage(imageBlock, 300, animation);
            }
        }
    }

    /**
     * Finds the image now shown by checking normal, kick and block in that order and falling back
     * to the death image. If the target is already shown, nothing happens. Visibility changes at
     * once; the 200 ms alpha animations, delayed by startOffset, only fade the swap visually.
     */
    private void showImage(ImageView showImage, long startOffset, boolean animation) {
        ImageView hideImage;
        if (image.getVisibility() == View.VISIBLE) hideImage = image;
        else if (imageKick.getVisibility() == View.VISIBLE) hideImage = imageKick;
        else if (imageBlock.getVisibility() == View.VISIBLE) hideImage = imageBlock;
        else hideImage = imageRip;
        if (showImage != hideImage) {
            showImage.setVisibility(View.VISIBLE);
            hideImage.setVisibility(View.INVISIBLE);
            if (animation) {
                Animation showAnimation = new AlphaAnimation(0.0f, 1.0f);
                showAnimation.setDuration(200);
                showAnimation.setStartOffset(startOffset);
                showImage.startAnimation(showAnimation);
                Animation hideAnimation = new AlphaAnimation(1.0f, 0.0f);
                hideAnimation.setDuration(200);
                hideAnimation.setStartOffset(startOffset);
                hideImage.startAnimation(hideAnimation);
            }
        }
    }

    public View getView() {
        return view;
    }
}
