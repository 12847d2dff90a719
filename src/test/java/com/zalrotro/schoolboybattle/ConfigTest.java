/*
 * Checks that FightDataManager hands out a config before the server has answered, that opening
 * HeroFightActivity replaces it with the server's config, and that the screen fetches again only
 * once ten minutes have passed. Also checks that a second FightDataManager built on the same App
 * reads back the player id, user, push token, sound flag and banner click time that the first one
 * stored.
 */
package com.zalrotro.schoolboybattle;

import com.zalrotro.schoolboybattle.api.model.SBConfig;
import com.zalrotro.schoolboybattle.api.model.SBUser;
import com.zalrotro.schoolboybattle.ui.HeroFightActivity;
import com.zalrotro.schoolboybattle.ui.helper.FightDataManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * J30 config, and the values FightDataManager keeps for the next start.
 */
public class ConfigTest extends GameHost {

    @Test
    public void bundledConfigUntilTheServerOneEveryTenMinutes() throws Exception {
        register("nerd");
        FightDataManager dm = App.getInstance().getFightDataManager();
        // The config available before any fetch already has unit slot 2, and every read returns
        // the same object until a fetch replaces it.
        SBConfig bundled = dm.getConfig();
        assertNotNull(bundled.getStore().getUnitSlot().get(2));
        assertSame(bundled, dm.getConfig());

        // Setting up the hero screen starts the fetch, and await pumps the main looper until the
        // manager holds a different instance.
        ActivityController<HeroFightActivity> hero = Robolectric.buildActivity(HeroFightActivity.class).setup();
        await(() -> dm.getConfig() != bundled);
        SBConfig fetched = dm.getConfig();
        // The server's config prices unit slot 2 at 10.
        assertEquals(10, fetched.getStore().getUnitSlot().get(2).getCost().getAmount());

        // within ten minutes a new resume keeps it; ten minutes later it is fetched again
        hero.pause().resume();
        // The fixed pause lets a fetch that the resume might start finish, so assertSame would
        // catch an unwanted refetch.
        Thread.sleep(300);
        assertSame(fetched, dm.getConfig());
        // Moving the private timestamp back by exactly ten minutes makes the next resume count as
        // stale without waiting in real time.
        ReflectionHelpers.setField(hero.get(), "lastTimeUpdate", System.currentTimeMillis() - 10 * 60 * 1000);
        hero.pause().resume();
        await(() -> dm.getConfig() != fetched);
    }

    @Test
    public void storedValuesOutliveTheManager() {
        FightDataManager dm = App.getInstance().getFightDataManager();
        // These are the defaults when nothing is stored: an empty id, no user, the no_token token,
        // sound on and a click time of 0.
        assertEquals("", dm.getPlayerId());
        assertNull(dm.getUser());
        assertEquals("no_token", dm.getGCMToken());
        assertTrue(dm.isSound());
        assertEquals(0, dm.getLastBottomBannerLastClick());

        SBUser user = register("bully");
        dm.setGCMToken("token-1");
        dm.enableSound(false);
        dm.setLastBottomBannerLastClick(42);
        // the manager of the next start reads them back
        FightDataManager next = new FightDataManager(App.getInstance());
        // The new manager fills in its user asynchronously, so the test waits for it before
        // comparing it with the registered user.
        await(() -> next.getUser() != null);
        assertEquals(user.getId().getId(), next.getPlayerId());
        assertEquals(user.getHero().getName(), next.getUser().getHero().getName());
        assertEquals("token-1", next.getGCMToken());
        assertFalse(next.isSound());
        assertEquals(42, next.getLastBottomBannerLastClick());
    }
}
