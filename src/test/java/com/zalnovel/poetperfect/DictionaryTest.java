/*
 * Tests the dictionary dialog opened from the drawer: search, the links inside a result,
 * suggestions while typing, and the long-press menu. Each search runs in the background and sets
 * DictionaryDialog.searching, so result() waits for that flag to clear before reading txtMessage.
 * The activity and dialog fields keep the same dialog reachable across steps.
 */
package com.zalnovel.poetperfect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class DictionaryTest extends AppTest {
    MainActivity activity;
    Dialog dialog;

    TextView lookUp(String word) {
        activity = startApp();
        MainScreenTest.clickDrawer(activity, "Dictionary");
        // The most recently shown dialog is the one the drawer opened.
        dialog = ShadowDialog.getLatestDialog();
        AutoCompleteTextView field = dialog.findViewById(R.id.etSearch);
        field.setText(word);
        dialog.findViewById(R.id.btnFindP).performClick();
        return result();
    }

    TextView result() {
        waitUntil(() -> !DictionaryDialog.searching);
        return dialog.findViewById(R.id.txtMessage);
    }

    @Test
    public void searchShowsFormattedEntryAndLinksLookUpTheirWord() {
        TextView result = lookUp("دل");
        assertEquals("دل", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        String text = result.getText().toString();
        assertTrue(text.contains("سینے کے اندر خون پمپ کرنے والا عضو"));
        Spanned spanned = (Spanned) result.getText();
        int label = text.indexOf("مذکر");
        // The span at the first character of the label holds opaque green, 0xFF008000.
        assertEquals(0xFF008000, spanned.getSpans(label, label + 1, ForegroundColorSpan.class)[0].getForegroundColor());
        // "see also" words are links that look their word up
        PoetryTest.clickLink(result, "درد");
        // The link starts a new search in the same dialog and changes its title.
        assertTrue(result().getText().toString().contains("تکلیف، دکھ"));
        assertEquals("درد", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void unknownWordShowsNoResults() {
        assertEquals("No Results", lookUp("نامعلوم").getText().toString());
    }

    @Test
    public void typingSuggestsWordsFromTheDictionaryShortestFirst() {
        lookUp("دل");
        AutoCompleteTextView field = dialog.findViewById(R.id.etSearch);
        field.setText("دل");
        // The adapter is set once suggestions load; there are 3 matches, shortest first, so دل
        // comes before دلبر.
        waitUntil(() -> field.getAdapter() != null);
        assertEquals(3, field.getAdapter().getCount());
        assertEquals("دل", field.getAdapter().getItem(0).toString());
        assertEquals("دلبر", field.getAdapter().getItem(1).toString());
        // Picking the suggestion at position 1 searches for that word.
        field.getOnItemClickListener().onItemClick(null, null, 1, 1);
        assertTrue(result().getText().toString().contains("دل لینے والا"));
    }

    @Test
    public void longPressMenuLooksUpCopiesAndShares() {
        TextView result = lookUp("دلبر");
        // The offset falls inside the word, so the long-press menu acts on it; the three entries
        // are look up, copy and share, at positions 0, 1 and 2.
        DictionaryDialog.touchOffset = result.getText().toString().indexOf("محبوب") + 1;
        result.performLongClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView menu = popup.getContentView().findViewById(R.id.listView);
        assertEquals(3, menu.getAdapter().getCount());
        click(menu, 1);
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the whole result text, not just the word, on the clipboard.
        assertEquals(DictionaryDialog.resultText, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        result.performLongClick();
        click(menu, 2);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Share starts a chooser intent.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        result.performLongClick();
        // Look-up runs last because it replaces the result and retitles the dialog with the word.
        click(menu, 0);
        waitUntil(() -> !DictionaryDialog.searching);
        assertEquals("محبوب", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
    }
}
