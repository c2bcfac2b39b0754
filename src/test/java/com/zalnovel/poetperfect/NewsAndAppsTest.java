/*
 * Drives the News dialog and the app-list screen, starting either from the main activity's drawer
 * or by building MyApps directly, then checks links, list rows and the intents those clicks start.
 * Each test first waits for the dialog text or list adapter to fill in, because the checks are
 * made against that content. One test points the "server" preference at a StubServer that holds an
 * empty app list. That preference must be written before MyApps is set up, since the screen is
 * built right after it.
 */
package com.zalnovel.poetperfect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;

import stubs.StubServer;

public class NewsAndAppsTest extends AppTest {
    @Test
    public void newsShowsItsLinksAndEachOpensAView() {
        MainActivity activity = startApp();
        MainScreenTest.clickDrawer(activity, "News");
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(R.id.txtMsg);
        // The message text is filled in after the dialog opens, so links are looked up only once a
        // known phrase has appeared. clickLink fails the test with an AssertionError when no span
        // carries the exact label.
        waitUntil(() -> message.getText().toString().contains("نئی کتب"));
        PoetryTest.clickLink(message, "ریٹ کریں");
        // getNextStartedActivity hands back the next recorded intent, so each click's intent is
        // read straight after that click. The second link's intent is then the next one in line.
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.zalnovel.poetperfect", market.getDataString());
        PoetryTest.clickLink(message, "خبریں");
        assertEquals("https://poetperfect.example/news", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void ourAppsListsThePublishersAppsAndOpensTheStore() {
        MainActivity activity = startApp();
        MainScreenTest.clickDrawer(activity, "Our Apps");
        MyApps screen = next(activity, MyApps.class);
        ListView list = screen.findViewById(R.id.lstApps);
        // The adapter is only set once the list has arrived, so the row count is read after the
        // adapter is non-null. Two apps are expected, and row 1 is the one both checked and
        // clicked.
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Urdu Dictionary - لغت", ((TextView) row(list, 1).findViewById(R.id.txtTitle)).getText().toString());
        click(list, 1);
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals("market://details?id=com.zalnovel.dictionary", store.getDataString());
    }

    @Test
    public void advertisingRowOpensOurApps() {
        MainActivity activity = startApp();
        // The last drawer position holds the advertising entry, and clicking it must start MyApps
        // just as the Our Apps entry does.
        click(activity.findViewById(R.id.lstDrawer), MainActivity.drawerItems.size() - 1);
        next(activity, MyApps.class);
    }

    @Test
    public void emptyAppListShowsNoResults() throws Exception {
        // A fresh folder with an empty data/apps.txt makes StubServer answer the list request with
        // an empty body. lines drops blank lines, and joining no lines with "#" gives "".
        Path empty = Files.createTempDirectory("stubs");
        Files.createDirectories(empty.resolve("data"));
        Files.write(empty.resolve("data").resolve("apps.txt"), new byte[0]);
        // Port 0 lets the system pick a free port, and url() reports the port actually bound.
        StubServer server = new StubServer(empty, 0);
        try {
            // commit writes synchronously, so the new server address is stored before MyApps is
            // set up on the next line.
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                    .edit().putString("server", server.url()).commit();
            MyApps screen = Robolectric.buildActivity(MyApps.class).setup().get();
            waitUntil(() -> ShadowToast.getLatestToast() != null);
            assertEquals("No Results", ShadowToast.getTextOfLatestToast());
            // With no rows the screen shows the toast and leaves the adapter unset, rather than
            // setting an empty one.
            assertEquals(null, ((ListView) screen.findViewById(R.id.lstApps)).getAdapter());
        } finally {
            // The server is closed even when an assertion fails, which makes accept throw and ends
            // the acceptor's loop.
            server.stop();
        }
    }

    @Test
    public void closingTheWaitingDialogEndsTheScreen() {
        MyApps screen = Robolectric.buildActivity(MyApps.class).setup().get();
        // Closing the waiting dialog before any list arrives must finish the whole screen, not
        // just dismiss the dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.close_button).performClick();
        assertTrue(screen.isFinishing());
    }
}
