/*
 * Exercises the hero screen against the test game server. A new player picks a hero in a dialog
 * that cannot be dismissed and later buys a second one. Equipment and artifact slots are filled
 * and cleared through the backpack dialog, units are split between an army slot and the backpack,
 * locked slots are bought through a confirmation dialog, and the characteristics dialog shows
 * stats and mantras. Most tests first change the player through real tasks with run, then open the
 * screen with hero. assertSlots reads the slot rows as strings of letters. setSlots rewrites the
 * stored user's owned counts directly, so updateUserUI can be tested without the server.
 */
package com.zalrotro.schoolboybattle;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalrotro.schoolboybattle.api.Api;
import com.zalrotro.schoolboybattle.api.ApiBuilder;
import com.zalrotro.schoolboybattle.api.model.SBMantra;
import com.zalrotro.schoolboybattle.api.model.SBMongoId;
import com.zalrotro.schoolboybattle.api.model.SBShopItem;
import com.zalrotro.schoolboybattle.api.model.SBUser;
import com.zalrotro.schoolboybattle.task.FightAccelerateMantraTask;
import com.zalrotro.schoolboybattle.task.FightBuyItem;
import com.zalrotro.schoolboybattle.task.FightBuySlotTask;
import com.zalrotro.schoolboybattle.task.FightBuyUnitsTask;
import com.zalrotro.schoolboybattle.task.FightGetSkipedBattle;
import com.zalrotro.schoolboybattle.task.FightSelectItemTask;
import com.zalrotro.schoolboybattle.task.FightSignUpTask;
import com.zalrotro.schoolboybattle.task.FightStudyMantraTask;
import com.zalrotro.schoolboybattle.task.Task;
import com.zalrotro.schoolboybattle.task.TaskManager;
import com.zalrotro.schoolboybattle.ui.ArmyItemBackpackDialog;
import com.zalrotro.schoolboybattle.ui.ConfirmationDialog;
import com.zalrotro.schoolboybattle.ui.HeroCharacteristicDialog;
import com.zalrotro.schoolboybattle.ui.HeroFightActivity;
import com.zalrotro.schoolboybattle.ui.RecruitArmyActivity;
import com.zalrotro.schoolboybattle.ui.SelectHeroDialog;
import com.zalrotro.schoolboybattle.ui.ShopFightActivity;
import com.zalrotro.schoolboybattle.ui.ShopItemBackpackDialog;
import com.zalrotro.schoolboybattle.ui.helper.FightDataManager;
import com.zalrotro.schoolboybattle.ui.widget.SlotView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static com.zalrotro.schoolboybattle.MoneyTest.dm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The hero screen (J4-J8, J19): choosing a hero, the slots, equipping, the army in its slots,
 * buying a slot and the hero's characteristics, and the slot and badge rules of updateUserUI.
 */
public class HeroScreenTest extends GameHost {

    /**
     * Artifact slot views in screen order; an index in this array is also the position of that
     * slot's letter in an assertSlots pattern.
     */
    private static final int[] ARTIFACTS = {R.id.slot_artifact_1, R.id.slot_artifact_2,
            R.id.slot_artifact_3, R.id.slot_artifact_4, R.id.slot_artifact_5};
    /**
     * Army slot views, read the same way; there are four of them against five artifact slots.
     */
    private static final int[] ARMY = {R.id.army_slot_1, R.id.army_slot_2, R.id.army_slot_3, R.id.army_slot_4};

    @Test
    public void choosesHeroThenBuysAnother() {
        // Signs up without choosing a hero, so the screen itself has to open the hero dialog.
        FightDataManager dm = dm();
        TaskManager.instance.startTask(new FightSignUpTask("Tester", "no_token"), "SIGN_UP_TASK");
        await(() -> !dm.getPlayerId().isEmpty());
        HeroFightActivity activity = open();
        SelectHeroDialog dialog = shown(activity, "SelectHeroDialog");
        // Without a hero the dialog cannot be dismissed; the dialog for changing the hero later
        // can be.
        assertFalse(dialog.isCancelable());
        View v = dialog.getView();
        // The confirm button shows only once the heroes have loaded, and the first page has no
        // left arrow.
        await(() -> v.findViewById(R.id.select_hero_confirm).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, v.findViewById(R.id.select_hero_left).getVisibility());
        v.findViewById(R.id.select_hero_right).performClick();
        // An await whose condition is already true just idles the main looper once, so the page
        // change is applied.
        await(() -> true);
        assertEquals(1, ((ViewPager) v.findViewById(R.id.select_hero_pager)).getCurrentItem());
        assertEquals(View.VISIBLE, v.findViewById(R.id.select_hero_left).getVisibility());
        v.findViewById(R.id.select_hero_confirm).performClick();
        // Also waiting for army slot 2 to be locked makes sure the screen has been redrawn with
        // the new user, not only that the hero was stored.
        await(() -> activity.existHero() && slot(activity, ARMY[1]).isLocked());
        assertNull(activity.getFragmentManager().findFragmentByTag("SelectHeroDialog"));
        // Page 1 of the pager is bully, so confirming there gives the player that hero.
        assertEquals("bully", dm.getUser().getHero().getId().getId());

        long crystals = dm.getUser().getCrystals();
        activity.findViewById(R.id.top_panel_hero).performClick();
        HeroCharacteristicDialog info = shown(activity, "HeroCharacteristicDialog");
        info.getView().findViewById(R.id.hero_characteristic_change).performClick();
        SelectHeroDialog change = shown(activity, "SelectHeroDialog");
        assertTrue(change.isCancelable());
        TextView confirm = (TextView) change.getView().findViewById(R.id.select_hero_confirm);
        await(() -> confirm.getVisibility() == View.VISIBLE);
        // A second hero costs crystals: the button shows the price of 40, and exactly that much is
        // deducted below.
        assertEquals("Купить за 40", confirm.getText().toString());
        confirm.performClick();
        await(() -> "nerd".equals(dm.getUser().getHero().getId().getId()));
        assertEquals(crystals - 40, dm.getUser().getCrystals());
        // The first hero and the bought one are both kept.
        assertEquals(2, dm.getUser().getHeroes().size());
    }

    @Test
    public void heroScreenShowsHeroAndSlots() {
        register("bully");
        // Each run waits for the stored user to change, so these steps reach the server one after
        // another.
        run(new FightBuyItem(item("cap", "defense")));
        run(new FightSelectItemTask(item("cap", "defense"), "head", null));
        run(new FightBuyItem(item("gum", "artifact")));
        run(new FightSelectItemTask(item("gum", "artifact"), "backpack", null));
        // Between them, these two calls buy one artifact slot and one army slot, which gives each
        // row a second usable slot.
        run(new FightBuySlotTask(true));
        run(new FightBuySlotTask(false));
        run(new FightBuyUnitsTask(Collections.singletonMap("first_schoolboy", 5)));
        HeroFightActivity activity = hero();
        await(() -> ((ImageView) activity.findViewById(R.id.hero_fight_hero)).getDrawable() != null
                && slot(activity, R.id.slot_head).getItem() != null);
        assertEquals("cap", ((SBShopItem) slot(activity, R.id.slot_head).getItem()).getId().getId());
        assertTrue(slot(activity, R.id.slot_body).isEmpty());
        // Gum fills artifact slot 1, the bought slot is empty, the next slot is locked and the
        // rest are gone.
        assertSlots(activity, ARTIFACTS, "ielgg");
        assertSlots(activity, ARMY, "ielg");
        assertEquals("5", ((TextView) activity.findViewById(ARMY[0]).findViewById(R.id.army_slot_quantity)).getText().toString());
        // With no skipped battles the badge is hidden but keeps its space, since it is INVISIBLE
        // rather than GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.history_text).getVisibility());
    }

    @Test
    public void equipsAndClearsSlot() {
        register("bully");
        run(new FightBuyItem(item("cap", "defense")));
        run(new FightBuyItem(item("stick", "weapon")));
        run(new FightBuyItem(item("gum", "artifact")));
        HeroFightActivity activity = hero();
        activity.findViewById(R.id.slot_head).performClick();
        ShopItemBackpackDialog dialog = shown(activity, "BackpackDialog");
        RecyclerView list = (RecyclerView) dialog.getView().findViewById(R.id.backpack_list);
        // Only the cap fits the head slot, so the list holds one of the three bought items.
        assertEquals(1, list.getAdapter().getItemCount());
        // The section for the item in the slot stays hidden while the slot is empty.
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.backpack_in_slot).getVisibility());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        await(() -> slot(activity, R.id.slot_head).getItem() != null);
        assertEquals("cap", dm().getUser().getEquipment().getHead().getId().getId());
        // Equipping the cap takes it out of the backpack, which leaves the stick and the gum.
        assertEquals(2, dm().getUser().getBackpack().size());

        activity.findViewById(R.id.slot_head).performClick();
        ShopItemBackpackDialog again = shown(activity, "BackpackDialog");
        assertEquals(View.VISIBLE, again.getView().findViewById(R.id.backpack_in_slot).getVisibility());
        again.getView().findViewById(R.id.backpack_in_slot_clear).performClick();
        await(() -> slot(activity, R.id.slot_head).isEmpty());
        // Clearing the slot takes the cap off but leaves the dialog open until close is clicked.
        assertNull(dm().getUser().getEquipment().getHead());
        again.getView().findViewById(R.id.close_dialog).performClick();
        await(() -> activity.getFragmentManager().findFragmentByTag("BackpackDialog") == null);

        activity.findViewById(ARTIFACTS[0]).performClick();
        ShopItemBackpackDialog artifacts = shown(activity, "BackpackDialog");
        // Opened from an artifact slot, the shop button starts ShopFightActivity with the artefact
        // tab selected.
        artifacts.getView().findViewById(R.id.backpack_shop).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShopFightActivity.class.getName(), intent.getComponent().getClassName());
        Activity shop = Robolectric.buildActivity(ShopFightActivity.class, intent).setup().get();
        assertTrue(((RadioButton) shop.findViewById(R.id.artefact_tab)).isChecked());
    }

    @Test
    public void splitsArmyBetweenSlotAndBackpack() {
        register("bully");
        run(new FightBuyUnitsTask(Collections.singletonMap("first_schoolboy", 5)));
        HeroFightActivity activity = hero();
        activity.findViewById(ARMY[0]).performClick();
        ArmyItemBackpackDialog dialog = shown(activity, "BackpackDialog");
        View v = dialog.getView();
        SeekBar slider = (SeekBar) v.findViewById(R.id.dialog_backpack_slider_slider);
        // The slider's maximum is the 5 units in total, and its progress is the number kept in the
        // slot.
        assertEquals(5, slider.getMax());
        // Progress 2 keeps 2 units in the slot and leaves 5 - 2 = 3 in the backpack.
        slider.setProgress(2);
        assertEquals("2", text(v, R.id.dialog_backpack_slider_slot_text));
        assertEquals("3", text(v, R.id.dialog_backpack_slider_backpack_text));
        v.findViewById(R.id.dialog_backpack_slider_submit).performClick();
        await(() -> activity.getFragmentManager().findFragmentByTag("BackpackDialog") == null);
        assertEquals("2", text(activity.findViewById(ARMY[0]), R.id.army_slot_quantity));
        assertEquals(2, dm().getUser().getArmy().get(0).getCount());
        assertEquals(3, dm().getUser().getArmyBackpack().get(0).getCount());

        activity.findViewById(ARMY[0]).performClick();
        // Opened from an army slot, the shop button leads to RecruitArmyActivity instead.
        shown(activity, "BackpackDialog").getView().findViewById(R.id.backpack_shop).performClick();
        assertEquals(RecruitArmyActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Native graphics give the text real measurements, so whole can check that the confirmation
     * title fits in full.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void buysLockedSlots() {
        register("bully");
        HeroFightActivity activity = hero();
        // A new player owns one slot of each kind, followed by one locked slot.
        assertSlots(activity, ARTIFACTS, "elggg");
        assertSlots(activity, ARMY, "elgg");
        // Clicking the locked slot asks whether to buy it, and the OK button shows the price of
        // 10.
        buySlot(activity, ARTIFACTS[1], "Слот артефакта 2?");
        assertSlots(activity, ARTIFACTS, "eelgg");
        buySlot(activity, ARMY[1], "Слот армии 2?");
        assertSlots(activity, ARMY, "eelg");
        assertEquals(2, dm().getUser().getArtifactsSlotsCount());
        assertEquals(2, dm().getUser().getUnitsSlotsCount());
        // Two purchases of 10 crystals leave 30, so this player started with 50.
        assertEquals(30, dm().getUser().getCrystals());
    }

    @Test
    public void heroCharacteristicsShowStatsAndLearnedMantras() {
        register("nerd");
        // The nerd's first mantra is studied, and the study is then accelerated.
        SBMantra formula = dm().getUser().getHero().getMantras().get(0);
        run(new FightStudyMantraTask(formula));
        run(new FightAccelerateMantraTask(formula));
        HeroFightActivity activity = hero();
        activity.findViewById(R.id.top_panel_hero).performClick();
        View v = shown(activity, "HeroCharacteristicDialog").getView();
        assertEquals("Уровень: 1", text(v, R.id.hero_characteristic_level));
        assertEquals("Урон: 6", text(v, R.id.hero_characteristic_damage));
        assertEquals("Защита: 4", text(v, R.id.hero_characteristic_protection));
        assertEquals("Мана: 60", text(v, R.id.hero_characteristic_mana));
        assertEquals("Магический урон: 12", text(v, R.id.hero_characteristic_magic_damage));
        assertEquals("Магическая защита: 8", text(v, R.id.hero_characteristic_magic_protection));
        assertEquals(View.VISIBLE, v.findViewById(R.id.hero_characteristic_magic_title).getVisibility());
        // The single mantra gives one row in the magic container, and the magic title is shown.
        assertEquals(1, ((ViewGroup) v.findViewById(R.id.hero_characteristic_magic_container)).getChildCount());
    }

    /**
     * updateUserUI: items first, then empty slots up to the owned count, one locked slot, the rest
     * hidden, and hidden slots show again when more are owned; the skipped-battle badge caps at 99.
     */
    @Test
    public void slotStatesAndBadgeCap() {
        register("bully");
        run(new FightBuyItem(item("gum", "artifact")));
        run(new FightSelectItemTask(item("gum", "artifact"), "backpack", null));
        run(new FightBuyUnitsTask(Collections.singletonMap("first_schoolboy", 5)));
        HeroFightActivity activity = hero();
        // The badge reads 0 once the skipped-battle count has arrived, so later checks start from
        // a fully loaded screen.
        await(() -> "0".equals(text(activity.getWindow().getDecorView(), R.id.history_text)));
        // With one owned slot of each kind, and that slot filled, the next slot is locked.
        assertSlots(activity, ARTIFACTS, "ilggg");
        assertSlots(activity, ARMY, "ilgg");
        // Each setSlots step raises the owned counts, so the locked slot moves right until every
        // slot is owned.
        setSlots(activity, 2, 2);
        assertSlots(activity, ARTIFACTS, "ielgg");
        assertSlots(activity, ARMY, "ielg");
        setSlots(activity, 4, 3);
        // With 4 of 5 artifact slots owned, the row is the item, three empty slots and the last
        // slot locked.
        assertSlots(activity, ARTIFACTS, "ieeel");
        assertSlots(activity, ARMY, "ieel");
        setSlots(activity, 5, 4);
        // With all slots owned there is nothing left to lock.
        assertSlots(activity, ARTIFACTS, "ieeee");
        assertSlots(activity, ARMY, "ieee");

        TextView badge = (TextView) activity.findViewById(R.id.history_text);
        // The result is posted as a sticky event; a count of 100 is shown as 99.
        EventBus.getDefault().postSticky(new FightGetSkipedBattle.FightGetSkipedBattleSuccess(5));
        await(() -> "5".equals(badge.getText().toString()));
        assertEquals(View.VISIBLE, badge.getVisibility());
        EventBus.getDefault().postSticky(new FightGetSkipedBattle.FightGetSkipedBattleSuccess(100));
        await(() -> "99".equals(badge.getText().toString()));
    }

    /**
     * Another player meets this one through pick_up and fights it; this player's hero screen shows
     * that battle as the skipped-battle badge.
     */
    @Test
    public void anotherPlayersBattleShowsOnBadge() {
        SBMongoId id = register("bully").getId();
        run(new FightBuyUnitsTask(Collections.singletonMap("first_schoolboy", 5)));
        // A second Api built with another device name signs up as a separate player on the same
        // server.
        Api other = ApiBuilder.build(new App.ApiInterceptor("another device", "schoolboybattles", "0.92"));
        other.fightSignUp(null, null, null, null, "no_token", "android", null, false, "Other");
        other.selectHero("nerd");
        other.fightBuyUnits(Collections.singletonMap("first_schoolboy", "5"));
        SBUser enemy = null;
        // The server chooses the enemy, so the loop asks up to 100 times until this player is
        // offered; each test's own server keeps the pool small.
        for (int i = 0; i < 100 && (enemy == null || !id.equals(enemy.getId())); i++) {
            enemy = other.fightSelectEnemy(null).getPayload().getEnemy();
        }
        assertEquals(id.getId(), enemy.getId().getId());
        // The other player's fight against this one is the single battle that the badge then shows
        // as 1.
        other.fightEnemy(id.getId());
        HeroFightActivity activity = hero();
        TextView badge = (TextView) activity.findViewById(R.id.history_text);
        await(() -> "1".equals(badge.getText().toString()));
        assertEquals(View.VISIBLE, badge.getVisibility());
    }

    private static HeroFightActivity open() {
        return Robolectric.buildActivity(HeroFightActivity.class).setup().get();
    }

    /**
     * Opens the hero screen and waits until it shows the loaded user (a locked artifact slot).
     */
    private static HeroFightActivity hero() {
        HeroFightActivity activity = open();
        // The players in these tests own fewer than five artifact slots, so a locked slot shows
        // that the user has been drawn.
        await(() -> {
            for (int id : ARTIFACTS) {
                if (slot(activity, id).isLocked()) return true;
            }
            return false;
        });
        return activity;
    }

    /**
     * Runs a task that changes the user and waits for the stored user to change.
     */
    private static void run(Task<?> task) {
        // The check compares object identity: the task counts as done once the stored user is a
        // different object.
        SBUser before = dm().getUser();
        TaskManager.instance.startTask(task, "SETUP");
        await(() -> dm().getUser() != before);
        // Sticky events left by setup are dropped, so a screen opened later does not take them as
        // fresh results.
        EventBus.getDefault().removeAllStickyEvents();
    }

    private static SBShopItem item(String id, String type) {
        // Builds the smallest item JSON, with only the id under $id and the type, in the shape the
        // app parses.
        return App.GSON.fromJson("{\"_id\":{\"$id\":\"" + id + "\"},\"type\":\"" + type + "\"}", SBShopItem.class);
    }

    @SuppressWarnings("unchecked")
    static <T extends DialogFragment> T shown(Activity activity, String tag) {
        // The fragment is added asynchronously and its view is created later, so both are awaited
        // before the cast.
        await(() -> activity.getFragmentManager().findFragmentByTag(tag) != null
                && activity.getFragmentManager().findFragmentByTag(tag).getView() != null);
        return (T) activity.getFragmentManager().findFragmentByTag(tag);
    }

    private static SlotView<?> slot(Activity activity, int id) {
        return (SlotView<?>) activity.findViewById(id);
    }

    /**
     * Each letter is one slot view: i item, e empty, l locked, g gone.
     */
    private static void assertSlots(Activity activity, int[] ids, String states) {
        // Idles the looper once, so pending redraws are applied before the states are read.
        await(() -> true);
        StringBuilder seen = new StringBuilder();
        for (int id : ids) {
            SlotView<?> slot = slot(activity, id);
            // The checks run in order: a gone slot counts as g whatever it holds, and a locked
            // slot counts as l even when empty.
            seen.append(slot.getVisibility() == View.GONE ? 'g' : slot.isLocked() ? 'l' : slot.isEmpty() ? 'e' : 'i');
        }
        assertEquals(states, seen.toString());
    }

    /**
     * Gives the stored user other owned slot counts and redraws the screen.
     */
    private static void setSlots(HeroFightActivity activity, int artifacts, int units) {
        // The user makes a round trip through Gson so that two fields can be changed under their
        // JSON names.
        JsonObject user = App.GSON.toJsonTree(dm().getUser()).getAsJsonObject();
        user.addProperty("artifacts_slots_count", artifacts);
        user.addProperty("units_slots_count", units);
        dm().setUser(App.GSON.fromJson(user, SBUser.class));
        // No task event follows, so the screen is redrawn by calling updateUserUI directly.
        activity.updateUserUI();
    }

    private static void buySlot(HeroFightActivity activity, int id, String title) {
        activity.findViewById(id).performClick();
        await(() -> confirmation(activity) != null && confirmation(activity).getView() != null);
        View v = confirmation(activity).getView();
        assertEquals(title, text(v, R.id.dialog_confirmation_text));
        // This check needs the native graphics mode set on buysLockedSlots, so that the text
        // layout has real sizes.
        assertTrue(whole(v.findViewById(R.id.dialog_confirmation_text)));
        assertEquals("10", text(v, R.id.dialog_confirmation_ok));
        // Clearing earlier toasts means the first purchase's toast cannot satisfy the wait for the
        // second one.
        ShadowToast.reset();
        v.findViewById(R.id.dialog_confirmation_ok).performClick();
        await(() -> activity.getString(R.string.slot_is_bought).equals(ShadowToast.getTextOfLatestToast()));
    }

    private static ConfirmationDialog confirmation(Activity activity) {
        // The dialog is found by its type rather than by a tag.
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof ConfirmationDialog) return (ConfirmationDialog) f;
        }
        return null;
    }
}
