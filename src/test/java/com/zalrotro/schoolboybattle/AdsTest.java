package com.zalrotro.schoolboybattle;

import android.content.Intent;
import android.view.View;

import com.google.android.gms.ads.AdActivity;
import com.google.gson.JsonObject;
import com.zalrotro.schoolboybattle.api.model.SBConfig;
import com.zalrotro.schoolboybattle.task.FightBuyUnitsTask;
import com.zalrotro.schoolboybattle.task.TaskManager;
import com.zalrotro.schoolboybattle.ui.HeroFightActivity;
import com.zalrotro.schoolboybattle.ui.MantraActivity;
import com.zalrotro.schoolboybattle.ui.helper.FightDataManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Ads on the fight screens (J28): the banner after the pause since the last click, the
 * full-screen ad on return to the hero screen by chance, and the secret-ad frame.
 */
public class AdsTest extends GameHost {
    @Test
    public void bannerWaitsConfiguredMinutesAfterClick() {
        register("nerd");
        FightDataManager dm = App.getInstance().getFightDataManager();
        // adSettings t is 5 minutes in the bundled config
        assertEquals(View.VISIBLE, banner(dm, 0));
        assertEquals(View.GONE, banner(dm, System.currentTimeMillis() - 5 * 60000 - 1000));
        assertEquals(View.VISIBLE, banner(dm, System.currentTimeMillis() - 6 * 60000 - 1000));
    }

    @Test
    public void fullScreenAdOnReturnToHeroScreenByChance() {
        register("nerd");
        assertNull(returnTo(HeroFightActivity.class, 0f));
        assertNull(returnTo(MantraActivity.class, 1f));
        assertEquals(AdActivity.class.getName(), returnTo(HeroFightActivity.class, 1f).getComponent().getClassName());
    }

    @Test
    public void secretFrameByConfigChanceOnArmySlotTap() {
        register("nerd");
        FightDataManager dm = App.getInstance().getFightDataManager();
        TaskManager.instance.startTask(new FightBuyUnitsTask(Collections.singletonMap("first_schoolboy", 1)), "BUY");
        await(() -> !dm.getUser().getArmy().isEmpty());
        assertEquals(View.VISIBLE, secret(dm, true, 1f));
        assertEquals(View.GONE, secret(dm, true, 0f));
        assertEquals(View.GONE, secret(dm, false, 1f));
    }

    private static int banner(FightDataManager dm, long lastClick) {
        dm.setLastBottomBannerLastClick(lastClick);
        HeroFightActivity activity = Robolectric.buildActivity(HeroFightActivity.class).setup().get();
        await(() -> true);
        return activity.findViewById(R.id.ad_view).getVisibility();
    }

    /**
     * Opens the screen with the full-screen ad chance, lets the ad load, leaves and returns; gives
     * the screen that opened on return, if any.
     */
    private static Intent returnTo(Class<? extends android.app.Activity> type, float limit) {
        JsonObject config = config();
        config.getAsJsonObject("adsFullScreen").getAsJsonObject("android").addProperty("limit", limit);
        ActivityController<? extends android.app.Activity> c = open(type, config);
        c.pause().stop().restart().start().resume();
        await(() -> true);
        return shadowOf(c.get()).getNextStartedActivity();
    }

    private static int secret(FightDataManager dm, boolean status, float limit) {
        JsonObject config = config();
        config.getAsJsonObject("secad").getAsJsonObject("android").addProperty("status", status);
        config.getAsJsonObject("secad").getAsJsonObject("android").addProperty("limit", limit);
        android.app.Activity activity = open(HeroFightActivity.class, config).get();
        await(() -> activity.findViewById(R.id.ad_view).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.army_slot_1).performClick();
        return activity.findViewById(R.id.frameLL).getVisibility();
    }

    /**
     * The settings of the bundled config, to change.
     */
    private static JsonObject config() {
        return App.GSON.toJsonTree(FightDataManager.defaultConfig()).getAsJsonObject().getAsJsonObject("settings");
    }

    /**
     * Opens the screen with these settings, then waits until the screen's own config fetch has
     * replaced them, so no fetch still running can replace the next screen's settings.
     */
    private static ActivityController<? extends android.app.Activity> open(
            Class<? extends android.app.Activity> type, JsonObject settings) {
        JsonObject json = App.GSON.toJsonTree(FightDataManager.defaultConfig()).getAsJsonObject();
        json.add("settings", settings);
        SBConfig config = App.GSON.fromJson(json, SBConfig.class);
        FightDataManager dm = App.getInstance().getFightDataManager();
        dm.setConfig(config);
        ActivityController<? extends android.app.Activity> c = Robolectric.buildActivity(type).setup();
        await(() -> dm.getConfig() != config);
        return c;
    }
}
