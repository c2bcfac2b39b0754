/*
 * Exercises the Poetry list opened from a main-list row, the long-press info dialog with its
 * clickable links, and the filter, sort and mode menu. Tests start the app, may switch the main
 * table with MainActivity.loadPoems, open a row, and call loaded before reading the list's
 * adapter. Two tests change shared static state, so their order matters: Poetry.pageSize is set
 * before the app starts, and the AsyncTask executor is swapped before the Poetry screen is built.
 * clickLink is also used by NewsAndAppsTest.
 */
package com.zalnovel.poetperfect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PoetryTest extends AppTest {
    /**
     * Clicks a main-list row and returns the Poetry screen it started, once loaded returns. The
     * same position gives different lists depending on which table MainActivity has loaded.
     */
    static Poetry openRow(MainActivity activity, int position) {
        click(activity.findViewById(R.id.lstMain), position);
        return loaded(next(activity, Poetry.class));
    }

    /**
     * Reads the poem straight from the adapter, so it works for rows whose views have not been
     * laid out.
     */
    static Poem poem(Poetry poetry, int position) {
        return (Poem) ((ListView) poetry.findViewById(R.id.lstRecipies)).getAdapter().getItem(position);
    }

    /**
     * Counts adapter items rather than child views, so rows scrolled out of view are counted too.
     */
    static int rows(Poetry poetry) {
        return ((ListView) poetry.findViewById(R.id.lstRecipies)).getAdapter().getCount();
    }

    @Test
    public void openingPoetListsItsPoems() {
        Poetry poetry = openRow(startApp(), 1);
        assertEquals("میر تقی میر", poetry.getSupportActionBar().getTitle());
        // The status reads "Showing loaded of total Records"; here both counts are 4.
        assertEquals("Showing 4 of 4 Records", status(poetry));
        View row = row(poetry.findViewById(R.id.lstRecipies), 0);
        assertEquals("آہ سحر گاہی", ((TextView) row.findViewById(R.id.txtTitleUroozItem)).getText().toString());
        assertEquals("میر تقی میر", ((TextView) row.findViewById(R.id.txtDetailUroozItem)).getText().toString());
    }

    @Test
    public void topicMatchesWholeEntriesOnly() {
        MainActivity activity = startApp();
        // With the topic table loaded, row 0 opens a topic search, and every returned poem's topic
        // field must contain the term as a whole entry.
        MainActivity.loadPoems("topic");
        Poetry poetry = openRow(activity, 0);
        assertEquals(8, rows(poetry));
        // Wrapping the field in commas means only whole comma-separated entries match. For
        // example, a topic of "عشق حقیقی" becomes ",عشق حقیقی,", which does not contain ",عشق,".
        for (int i = 0; i < rows(poetry); i++)
            assertTrue((',' + poem(poetry, i).getTopic() + ',').contains(",عشق,"));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        // The page size is set before the app starts, so the first page holds 5 of this row's 8
        // poems.
        Poetry.pageSize = 5;
        MainActivity activity = startApp();
        Poetry poetry = openRow(activity, 2);
        assertEquals("Showing 5 of 8 Records", status(poetry));
        ((ListView) poetry.findViewById(R.id.lstRecipies)).setSelection(4);
        // Selecting index 4 brings the last loaded row into view, which must fetch the next page.
        // The wait ends once the remaining 3 rows are added (5 + 3 = 8).
        waitUntil(() -> status(poetry).equals("Showing 8 of 8 Records"));
        assertEquals(8, rows(poetry));
    }

    @Test
    public void rotatingWhileTheListLoadsShowsItOnTheNewScreen() {
        MainActivity activity = startApp();
        click(activity.findViewById(R.id.lstMain), 2);
        // The paused executor holds the background load, so the screen is recreated while the load
        // is still pending. runAll then finishes it, and the result must appear on the recreated
        // activity.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        // The intent the main list started is reused, so the built screen gets the same extras as
        // a real launch from that row.
        ActivityController<Poetry> controller = Robolectric.buildActivity(Poetry.class, shadowOf(activity).getNextStartedActivity()).setup();
        controller.recreate();
        background.runAll();
        assertEquals("Showing 8 of 8 Records", status(loaded(controller.get())));

        // The same check for a sort: the title sort is chosen, the screen is recreated before its
        // load runs, and the new screen must still show title order with "ترانہ" first.
        shadowOf(controller.get()).clickMenuItem(R.id.action_by_title);
        controller.recreate();
        background.runAll();
        Poetry poetry = loaded(controller.get());
        assertEquals("Showing 8 of 8 Records", status(poetry));
        assertEquals("ترانہ", poem(poetry, 0).getTitle());
    }

    @Test
    public void menuSortsAndModes() {
        Poetry poetry = openRow(startApp(), 0);
        // Each menu choice starts a new load, so loaded is called before every check of the first
        // poem or the status.
        shadowOf(poetry).clickMenuItem(R.id.action_by_title);
        loaded(poetry);
        assertEquals("آئینہ خانہ", poem(poetry, 0).getTitle());
        shadowOf(poetry).clickMenuItem(R.id.action_by_genre);
        loaded(poetry);
        assertEquals("رباعی", poem(poetry, 0).getCat());
        assertEquals("Showing 5 of 5 Records", status(poetry));

        // The new-poems and bookmarks modes are not limited to the opened row's 5 poems. New poems
        // lists all 24 with id 24 first, and bookmarks has none.
        shadowOf(poetry).clickMenuItem(R.id.action_newPoems);
        loaded(poetry);
        assertEquals(24, poem(poetry, 0).getId());
        assertEquals("Showing 24 of 24 Records", status(poetry));
        shadowOf(poetry).clickMenuItem(R.id.action_bookmarks);
        loaded(poetry);
        assertEquals("Showing 0 of 0 Records", status(poetry));
        shadowOf(poetry).clickMenuItem(R.id.action_savedPoems);
        loaded(poetry);
        assertEquals("Saved", poetry.getSupportActionBar().getTitle());
        assertEquals(0, rows(poetry));
        // the query's random id may be 0, which no poem has: then Random shows none
        int shown = 0;
        // At most 100 tries are made. The loop stops at the first try that shows any row, and that
        // try must show exactly one.
        for (int tries = 0; tries < 100 && shown == 0; tries++) {
            shadowOf(poetry).clickMenuItem(R.id.action_randomPoem);
            shown = rows(loaded(poetry));
        }
        assertEquals("Random", poetry.getSupportActionBar().getTitle());
        assertEquals(1, shown);
    }

    @Test
    public void filterNarrowsLoadedRowsByField() {
        Poetry poetry = openRow(startApp(), 2);
        Spinner spinner = poetry.findViewById(R.id.spnrFilter);
        EditText box = poetry.findViewById(R.id.txtrecipies);
        // The filter box starts hidden, and the filter button toggles it. The spinner position
        // chooses which field the typed text is matched against.
        assertFalse(box.isShown());
        poetry.findViewById(R.id.btnFilter).performClick();
        assertTrue(box.isShown());
        spinner.setSelection(4); // Genre
        // idle lets the spinner's selection be handled before text is typed, so the new field
        // applies to that text.
        idle();
        box.setText("نظم");
        // Filtering narrows only the rows already loaded: 5 of the 8 have genre "نظم", and the
        // status switches from "Showing" to "Filtered".
        assertEquals("Filtered 5 of 8", status(poetry));
        spinner.setSelection(1); // Title
        idle();
        // Changing the field alone reapplies the typed text, now to titles, and no title matches
        // it.
        assertEquals("Filtered 0 of 8", status(poetry));
        box.setText("");
        assertEquals("Showing 8 of 8 Records", status(poetry));
        poetry.findViewById(R.id.btnFilter).performClick();
        assertFalse(box.isShown());
    }

    /**
     * Calls the long-click listener directly with the row's view, then waits until the info text
     * fills or a toast appears. A table with no info gives the toast and leaves the text empty, so
     * callers check which of the two happened.
     */
    static TextView infoText(MainActivity activity, int position) {
        ListView list = activity.findViewById(R.id.lstMain);
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, position);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog.findViewById(R.id.txtAbout);
        waitUntil(() -> text.getText().length() > 0 || ShadowToast.getLatestToast() != null);
        return text;
    }

    /**
     * Clicks the span whose covered text equals label exactly. A label that is plain text, or only
     * part of a longer link, is not found and fails the test.
     */
    static void clickLink(TextView text, String label) {
        Spanned spanned = (Spanned) text.getText();
        for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
            if (spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString().equals(label)) {
                span.onClick(text);
                return;
            }
        }
        throw new AssertionError("no link " + label);
    }

    @Test
    public void infoDialogShowsCountsLinksAndBioAndOpensLink() {
        MainActivity activity = startApp();
        TextView text = infoText(activity, 0);
        String info = text.getText().toString();
        assertTrue(info.contains("مندرجات: 5"));
        assertTrue(info.contains("دیوان غالب"));
        assertTrue(info.contains("اردو اور فارسی کے عظیم شاعر")); // the bio from the server
        // The genre link in the poet's info opens a search titled "Results". Only one of this
        // poet's poems has that genre.
        clickLink(text, "رباعی");
        Poetry poetry = loaded(next(activity, Poetry.class));
        assertEquals("Results", poetry.getSupportActionBar().getTitle());
        assertEquals(1, rows(poetry));
        assertEquals("نالہ و فریاد", poem(poetry, 0).getTitle());
    }

    @Test
    public void bookInfoCountsItsGenresWithTheirPlural() {
        MainActivity activity = startApp();
        MainActivity.loadPoems("book");
        // With the book table loaded, row 0's info names the author and counts each genre, using
        // the plural form for 4 and the singular for 1.
        String info = infoText(activity, 0).getText().toString();
        assertTrue(info.contains("مصنف: مرزا غالب"));
        assertTrue(info.contains("4 غزلیں"));
        assertTrue(info.contains("1 رباعی"));
        assertTrue(info.contains("دیوان غالب مرزا غالب کی اردو غزلوں کا مجموعہ ہے۔"));
    }

    @Test
    public void poetLinkInTopicTableSearchesThatTopicByThatPoet() {
        MainActivity activity = startApp();
        MainActivity.loadPoems("topic");
        TextView text = infoText(activity, 0);
        // only a عشق حقیقی poem is a رباعی
        assertFalse(text.getText().toString().contains("رباعی"));
        // The poet link searches the topic by that poet inside the app, giving 2 poems. Once next
        // has taken the Poetry intent, no other activity has been started.
        clickLink(text, "میر تقی میر");
        Poetry poetry = loaded(next(activity, Poetry.class));
        assertEquals(2, rows(poetry));
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);
    }

    @Test
    public void appEntryShowsTotalsAndUnknownTableShowsNoMatch() {
        MainActivity activity = startApp();
        // The app's own drawer entry shows totals for all data: 4 poets and 24 poems, matching the
        // main list's 4 rows and the 24 new poems.
        MainScreenTest.clickDrawer(activity, "Poet Perfect");
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.txtAbout);
        waitUntil(() -> text.getText().length() > 0);
        assertTrue(text.getText().toString().contains("اپلیکیشن میں 4 شعرا"));
        assertTrue(text.getText().toString().contains("کل تعداد 24"));

        // A table the info dialog has no data for gives the "No Match Found" toast instead of
        // text. infoText's wait accepts that toast.
        MainActivity.loadPoems("radeef");
        infoText(activity, 0);
        assertEquals("No Match Found", ShadowToast.getTextOfLatestToast());
    }
}
