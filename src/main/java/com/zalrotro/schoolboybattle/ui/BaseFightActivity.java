/*
 * Base screen for the fight activities. It ties shared helpers for payments, ads and Play Games to
 * the activity lifecycle, and turns EventBus results from background tasks into dialogs, toasts
 * and top panel refreshes. On each resume it registers with the bus, refreshes the config and ping
 * at most once every ten minutes, and loads the user when a player id exists. The loaded user then
 * leads either to hero selection or to userLoaded. Purchases go through checkMoney, which compares
 * a cost with the user's crystals or gold and, when the user is short, offers a dialog to cover
 * the difference.
 */
package com.zalrotro.schoolboybattle.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.zalrotro.schoolboybattle.App;
import com.zalrotro.schoolboybattle.R;
import com.zalrotro.schoolboybattle.ad.AdHelper;
import com.zalrotro.schoolboybattle.api.Api;
import com.zalrotro.schoolboybattle.api.model.SBBonus;
import com.zalrotro.schoolboybattle.api.model.SBConfig;
import com.zalrotro.schoolboybattle.api.model.SBCost;
import com.zalrotro.schoolboybattle.api.model.SBFeatures;
import com.zalrotro.schoolboybattle.api.model.SBUser;
import com.zalrotro.schoolboybattle.playgames.PlayGamesHelper;
import com.zalrotro.schoolboybattle.task.BaseApiTask;
import com.zalrotro.schoolboybattle.task.FightAccelerateManaTask;
import com.zalrotro.schoolboybattle.task.FightAccelerateMantraTask;
import com.zalrotro.schoolboybattle.task.FightBuyCoinsTask;
import com.zalrotro.schoolboybattle.task.FightBuySlotTask;
import com.zalrotro.schoolboybattle.task.FightUserTask;
import com.zalrotro.schoolboybattle.task.RateCheckTask;
import com.zalrotro.schoolboybattle.task.TaskManager;
import com.zalrotro.schoolboybattle.task.events.FailTaskEvent;
import com.zalrotro.schoolboybattle.ui.helper.FightDataManager;
import com.zalrotro.schoolboybattle.ui.helper.PaymentHelper;
import com.zalrotro.schoolboybattle.ui.helper.SoundClickListener;
import com.zalrotro.schoolboybattle.ui.helper.VkHelper;
import com.zalrotro.schoolboybattle.ui.widget.FightTopPanelWidget;
import com.zalrotro.schoolboybattle.utils.CodeUtils;
import com.zalrotro.schoolboybattle.utils.UiUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseFightActivity extends AppCompatActivity {

    /**
     * Tags under which tasks are started in the TaskManager; BATTLE-style status events and task
     * lookups use the same string, so each kind of task keeps one tag.
     */
    protected static final String BUY_SLOT_TASK = "BUY_SLOT_TASK";
    public static final String RATE_CHECK_TASK = "RATE_CHECK_TASK";
    protected static final String ACCELERATE_MANA_TASK = "ACCELERATE_MANA_TASK";
    private static final String BUY_COINS_TASK = "BUY_COINS_TASK";
    protected static final String USER_TASK = "USER_TASK";

    /**
     * Registration follows onResume/onPause, so handlers run only while the activity is in the
     * foreground; sticky events posted meanwhile wait on the bus until the next register.
     */
    public EventBus bus = EventBus.getDefault();

    /**
     * Time in milliseconds of the last config and ping refresh; starting at zero makes the first
     * onResume of each instance refresh.
     */
    private long lastTimeUpdate = 0;

    public FightDataManager fightDM;
    public TaskManager taskManager = TaskManager.instance;
    protected AdHelper adHelper;

    protected PaymentHelper paymentHelper = new PaymentHelper();

    private FightTopPanelWidget topPanel;
    private PlayGamesHelper playGamesHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final App app = App.getInstance();
        fightDM = app.getFightDataManager();
        playGamesHelper = new PlayGamesHelper(this);
        paymentHelper.onCreate(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Looked up in onPostCreate, after the subclass's onCreate has set the content view;
        // updateTopPanel tolerates a layout without this panel.
        topPanel = (FightTopPanelWidget) findViewById(R.id.top_panel);
        updateTopPanel();

        // onPostCreate runs before onResume, so adHelper is set when onResume uses it; onDestroy
        // still checks it for null.
        adHelper = new AdHelper(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        playGamesHelper.onStart();
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here delivers any sticky results that arrived while paused, such as a user
        // load finished in the background.
        bus.register(this);
        updateConfigAndPing();

        updateUser();
        adHelper.onResume(this instanceof HeroFightActivity);
        paymentHelper.onResume();
    }

    @Override
    protected void onPause() {

        // The bus is unregistered before super.onPause, so no subscriber runs once the pause
        // begins.
        bus.unregister(this);
        paymentHelper.onPause();

        super.onPause();
        adHelper.onPause();

    }

    @Override
    protected void onStop() {
        playGamesHelper.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {

        paymentHelper.onDestroy();

        if (adHelper != null)
            adHelper.onDestroy();

        super.onDestroy();
    }

    public void updateUser() {
        // A null or empty player id counts as unregistered, and then no user load is started.
        if (isRegister()) {
            taskManager.startTask(new FightUserTask(), USER_TASK);
        }
    }

    public boolean isRegister() {
        return !TextUtils.isEmpty(fightDM.getPlayerId());
    }

    public boolean existHero() {
        final SBUser user = fightDM.getUser();
        // True only when the user, its hero and the hero id are all non-null.
        return user != null && user.getHero() != null && user.getHero().getId() != null;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onShowRateDialog(RateCheckTask.ShowRateDialog event) {
        // Each sticky handler removes its event first, so the same result is not shown again on
        // the next registration.
        bus.removeStickyEvent(event);
        RateDialog.show(getFragmentManager());
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onBonus(BaseApiTask.BonusEvent event) {
        bus.removeStickyEvent(event);
        final SBBonus bonus = event.getBonus();
        BonusDialog.show(getFragmentManager(), bonus);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onUserLoaded(FightUserTask.SuccessFightUser event) {
        bus.removeStickyEvent(event);
        // A loaded user without a hero is sent to hero selection; userLoaded runs only once a hero
        // exists.
        if (!existHero()) {
            SelectHeroDialog.show(getFragmentManager());
        } else {
            userLoaded();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMantraAccelerated(FightAccelerateMantraTask.AccelerateMantraEvent event) {
        bus.removeStickyEvent(event);
        updateTopPanel();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onBoughtSlot(FightBuySlotTask.FightBuySlotEvent event) {
        bus.removeStickyEvent(event);
        updateTopPanel();
        Toast.makeText(this, R.string.slot_is_bought, Toast.LENGTH_LONG).show();
    }

    /**
     * Subclass hook for a loaded user with a hero; it reads the score from fightDM's user without
     * a null check, which holds when called from onUserLoaded.
     */
    protected void userLoaded() {
        updateTopPanel();

        playGamesHelper.updateLeaderboardScore(fightDM.getUser().getScore());
    }

    public void updateTopPanel() {
        SBUser user = fightDM.getUser();
        // Binding is skipped unless the panel exists and the user has a hero, so this can be
        // called at any time.
        if (topPanel != null && user != null && user.getHero() != null) {
            topPanel.bindValues(user);
        }
    }

    private void updateConfigAndPing() {

        // 10 * 60 * 1000 = 600000 ms; a resume within ten minutes of the last refresh skips both
        // the rate check and the network calls.
        if (System.currentTimeMillis() - lastTimeUpdate < 10 * 60 * 1000){
            return;
        }

        // The timestamp is set before the requests run, so a failed request also waits ten minutes
        // before the next try.
        lastTimeUpdate = System.currentTimeMillis();
        taskManager.startTask(new RateCheckTask(), RATE_CHECK_TASK);
        // Ping and config fetch are blocking calls run on their own thread; the config is written
        // straight into the shared data manager, and any exception leaves the previous config in
        // place.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Api api = App.getInstance().getApi();
                    api.fightPing();
                    final SBConfig config = api.fightConfig().getPayload();
                    App.getInstance().getFightDataManager().setConfig(config);
                } catch (Exception e) {

                }
            }
        }).start();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every helper receives every result, and all of them receive it before the superclass
        // does.
        paymentHelper.onActivityResult(requestCode, resultCode, data);
        VkHelper.onActivityResult(this, requestCode, resultCode, data);
        playGamesHelper.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void clickHero() {
        HeroCharacteristicDialog.show(getFragmentManager());
    }

    public void createSelfie() throws Exception {

        // The snapshot is taken from loading_view; without that view in the layout the method does
        // nothing.
        final View v = findViewById(R.id.loading_view);

        if (v != null) {
            // The drawing cache is enabled only long enough to build the bitmap.
            v.setDrawingCacheEnabled(true);
            final Bitmap b = Bitmap.createBitmap(v.getDrawingCache());
            v.setDrawingCacheEnabled(false);

            FileOutputStream fileOutputStream = null;

            try {
                // The JPEG is written at quality 80 to app-private storage, replacing the earlier
                // file; open or compress failures propagate from the method and the share dialog
                // is then not shown.
                fileOutputStream = this.openFileOutput("selfi.jpg", MODE_PRIVATE);
                b.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
                fileOutputStream.flush();
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                    }
                }
            }

            ShareDialog.show(this, new SoundClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The post runs as a callable passed to VkHelper.make rather than being called
                    // directly.
                    VkHelper.make(BaseFightActivity.this, new Callable() {
                        @Override
                        public Object call() throws Exception {
                           VkHelper.postSelfie(BaseFightActivity.this);
                            return null;
                        }
                    });
                }
            }));
        }
    }

    public void speedMana() {
        final SBFeatures features = fightDM.getUser().getHero().getFeatures();

        // A progress of 100 means the mana is full, so only a toast is shown and no dialog.
        if (features.getManaProgress() == 100){
            Toast.makeText(this, R.string.mana_full, Toast.LENGTH_SHORT).show();
            return;
        }

        ConfirmationDialog.show(this,
                getString(R.string.speed_up_mana),
                features.getManaAccelerateCost(),
                new SoundClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The balance is checked on confirm, not when the dialog opens; if it
                        // falls short, checkMoney shows its own dialog and no task starts.
                        if (checkMoney(features.getManaAccelerateCost(), "mana")) {
                            taskManager.startTask(new FightAccelerateManaTask(), ACCELERATE_MANA_TASK);
                        }
                    }
                }));

    }

    /**
     * Not sticky, so failures posted while the activity is paused are not delivered; final, so
     * subclasses change the handling through handleApiException.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onTaskException(FailTaskEvent event) {
        handleApiException(event);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public final void onCoinsBought(FightBuyCoinsTask.BuyCoinsEvent event) {
        bus.removeStickyEvent(event);
        updateTopPanel();
        Toast.makeText(this, R.string.item_is_bought, Toast.LENGTH_SHORT).show();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public final void onSpeedUpMana(FightAccelerateManaTask.AccelerateMana event) {
        bus.removeStickyEvent(event);
        updateTopPanel();
    }

    protected void handleApiException(FailTaskEvent failTaskEvent) {
        UiUtils.showTaskException(this, failTaskEvent);
    }

    protected void bindBackButton() {
        // The layout must contain arrow_back.
        findViewById(R.id.arrow_back).setOnClickListener(new SoundClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }));
    }

    public void clickVkRating() {
        VkRatingDialog.show(getFragmentManager());
    }

    public void clickGoogleRating() {
        // The first click only signs in; a later click, once signed in, pushes the current score
        // and then shows the leaderboard.
        if (!playGamesHelper.isSignedIn()) {
            playGamesHelper.signIn();
        } else {
            playGamesHelper.updateLeaderboardScore(fightDM.getUser().getScore());
            playGamesHelper.showLeaderBoard();
        }
    }

    public void clickSetting() {
        SettingDialog.show(this);
    }

    /**
     * shows dialog if need par params or crystals and checks money if need returns false and shows dialog
     *
     * @param cost
     * @param source
     * @return true if enough money
     */
    public boolean checkMoney(SBCost cost, final String source) {

        // Example: a cost of 500 gold with 200 gold in hand gives false and offers 300 gold for
        // crystals; with 500 or more it returns true and shows nothing.
        final SBUser user = fightDM.getUser();
        boolean result;

        long userValue;

        if (cost.isCrystals())
            userValue = user.getCrystals();
        else
            userValue = user.getGold();

        result = userValue >= cost.getAmount();

        if (!result) {
            // The shortfall keeps the cost's currency, so it decides which dialog follows.
            final SBCost needValue = new SBCost(cost.getAmount() - userValue, cost.getCurrency());
            if (needValue.isCrystals()) {
                // A crystal shortfall opens the params dialog for the missing amount and the
                // source.
                NeedParamsDialog needParamsDialog = NeedParamsDialog.newInstance(needValue, source);
                NoTitlteDialog.show(getFragmentManager(), needParamsDialog, null);
            } else {
                // incomeSeconds is the number of seconds of income the missing coins represent,
                // treating total revenue as a per-day amount. For example, 300 coins at 43200 per
                // day gives incomeSeconds = 600.
                final double incomeSeconds = 24.0 * 60 * 60 * needValue.getAmount() / user.getTotalRevenue();
                long crystals;
                // Piecewise linear price: 1 crystal up to a minute, 1 to 20 up to an hour, 20 to
                // 260 up to a day, and 260 to 1000 at a week, still rising beyond that.
                // incomeSeconds = 600 gives 1 + 19*540/3540 = 3 after truncation.
                if (incomeSeconds <= 60) {
                    crystals = 1;
                } else if (incomeSeconds <= 60 * 60) {
                    crystals = (long) (1 + 19 * (incomeSeconds - 60) / 3540);
                } else if (incomeSeconds <= 24 * 60 * 60) {
                    // incomeSeconds = 7200 gives 20 + 240 * 3600 / 82800 = 20.43, truncated to 20.
                    crystals = (long) (20 + 240f * (incomeSeconds - 60 * 60) / (86400 - 3600));
                } else {
                    // At 604800 seconds (a week) this gives 1000. A total revenue of zero makes
                    // incomeSeconds infinite, and the cast then yields Long.MAX_VALUE.
                    crystals = (long) (260 + 740f * (incomeSeconds - 86400) / (604800 - 86400));
                }

                // The computed price is shown as the cost in the confirmation dialog.
                final SBCost buyCrystals = new SBCost(crystals, "CRYSTALS");

                final String message = String.format(getString(R.string.need_coins_buy_crystals), CodeUtils.amountToString(needValue), CodeUtils.amountToString(buyCrystals));

                ConfirmationDialog.show(this,
                        message,
                        buyCrystals,
                        new SoundClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The task buys exactly the missing coins, not the original cost,
                                // and carries the source along.
                                taskManager.startTask(new FightBuyCoinsTask(needValue.getAmount(), source), BUY_COINS_TASK);
                            }
                        }));

            }
        }

        // Only the balance comparison decides the result; the dialogs shown above do not change
        // it.
        return result;
    }

    public void buyMoney(final SBConfig.StoreItem item, final String source) {
        // Store items with a Google id go straight to the payment helper; other items are
        // confirmed first, and their money is checked on click.
        if (item instanceof SBConfig.StoreGPItem) {
            paymentHelper.buy(((SBConfig.StoreGPItem) item).getGoogleId());
        } else {
            ConfirmationDialog.show(this,
                    item.getTitle() + "?",
                    item.getCost(),
                    new SoundClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (checkMoney(item.getCost(), source)){
                                taskManager.startTask(new FightBuyCoinsTask(item), BUY_COINS_TASK);
                            }
                        }
                    }));
        }
    }
}
