package com.zalrotro.schoolboybattle;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

import com.android.vending.billing.BillingPurchaseActivity;
import com.zalrotro.schoolboybattle.api.Api;
import com.zalrotro.schoolboybattle.api.model.SBCost;
import com.zalrotro.schoolboybattle.api.model.SBUser;
import com.zalrotro.schoolboybattle.ui.ConfirmationDialog;
import com.zalrotro.schoolboybattle.ui.NeedParamsDialog;
import com.zalrotro.schoolboybattle.ui.NoTitlteDialog;
import com.zalrotro.schoolboybattle.ui.ShopWarcoinsActivity;
import com.zalrotro.schoolboybattle.ui.helper.FightDataManager;
import com.zalrotro.schoolboybattle.ui.helper.PaymentHelper;
import com.zalrotro.schoolboybattle.utils.CodeUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * BaseFightActivity.checkMoney with its crystal price of missing coins, NeedParamsDialog's offer,
 * and the mana speed-up of the top panel.
 */
public class MoneyTest extends GameHost {

    /**
     * J9: missing coins are offered for crystals and bought; missing crystals open NeedParamsDialog,
     * whose item starts the Google Play flow.
     */
    @Test
    public void notEnoughMoney() {
        ShopWarcoinsActivity a = open(ShopWarcoinsActivity.class, register("nerd"));
        SBUser user = a.fightDM.getUser();
        assertFalse(a.checkMoney(new SBCost(user.getGold() + 100, "GOLD"), "unit"));
        ConfirmationDialog confirm = dialog(a, ConfirmationDialog.class);
        // 100 coins at 1200 a day stand for 7200 s of income: 30 crystals
        assertEquals("Не хватает монет: 100. Купить их за 30?", text(confirm.getView(), R.id.dialog_confirmation_text));
        confirm.getView().findViewById(R.id.dialog_confirmation_ok).performClick();
        String gold = CodeUtils.amountToString(user.getGold() + 100);
        await(() -> gold.equals(text(a.findViewById(R.id.top_panel), R.id.top_panel_gold)));
        assertEquals(user.getCrystals() - 30, a.fightDM.getUser().getCrystals());
        assertEquals(a.getString(R.string.item_is_bought), ShadowToast.getTextOfLatestToast());

        await(() -> new PaymentHelper().getGooglePlayPurchases() != null);
        assertFalse(a.checkMoney(new SBCost(a.fightDM.getUser().getCrystals() + 35, "CRYSTALS"), "slot"));
        NeedParamsDialog need = dialog(a, NeedParamsDialog.class);
        assertEquals("35", text(need.getView(), R.id.need_params_money_value));
        assertEquals("Горсть кристаллов", text(need.getView(), R.id.fight_shop_item_title));
        need.getView().findViewById(R.id.need_param_item).performClick();
        storeFlow(a);
    }

    /**
     * Rule: checkMoney passes a cost the balance covers; missing coins cost crystals by the seconds
     * of income they stand for (total revenue a day), on each piece of the price.
     */
    @Test
    public void crystalPriceOfMissingCoins() {
        // 86400 a day: one coin a second
        dm().setUser(user("{gold_coins:500,crystals:10,total_revenue:86400}"));
        ShopWarcoinsActivity a = open(ShopWarcoinsActivity.class, null);
        assertTrue(a.checkMoney(new SBCost(500, "GOLD"), "unit"));
        assertTrue(a.checkMoney(new SBCost(10, "CRYSTALS"), "unit"));
        assertNull(dialog(a, DialogFragment.class));
        long[][] prices = {{30, 1}, {3000, 16}, {50000, 154}, {172800, 383}};
        for (long[] price : prices) {
            assertFalse(a.checkMoney(new SBCost(500 + price[0], "GOLD"), "unit"));
            assertEquals(String.valueOf(price[1]), text(dialog(a, ConfirmationDialog.class).getView(), R.id.dialog_confirmation_ok));
        }
    }

    /**
     * Rule: NeedParamsDialog offers the cheapest store item that covers the need, else the largest.
     */
    @Test
    public void needParamsChoice() {
        dm().setUser(user("{}"));
        ShopWarcoinsActivity a = open(ShopWarcoinsActivity.class, null);
        await(() -> new PaymentHelper().getGooglePlayPurchases() != null);
        Object[][] cases = {{35L, "CRYSTALS", "Горсть кристаллов"}, {51L, "CRYSTALS", "Мешок кристаллов"},
                {300L, "CRYSTALS", "Мешок кристаллов"}, {5000L, "CRYSTALS", "Сундук кристаллов"},
                {1001L, "GOLD", "Мешок монет"}};
        for (Object[] c : cases) {
            NoTitlteDialog.show(a.getFragmentManager(), NeedParamsDialog.newInstance(new SBCost((Long) c[0], (String) c[1]), "x"), null);
            await(() -> true);
            assertEquals(c[2], text(dialog(a, NeedParamsDialog.class).getView(), R.id.fight_shop_item_title));
        }
    }

    /**
     * J20: full mana only says so; after a battle spent some, the confirmed speed-up refills it.
     */
    @Test
    public void speedUpMana() throws Exception {
        SBUser user = register("nerd");
        ShopWarcoinsActivity a = open(ShopWarcoinsActivity.class, user);
        View panel = a.findViewById(R.id.top_panel);
        panel.findViewById(R.id.top_panel_mana_speed).performClick();
        assertEquals(a.getString(R.string.mana_full), ShadowToast.getTextOfLatestToast());
        assertNull(dialog(a, ConfirmationDialog.class));

        // the server spends mana on the mantras the hero casts in battle
        Api api = App.getInstance().getApi();
        api.fightMantraAction("learn", "formula");
        api.fightMantraAction("accelerate", "formula");
        api.fightBuyUnits(Collections.singletonMap("first_schoolboy", "100"));
        for (int i = 0; i < 20 && api.fightUser().getPayload().getHero().getFeatures().getManaProgress() == 100; i++) {
            api.fightEnemy("bot_vasya");
        }
        ProgressBar mana = (ProgressBar) panel.findViewById(R.id.top_panel_mana);
        a.updateUser();
        await(() -> mana.getProgress() < 100);
        long crystals = a.fightDM.getUser().getCrystals();
        panel.findViewById(R.id.top_panel_mana_speed).performClick();
        ConfirmationDialog confirm = dialog(a, ConfirmationDialog.class);
        assertEquals(a.getString(R.string.speed_up_mana), text(confirm.getView(), R.id.dialog_confirmation_text));
        assertEquals("5", text(confirm.getView(), R.id.dialog_confirmation_ok));
        confirm.getView().findViewById(R.id.dialog_confirmation_ok).performClick();
        await(() -> mana.getProgress() == 100);
        assertEquals(crystals - 5, a.fightDM.getUser().getCrystals());
    }

    static FightDataManager dm() {
        return App.getInstance().getFightDataManager();
    }

    /**
     * A user made by the test, for screens opened without a player id (no reload from the server).
     */
    static SBUser user(String json) {
        return App.GSON.fromJson(json, SBUser.class);
    }

    /**
     * Opens the screen; with the user the app had before, waits until the screen has reloaded it.
     */
    static <T extends Activity> T open(Class<T> type, SBUser before) {
        T activity = Robolectric.buildActivity(type).setup().get();
        await(() -> before == null || dm().getUser() != before);
        return activity;
    }

    /**
     * The dialog of that type shown last, waiting a moment for one to show.
     */
    static <T extends DialogFragment> T dialog(Activity activity, Class<T> type) {
        await(() -> true);
        T found = null;
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                found = type.cast(f);
            }
        }
        return found;
    }

    /**
     * Checks that the Google Play purchase screen was started for a result, and returns its answer.
     */
    static Intent storeFlow(Activity activity) {
        assertEquals(1001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BillingPurchaseActivity.class.getName(), started.getComponent().getClassName());
        Activity store = Robolectric.buildActivity(BillingPurchaseActivity.class, started).setup().get();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(store).getResultCode());
        return shadowOf(store).getResultIntent();
    }
}
