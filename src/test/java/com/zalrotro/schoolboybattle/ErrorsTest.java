/*
 * Drives BaseApiTask into each kind of failure and checks which exception it throws and which
 * toast UiUtils.showException makes from it. A server answer that is not OK becomes an
 * ApiException carrying an SBError, and its message is shown, or the unknown_error text when the
 * message is empty. A closed port or an HTTP error page becomes a NetworkException with the
 * connection text. A body that is not an envelope becomes an UnknownException. Separately, a
 * stored player id that the server rejects sends the hero screen back to the splash screen with no
 * toast.
 */
package com.zalrotro.schoolboybattle;

import android.app.Activity;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;
import com.zalrotro.schoolboybattle.api.exceptions.ApiException;
import com.zalrotro.schoolboybattle.api.exceptions.NetworkException;
import com.zalrotro.schoolboybattle.api.exceptions.UnknownException;
import com.zalrotro.schoolboybattle.api.model.SBError;
import com.zalrotro.schoolboybattle.task.BaseApiTask;
import com.zalrotro.schoolboybattle.task.FightSelectHeroTask;
import com.zalrotro.schoolboybattle.task.FightUserTask;
import com.zalrotro.schoolboybattle.ui.BaseFightActivity;
import com.zalrotro.schoolboybattle.ui.HeroFightActivity;
import com.zalrotro.schoolboybattle.ui.SplashActivity;
import com.zalrotro.schoolboybattle.ui.helper.FightDataManager;
import com.zalrotro.schoolboybattle.utils.UiUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J29 errors: how BaseApiTask names a failure and how UiUtils.showException shows it.
 */
public class ErrorsTest extends GameHost {

    @Test
    public void unknownPlayerIsSentBackToTheSplashWithoutAToast() throws Exception {
        FightDataManager dm = App.getInstance().getFightDataManager();
        // This player id is stored before launch but was never issued by this test's server.
        dm.setPlayerId("000000000000000000000fff");
        // The launcher activity's next started intent is the one used to build the hero screen.
        Intent hero = shadowOf(launch()).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(HeroFightActivity.class, hero).setup().get();
        // Waits until the screen starts another activity after the server's answer about the
        // player.
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);

        // The rejected id has been wiped from storage.
        assertEquals("", dm.getPlayerId());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The redirect replaces any message, so no toast has been made.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void failuresAreNamedAndShown() throws Exception {
        register("nerd");
        BaseFightActivity activity = (BaseFightActivity) launch();

        // a not-OK envelope: its message is the toast
        ApiException api = (ApiException) failure(() -> new FightSelectHeroTask("nobody"), server.getApiUrl());
        assertEquals(2030, api.getSbError().getErrorCode());
        UiUtils.showException(activity, api);
        assertEquals(api.getSbError().getMessage(), ShadowToast.getTextOfLatestToast());
        // An SBError with an empty message makes showException fall back to the generic
        // unknown_error string.
        UiUtils.showException(activity, new ApiException(new SBError(2020, "")));
        assertEquals(activity.getString(R.string.unknown_error), ShadowToast.getTextOfLatestToast());

        // nothing listens on the port, or the answer is an HTTP error
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        Exception network = failure(FightUserTask::new, "http://127.0.0.1:" + closed.getLocalPort() + "/api");
        assertTrue(network instanceof NetworkException);
        // The /img path on the running server is outside the API, so its HTTP error answer also
        // counts as a network failure.
        assertTrue(failure(FightUserTask::new, "http://127.0.0.1:" + server.getPort() + "/img") instanceof NetworkException);
        UiUtils.showException(activity, network);
        assertEquals(activity.getString(R.string.task_error_connection), ShadowToast.getTextOfLatestToast());

        // an answer that is not an envelope
        HttpServer garbage = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // This server answers every path with status 200 and a two-byte body that is not JSON, and
        // the declared length matches the bytes written.
        garbage.createContext("/", e -> {
            e.sendResponseHeaders(200, 2);
            e.getResponseBody().write("<>".getBytes());
            e.close();
        });
        garbage.start();
        Exception unknown = failure(FightUserTask::new, "http://127.0.0.1:" + garbage.getAddress().getPort());
        // The server can be stopped at once, because failure has already returned the exception.
        garbage.stop(0);
        assertTrue(unknown instanceof UnknownException);
        UiUtils.showException(activity, unknown);
        assertEquals(activity.getString(R.string.unknown_error), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Runs a new task against the given api.url and returns its failure; api.url is restored after.
     */
    private static Exception failure(Supplier<BaseApiTask<?>> task, String url) {
        // The Api is built from api.url on first use, so clearing mApi makes the next task build
        // one against this url.
        System.setProperty("api.url", url);
        ReflectionHelpers.setField(App.getInstance(), "mApi", null);
        try {
            // onRun is called directly on the test thread, so whatever it throws reaches the catch
            // below.
            task.get().onRun();
            // AssertionError is an Error, not an Exception, so the catch does not swallow it and
            // the test fails.
            throw new AssertionError("no failure");
        } catch (Exception e) {
            return e;
        } finally {
            // Restoring the url and clearing the cached Api again lets later tasks reach the test
            // server, even when this task failed.
            System.setProperty("api.url", server.getApiUrl());
            ReflectionHelpers.setField(App.getInstance(), "mApi", null);
        }
    }
}
