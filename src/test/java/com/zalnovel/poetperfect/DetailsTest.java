/*
 * Tests the poem detail screen: text fetched from the server or read from a saved copy, the
 * bookmark, save and rating actions and their counters, next and previous, the book link, and
 * passing a poem to collections. open reaches Details from the first poet's Poetry list and keeps
 * that list in the poetry field, so tests can drive the list after acting in Details. Poem text
 * arrives in the background, so tests wait on txtPoem before reading it.
 */
package com.zalnovel.poetperfect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DetailsTest extends AppTest {
    Poetry poetry;

    /** Ghalib's poems, newest first (ids 5 to 1), and the one at the position opened. */
    Details open(int position) {
        poetry = PoetryTest.openRow(startApp(), 0);
        click(poetry.findViewById(R.id.lstRecipies), position);
        return next(poetry, Details.class);
    }

    static String text(Details details) {
        return ((TextView) details.findViewById(R.id.txtPoem)).getText().toString();
    }

    @Test
    public void poemOpensWithItsTextFromTheServer() {
        // Position 4 is the oldest of the five, poem 1.
        Details details = open(4);
        assertEquals("دل ناداں", ((TextView) details.findViewById(R.id.txtDetailTitle)).getText().toString());
        assertEquals("مرزا غالب", ((TextView) details.findViewById(R.id.txtDetailPoet)).getText().toString());
        assertEquals("دیوان غالب", ((TextView) details.findViewById(R.id.txtDetailBook)).getText().toString());
        waitUntil(() -> text(details).length() > 0);
        assertEquals("دل ناداں تجھے ہوا کیا ہے\nآخر اس درد کی دوا کیا ہے", text(details));
    }

    @Test
    public void savedPoemReadsWithoutTheServer() {
        MainActivity activity = startApp();
        MainActivity.db.execute("update AllData set local='1', desc='اپنا متن' where _id=3");
        // the server would answer, but a saved poem does not ask it
        Intent intent = new Intent(activity, Details.class).putExtra("myid", "3").putExtra("total", "1")
                .putExtra("sql", "SELECT * FROM AllData where _id=3 order by _id desc").putExtra("currpos", "0");
        // The extras are the ones Details reads, all as strings: the poem id, the total, the list
        // query and the position.
        Details details = Robolectric.buildActivity(Details.class, intent).setup().get();
        assertEquals("اپنا متن", text(details));
        // The progress bar stays hidden because no fetch is started for a saved poem.
        assertEquals(View.GONE, details.findViewById(R.id.pbDetails).getVisibility());
    }

    @Test
    public void bookmarkAndSaveReachBookmarksSavedAndCounts() {
        Details details = open(0);
        waitUntil(() -> text(details).length() > 0);
        shadowOf(details).clickMenuItem(R.id.action_bookmark);
        shadowOf(details).clickMenuItem(R.id.action_save);
        assertEquals(1, MainActivity.db.queryInt("select value from info where name='bookmarks'"));
        assertEquals(1, MainActivity.db.queryInt("select value from info where name='saved'"));
        assertTrue(MainActivity.drawerItems.isEmpty()); // rebuilt with the new counts when shown again

        // The still-open Poetry list now shows poem 5 under bookmarks and one row under saved
        // poems; the saved desc holds the text that was displayed.
        shadowOf(poetry).clickMenuItem(R.id.action_bookmarks);
        loaded(poetry);
        assertEquals(5, PoetryTest.poem(poetry, 0).getId());
        shadowOf(poetry).clickMenuItem(R.id.action_savedPoems);
        loaded(poetry);
        assertEquals(1, PoetryTest.rows(poetry));
        assertEquals(text(details), MainActivity.db.getPoem(5).getDesc());

        // A second click toggles the bookmark off, so the field is empty and the counter drops to
        // 0.
        shadowOf(details).clickMenuItem(R.id.action_bookmark);
        assertEquals("", MainActivity.db.getPoem(5).getBookmark());
        assertEquals(0, MainActivity.db.queryInt("select value from info where name='bookmarks'"));
    }

    @Test
    public void nextAndPreviousStopAtTheEnds() {
        Details details = open(4);
        TextView title = details.findViewById(R.id.txtDetailTitle);
        // At the last position, next leaves the title unchanged; previous moves to position 3,
        // poem 2.
        details.findViewById(R.id.btnNext).performClick();
        assertEquals("دل ناداں", title.getText().toString());
        details.findViewById(R.id.btnPrevious).performClick();
        assertEquals("ہستی کا فریب", title.getText().toString());
        // Waits for poem 2's text to load before pressing on; five previous clicks from position 3
        // stop at position 0.
        waitUntil(() -> text(details).startsWith("ہستی کا فریب"));
        for (int i = 0; i < 5; i++) details.findViewById(R.id.btnPrevious).performClick();
        assertEquals("نالہ و فریاد", title.getText().toString());

        // from a filtered list, Faiz's poems on وطن (23, 22, 21): next and previous follow the whole list
        poetry = PoetryTest.openRow(startApp(), 3);
        poetry.findViewById(R.id.btnFilter).performClick();
        ((Spinner) poetry.findViewById(R.id.spnrFilter)).setSelection(3); // Topic
        idle();
        ((EditText) poetry.findViewById(R.id.txtrecipies)).setText("وطن");
        assertEquals("Filtered 3 of 7", status(poetry));
        // Row 1 of the filtered rows is poem 22.
        click(poetry.findViewById(R.id.lstRecipies), 1);
        Details filtered = next(poetry, Details.class);
        TextView filteredTitle = filtered.findViewById(R.id.txtDetailTitle);
        filtered.findViewById(R.id.btnNext).performClick();
        assertEquals("چند روز اور", filteredTitle.getText().toString());
        filtered.findViewById(R.id.btnPrevious).performClick();
        filtered.findViewById(R.id.btnPrevious).performClick();
        assertEquals("صبح آزادی", filteredTitle.getText().toString());
    }

    @Test
    public void bookLinkListsThatBookInPoetry() {
        MainActivity activity = startApp();
        // Switches the main list to topics; row 4 opens a topic, and its first poem is opened.
        MainActivity.loadPoems("topic");
        poetry = PoetryTest.openRow(activity, 4);
        click(poetry.findViewById(R.id.lstRecipies), 0);
        Details details = next(poetry, Details.class);
        details.findViewById(R.id.txtDetailBook).performClick();
        // The book link closes Details, and Poetry reloads with the book name as its title and 4
        // records.
        assertTrue(details.isFinishing());
        waitUntil(() -> "بانگ درا".equals(poetry.getSupportActionBar().getTitle()) && status(poetry).startsWith("Showing"));
        assertEquals("Showing 4 of 4 Records", status(poetry));
    }

    @Test
    public void ratingIsStoredAndAddToCollectionPassesThePoem() {
        Details details = open(0);
        android.widget.RatingBar bar = details.findViewById(R.id.ratingBar);
        // The listener is called as if the user set 4 stars, and the rating is stored as "4.0".
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, 4, true);
        assertEquals("4.0", MainActivity.db.getPoem(5).getRating());
        shadowOf(details).clickMenuItem(R.id.action_collection);
        Intent intent = shadowOf(details).getNextStartedActivity();
        // The collection action passes the poem's id as the string extra "mid".
        assertEquals("5", intent.getStringExtra("mid"));
    }
}
