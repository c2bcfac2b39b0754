/*
 * Tests collections: creating one and adding a poem, refusing a duplicate, the copy, rename and
 * delete actions, removing a poem from a collection listed in Poetry, and opening a course.
 * openFromPoem reaches the collections screen the way a user does: main list row 0, a poem in
 * Poetry, Details, then the collection menu item, so the chosen poem's id is passed along. action
 * opens a list's contextual action mode by long-press and fires the item with a given title. The
 * row helper reads a column of the collection named غزلیں, the name these tests create.
 */
package com.zalnovel.poetperfect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.menu.MenuBuilder;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

public class CollectionsTest extends AppTest {
    MainActivity main;

    /** The collections screen, opened from a poem's Details as a user does. */
    collections openFromPoem(int position) {
        main = startApp();
        // Row 0 of the main list opens the first poet's poems, listed newest first, so position 0
        // is poem 5.
        Poetry poetry = PoetryTest.openRow(main, 0);
        click(poetry.findViewById(R.id.lstRecipies), position);
        Details details = next(poetry, Details.class);
        shadowOf(details).clickMenuItem(R.id.action_collection);
        return next(details, collections.class);
    }

    static void add(collections screen, String name) {
        ((EditText) screen.findViewById(R.id.etAddCollection)).setText(name);
        screen.findViewById(R.id.btnAddCollection).performClick();
    }

    static String row(String column) {
        return MainActivity.db.queryScalarString("select " + column + " from collections where name='غزلیں'");
    }

    /** Long-presses the row, then picks the action mode's item with that title. */
    static void action(android.app.Activity screen, ListView list, int position, String title) throws Exception {
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, position);
        // The long-press stores the mode in the activity's private actionMode field, read here by
        // reflection.
        Field field = screen.getClass().getDeclaredField("actionMode");
        field.setAccessible(true);
        ActionMode mode = (ActionMode) field.get(screen);
        MenuBuilder menu = (MenuBuilder) mode.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Every item whose title matches is performed, with flags 0.
            if (item.getTitle().equals(title)) menu.performItemAction(item, 0);
        }
        // Drains the list refreshes the action posts before the test asserts.
        idle();
    }

    @Test
    public void createCollectionAndAddPoem() {
        collections screen = openFromPoem(0);
        // Switches the main list to collections, so adding a poem must reload it, as the last
        // assert checks.
        MainActivity.loadPoems("collections");
        // An empty name adds nothing, so the count stays 0.
        add(screen, "");
        assertEquals(0, MainActivity.db.queryInt("select count(*) from collections"));
        add(screen, "غزلیں");
        ListView list = screen.findViewById(R.id.lstCollection);
        assertEquals(1, list.getAdapter().getCount());
        // A new collection shows count "0", and the input box is cleared after adding.
        assertEquals("0", ((ListItem) list.getAdapter().getItem(0)).getCount());
        assertEquals("", ((EditText) screen.findViewById(R.id.etAddCollection)).getText().toString());

        // Tapping the row adds poem 5 and closes the screen: poems becomes "5" and count becomes
        // "1".
        click(list, 0);
        assertTrue(screen.isFinishing());
        assertEquals("5", row("poems"));
        assertEquals("1", row("count"));
        // the main list shows collections, so it reloaded
        assertEquals("1", ((ListItem) ((ListView) main.findViewById(R.id.lstMain)).getAdapter().getItem(0)).getCount());
    }

    @Test
    public void samePoemTwiceIsRefused() {
        collections screen = openFromPoem(0);
        add(screen, "غزلیں");
        // Seeds poems "3,5" directly, so tapping adds 5 a second time; this is refused with a
        // toast and both values stay as they were.
        MainActivity.db.execute("UPDATE collections set poems='3,5', count=2");
        click(screen.findViewById(R.id.lstCollection), 0);
        assertEquals("Poem already exists.", ShadowToast.getTextOfLatestToast());
        assertEquals("3,5", row("poems"));
        assertEquals("2", row("count"));
    }

    @Test
    public void copyRenameAndDeleteFromActionMode() throws Exception {
        collections screen = openFromPoem(0);
        add(screen, "غزلیں");
        ListView list = screen.findViewById(R.id.lstCollection);
        action(screen, list, 0, "Copy");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("غزلیں", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        action(screen, list, 0, "Rename");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etRenameEdit)).setText("");
        dialog.findViewById(R.id.btnOkEdit).performClick();
        assertEquals("غزلیں", ((ListItem) list.getAdapter().getItem(0)).getName());
        action(screen, list, 0, "Rename");
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etRenameEdit)).setText("نظمیں");
        dialog.findViewById(R.id.btnOkEdit).performClick();
        assertEquals("نظمیں", ((ListItem) list.getAdapter().getItem(0)).getName());

        // Delete removes both the list row and the database row.
        action(screen, list, 0, "Delete");
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, MainActivity.db.queryInt("select count(*) from collections"));
    }

    @Test
    public void removePoemFromCollectionInPoetry() throws Exception {
        MainActivity activity = startApp();
        MainActivity.db.insertCollection("غزلیں");
        // Poetry lists the poems as 3, 5, 7, so removing position 1 takes out 5, leaving "3,7" and
        // count "2".
        MainActivity.db.execute("UPDATE collections set poems='3,5,7', count=3");
        MainActivity.loadPoems("collections");
        Poetry poetry = PoetryTest.openRow(activity, 0);
        assertEquals("Collections", poetry.getSupportActionBar().getTitle());
        assertEquals(3, PoetryTest.rows(poetry));
        action(poetry, poetry.findViewById(R.id.lstRecipies), 1, "Remove");
        // The list reloads in the background, so loaded waits for its status before rows are
        // counted.
        loaded(poetry);
        assertEquals(2, PoetryTest.rows(poetry));
        assertEquals("3,7", row("poems"));
        assertEquals("2", row("count"));
    }

    @Test
    public void courseOpensInItsStoredOrder() {
        MainActivity activity = startApp();
        MainScreenTest.clickDrawer(activity, "Courses");
        courses screen = next(activity, courses.class);
        ListView list = screen.findViewById(R.id.lstCourses);
        assertEquals(2, list.getAdapter().getCount());
        click(list, 0);
        Poetry poetry = loaded(next(screen, Poetry.class));
        // Poetry follows the course's stored order, not id order.
        int[] order = {13, 10, 12, 11};
        assertEquals(order.length, PoetryTest.rows(poetry));
        for (int i = 0; i < order.length; i++) assertEquals(order[i], PoetryTest.poem(poetry, i).getId());
    }
}
