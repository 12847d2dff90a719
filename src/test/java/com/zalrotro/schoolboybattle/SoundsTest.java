/*
 * Checks that game sounds follow the sound setting: taps and the selfie on the hero screen, and
 * kicks in an animated battle. The pool helper reaches the private SoundPool fields of the app's
 * sound holder by reflection, and the Robolectric shadow records which resources were played.
 * battle() runs one whole fight on a fresh screen and closes it, so it can be called once with
 * sound off and once with sound on.
 */
package com.zalrotro.schoolboybattle;

import android.app.Activity;
import android.media.SoundPool;
import android.widget.TextView;

import com.zalrotro.schoolboybattle.task.FightBuyUnitsTask;
import com.zalrotro.schoolboybattle.task.TaskManager;
import com.zalrotro.schoolboybattle.ui.FightAnimationActivity;
import com.zalrotro.schoolboybattle.ui.HeroFightActivity;
import com.zalrotro.schoolboybattle.ui.helper.FightDataManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.util.Collections;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sounds (J31): tap, selfie and battle sounds play only while the sound setting is on.
 */
public class SoundsTest extends GameHost {
    @Test
    public void tapAndSelfiePlayOnlyWhileSoundIsOn() throws Exception {
        register("nerd");
        HeroFightActivity activity = Robolectric.buildActivity(HeroFightActivity.class).setup().get();
        // The shadow keeps recording on the same pool for the rest of the test.
        ShadowSoundPool pool = pool("soundPool");
        activity.findViewById(R.id.fight_selfie).performClick();
        activity.findViewById(R.id.top_panel_setting).performClick();
        assertTrue(pool.wasResourcePlayed(R.raw.idxxx_selfie));
        // Sound is on for a new player, so the selfie and the settings tap both play.
        assertTrue(pool.wasResourcePlayed(R.raw.idxxx_tap2));

        // The settings dialog is added by a fragment transaction, so both the fragment and its
        // view are awaited.
        await(() -> activity.getFragmentManager().findFragmentByTag("SettingDialog") != null
                && activity.getFragmentManager().findFragmentByTag("SettingDialog").getView() != null);
        activity.getFragmentManager().findFragmentByTag("SettingDialog").getView()
                .findViewById(R.id.setting_sound).performClick();
        // The record is cleared, so the checks below see only plays made after sound was turned
        // off.
        pool.clearPlayed();
        activity.findViewById(R.id.fight_selfie).performClick();
        activity.findViewById(R.id.top_panel_setting).performClick();
        assertFalse(pool.wasResourcePlayed(R.raw.idxxx_selfie));
        assertFalse(pool.wasResourcePlayed(R.raw.idxxx_tap2));
    }

    @Test
    public void battleKicksSoundOnlyWhileSoundIsOn() throws Exception {
        register("nerd");
        FightDataManager dm = App.getInstance().getFightDataManager();
        // Buying 60 units gives the player an army, so the battle has fighters to kick with.
        TaskManager.instance.startTask(new FightBuyUnitsTask(Collections.singletonMap("first_schoolboy", 60)), "BUY");
        await(() -> !dm.getUser().getArmy().isEmpty());
        dm.enableSound(false);
        assertFalse(battle().wasResourcePlayed(R.raw.idxxx_kick));
        dm.enableSound(true);
        // Sound off is tested first and sound on second, each in a separate battle.
        assertTrue(battle().wasResourcePlayed(R.raw.idxxx_kick));
    }

    /**
     * Fights one battle at the fast speed, where every kick plays the plain kick sound, and
     * closes the screen; gives the battle's sound pool.
     */
    private static ShadowSoundPool battle() throws Exception {
        ActivityController<FightAnimationActivity> c = Robolectric.buildActivity(FightAnimationActivity.class).setup();
        Activity activity = c.get();
        // The fast speed makes every kick play the plain kick sound.
        activity.findViewById(R.id.fight_speed_up).performClick();
        ShadowSoundPool pool = pool("soundPoolBattle");
        TextView log = (TextView) activity.findViewById(R.id.fight_log);
        // the countdown takes four seconds, then the steps
        await(() -> log.length() > 0);
        // The result dialog appears once the battle is over.
        await(() -> activity.getFragmentManager().findFragmentByTag("BattleResultDialog") != null);
        // The screen is closed, so the next call starts a new battle on a new activity.
        c.pause().stop().destroy();
        return pool;
    }

    private static ShadowSoundPool pool(String name) throws Exception {
        // name selects which private SoundPool field of the sound holder is read.
        Field field = App.getInstance().getGameSounds().getClass().getDeclaredField(name);
        field.setAccessible(true);
        return shadowOf((SoundPool) field.get(App.getInstance().getGameSounds()));
    }
}
