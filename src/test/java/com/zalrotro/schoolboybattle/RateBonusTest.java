/*
 * Robolectric tests of the two dialogs the hero screen shows a new player after a delay: the rate
 * dialog and the bonus dialog. heroScreenWith registers a player, opens the hero screen and waits
 * for the dialog, checking that it did not come before the delay. A rating of 4 opens the store
 * page and a closed dialog stops the server asking, both seen through rateAsked; a rating of 3
 * starts a chooser for an email carrying the device id. The bonus test checks the 500 coins shown
 * and that the dialog closes.
 */
package com.zalrotro.schoolboybattle;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RatingBar;

import com.zalrotro.schoolboybattle.ui.BonusDialog;
import com.zalrotro.schoolboybattle.ui.HeroFightActivity;
import com.zalrotro.schoolboybattle.ui.RateDialog;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.zalrotro.schoolboybattle.MineTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J24: the rate dialog; J25: the bonus dialog.
 */
public class RateBonusTest extends GameHost {

    /**
     * The first added fragment of that type, or null when none is shown.
     */
    static <T extends Fragment> T dialog(Activity activity, Class<T> type) {
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isAdded()) {
                return type.cast(f);
            }
        }
        return null;
    }

    /**
     * The next activity started with the action, past any other (ads).
     */
    static Intent started(Activity activity, String action) {
        // Started intents are taken off one by one; null comes back when none with that action is
        // left.
        Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && !action.equals(intent.getAction()));
        return intent;
    }

    static boolean rateAsked() {
        // Whether the server still asks this player to rate; the tests wait for it to turn false
        // once the dialog is answered.
        return App.getInstance().getApi().fightCheckRate(1).getPayload().isStatus();
    }

    /**
     * A new player's hero screen once the dialog of that type shows, no sooner than the delay.
     */
    static Activity heroScreenWith(Class<? extends Fragment> type, long delay) {
        register("nerd");
        // The start is taken before the activity is built, so the measured time includes its
        // setup.
        long start = System.currentTimeMillis();
        Activity hero = Robolectric.buildActivity(HeroFightActivity.class).setup().get();
        await(() -> dialog(hero, type) != null);
        assertTrue(System.currentTimeMillis() - start >= delay);
        return hero;
    }

    @Test
    public void rateDialogAfterTheDelayOpensTheStore() {
        Activity hero = heroScreenWith(RateDialog.class, 2000);
        RatingBar bar = (RatingBar) dialog(hero, RateDialog.class).getView().findViewById(R.id.dialog_rate_bar);
        bar.setRating(4);
        // A rating of 4 opens the app's page through a market URI.
        assertEquals("market://details?id=" + hero.getPackageName(), started(hero, Intent.ACTION_VIEW).getDataString());
        await(() -> !rateAsked());
        assertNull(dialog(hero, RateDialog.class));
    }

    @Test
    public void dismissIsSentAndLowRatingEmailsTheDeviceId() {
        Activity hero = heroScreenWith(RateDialog.class, 2000);
        dialog(hero, RateDialog.class).getView().findViewById(R.id.close_dialog).performClick();
        await(() -> !rateAsked());

        // Shown again after it was dismissed, so a low rating can be tried on the same screen.
        RateDialog.show(hero.getFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        ((RatingBar) dialog(hero, RateDialog.class).getView().findViewById(R.id.dialog_rate_bar)).setRating(3);
        // The chooser carries the email intent it wraps in EXTRA_INTENT.
        Intent email = started(hero, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains(App.getInstance().getApiInterceptor().getDeviceId()));
    }

    @Test
    public void bonusDialogAfterTheDelay() {
        Activity hero = heroScreenWith(BonusDialog.class, 3000);
        // The 1500 gold here are the ones the new player has when the bonus dialog shows.
        assertEquals(1500, user().getGold());
        View view = dialog(hero, BonusDialog.class).getView();
        assertEquals("Бонус новичка", text(view, R.id.dialog_bonus_title));
        assertEquals("Монеты на первые покупки", text(view, R.id.dialog_bonus_desc));
        assertEquals("500", text(view, R.id.dialog_bonus_money));
        view.findViewById(R.id.dialog_bonus_ok).performClick();
        // Idling lets the dismissal of the dialog finish before it is looked for.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(dialog(hero, BonusDialog.class));
    }
}
