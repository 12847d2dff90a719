/*
 * Robolectric tests of MineActivity and of TimerView's countdown, plus static helpers that
 * MantraTest and RateBonusTest import. open starts the hero screen, taps a button, builds the
 * activity from the intent that tap requested, and waits until "USER_TASK" is no longer running.
 * The mine test builds the first building, accelerates it, hires a manager and upgrades it,
 * checking gold and crystals after each confirmed dialog. The timer test registers three views
 * with Tick data of different lengths on the shared TimerView.instance and checks the last values
 * each one was given.
 */
package com.zalrotro.schoolboybattle;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalrotro.schoolboybattle.api.model.SBUser;
import com.zalrotro.schoolboybattle.task.TaskManager;
import com.zalrotro.schoolboybattle.ui.ConfirmationDialog;
import com.zalrotro.schoolboybattle.ui.HeroFightActivity;
import com.zalrotro.schoolboybattle.ui.MineActivity;
import com.zalrotro.schoolboybattle.ui.helper.TimerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J13: the mine, opened from the hero screen; TimerView's countdown. Helpers for the other screens
 * opened from the hero screen.
 */
public class MineTest extends GameHost {

    /**
     * Opens the hero screen, taps the button and opens the screen it started, once the user is loaded.
     */
    static <T extends Activity> T open(Class<T> type, int button) {
        // setup drives the activity through its lifecycle up to resumed, so the button's listener
        // is set.
        Activity hero = Robolectric.buildActivity(HeroFightActivity.class).setup().get();
        hero.findViewById(button).performClick();
        // Robolectric only records the started intent; the screen is built from it by hand below.
        Intent next = shadowOf(hero).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Building with the recorded intent keeps any extras the hero screen put on it.
        T activity = Robolectric.buildActivity(type, next).setup().get();
        await(() -> !TaskManager.instance.isRunning("USER_TASK"));
        pause(300);
        return activity;
    }

    /**
     * Runs the main looper for ms of real time (the tasks' callbacks follow their end).
     */
    static void pause(long ms) {
        // The deadline is fixed once; each check of await compares it with the real clock.
        long end = System.currentTimeMillis() + ms;
        await(() -> System.currentTimeMillis() > end);
    }

    /**
     * Taps ok on the confirmation dialog open on the activity.
     */
    static void confirm(Activity activity) {
        // Idling the main looper first commits a pending dialog fragment, so it is in the fragment
        // list.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            // Every added confirmation dialog found is tapped, not only the first one.
            if (f instanceof ConfirmationDialog && f.isAdded()) {
                f.getView().findViewById(R.id.dialog_confirmation_ok).performClick();
            }
        }
    }

    /**
     * Lays the list out and gives its row at position.
     */
    static View row(Activity activity, int list, int position) {
        // The 100 ms of idle time let pending layout run; getChildAt counts attached children, so
        // position is counted from the first row on screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView view = (RecyclerView) activity.findViewById(list);
        return view.getChildAt(position);
    }

    static boolean shown(View row, int id) {
        // A row without a view of that id makes this throw NullPointerException.
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void buildUpgradeAndRunTheMine() {
        register("nerd");
        MineActivity mine = open(MineActivity.class, R.id.fight_mine);
        RecyclerView list = (RecyclerView) mine.findViewById(R.id.mine_list);
        await(() -> list.getChildCount() == 3);
        View kiosk = row(mine, R.id.mine_list, 0);
        assertEquals("Ларёк", text(kiosk, R.id.mine_item_title));
        assertTrue(shown(row(mine, R.id.mine_list, 1), R.id.mine_item_lock));

        kiosk.performClick();
        confirm(mine);
        await(() -> shown(list.getChildAt(0), R.id.mine_item_timer));
        kiosk = row(mine, R.id.mine_list, 0);
        assertEquals(3, list.getAdapter().getItemCount());
        // Gold after building the first building; the upgrade below lowers it from 1300 to 1000, a
        // cost of 300.
        assertEquals(1300, user().getGold());
        assertTrue(shown(kiosk, R.id.mine_item_timer));
        assertEquals("Ускорить за 5", text(kiosk, R.id.mine_item_accelerate));

        kiosk.findViewById(R.id.mine_item_accelerate).performClick();
        confirm(mine);
        await(() -> !shown(list.getChildAt(0), R.id.mine_item_timer));
        kiosk = row(mine, R.id.mine_list, 0);
        // The acceleration costs 5 crystals, leaving 45; the manager below costs 20 more, leaving
        // 25.
        assertEquals(45, user().getCrystals());
        assertFalse(shown(kiosk, R.id.mine_item_timer));
        assertEquals("0 / 500", text(kiosk, R.id.mine_item_got));

        kiosk.findViewById(R.id.mine_item_get).performClick();
        pause(300);
        // Collecting from an empty store ("0 / 500") brings up no toast.
        assertNull(ShadowToast.getLatestToast());

        kiosk.findViewById(R.id.mine_item_manager).performClick();
        confirm(mine);
        // Once a manager is hired the get button is hidden.
        await(() -> !shown(list.getChildAt(0), R.id.mine_item_get));
        kiosk = row(mine, R.id.mine_list, 0);
        assertEquals(25, user().getCrystals());
        assertFalse(kiosk.findViewById(R.id.mine_item_manager).isEnabled());

        kiosk.findViewById(R.id.mine_item_upgrade).performClick();
        confirm(mine);
        await(() -> shown(list.getChildAt(0), R.id.mine_item_timer));
        kiosk = row(mine, R.id.mine_list, 0);
        assertEquals(1000, user().getGold());
        assertEquals("2", text(kiosk, R.id.mine_item_level));
        // Either second is accepted, as a second may pass between the start of the upgrade and
        // reading the timer.
        assertTrue(text(kiosk, R.id.mine_item_timer).matches("00:01:(30|29)"));

        // The countdown's last second finishes the building.
        TimerView.instance.add((TimerView.View) list.getChildViewHolder(kiosk), new Tick(1000));
        await(() -> !shown(list.getChildAt(0), R.id.mine_item_timer));
        assertTrue(shown(list.getChildAt(0), R.id.mine_item_got));
    }

    @Test
    public void timerShowsTheTimeLeftEachSecondDownToZero() {
        // One list per view records each time value shown to it.
        List<Long> whole = new ArrayList<>(), half = new ArrayList<>(), gone = new ArrayList<>();
        TimerView.View a = d -> whole.add(d.getTime()), b = d -> half.add(d.getTime()), c = d -> gone.add(d.getTime());
        // 2000 ms is a whole number of seconds, 2500 ms is not, and 9000 ms still runs when c is
        // removed.
        TimerView.instance.add(a, new Tick(2000));
        TimerView.instance.add(b, new Tick(2500));
        TimerView.instance.add(c, new Tick(9000));
        await(() -> !gone.isEmpty());
        // The count of c's values when it is removed, compared after the pause.
        int seen = gone.size();
        TimerView.instance.remove(c);
        // 3500 ms is longer than the 2500 ms countdown, so a and b have had all their ticks.
        pause(3500);
        // A whole number of seconds ends on 0, which finishes a row; otherwise the last tick is
        // above zero. No tick comes after either, nor after remove.
        assertEquals(Arrays.asList(1000L, 0L), last2(whole));
        assertEquals(Arrays.asList(1500L, 500L), last2(half));
        assertEquals(seen, gone.size());
        // TimerView.instance is shared by every test, so this test's views are taken off it.
        TimerView.instance.remove(a);
        TimerView.instance.remove(b);
    }

    /**
     * The last two values shown, each once (a tick may be shown twice).
     */
    static List<Long> last2(List<Long> shown) {
        // The LinkedHashSet drops repeats but keeps their order, so 2000, 1000, 1000, 0 becomes
        // 2000, 1000, 0, whose last two are 1000, 0; fewer than two distinct values make subList
        // throw.
        List<Long> values = new ArrayList<>(new LinkedHashSet<>(shown));
        return values.subList(values.size() - 2, values.size());
    }

    static SBUser user() {
        return App.getInstance().getFightDataManager().getUser();
    }

    /**
     * A countdown value for TimerView.
     */
    static class Tick implements TimerView.Data {
        /**
         * Milliseconds left, which the views read through getTime.
         */
        long time;

        Tick(long time) {
            this.time = time;
        }

        @Override
        public void setTime(long time) {
            this.time = time;
        }

        @Override
        public long getTime() {
            return time;
        }
    }
}
