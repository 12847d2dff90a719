/*
 * Robolectric tests that set up state through the game Api, then start, replay or leave battles
 * and check what FightAnimationActivity and its dialogs show. Activities are opened through open,
 * so that close, run after every test, can tear them down, wait for TaskManager to go idle and
 * drop sticky EventBus events. waitFor moves the main looper on in small steps while polling,
 * because battle steps are timed messages that would otherwise not run.
 */
package com.zalrotro.schoolboybattle;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrotro.schoolboybattle.api.Api;
import com.zalrotro.schoolboybattle.api.model.SBBattleHistory;
import com.zalrotro.schoolboybattle.api.model.SBBattleResult;
import com.zalrotro.schoolboybattle.api.model.SBBattleStep;
import com.zalrotro.schoolboybattle.api.model.SBLooses;
import com.zalrotro.schoolboybattle.task.TaskManager;
import com.zalrotro.schoolboybattle.ui.BattleResultDialog;
import com.zalrotro.schoolboybattle.ui.FightAnimationActivity;
import com.zalrotro.schoolboybattle.ui.HeroFightActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J16 battle, J18 battle history, and the rules of FightAnimationActivity's step chain and log.
 */
public class BattleTest extends GameHost {

    /**
     * Buys first schoolboys through the server and stores the user, as the recruit screen does.
     */
    static Api army(int count) throws Exception {
        Api api = App.getInstance().getApi();
        // Storing the payload puts the new army into FightDataManager's user. The count goes in as
        // a string because the map's values are strings.
        App.getInstance().getFightDataManager().setUser(
                api.fightBuyUnits(Collections.singletonMap("first_schoolboy", "" + count)).getPayload());
        return api;
    }

    /**
     * Static because open and close are static helpers; close empties it after each test.
     */
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    /**
     * Opens the activity as Android would; the test's activities are closed after it, so they
     * leave the event bus and their task chains end before the next test.
     */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs create, start, resume and the steps up to visible, so the views and the tasks
        // the screen starts exist when it returns.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        OPENED.add(controller);
        return controller.get();
    }

    @After
    public void closeActivities() throws Exception {
        close();
    }

    static void close() throws Exception {
        for (ActivityController<?> controller : OPENED) {
            // Teardown goes in lifecycle order: pause and stop before destroy.
            controller.pause().stop().destroy();
        }
        OPENED.clear();
        // Tasks started by the closed screens finish here, so their results cannot land in the
        // next test.
        waitFor(() -> !TaskManager.instance.containsRunningTask());
        // Sticky events outlive activities; left in place, a screen opened in the next test would
        // receive them when it registers.
        EventBus.getDefault().removeAllStickyEvents();
    }

    static Activity hero() throws Exception {
        Activity hero = open(HeroFightActivity.class, null);
        // The hero screen starts loading tasks when it opens. Waiting for them keeps the test's
        // clicks from racing the screen's own requests.
        waitFor(() -> !TaskManager.instance.containsRunningTask());
        return hero;
    }

    /**
     * Like await, but a battle's steps take 2.5 s each, so it waits up to a minute; the clock
     * moves on, so delayed messages (animations, Picasso's batches) run.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time checked before each poll, so a condition that never
        // holds fails with "timed out" after about 60 s.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each pass moves the main looper's clock 10 ms and runs what became due, then sleeps
            // 10 ms so background task threads can post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /**
     * The fight screen that the activity started last.
     */
    static FightAnimationActivity next(Activity from) {
        // The recorded intent is taken off the queue, so a second call sees the start after it, or
        // null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(FightAnimationActivity.class.getName(), intent.getComponent().getClassName());
        // The intent is replayed into a new controller because Robolectric does not launch started
        // activities by itself.
        return open(FightAnimationActivity.class, intent);
    }

    static Fragment result(Activity a) {
        // Null until the fight screen adds its result dialog under this tag, which is what the
        // tests poll for.
        return a.getFragmentManager().findFragmentByTag("BattleResultDialog");
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Native graphics mode measures and lays out views for real, so unit views get actual sizes.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void battle() throws Exception {
        // The first click comes with no army yet: the screen shows the error toast and starts
        // nothing.
        register("nerd");
        Activity hero = hero();
        hero.findViewById(R.id.start_battle).performClick();
        assertEquals(hero.getString(R.string.empty_army_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(hero).getNextStartedActivity());

        Api api = army(80);
        // Gold is read from the server after buying, so the later check of gold + 100 measures
        // only the battle reward.
        long gold = api.fightUser().getPayload().getGold();
        hero.findViewById(R.id.start_battle).performClick();
        final FightAnimationActivity fight = next(hero);
        ViewGroup units = (ViewGroup) fight.findViewById(R.id.fight_army_container);
        // Layout must have given the first unit a height before whole inspects it.
        waitFor(() -> units.getChildCount() > 0 && units.getChildAt(0).getHeight() > 0);
        assertTrue(whole(units.getChildAt(0)));
        // Speeding the battle up switches the button's label to its slow-down text.
        fight.findViewById(R.id.fight_speed_up).performClick();
        assertEquals("Замедлить битву", text(fight, R.id.fight_speed_up));
        waitFor(() -> result(fight) != null);
        // Once the result is in, the next-enemy and leave buttons show their prices, 20 and 10
        // coins, which battleExits then checks on the server.
        assertEquals("Следующий: 20", text(fight, R.id.fight_next_enemy));
        assertEquals("Уйти: 10", text(fight, R.id.fight_leave));
        assertEquals("1", text(fight, R.id.fight_battle_timer));
        assertEquals(View.GONE, fight.findViewById(R.id.fight_wait_container).getVisibility());

        // The expected log is rebuilt from the server's copy of the newest battle.
        SBBattleHistory last = api.fightHistory().getPayload().get(0);
        List<SBBattleStep> steps = api.fightBattleData(last.getBattleId()).getPayload().getSteps();
        StringBuilder log = new StringBuilder();
        // Only the last three steps count: with nine steps i runs 6, 7, 8, and with two steps the
        // lower bound clamps to 0 and both are kept.
        for (int i = Math.max(0, steps.size() - 3); i < steps.size(); i++) {
            log.append(log.length() > 0 ? "\n" : "").append(steps.get(i).getLogMessage());
        }
        assertEquals(log.toString(), text(fight, R.id.fight_log));
        View dialog = result(fight).getView();
        assertEquals(fight.getString(R.string.win_battle),
                ((TextView) dialog.findViewById(R.id.battle_result_text)).getText().toString());
        // The dialog shows the reward as a plain number, and the stored user's gold rises by the
        // same 100.
        assertEquals("100", ((TextView) dialog.findViewById(R.id.battle_result_coins)).getText().toString());
        assertEquals(gold + 100, App.getInstance().getFightDataManager().getUser().getGold());
        // OK in the result dialog finishes the fight screen.
        dialog.findViewById(R.id.battle_result_ok).performClick();
        assertTrue(fight.isFinishing());
    }

    /**
     * A screen re-created while the server still chooses the first enemy fights no missing
     * enemy, and one re-created with an enemy shows the armies again.
     */
    @Test
    public void recreated() throws Exception {
        register("nerd");
        army(10);
        ActivityController<FightAnimationActivity> controller;
        // Creation and the first recreate happen while the test holds the server's monitor, so any
        // server work that synchronizes on it waits until both are done.
        synchronized (server) {
            controller = Robolectric.buildActivity(FightAnimationActivity.class).setup().recreate();
        }
        OPENED.add(controller);
        ViewGroup units = (ViewGroup) controller.get().findViewById(R.id.fight_army_container);
        waitFor(() -> units.getChildCount() > 0);
        // No toast means the re-created screen reported no missing enemy.
        assertNull(ShadowToast.getLatestToast());
        // A second recreate, made after the armies are shown, must rebuild the same number of unit
        // views.
        ViewGroup again = (ViewGroup) controller.recreate().get().findViewById(R.id.fight_army_container);
        waitFor(() -> again.getChildCount() == units.getChildCount());
    }

    /**
     * Next enemy costs 20 coins, leaving 10 and closes the screen; error 2051 closes it too.
     */
    @Test
    public void battleExits() throws Exception {
        register("nerd");
        Api api = army(10);
        Activity hero = hero();
        long gold = api.fightUser().getPayload().getGold();
        hero.findViewById(R.id.start_battle).performClick();
        final FightAnimationActivity fight = next(hero);
        // Waits until the next-enemy button shows its price of 20.
        waitFor(() -> text(fight, R.id.fight_next_enemy).contains("20"));
        fight.findViewById(R.id.fight_next_enemy).performClick();
        waitFor(() -> !TaskManager.instance.isRunning("SELECT_ENEMY_TASK"));
        // Choosing the next enemy costs 20 gold on the server; leaving costs 10 more, 30 in all.
        assertEquals(gold - 20, api.fightUser().getPayload().getGold());
        fight.findViewById(R.id.fight_leave).performClick();
        waitFor(fight::isFinishing);
        assertEquals(gold - 30, api.fightUser().getPayload().getGold());

        // Only the server's count drops to zero, so the start button still opens the fight screen,
        // which then gets the empty-army error and finishes.
        api.fightSetArmyQuantity(Collections.singletonMap("first_schoolboy", "0"));
        hero.findViewById(R.id.start_battle).performClick();
        FightAnimationActivity empty = next(hero);
        waitFor(empty::isFinishing);
        assertEquals("Армия пуста, в бой некем идти", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Each step leads to the next and the log keeps the last three messages in order; the result
     * comes one step after the last; blocked units show their count, ripped ones the rip.
     */
    @Test
    public void stepChain() throws Exception {
        register("nerd");
        Api api = army(10);
        // The battle is fought through the Api first, then replayed by opening the screen with its
        // id from the history.
        SBBattleResult battle = api.fightEnemy("bot_vasya").getPayload();
        String id = api.fightHistory().getPayload().get(0).getBattleId();
        final FightAnimationActivity fight = open(FightAnimationActivity.class,
                new Intent().putExtra(FightAnimationActivity.BATTLE_ID, id));
        List<SBBattleStep> steps = battle.getSteps();
        // With at least five steps the log has to drop old lines, so the window of three is really
        // exercised.
        assertTrue(steps.size() >= 5);
        List<String> lines = new ArrayList<>();
        for (SBBattleStep step : steps) {
            lines.add(step.getLogMessage());
            // Expected log after each step: the last three lines so far, e.g. lines three to five
            // after the fifth step.
            final String log = android.text.TextUtils.join("\n",
                    lines.subList(Math.max(0, lines.size() - 3), lines.size()));
            waitFor(() -> log.equals(text(fight, R.id.fight_log)));
            // The result dialog must not appear while steps are still being shown.
            assertNull(result(fight));
        }
        waitFor(() -> result(fight) != null);

        ViewGroup units = (ViewGroup) fight.findViewById(R.id.fight_army_container);
        SBLooses[] losses = {battle.getResult().getPlayer(), battle.getResult().getEnemy()};
        // Starting counts for each side: the 10 bought units, and 8 for bot_vasya.
        long[] start = {10, 8};
        for (int side = 0; side < 2; side++) {
            View unit = units.getChildAt(side);
            // Units left are the start minus the first loss entry, or the start when nothing was
            // lost, e.g. 10 minus 3 leaves 7, shown as "7".
            long left = start[side] - (losses[side].getArmy().isEmpty() ? 0 : losses[side].getArmy().get(0).getCount());
            // The rip image is visible exactly when a side has no units left.
            assertEquals(left == 0, unit.findViewById(R.id.army_unit_image_rip).getVisibility() == View.VISIBLE);
            if (left > 0) {
                assertEquals("" + left, ((TextView) unit.findViewById(R.id.army_unit_value_current)).getText().toString());
            }
        }
    }

    @Test
    public void battleHistory() throws Exception {
        register("nerd");
        Api api = army(80);
        // One battle fought through the Api, so the history list holds a single row.
        SBBattleResult battle = api.fightEnemy("bot_vasya").getPayload();
        Activity hero = hero();
        hero.findViewById(R.id.fight_history).performClick();
        waitFor(() -> hero.getFragmentManager().findFragmentByTag("BattleHistoryDialog") != null);
        final ViewGroup list = (ViewGroup) hero.getFragmentManager().findFragmentByTag("BattleHistoryDialog")
                .getView().findViewById(R.id.battle_history_list);
        waitFor(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        // The row shows the enemy's name, the experience gained with a plus sign, the coin reward,
        // and the win icon.
        assertEquals("Бой с Вася", ((TextView) row.findViewById(R.id.battle_history_item_name)).getText().toString());
        assertEquals("+ 60", ((TextView) row.findViewById(R.id.battle_history_item_exp)).getText().toString());
        assertEquals("100", ((TextView) row.findViewById(R.id.battle_history_item_coins)).getText().toString());
        assertEquals(R.drawable.battle_history_item_win, shadowOf(((android.widget.ImageView)
                row.findViewById(R.id.battle_history_item_result)).getDrawable()).getCreatedFromResId());
        // Tapping a row replays that battle, and the replay's log begins with the first step's
        // message.
        row.performClick();
        final FightAnimationActivity replay = next(hero);
        waitFor(() -> text(replay, R.id.fight_log).equals(battle.getSteps().get(0).getLogMessage()));
    }
}
