/*
 * Drives the army recruiting screen through its UI for a newly registered player. It reads the
 * unit list, opens a unit's count dialog, and changes the count by taps, a held press and typing.
 * It then confirms, buys, and checks the stored army and gold. The tap and touch helpers send raw
 * down and up events, so the dialog's press handling runs as it would on a device.
 */
package com.zalrotro.schoolboybattle;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrotro.schoolboybattle.api.model.SBUser;
import com.zalrotro.schoolboybattle.ui.FightArmyItemDialog;
import com.zalrotro.schoolboybattle.ui.RecruitArmyActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static com.zalrotro.schoolboybattle.MoneyTest.dialog;
import static com.zalrotro.schoolboybattle.MoneyTest.dm;
import static com.zalrotro.schoolboybattle.MoneyTest.open;
import static com.zalrotro.schoolboybattle.ShopTest.row;
import static org.junit.Assert.assertEquals;

/**
 * Recruiting the army.
 */
public class RecruitTest extends GameHost {

    /**
     * J15: units by order; the count is set by taps, a long press and typing; the total follows
     * and the units are bought.
     */
    @Test
    public void recruitArmy() {
        RecruitArmyActivity a = open(RecruitArmyActivity.class, register("nerd"));
        SBUser user = dm().getUser();
        RecyclerView list = a.findViewById(R.id.recruit_army_fight_list);
        View buy = a.findViewById(R.id.recruit_army_fight_buy);
        // The list fills later, so the test waits for all four rows before reading any.
        await(() -> list.getAdapter().getItemCount() == 4);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            // Each title is followed by a comma, so the expected string ends with one.
            titles.append(text(row(list, i), R.id.recruit_army_сell_title)).append(',');
        }
        assertEquals("Первоклашка,Старший брат,Бомж,Гопник,", titles.toString());
        // No unit is picked yet, so the buy button stays hidden.
        assertEquals(View.GONE, buy.getVisibility());

        row(list, 0).performClick();
        View d = dialog(a, FightArmyItemDialog.class).getView();
        EditText count = d.findViewById(R.id.dialog_fight_item_count);
        View plus = d.findViewById(R.id.dialog_fight_item_plus);
        View submit = d.findViewById(R.id.dialog_fight_item_submit);
        assertEquals("0", count.getText().toString());
        assertEquals(View.INVISIBLE, submit.getVisibility());
        tap(plus);
        tap(plus);
        tap(d.findViewById(R.id.dialog_fight_item_minus));
        // From 0, two plus taps and one minus tap leave 1.
        assertEquals("1", count.getText().toString());
        // a long press repeats until the finger lifts
        touch(plus, MotionEvent.ACTION_DOWN);
        // Running the main looper for 600 ms lets the repeat fire while the press is still down,
        // so from 1 the count must reach at least 3.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        await(() -> Integer.parseInt(count.getText().toString()) >= 3);
        touch(plus, MotionEvent.ACTION_UP);
        count.setText("5");
        // Five units at 10 each give the price 50 shown on the submit button.
        assertEquals("Нанять за 50", text(d, R.id.dialog_fight_item_submit));
        submit.performClick();

        await(() -> buy.getVisibility() == View.VISIBLE);
        assertEquals("50", ((TextView) buy).getText().toString());
        // After the dialog closes, the row shows the chosen count and the unit price.
        assertEquals("5 шт. за 10", text(row(list, 0), R.id.recruit_army_сell_cost));
        buy.performClick();
        await(a::isFinishing);
        assertEquals(a.getString(R.string.army_are_bought), ShadowToast.getTextOfLatestToast());
        assertEquals(5, dm().getUser().getArmy().get(0).getCount());
        // Gold was read before buying, so it must drop by exactly 5 × 10 = 50.
        assertEquals(user.getGold() - 50, dm().getUser().getGold());
    }

    /**
     * A tap is a down event followed at once by an up event.
     */
    private static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN);
        touch(view, MotionEvent.ACTION_UP);
    }

    private static void touch(View view, int action) {
        // The down time and event time are both now, the point is (1, 1) and no meta keys are set.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }
}
