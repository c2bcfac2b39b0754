/*
 * Base class for the Robolectric tests of the app. One StubServer per test class serves files from
 * the folder named by the stubs.dir system property, or "stubs" if it is unset. Before each test,
 * the app's static state is reset and the "server" preference is pointed at the stub's URL. Tests
 * call startApp to build MainActivity through its lifecycle. They then drive the app with idle,
 * waitUntil, next, click and row, which run the main looper so that posted work finishes before
 * assertions. The static stub is shared by every test in a subclass, so it is started and stopped
 * once per class.
 */
package com.zalnovel.poetperfect;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import stubs.StubServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as a user does, against the stand-in servers, on a fresh install each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static StubServer stub;

    @BeforeClass
    public static void startStub() throws Exception {
        // Runs once per class, before any freshInstall, which reads stub.url() into the
        // preferences.
        stub = new StubServer(Paths.get(System.getProperty("stubs.dir", "stubs")), 0);
    }

    @AfterClass
    public static void stopStub() throws Exception {
        stub.stop();
    }

    /** A new install: the app's statics are those of a new process. */
    @Before
    public void freshInstall() throws Exception {
        // The name "a" only serves to reach the app's database folder; the same folder path, with
        // a trailing slash, is given to both database classes.
        String path = RuntimeEnvironment.getApplication().getDatabasePath("a").getParentFile() + "/";
        PoetDatabase.dbPath = path;
        // Clearing the singletons makes the next getInstance open a database under the new path
        // instead of reusing one from an earlier test.
        setStatic(PoetDatabase.class, "instance", null);
        setStatic(OldDatabase.class, "instance", null);
        setStatic(OldDatabase.class, "dbPath", path);
        // Emptied so the drawer is rebuilt, with current counts, when the activity starts.
        MainActivity.drawerItems.clear();
        MainActivity.currentTable = "poet";
        AppUtils.online = true;
        Poetry.pageSize = 100;
        DictionaryDialog.searching = false;
        ScansionDialog.isFetching = false;
        // commit writes synchronously, so the URL is already stored when startApp runs.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("server", stub.url()).commit();
    }

    /**
     * Reflection reaches private statics; Field.set takes a null receiver for a static field.
     */
    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static MainActivity startApp() {
        // setup() runs create, start, resume and visible; idle then drains the messages posted
        // during start-up.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, as background tasks finish. */
    static void waitUntil(BooleanSupplier condition) {
        // The ten-second deadline is wall-clock time, while each pass also advances the looper
        // clock by 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // lets the clock run, so that layout frames come too
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                // The short sleep gives background threads real time to finish before the next
                // check.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Opens the screen that the activity started last. */
    static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next start
        // in order.
        android.content.Intent intent = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        // The screen is built from the very intent the activity sent, so it gets the same extras.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Poetry once its list has loaded. */
    static Poetry loaded(Poetry poetry) {
        // Only a loaded, unfiltered list has a status beginning "Showing"; a filtered one reads
        // like "Filtered 3 of 7".
        waitUntil(() -> status(poetry).startsWith("Showing"));
        return poetry;
    }

    static String status(Poetry poetry) {
        return ((android.widget.TextView) poetry.findViewById(R.id.txtStatus)).getText().toString();
    }

    static void click(ListView list, int position) {
        // The position is passed both as the position and as the row id.
        list.performItemClick(row(list, position), position, position);
        idle();
    }

    /** The row's view as the list shows it. */
    static View row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row, so the view has the same content
        // as the one on screen but is not that view.
        return list.getAdapter().getView(position, null, list);
    }
}
