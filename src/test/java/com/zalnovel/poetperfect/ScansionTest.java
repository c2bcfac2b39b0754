/*
 * Tests the Scansion dialog opened from the drawer and from a poem's menu. scan types the text,
 * presses the given button, waits for ScansionDialog.isFetching to clear, and returns the dialog's
 * list, whose items are Record rows. The taqti button (btnPositive) gives each line's meter, feet
 * and word codes. The islah button also colours each word by whether it fits the meter. The dialog
 * is kept in a field so a test can send a second text through the same one.
 */
package com.zalnovel.poetperfect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ScansionTest extends AppTest {
    Dialog dialog;

    ListView scan(String text, int button) {
        MainScreenTest.clickDrawer(startApp(), "Scansion");
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etTaqtee)).setText(text);
        dialog.findViewById(button).performClick();
        ListView list = dialog.findViewById(R.id.lstTaqtee);
        // The list reference is taken before waiting, so a later request can be seen replacing the
        // rows of this same ListView.
        waitUntil(() -> !ScansionDialog.isFetching);
        return list;
    }

    static Record record(ListView list, int position) {
        return (Record) list.getAdapter().getItem(position);
    }

    @Test
    public void taqtiListsLineMeterFeetAndCodes() {
        ListView list = scan("دل غزل", R.id.btnPositive);
        assertEquals(1, list.getAdapter().getCount());
        Record row = record(list, 0);
        assertEquals("دل غزل", row.getFirst());
        assertEquals("بحر متدارک", row.getSecond());
        assertEquals("فاعلن", row.getThird());
        // The fourth field puts a word, a tab and its code on each line: "دل" is one long syllable
        // (=), and "غزل" is a short one then a long one (-=).
        assertEquals("دل\t=\nغزل\t-=", row.getFourth());
    }

    @Test
    public void islahColoursWordsByErrorForEachLine() {
        ListView list = scan("دل غزل\nدنیا دل", R.id.btnIslah);
        assertEquals(2, list.getAdapter().getCount());
        // Each word and its code are red when wrong and green when right, followed by the meter's
        // expected code. In the second line "دنیا" reads -=- where the meter wants ==-.
        assertTrue(record(list, 1).getFourth().startsWith("<font color=\"#FF0000\">دنیا</font>\t-=-\t<font color=\"#FF0000\">==-</font>"));
        assertTrue(record(list, 1).getFourth().endsWith("<font color=\"#008000\">دل</font>\t=\t<font color=\"#008000\">=</font>"));
    }

    @Test
    public void errorAnswerShowsNoMatchAndReplacesResults() {
        ListView list = scan("دل غزل", R.id.btnPositive);
        assertEquals(1, list.getAdapter().getCount());
        ((EditText) dialog.findViewById(R.id.etTaqtee)).setText("123");
        dialog.findViewById(R.id.btnPositive).performClick();
        waitUntil(() -> !ScansionDialog.isFetching);
        assertEquals("No Match Found", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void copyFromContextMenuPutsPlainText() {
        ListView list = scan("دل غزل", R.id.btnIslah);
        // Child views exist only after layout, so the context menu is opened once the first row is
        // drawn.
        waitUntil(() -> list.getChildCount() > 0);
        list.showContextMenuForChild(list.getChildAt(0));
        idle();
        android.app.AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // The first menu entry copies the row. The clip is plain text with no font markup, and
        // each word line holds the word, its code and the expected code.
        menu.getListView().performItemClick(null, 0, 0);
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("دل غزل\n\nبحر متدارک\nفاعلن\nدل\t=\t=\nغزل\t-=\t-=", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void scansionFromDetailsScansThePoemAsItOpens() {
        // DetailsTest's open helper is reused through a new instance to reach the Details screen
        // for poem 4.
        DetailsTest test = new DetailsTest();
        Details details = test.open(4);
        waitUntil(() -> DetailsTest.text(details).length() > 0);
        shadowOf(details).clickMenuItem(R.id.action_scansion);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lstTaqtee);
        // Opening Scansion from a poem scans the poem's text without a button press. Its two lines
        // give two rows, the first being the poem's opening line.
        waitUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("دل ناداں تجھے ہوا کیا ہے", record(list, 0).getFirst());
    }
}
