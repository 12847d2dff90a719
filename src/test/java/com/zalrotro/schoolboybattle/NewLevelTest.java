/*
 * Robolectric tests of two flows that post to VK and are rewarded with crystals: the new level
 * screen shown after a won battle, and a selfie from the hero screen. vkLogin, which both use,
 * finds the VK login request among the activities started for a result, runs VKSignInActivity with
 * that intent and hands its result back to the hero screen. The battle steps and the waits come
 * from BattleTest's helpers, and the crystals are read from the server before and after, so each
 * check expects exactly 5 more.
 */
package com.zalrotro.schoolboybattle;

import android.app.Activity;
import android.app.Fragment;

import com.vk.sdk.VKSdk;
import com.vk.sdk.VKSignInActivity;
import com.zalrotro.schoolboybattle.api.Api;
import com.zalrotro.schoolboybattle.task.TaskManager;
import com.zalrotro.schoolboybattle.ui.FightAnimationActivity;
import com.zalrotro.schoolboybattle.ui.ShareDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.zalrotro.schoolboybattle.BattleTest.army;
import static com.zalrotro.schoolboybattle.BattleTest.hero;
import static com.zalrotro.schoolboybattle.BattleTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J17 new level and J26 selfie: both are posted to VK and reported to the server.
 */
public class NewLevelTest extends GameHost {

    @After
    public void closeActivities() throws Exception {
        BattleTest.close();
    }

    /**
     * Signs in at the VK stand-in that the activity started and hands its answer back.
     */
    static void vkLogin(Activity activity) throws Exception {
        ShadowActivity.IntentForResult r;
        // Other activities started for a result are taken off and skipped until the login request
        // comes; each pass waits for the next one.
        do {
            waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
            r = shadowOf(activity).getNextStartedActivityForResult();
        } while (r.requestCode != VKSdk.LOGIN_REQUEST_CODE);
        // The sign-in activity gets the very intent of the request, and its result code and intent
        // are then delivered to the activity as the answer to that request.
        Activity s = Robolectric.buildActivity(VKSignInActivity.class, r.intent).setup().get();
        shadowOf(activity).receiveResult(r.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
    }

    @Test
    public void newLevel() throws Exception {
        register("nerd");
        Api api = army(80);
        api.fightEnemy("bot_vasya");
        Activity hero = hero();
        // Read before the battle, so the difference below counts only the share reward.
        long crystals = api.fightUser().getPayload().getCrystals();
        hero.findViewById(R.id.start_battle).performClick();
        FightAnimationActivity fight = BattleTest.next(hero);
        // Speeding the fight up brings the result dialog sooner.
        fight.findViewById(R.id.fight_speed_up).performClick();
        waitFor(() -> BattleTest.result(fight) != null);
        BattleTest.result(fight).getView().findViewById(R.id.battle_result_ok).performClick();

        // The new level view is added to the hero screen once the result dialog is closed.
        waitFor(() -> hero.findViewById(R.id.new_level_root) != null);
        assertEquals("2", BattleTest.text(hero, R.id.new_level_level));
        assertEquals("2", BattleTest.text(hero, R.id.new_level_characteristic_damage));
        hero.findViewById(R.id.new_level_share_button).performClick();
        vkLogin(hero);
        String toast = hero.getString(R.string.share_money_will_be_added);
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        // Sharing removes the new level view from the hero screen.
        assertNull(hero.findViewById(R.id.new_level_root));
        assertEquals(crystals + 5, api.fightUser().getPayload().getCrystals());
    }

    @Test
    public void selfie() throws Exception {
        register("nerd");
        Activity hero = hero();
        Api api = App.getInstance().getApi();
        long crystals = api.fightUser().getPayload().getCrystals();
        hero.findViewById(R.id.fight_selfie).performClick();
        // The photo file is already written when the click returns.
        assertTrue(new File(hero.getFilesDir(), "selfi.jpg").length() > 0);
        waitFor(() -> hero.getFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ShareDialog));
        Fragment share = hero.getFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ShareDialog).findFirst().get();
        share.getView().findViewById(R.id.dialog_confirmation_ok).performClick();
        vkLogin(hero);
        String toast = hero.getString(R.string.selfie_was_posted_to_wall);
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        // Waiting for all tasks to end lets the server credit the reward before the crystals are
        // read.
        waitFor(() -> !TaskManager.instance.containsRunningTask());
        assertEquals(crystals + 5, api.fightUser().getPayload().getCrystals());
    }
}
