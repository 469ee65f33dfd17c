package com.fennovel.app.yunche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.common.SharedPre;
import com.fennovel.app.testsupport.AppStart;
import com.fennovel.app.testsupport.StandIn;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.Store;
import stubserver.StubServer;

/**
 * The vehicle screens' tests: the seeded user logged in, the server stand-in running; screens are
 * opened as the app opens them and closed after each test.
 */
public abstract class ScreenTestBase {
    static final String IMEI = "868120000000021";
    /** Collections the tests change, put back after each so other tests see the seed. */
    private static final String[] KEPT = {"users", "devices", "fences"};
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();
    private final List<List<JsonObject>> kept = new ArrayList<>();
    StubServer server;

    @Before
    public void logIn() {
        server = StandIn.start();
        SharedPre pre = SharedPre.getInstance(RuntimeEnvironment.getApplication());
        pre.saveHasLogin(true);
        pre.saveToken("seed-session-1001");
        pre.saveUserId("1001");
        kept.clear();
        for (String coll : KEPT) {
            List<JsonObject> copy = new ArrayList<>();
            for (JsonObject o : server.getStore().all(coll)) {
                copy.add(o.deepCopy());
            }
            kept.add(copy);
        }
    }

    @After
    public void closeScreens() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            if (!opened.get(i).get().isDestroyed()) {
                opened.get(i).pause().stop().destroy();
            }
        }
        for (int i = 0; i < KEPT.length; i++) {
            List<JsonObject> live = server.getStore().all(KEPT[i]);
            live.clear();
            live.addAll(kept.get(i));
        }
    }

    <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        AppStart.idle();
        return controller.get();
    }

    <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent().putExtra("imei", IMEI));
    }

    /** Opens the screen `from` has just started, which must be of the given type. */
    <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return open(type, next);
    }

    /** Lets time pass until cond holds (the server stand-in has answered), for at most a minute. */
    static void until(BooleanSupplier cond) {
        for (int i = 0; i < 100 && !cond.getAsBoolean(); i++) {
            AppStart.idle();
        }
    }

    static void click(View view) {
        view.performClick();
        AppStart.idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    JsonObject device() {
        return server.getStore().first("devices", "imei", IMEI);
    }

    JsonObject user() {
        return server.getStore().first("users", "userId", "1001");
    }

    static String str(JsonObject o, String field) {
        return Store.str(o, field);
    }
}
