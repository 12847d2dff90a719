/*
 * Tests the top panel's features on the hero and mantra screens: the settings dialog, the VK
 * rating list and the Google Play Games leaderboard. The settings helper waits for any earlier
 * settings dialog to go, then opens a fresh one, so each call reflects the latest state, such as
 * the VK login label. The VK login runs as a separate sign-in activity whose result is fed back to
 * the hero screen. The rating tests wait on list rows and started intents before checking them.
 */
package com.zalrotro.schoolboybattle;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.games.leaderboard.Leaderboards;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKSignInActivity;
import com.zalrotro.schoolboybattle.api.model.SBUser;
import com.zalrotro.schoolboybattle.ui.HeroFightActivity;
import com.zalrotro.schoolboybattle.ui.MantraActivity;
import com.zalrotro.schoolboybattle.ui.helper.FightDataManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static com.zalrotro.schoolboybattle.HeroScreenTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The top panel's settings, VK rating and Google Play Games (J21-J23).
 */
public class TopPanelTest extends GameHost {
    @Test
    public void settingsKeepSoundSwitchVkAndOpenLinks() {
        register("nerd");
        HeroFightActivity activity = Robolectric.buildActivity(HeroFightActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        View v = settings(activity);
        View sound = v.findViewById(R.id.setting_sound);
        // A new player starts with sound on, which the switch shows as selected.
        assertTrue(sound.isSelected());
        sound.performClick();
        assertFalse(sound.isSelected());
        // The stored default here is true, so false proves the switch wrote the setting to the
        // "fight_data" preferences.
        assertFalse(activity.getSharedPreferences("fight_data", 0).getBoolean(FightDataManager.SOUND_PARAM, true));

        v.findViewById(R.id.setting_help).performClick();
        assertEquals("http://game.example/help", shadow.getNextStartedActivity().getDataString());
        v.findViewById(R.id.setting_news).performClick();
        assertEquals("http://game.example/news", shadow.getNextStartedActivity().getDataString());
        v.findViewById(R.id.setting_our_apps).performClick();
        Intent apps = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, apps.getAction());
        // The apps link is a view intent that passes this device's id as the device_id query
        // parameter.
        assertEquals(App.getInstance().getApiInterceptor().getDeviceId(), apps.getData().getQueryParameter("device_id"));

        TextView vk = (TextView) v.findViewById(R.id.setting_vk_login);
        assertEquals(activity.getString(R.string.dialog_setting_enter_vk), vk.getText().toString());
        vk.performClick();
        // VK login starts for a result under the SDK's login request code.
        ShadowActivity.IntentForResult r = shadow.getNextStartedActivityForResult();
        assertEquals(VKSdk.LOGIN_REQUEST_CODE, r.requestCode);
        Activity s = Robolectric.buildActivity(VKSignInActivity.class, r.intent).setup().get();
        // The sign-in activity's result is handed back to the hero screen as its activity result.
        shadow.receiveResult(r.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        await(() -> true);
        assertTrue(VKSdk.isLoggedIn());
        assertEquals(activity.getString(R.string.success_vk_enter), ShadowToast.getTextOfLatestToast());
        assertEquals(shadowOf(s).getResultIntent().getStringExtra(VKSignInActivity.USER_ID),
                String.valueOf(activity.fightDM.getVkId()));

        // A fresh dialog is opened, so the label now reads as a logout.
        vk = (TextView) settings(activity).findViewById(R.id.setting_vk_login);
        assertEquals(activity.getString(R.string.vk_exit), vk.getText().toString());
        vk.performClick();
        // Clicking logout signs out of VK at once.
        assertFalse(VKSdk.isLoggedIn());

        settings(activity).findViewById(R.id.setting_vk_group).performClick();
        assertEquals("https://vk.com/example_group", shadow.getNextStartedActivity().getDataString());
        // the hero screen signs in to Play Games on its start, so the rating opens at once
        settings(activity).findViewById(R.id.setting_rating).performClick();
        assertEquals(Leaderboards.ACTION_SHOW_LEADERBOARD, shadow.getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void vkRatingHighlightsOwnRowAndCupsTopThree() {
        // The test's own server: the top holds the three bots (scores 600, 200, 50) and this player.
        register("bully");
        HeroFightActivity activity = Robolectric.buildActivity(HeroFightActivity.class).setup().get();
        await(() -> true);
        activity.findViewById(R.id.top_panel_vk_rating).performClick();
        RecyclerView list = (RecyclerView) shown(activity, "VkRatingDialog").getView().findViewById(R.id.vk_rating_list);
        // getChildCount counts rows that are laid out, so this waits for all four to be drawn.
        await(() -> list.getChildCount() == 4);
        int[] cups = {R.drawable.cup_zoloto_reyting, R.drawable.cup_serebro_reyting, R.drawable.cup_bronza_reyting};
        for (int i = 0; i < 4; i++) {
            View row = list.getChildAt(i);
            ImageView cup = (ImageView) row.findViewById(R.id.vk_rating_item_cup);
            // The first three rows get gold, silver and bronze cups and the common background.
            if (i < 3) {
                assertEquals(cups[i], shadowOf(cup.getDrawable()).getCreatedFromResId());
                assertEquals(R.drawable.battle_history_item_background, shadowOf(row.getBackground()).getCreatedFromResId());
            } else {
                // The player's own fourth row has no cup and is marked with its own background.
                assertNull(cup.getDrawable());
                assertEquals("4. Tester", text(row, R.id.vk_rating_item_name));
                assertEquals(R.drawable.box_asset_rating, shadowOf(row.getBackground()).getCreatedFromResId());
            }
            ViewGroup heroes = (ViewGroup) row.findViewById(R.id.vk_rating_item_heroes_container);
            // Each row shows exactly one hero.
            assertEquals(1, heroes.getChildCount());
        }
        assertEquals("1. Коля", text(list.getChildAt(0), R.id.vk_rating_item_name));
        assertEquals("4", text(list.getChildAt(0), R.id.vk_rating_item_hero_level));
    }

    @Test
    public void googleRatingSignsInFirstThenOpensLeaderboard() {
        SBUser user = register("sport");
        MantraActivity activity = Robolectric.buildActivity(MantraActivity.class).setup().get();
        View rating = activity.findViewById(R.id.top_panel_google_rating);
        rating.performClick();
        await(() -> true);
        // The first click only starts the Play Games sign-in, so no leaderboard opens.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        rating.performClick();
        Intent board = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Leaderboards.ACTION_SHOW_LEADERBOARD, board.getAction());
        assertEquals(activity.getString(R.string.leaderboard_leader_board),
                board.getStringExtra(Leaderboards.EXTRA_LEADERBOARD_ID));
        // The leaderboard intent carries a score no lower than the player's score at registration.
        assertTrue(board.getLongExtra(Leaderboards.EXTRA_SCORE, -1) >= user.getScore());
    }

    private static View settings(Activity activity) {
        // The test waits until any earlier settings dialog is gone, so the lookup below finds the
        // new one.
        await(() -> activity.getFragmentManager().findFragmentByTag("SettingDialog") == null);
        activity.findViewById(R.id.top_panel_setting).performClick();
        return shown(activity, "SettingDialog").getView();
    }

}
