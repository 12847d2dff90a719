/*
 * Plays the game's short sound effects through two SoundPools. A one-stream pool for UI taps and
 * the selfie sound is loaded in the constructor. A two-stream pool for battle sounds exists only
 * between loadBattleSounds and unloadBattleSounds. attack, defence and kick need loadBattleSounds
 * to have run first, and after unloadBattleSounds the battle pool must be loaded again. Every play
 * call first checks the sound setting in FightDataManager, so muting takes effect on the next
 * sound.
 */
package com.zalrotro.schoolboybattle.ui.helper;

import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.Pair;

import com.zalrotro.schoolboybattle.App;
import com.zalrotro.schoolboybattle.R;

import java.util.HashMap;

public class GameSounds {

    private App app;
    private SoundPool soundPool;
    private SoundPool soundPoolBattle;
    private int tap, selfie, kick;
    private HashMap<String, Pair<Integer,Integer>> soundsIds;

    /**
     * API 21 and later use SoundPool.Builder; older versions use the constructor with the music
     * stream and a quality of 0.
     */
    private SoundPool newPool(int maxStreams) {
        SoundPool pool;
        if (Build.VERSION.SDK_INT >= 21) {
            SoundPool.Builder builder = new SoundPool.Builder();
            builder.setMaxStreams(maxStreams);
            pool = builder.build();
        } else pool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
        return pool;
    }

    public GameSounds(App app) {
        this.app = app;

        // With one stream, this pool plays at most one tap or selfie sound at a time.
        soundPool = newPool(1);

        tap = soundPool.load(app, R.raw.idxxx_tap2, 0);
        selfie = soundPool.load(app, R.raw.idxxx_selfie, 0);

    }

    public void loadBattleSounds() {

        soundPoolBattle = newPool(2);

        kick = soundPoolBattle.load(app, R.raw.idxxx_kick, 0);

        // id official id - [attack - defend]
        soundsIds = new HashMap<>();
        soundsIds.put("big_brother", new Pair<Integer, Integer>(
                soundPoolBattle.load(app, R.raw.idxxx_senior_att, 0),
                soundPoolBattle.load(app, R.raw.idxxx_senior_def, 0)));
        soundsIds.put("first_schoolboy", new Pair<Integer, Integer>(
                soundPoolBattle.load(app, R.raw.idxxx_first_grader_att, 0),
                soundPoolBattle.load(app, R.raw.idxxx_first_grader_def, 0)));
        soundsIds.put("homeless", new Pair<Integer, Integer>(
                soundPoolBattle.load(app, R.raw.idxxx_hobo_att, 0),
                soundPoolBattle.load(app, R.raw.idxxx_first_grader_def, 0)));
        soundsIds.put("redneck", new Pair<Integer, Integer>(
                soundPoolBattle.load(app, R.raw.idxxx_chav_att, 0),
                soundPoolBattle.load(app, R.raw.idxxx_chav_def, 0)));

    }

    public void tap() {
        // The play arguments are full left and right volume, priority 0, no loop and normal rate
        // 1.
        if (app.getFightDataManager().isSound())
            soundPool.play(tap, 1, 1, 0, 0, 1);
    }

    public void selfie() {
        if (app.getFightDataManager().isSound())
            soundPool.play(selfie, 1, 1, 0, 0, 1);
    }

    /**
     * officialId must be one of the four keys registered in loadBattleSounds.
     */
    public void attack(String officialId) {
        playBattle(soundsIds.get(officialId).first);
    }

    public void defence(String officialId) {
        playBattle(soundsIds.get(officialId).second);
    }

    public void kick() {
        playBattle(kick);
    }

    private void playBattle(int id) {
        if (app.getFightDataManager().isSound())
            soundPoolBattle.play(id, 1, 1, 0, 0, 1);
    }

    /**
     * The battle pool must not be used after this call until loadBattleSounds creates a new one.
     */
    public void unloadBattleSounds() {
        soundPoolBattle.release();
    }

}
