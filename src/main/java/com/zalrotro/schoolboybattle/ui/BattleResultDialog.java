/*
 * Shows the outcome of a finished battle from an SBBattleResult: a win or fail picture and text,
 * both sides' avatars, names, levels and hero previews, each side's lost army units, and the coins
 * and XP the player earned. The static show packs the result into the fragment arguments, and
 * onViewCreated reads it back and binds every view from it. The dialog cannot be cancelled, so the
 * OK button is the way out, and it both dismisses the dialog and finishes the hosting activity.
 */
package com.zalrotro.schoolboybattle.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrotro.schoolboybattle.R;
import com.zalrotro.schoolboybattle.api.model.SBArmyItem;
import com.zalrotro.schoolboybattle.api.model.SBBattleResult;
import com.zalrotro.schoolboybattle.api.model.SBStats;
import com.zalrotro.schoolboybattle.api.model.SBUser;
import com.zalrotro.schoolboybattle.ui.helper.SoundClickListener;
import com.zalrotro.schoolboybattle.utils.CodeUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class BattleResultDialog extends NoTitlteDialog {

    private static final String RESULT_KEY = "RESULT_KEY";
    private static final String TAG = "BattleResultDialog";

    /**
     * If a fragment with TAG already exists the call does nothing, so a repeated result delivery
     * never stacks two dialogs.
     */
    public static void show(BaseFightActivity activity, SBBattleResult result) {
        if (activity.getFragmentManager().findFragmentByTag(TAG) == null) {
            Bundle bundle = new Bundle();
            // Keeping the result in the arguments rather than in a field means getArguments still
            // returns it when the system recreates the fragment.
            bundle.putParcelable(RESULT_KEY, result);

            BattleResultDialog battleResultDialog = new BattleResultDialog();
            battleResultDialog.setArguments(bundle);

            show(activity.getFragmentManager(), battleResultDialog, TAG);
        }
    }

    @Override
    public int layoutId() {
        return R.layout.dialog_battle_result;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Back presses and outside taps are ignored, so leaving always goes through closeDialog
        // and its activity-finishing step.
        setCancelable(false);

        final SBBattleResult result = getArguments().getParcelable(RESULT_KEY);
        final SBStats statistic = result.getResult();
        final SBUser user = result.getPlayer();
        final SBUser opponent = result.getEnemy();

        // Only the literal winner value "player" counts as a win; any other value, including null,
        // shows the fail image and text, and calling equals on the literal avoids a null
        // dereference.
        boolean isWin = "player".equals(statistic.getWinner());
        ImageView image = (ImageView) view.findViewById(R.id.battle_result_image);
        image.setImageResource(isWin ? R.drawable.win_buttle : R.drawable.fail_battle);

        TextView textWinOrFail = (TextView) view.findViewById(R.id.battle_result_text);
        textWinOrFail.setText(isWin ? R.string.win_battle : R.string.fail_battle);

        ImageView avatarYou = (ImageView) view.findViewById(R.id.battle_result_left_stone);
        ImageView avatarOpposite = (ImageView) view.findViewById(R.id.battle_result_right_stone);

        Picasso.with(getActivity()).load(user.getAvatar()).into(avatarYou);
        Picasso.with(getActivity()).load(opponent.getAvatar()).into(avatarOpposite);

        TextView nameYou = (TextView) view.findViewById(R.id.battle_result_name_left);
        TextView nameOpposite = (TextView) view.findViewById(R.id.battle_result_name_right);

        nameYou.setText(user.getName());
        nameOpposite.setText(opponent.getName());

        TextView message = (TextView) view.findViewById(R.id.battle_result_message);
        message.setText(statistic.getMessage());

        TextView levelYou = (TextView) view.findViewById(R.id.battle_result_level_left);
        TextView levelOpposite = (TextView) view.findViewById(R.id.battle_result_level_right);
        levelYou.setText(String.valueOf(user.getHero().getFeatures().getLevel()));
        // The opponent may have no hero, in which case the level reads "0" and the hero preview
        // below is not loaded; the player's hero is read unchecked, so it must be present.
        levelOpposite.setText(opponent.getHero() == null ? "0" : String.valueOf(opponent.getHero().getFeatures().getLevel()));

        ImageView heroYou = (ImageView) view.findViewById(R.id.battle_result_hero_you);
        ImageView heroOpposite = (ImageView) view.findViewById(R.id.battle_result_hero_opposite);

        Picasso.with(getActivity()).load(user.getHero().getPreviewResult()).into(heroYou);
        if (opponent.getHero() != null) {
            Picasso.with(getActivity()).load(opponent.getHero().getPreviewResult()).into(heroOpposite);
        }

        LinearLayout loosesYou = (LinearLayout) view.findViewById(R.id.battle_result_losses_container_you);
        LinearLayout loosesOpposite = (LinearLayout) view.findViewById(R.id.battle_result_losses_container_opposite);

        // The left container lists the player's losses and the right one the enemy's, each taken
        // from that side's army list in the statistics.
        fillLoosesContainer(loosesYou, statistic.getPlayer().getArmy());
        fillLoosesContainer(loosesOpposite, statistic.getEnemy().getArmy());

        TextView coins = (TextView) view.findViewById(R.id.battle_result_coins);
        TextView xp = (TextView) view.findViewById(R.id.battle_result_xp);

        // Coins and XP are taken from the player's side of the statistics only.
        coins.setText(String.valueOf(statistic.getPlayer().getWarCoins()));
        xp.setText(String.valueOf(statistic.getPlayer().getXp()));

        view.findViewById(R.id.battle_result_ok).setOnClickListener(new SoundClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        }));
    }

    /**
     * Appends one inflated row per army entry without clearing the container first, so an empty
     * list leaves it as laid out. The row is inflated with attachToRoot false so it gets the
     * container's layout params, and is then added explicitly.
     */
    private void fillLoosesContainer(LinearLayout container, List<SBArmyItem> looses) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (SBArmyItem army : looses) {
            View viewItem = inflater.inflate(R.layout.looses_army_item, container, false);
            ImageView imageView = (ImageView) viewItem.findViewById(R.id.looses_army_item_image);
            Picasso.with(getActivity()).load(army.getPreviewBattle())
                    .transform(CodeUtils.XHDPI_TRANSFORM).into(imageView);

            TextView count = (TextView) viewItem.findViewById(R.id.looses_army_item_text);
            // The count is shown as a loss with a leading minus, for example 3 becomes "-3".
            count.setText(String.format("-%d", army.getCount()));

            container.addView(viewItem);
        }
    }

    private void closeDialog() {
        // Dismissing with state loss allowed keeps the call from throwing if the activity has
        // already saved its state; finishing the activity afterwards closes the battle screen.
        dismissAllowingStateLoss();
        getActivity().finish();
    }
}
