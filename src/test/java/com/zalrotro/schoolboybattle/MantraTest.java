/*
 * Robolectric tests of MantraActivity, opened from the hero screen through MineTest.open, with the
 * shared helpers row, shown, confirm and user from MineTest. The first test follows one mantra
 * from its first tap to the end: the row swaps its time label for a timer, one fed TimerView tick
 * shows it done, and after a reload from the server the row can be accelerated for crystals. The
 * second test rewrites the registered user's mantras through Gson with chosen learning times, then
 * binds each row by hand to check how minutes, hours and days are worded.
 */
package com.zalrotro.schoolboybattle;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalrotro.schoolboybattle.api.model.SBUser;
import com.zalrotro.schoolboybattle.ui.MantraActivity;
import com.zalrotro.schoolboybattle.ui.helper.FightDataManager;
import com.zalrotro.schoolboybattle.ui.helper.TimerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import static com.zalrotro.schoolboybattle.MineTest.confirm;
import static com.zalrotro.schoolboybattle.MineTest.row;
import static com.zalrotro.schoolboybattle.MineTest.shown;
import static com.zalrotro.schoolboybattle.MineTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * J14: the hero's mantras; MantraActivity's teaching time.
 */
public class MantraTest extends GameHost {

    @Test
    public void studyCountDownAndAccelerateAMantra() {
        register("nerd");
        MantraActivity mantras = MineTest.open(MantraActivity.class, R.id.fight_mantra);
        RecyclerView list = (RecyclerView) mantras.findViewById(R.id.mantra_list);
        // row lets the list lay out first, so child 0 is the first mantra on screen.
        View formula = row(mantras, R.id.mantra_list, 0);
        assertEquals("Формула", text(formula, R.id.mantra_item_title));
        assertEquals("10 мин.", text(formula, R.id.mantra_item_time));

        formula.performClick();
        // The condition reads the list's child again on each check rather than the formula view
        // captured above, and formula is fetched again after, because the row shown after the
        // update may be a different view.
        await(() -> shown(list.getChildAt(0), R.id.mantra_item_timer));
        formula = row(mantras, R.id.mantra_list, 0);
        // The model check goes to the user held by FightDataManager, not to the view.
        assertTrue(user().getHero().getMantras().get(0).isStartLearning());
        assertTrue(shown(formula, R.id.mantra_item_timer));
        assertFalse(shown(formula, R.id.mantra_item_time));

        // The countdown's last second completes the mantra on screen.
        TimerView.instance.add((TimerView.View) list.getChildViewHolder(formula), new MineTest.Tick(1000));
        await(() -> shown(list.getChildAt(0), R.id.mantra_item_stars));
        assertFalse(shown(list.getChildAt(0), R.id.mantra_item_timer));

        // The server still teaches it: reloaded, it can be accelerated.
        mantras.updateUser();
        await(() -> shown(list.getChildAt(0), R.id.mantra_item_accelerate));
        formula = row(mantras, R.id.mantra_list, 0);
        // Both the label and the crystal change below follow from a price of 5: the user ends at
        // 45 crystals.
        assertEquals("Ускорить за 5", text(formula, R.id.mantra_item_accelerate));
        formula.findViewById(R.id.mantra_item_accelerate).performClick();
        confirm(mantras);
        await(() -> shown(list.getChildAt(0), R.id.mantra_item_stars));
        formula = row(mantras, R.id.mantra_list, 0);
        assertTrue(user().getHero().getMantras().get(0).isCompleted());
        assertEquals(45, user().getCrystals());
        assertTrue(shown(formula, R.id.mantra_item_stars));
        assertFalse(shown(formula, R.id.mantra_item_accelerate));
    }

    /**
     * The ru qualifier makes the activity use its Russian resources, whose plural forms the
     * expected text spells out.
     */
    @Test
    @Config(qualifiers = "ru")
    public void teachingTimeInMinutesHoursOrDays() {
        register("nerd");
        FightDataManager dm = App.getInstance().getFightDataManager();
        JsonObject user = App.GSON.toJsonTree(dm.getUser()).getAsJsonObject();
        JsonObject hero = user.getAsJsonObject("hero");
        JsonObject formula = hero.getAsJsonArray("mantras").get(0).getAsJsonObject();
        // The values sit on each side of the unit boundaries: 59 s shows 0 minutes and 3599 s
        // shows 59, so minutes round down; 3600 is 1 hour and 86399 still 23 hours; 86400 is 1
        // day. 2, 5 and 21 of each unit cover the different Russian plural endings.
        long[] seconds = {59, 3599, 3600, 7200, 18000, 75600, 86399, 86400, 172800, 432000, 1814400};
        JsonArray list = new JsonArray();
        for (long s : seconds) {
            // Each entry is a deep copy: adding the same object eleven times would let every
            // addProperty change all of them.
            JsonObject m = formula.deepCopy();
            m.addProperty("time_learning", s);
            list.add(m);
        }
        hero.add("mantras", list);
        dm.setUser(App.GSON.fromJson(user, SBUser.class));
        dm.setPlayerId("");
        MantraActivity activity = Robolectric.buildActivity(MantraActivity.class).setup().get();
        RecyclerView view = (RecyclerView) activity.findViewById(R.id.mantra_list);
        RecyclerView.Adapter adapter = view.getAdapter();
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < seconds.length; i++) {
            // Holders are created and bound directly because a RecyclerView only lays out the rows
            // that fit on screen, and all eleven texts are needed.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(view, 0);
            adapter.bindViewHolder(holder, i);
            shown.append(text(holder.itemView, R.id.mantra_item_time)).append(", ");
        }
        assertEquals("0 мин., 59 мин., 1 час, 2 часа, 5 часов, 21 час, 23 часа, 1 день, 2 дня, 5 дней, 21 день, ",
                shown.toString());
    }
}
