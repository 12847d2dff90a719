package com.zalrotro.schoolboybattle;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.BillingServiceStandIn;
import com.zalrotro.schoolboybattle.api.model.SBUser;
import com.zalrotro.schoolboybattle.task.FightSelectHeroTask;
import com.zalrotro.schoolboybattle.task.FightSignUpTask;
import com.zalrotro.schoolboybattle.task.TaskManager;
import com.zalrotro.schoolboybattle.ui.helper.FightDataManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import gameserver.GameServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host for the tests and the start: the stand-in game server on 127.0.0.1 (api.url
 * points the app at it), and the billing stand-in bound where the Play Store would be.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHost {

    protected static GameServer server;

    /**
     * A game server of its own for each test, so the players of earlier tests are not matched as
     * enemies; the app builds its Api on first use, after this.
     */
    @Before
    public void startServer() {
        if (server != null) {
            server.stop();
        }
        server = GameServer.start(0);
        System.setProperty("api.url", server.getApiUrl());
    }

    @Before
    public void bindBilling() {
        // A bus of its own for each test: activities of earlier tests stay registered, and a
        // delivery left queued on the discarded looper would stop the shared bus's main thread.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND")
                .setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", BillingServiceStandIn.class.getName()),
                new BillingServiceStandIn.StandInStub(app));
    }

    /**
     * Runs the main looper until the condition holds, while tasks run on their pool threads.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the activity that the manifest names as the launcher.
     */
    public static Activity launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Signs a new player up and gives them the hero through the app's own tasks, as SplashActivity
     * and SelectHeroDialog do, and returns the stored user.
     */
    public static SBUser register(String heroId) {
        final FightDataManager dm = App.getInstance().getFightDataManager();
        TaskManager.instance.startTask(new FightSignUpTask("Tester", "no_token"), "SIGN_UP_TASK");
        await(() -> !dm.getPlayerId().isEmpty());
        TaskManager.instance.startTask(new FightSelectHeroTask(heroId), "SELECT_HERO_TASK");
        await(() -> dm.getUser().getHero() != null && dm.getUser().getHero().getId() != null);
        EventBus.getDefault().removeAllStickyEvents();
        return dm.getUser();
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Whether the view shows whole: its parents clip none of it, and a text has room for all its
     * lines.
     */
    public static boolean whole(View v) {
        Rect shown = new Rect();
        boolean lines = !(v instanceof TextView) || ((TextView) v).getLayout().getHeight()
                <= v.getHeight() - ((TextView) v).getTotalPaddingTop() - ((TextView) v).getTotalPaddingBottom();
        return v.getGlobalVisibleRect(shown) && shown.width() == v.getWidth() && shown.height() == v.getHeight() && lines;
    }
}
