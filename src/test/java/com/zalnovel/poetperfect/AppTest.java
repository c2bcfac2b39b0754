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
        stub = new StubServer(Paths.get(System.getProperty("stubs.dir", "stubs")), 0);
    }

    @AfterClass
    public static void stopStub() {
        stub.stop();
    }

    /** A new install: the app's statics are those of a new process. */
    @Before
    public void freshInstall() throws Exception {
        String path = RuntimeEnvironment.getApplication().getDatabasePath("a").getParentFile() + "/";
        PoetDatabase.dbPath = path;
        setStatic(PoetDatabase.class, "instance", null);
        setStatic(OldDatabase.class, "instance", null);
        setStatic(OldDatabase.class, "dbPath", path);
        MainActivity.drawerItems.clear();
        MainActivity.currentTable = "poet";
        AppUtils.online = true;
        DictionaryDialog.searching = false;
        ScansionDialog.isFetching = false;
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("server", stub.url()).commit();
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static MainActivity startApp() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, as background tasks finish. */
    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The row's view as the list shows it. */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }
}
