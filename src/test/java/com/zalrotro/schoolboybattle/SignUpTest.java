/*
 * Covers the app's entry paths: a first sign-up from the splash, a returning player's start, push
 * token registration and an incoming push message. Each test drives the screens or services with
 * Robolectric and then checks both the local data manager and the game server's copy of the
 * player. serverToken reads that copy by reflection, because the test server keeps its players map
 * private. Token delivery happens later than the clicks, so the tests wait for the server's value
 * before comparing.
 */
package com.zalrotro.schoolboybattle;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrotro.schoolboybattle.ui.HeroFightActivity;
import com.zalrotro.schoolboybattle.ui.SplashActivity;
import com.zalrotro.schoolboybattle.ui.helper.FightDataManager;
import com.zalrotro.schoolboybattle.ui.helper.GCMListenerService;
import com.zalrotro.schoolboybattle.ui.helper.RegistrationIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ways in: J1 sign up, J2 returning start, J3 push token, J27 push message.
 */
public class SignUpTest extends GameHost {

    @Test
    public void signUpSendsTheTokenAndOpensTheHeroScreen() throws Exception {
        FightDataManager dm = App.getInstance().getFightDataManager();
        Activity splash = launch();
        // J3: the splash starts the token service, which stores the token
        Intent service = new Intent(splash, RegistrationIntentService.class);
        // filterEquals compares action, data, type, class, package and categories, not extras, so
        // it finds the started service intent whatever it carries.
        assertTrue(shadowOf(splash).getAllStartedServices().stream().anyMatch(service::filterEquals));
        // The started service is not run on its own here, so it is built and its command is run by
        // hand.
        Robolectric.buildService(RegistrationIntentService.class, service).create().startCommand(0, 1);
        // The token is stored once it differs from "no_token".
        await(() -> !dm.getGCMToken().equals("no_token"));

        View start = splash.findViewById(R.id.splash_start);
        start.performClick();
        // Clicking start hides the button and shows the name dialog in its place.
        assertEquals(View.GONE, start.getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.enter_name_dialog).getVisibility());
        splash.findViewById(R.id.enter_name_go).performClick();
        // An empty name is refused with an error toast, and no screen opens.
        assertEquals(splash.getString(R.string.enter_name_error), ShadowToast.getTextOfLatestToast());
        ((EditText) splash.findViewById(R.id.enter_name_text)).setText("Vova");
        splash.findViewById(R.id.enter_name_go).performClick();
        // peek does not consume the intent, so getNextStartedActivity below still returns it.
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);

        assertEquals("Vova", dm.getUser().getName());
        assertEquals(HeroFightActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The server must hold the same token that the device stored.
        assertEquals(dm.getGCMToken(), serverToken());
    }

    @Test
    public void returningPlayerSendsTheTokenAndSeesTheReloadedUser() throws Exception {
        register("nerd");
        FightDataManager dm = App.getInstance().getFightDataManager();
        // A new token set before launch must reach the server on a returning start.
        dm.setGCMToken("token-2");
        Activity splash = launch();
        // A registered player skips the name dialog and goes straight to the hero screen.
        Intent hero = shadowOf(splash).getNextStartedActivity();
        assertEquals(HeroFightActivity.class.getName(), hero.getComponent().getClassName());
        await(() -> "token-2".equals(serverToken()));

        // the first /user of a new player adds the bonus 500 to the 1000 coins of the sign-up
        Activity screen = Robolectric.buildActivity(HeroFightActivity.class, hero).setup().get();
        TextView gold = (TextView) screen.findViewById(R.id.top_panel_gold);
        // The top panel groups thousands with a space.
        await(() -> "1 500".equals(gold.getText().toString()));
        assertEquals(1500, dm.getUser().getGold());
        assertNotEquals("", dm.getPlayerId());
    }

    @Test
    public void pushMessageShowsANotificationThatOpensTheSplash() {
        // The message carries a sender, a title and a text; starting the service delivers it.
        Robolectric.buildService(GCMListenerService.class, new Intent().putExtra("from", "x")
                .putExtra("title", "Бой").putExtra("text", "Тебя вызвали")).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under the service's GCM_NOTIFICATION id.
        Notification n = shadowOf(nm).getNotification(GCMListenerService.GCM_NOTIFICATION);
        assertEquals("Бой", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Тебя вызвали", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the notification opens the splash activity.
        assertTrue(shadowOf(n.contentIntent).isActivityIntent());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /**
     * The push token the stand-in server keeps for this device.
     */
    private static String serverToken() {
        try {
            // The players map is keyed by this device's id. If no player exists for the device,
            // player is null and getClass throws.
            Field players = server.getClass().getDeclaredField("players");
            players.setAccessible(true);
            // The map is read while holding the server's monitor, the same lock any server code
            // synchronizing on it uses.
            synchronized (server) {
                Object player = ((Map<?, ?>) players.get(server)).get(App.getInstance().getApiInterceptor().getDeviceId());
                Field token = player.getClass().getDeclaredField("gcmToken");
                token.setAccessible(true);
                return (String) token.get(player);
            }
        } catch (ReflectiveOperationException e) {
            // Reflection failures fail the test as assertion errors.
            throw new AssertionError(e);
        }
    }
}
