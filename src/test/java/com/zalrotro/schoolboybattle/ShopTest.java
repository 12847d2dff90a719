/*
 * Exercises the fight shop and the warcoins shop through their screens, against the game server
 * that the test host runs. Rows are read by binding fresh view holders from each list's adapter
 * instead of relying on laid-out children, and titles joins those rows into one comma string for
 * compact assertions. page finds a tab's list by its fragment type. The Google Play test binds the
 * billing intent to a stub service, then feeds store results back through onActivityResult. Server
 * answers, such as purchases, arrive later, so each test waits on visible state before asserting.
 */
package com.zalrotro.schoolboybattle;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.vending.billing.BillingServiceStandIn;
import com.zalrotro.schoolboybattle.api.model.SBUser;
import com.zalrotro.schoolboybattle.task.TaskManager;
import com.zalrotro.schoolboybattle.ui.ConfirmationDialog;
import com.zalrotro.schoolboybattle.ui.FightShopItemDialog;
import com.zalrotro.schoolboybattle.ui.ShopFightActivity;
import com.zalrotro.schoolboybattle.ui.ShopWarcoinsActivity;
import com.zalrotro.schoolboybattle.utils.CodeUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.zalrotro.schoolboybattle.MoneyTest.dialog;
import static com.zalrotro.schoolboybattle.MoneyTest.dm;
import static com.zalrotro.schoolboybattle.MoneyTest.open;
import static com.zalrotro.schoolboybattle.MoneyTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The fight shop, the warcoins shop and its Google Play rows.
 */
public class ShopTest extends GameHost {

    /**
     * The six pack titles in list order, which every warcoins list shows after its slot rows.
     */
    private static final String PACKS = "Кошелёк монет,Мешок монет,Сундук монет,Горсть кристаллов,Мешок кристаллов,Сундук кристаллов";

    /**
     * J10: each tab lists its items; an item above the hero's level shows the level needed, one
     * within it shows stats and price and is bought.
     */
    @Test
    public void fightShop() {
        ShopFightActivity a = open(ShopFightActivity.class, register("nerd"));
        // Gold is read before buying, so the cap's price can be checked as an exact difference.
        long gold = dm().getUser().getGold();
        a.findViewById(R.id.weapon_tab).performClick();
        // The page fills after the tab is chosen; an empty titles string means nothing is bound
        // yet.
        await(() -> titles(page(a, ShopFightActivity.WeaponPage.class)).length() > 0);
        assertEquals("Палка,Рогатка", titles(page(a, ShopFightActivity.WeaponPage.class)));
        assertEquals("Жвачка,Шпаргалка,Значок", titles(page(a, ShopFightActivity.ArtifactPage.class)));
        RecyclerView protect = page(a, ShopFightActivity.ProtectPage.class);
        assertEquals("Кепка,Куртка,Портфель", titles(protect));

        // Row 2 is the third protect item, which needs level 2, so its dialog shows that need and
        // hides the submit button.
        row(protect, 2).performClick();
        View briefcase = dialog(a, FightShopItemDialog.class).getView();
        assertEquals("Нужен уровень 2", text(briefcase, R.id.dialog_fight_item_need_level));
        assertEquals(View.GONE, briefcase.findViewById(R.id.dialog_fight_item_submit).getVisibility());
        // The dialog is closed before the next row opens its own dialog.
        briefcase.findViewById(R.id.close_dialog).performClick();

        // Row 0 is the cap, which has protect 2 and price 80, within the new hero's level.
        row(protect, 0).performClick();
        View cap = dialog(a, FightShopItemDialog.class).getView();
        assertEquals("2", text(cap, R.id.dialog_fight_item_protect));
        assertEquals(View.GONE, cap.findViewById(R.id.dialog_fight_item_need_level).getVisibility());
        assertEquals("Купить за 80", text(cap, R.id.dialog_fight_item_submit));
        cap.findViewById(R.id.dialog_fight_item_submit).performClick();
        await(a::isFinishing);
        assertEquals("Куплено: Кепка", ShadowToast.getTextOfLatestToast());
        assertEquals(gold - 80, dm().getUser().getGold());
        // The bought item is the first one in the backpack.
        assertEquals("cap", dm().getUser().getBackpack().get(0).getId().getId());
    }

    /**
     * Rule: a swiped page checks its tab, so each tab leads back to its page; pages restored with
     * a re-created screen show the shop.
     */
    @Test
    public void fightShopPages() {
        register("nerd");
        // The controller is kept so that the same screen can be re-created later in the test.
        ActivityController<ShopFightActivity> controller = Robolectric.buildActivity(ShopFightActivity.class).setup();
        ViewPager pager = controller.get().findViewById(R.id.shop_fight_pager);
        pager.setCurrentItem(1);
        controller.get().findViewById(R.id.protect_tab).performClick();
        // After a swipe to page 1, clicking the protect tab must bring the pager back to page 0.
        assertEquals(0, pager.getCurrentItem());
        // recreate() rebuilds the activity from its saved state, so the restored protect page must
        // load its list again.
        ShopFightActivity a = controller.recreate().get();
        await(() -> titles(page(a, ShopFightActivity.ProtectPage.class)).length() > 0);
        assertEquals("Кепка,Куртка,Портфель", titles(page(a, ShopFightActivity.ProtectPage.class)));
    }

    /**
     * J11: slot rows, coin packs and Google Play packs; a coin pack is bought after confirmation.
     */
    @Test
    public void warcoinsShop() {
        ShopWarcoinsActivity a = open(ShopWarcoinsActivity.class, register("nerd"));
        SBUser user = dm().getUser();
        RecyclerView list = a.findViewById(R.id.shop_warcoins_list);
        // A new player sees 8 rows: the next army slot, the next artifact slot and the six packs.
        await(() -> list.getAdapter().getItemCount() == 8);
        assertEquals("Слот армии 2,Слот артефакта 2," + PACKS, titles(list));
        // Row 2 is the first pack, so the coin wallet asks for confirmation at a price of 10
        // crystals.
        row(list, 2).performClick();
        View confirm = dialog(a, ConfirmationDialog.class).getView();
        assertEquals("Кошелёк монет?", text(confirm, R.id.dialog_confirmation_text));
        assertEquals("10", text(confirm, R.id.dialog_confirmation_ok));
        confirm.findViewById(R.id.dialog_confirmation_ok).performClick();
        // The expected top panel text is formatted the same way the app formats amounts, after the
        // wallet adds 1000 gold.
        String gold = CodeUtils.amountToString(user.getGold() + 1000);
        await(() -> gold.equals(text(a.findViewById(R.id.top_panel), R.id.top_panel_gold)));
        assertEquals(user.getCrystals() - 10, dm().getUser().getCrystals());
    }

    /**
     * Rule: the warcoins shop offers the next unit and artifact slot only while the store has one,
     * then the coin packs and the Google Play packs with their Play price and sale countdown.
     */
    @Test
    public void warcoinsRows() {
        // With 2 unit slots, the next unit slot (3) is offered; at 5 artifact slots, no artifact
        // slot row appears, so there are 1 + 6 = 7 rows.
        dm().setUser(user("{units_slots_count:2,artifacts_slots_count:5}"));
        RecyclerView list = open(ShopWarcoinsActivity.class, null).findViewById(R.id.shop_warcoins_list);
        await(() -> list.getAdapter().getItemCount() == 7);
        assertEquals("Слот армии 3," + PACKS, titles(list));
        // Row 5 is the fifth pack, after the one slot row; it carries a Play price and a sale.
        View sale = row(list, 5);
        assertEquals("$2.99", text(sale, R.id.fight_shop_item_cost));
        assertEquals("-20%", text(sale, R.id.fight_shop_item_sale_value));
        // the time left until the sale ends (1893456000 s in the config), not the end itself
        long hoursLeft = (1893456000L * 1000 - System.currentTimeMillis()) / 3600000;
        // The hours field of the shown countdown may differ by 1 from the computed value, since
        // the hour can turn between the two readings.
        assertEquals(hoursLeft, Long.parseLong(text(sale, R.id.fight_shop_item_sale_time).split(":")[0]), 1);
        // Row 4, the fourth pack, has no sale, so it shows no countdown.
        assertEquals(View.GONE, row(list, 4).findViewById(R.id.fight_shop_item_sale_time).getVisibility());

        // With 4 unit slots, no unit slot row appears; with 1 artifact slot, artifact slot 2 is
        // offered.
        dm().setUser(user("{units_slots_count:4,artifacts_slots_count:1}"));
        RecyclerView other = open(ShopWarcoinsActivity.class, null).findViewById(R.id.shop_warcoins_list);
        assertEquals("Слот артефакта 2," + PACKS, titles(other));
    }

    /**
     * J12: a Google Play row starts the store flow; the stand-in's unpaid answer credits nothing,
     * a paid answer is checked by the server, consumed, and shown on the top panel.
     */
    @Test
    public void googlePlayPurchase() {
        List<String> consumed = new ArrayList<>();
        Application app = RuntimeEnvironment.getApplication();
        // Any bind to the Play billing intent reaches this stub, which records each consumed token
        // and reports success with 0.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", BillingServiceStandIn.class.getName()),
                new BillingServiceStandIn.StandInStub(app) {
                    @Override
                    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
                        consumed.add(purchaseToken);
                        return 0;
                    }
                });
        ShopWarcoinsActivity a = open(ShopWarcoinsActivity.class, register("nerd"));
        long crystals = dm().getUser().getCrystals();
        RecyclerView list = a.findViewById(R.id.shop_warcoins_list);
        await(() -> list.getAdapter().getItemCount() == 8);
        // Row 6 is a Google Play pack, so clicking it starts the store flow.
        row(list, 6).performClick();
        // A cancelled store result under request code 1001 must not start the purchase check.
        shadowOf(a).callOnActivityResult(1001, Activity.RESULT_CANCELED, MoneyTest.storeFlow(a));
        assertFalse(TaskManager.instance.isRunning("CHECK_PURCHASE_TASK"));

        // A paid answer carries response code 0 and purchase data with product crystals_300 and
        // token t1.
        Intent paid = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_DATA_SIGNATURE", "")
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"crystals_300\",\"purchaseToken\":\"t1\",\"developerPayload\":\"p\"}");
        shadowOf(a).callOnActivityResult(1001, Activity.RESULT_OK, paid);
        String shown = CodeUtils.amountToString(crystals + 300);
        await(() -> shown.equals(text(a.findViewById(R.id.top_panel), R.id.top_panel_crystals)));
        // The token is consumed exactly once, only after the server accepted the purchase.
        assertEquals("[t1]", consumed.toString());
        assertEquals(crystals + 300, dm().getUser().getCrystals());
    }

    /**
     * Scans the activity's fragments for one of the given page type. The last match wins, and the
     * result is null if none matches. The page's root view must be a RecyclerView, or the cast
     * fails.
     */
    static RecyclerView page(Activity activity, Class<? extends ShopFightActivity.Page> type) {
        RecyclerView page = null;
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                page = (RecyclerView) f.getView();
            }
        }
        return page;
    }

    /**
     * The row the list's adapter binds at that position.
     */
    static View row(RecyclerView list, int position) {
        // Each call creates a detached holder, so reading it does not depend on scrolling, layout
        // or which children are attached.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /**
     * Titles are joined with commas and no trailing comma; an empty list gives an empty string.
     */
    static String titles(RecyclerView list) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.append(i > 0 ? "," : "").append(text(row(list, i), R.id.fight_shop_item_title));
        }
        return titles.toString();
    }
}
