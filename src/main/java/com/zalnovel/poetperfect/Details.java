/*
 * Shows one poem and pages through the query result it came from. onCreate reads the sql, position
 * and total extras (the numeric ones as decimal strings) and loads the starting poem by myid. move
 * then re-runs the same sql one row at a time. showPoem fills the views and either shows the
 * stored text or fetches it with TextTask. Menu actions write the poem back through
 * MainActivity.db and, through updateCounts, make MainActivity rebuild its drawer with fresh
 * counts.
 */
package com.zalnovel.poetperfect;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows one poem of the list Poetry opened it from (extras myid, total, sql and currpos), and
 * moves through that list.
 */
public class Details extends AppCompatActivity {
    /**
     * The poem on screen, replaced by move. The click listeners read this field when they fire, so
     * they act on whichever poem is shown then.
     */
    Poem poem;
    String sql;
    /**
     * Zero-based index of poem within the result of sql. total is that result's row count, and
     * together they bound move.
     */
    int position;
    int total;
    TextView titleView, poetView, bookView, infoView, poemView;
    RatingBar ratingBar;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        AppUtils.setupActionBar(getSupportActionBar());

        titleView = (TextView) findViewById(R.id.txtDetailTitle);
        poetView = (TextView) findViewById(R.id.txtDetailPoet);
        bookView = (TextView) findViewById(R.id.txtDetailBook);
        infoView = (TextView) findViewById(R.id.txtDetailInfo);
        poemView = (TextView) findViewById(R.id.txtPoem);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        progressBar = (ProgressBar) findViewById(R.id.pbDetails);
        AppUtils.applyFont(titleView);
        AppUtils.applyFont(poemView);
        // textSize holds a plain integer as a string, and setTextSize reads the parsed value as
        // sp.
        poemView.setTextSize(Integer.parseInt(AppUtils.textSize));

        Intent intent = getIntent();
        sql = intent.getStringExtra("sql");
        // currpos, total and myid arrive as strings, so a missing or non-numeric extra throws
        // NumberFormatException here and the screen does not open.
        position = Integer.parseInt(intent.getStringExtra("currpos"));
        total = Integer.parseInt(intent.getStringExtra("total"));
        poem = MainActivity.db.getPoem(Integer.parseInt(intent.getStringExtra("myid")));

        ((Button) findViewById(R.id.btnNext)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                move(1);
            }
        });
        ((Button) findViewById(R.id.btnPrevious)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                move(-1);
            }
        });
        poetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInPoetry("poet", poem.getPoet());
            }
        });
        bookView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInPoetry("book", poem.getBook());
            }
        });
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                // showPoem calls setRating, which fires this listener with fromUser false.
                // Returning then keeps a display refresh from writing the rating back to the
                // database.
                if (!fromUser) return;
                poem.setRating(String.valueOf(rating));
                MainActivity.db.updateRating(poem);
            }
        });
        showPoem();
    }

    void showPoem() {
        getSupportActionBar().setTitle(poem.getTitle());
        titleView.setText(poem.getTitle());
        poetView.setText(poem.getPoet());
        bookView.setText(poem.getBook());
        infoView.setText(poem.getCat() + " - " + poem.getTopic());
        // A missing or unparsable rating string shows as zero stars instead of failing.
        float rating = 0;
        try {
            rating = Float.parseFloat(poem.getRating());
        } catch (Exception e) {
            // no rating yet
        }
        ratingBar.setRating(rating);
        // Cleared first so that the previous poem's text does not stay under the new title while a
        // fetch runs.
        poemView.setText("");
        // Poems saved locally (local is "1") show their stored desc without the network. Others
        // are fetched by myid; for example, myid 42 requests baseUrl + "poem.php?id=42".
        if ("1".equals(poem.getLocal()))
            poemView.setText(poem.getDesc());
        else
            new TextTask().execute(MainActivity.baseUrl + "poem.php?id=" + poem.getMyid());
    }

    /** Steps through the list Details came from, and stays put at its ends. */
    void move(int step) {
        // With position 4 and total 10, a step of 1 gives 5, and the query gets " limit 5,1"
        // appended, which is the sixth row. At position 9 the next index, 10, equals total, so
        // nothing changes.
        int next = position + step;
        if (next < 0 || next >= total) return;
        position = next;
        poem = MainActivity.db.queryPoem(sql + " limit " + position + ",1");
        showPoem();
    }

    /** Sends Poetry's update broadcast, so the list behind lists that poet's or book's poems. */
    void showInPoetry(String table, String value) {
        // The action is the package name plus ".update". finish then returns to the screen below,
        // which receives the table and value as mytable and mydata.
        Intent intent = new Intent(getApplicationContext().getPackageName() + ".update");
        intent.putExtra("mytable", table);
        intent.putExtra("mydata", value);
        sendBroadcast(intent);
        finish();
    }

    /** The selected part of the poem, or all of it when nothing is selected. */
    String selectedText() {
        String text = poemView.getText().toString();
        int start = poemView.getSelectionStart(), end = poemView.getSelectionEnd();
        // getSelectionStart is -1 without a selection, and a bare caret gives start equal to end.
        // Both cases fall through to the whole text.
        if (start >= 0 && end > start) return text.substring(start, end);
        return text;
    }

    /** Keeps the info table's saved and bookmarks counts current; the drawer is rebuilt from them. */
    void updateCounts() {
        // Emptying drawerItems is what makes MainActivity.onResume call buildDrawer, which reads
        // the refreshed counts. The notify keeps any attached adapter in step with the emptied
        // list.
        MainActivity.updateInfoCounts();
        if (MainActivity.drawerItems != null) MainActivity.drawerItems.clear();
        if (MainActivity.drawerAdapter != null) MainActivity.drawerAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.details, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_bookmark:
                // Toggles between "1" and "": any value other than "1" counts as not bookmarked
                // and becomes "1".
                poem.setBookmark("1".equals(poem.getBookmark()) ? "" : "1");
                MainActivity.db.updatePoem(poem);
                updateCounts();
                Toast.makeText(this, "1".equals(poem.getBookmark()) ? "Bookmarked" : "Bookmark removed", Toast.LENGTH_SHORT).show();
                return true;
            case R.id.action_save:
                // Stores the text now on screen as desc and marks the poem local, so later
                // showPoem calls read it from the database instead of the server.
                poem.setDesc(poemView.getText().toString());
                poem.setLocal("1");
                MainActivity.db.updatePoem(poem);
                updateCounts();
                Toast.makeText(this, "Saved", Toast.LENGTH_SHORT).show();
                return true;
            case R.id.action_collection:
                Intent intent = new Intent(this, collections.class);
                // Passes the database _id, not myid, as the string extra "mid".
                intent.putExtra("mid", poem.getId() + "");
                startActivity(intent);
                return true;
            case R.id.action_scansion:
                ScansionDialog.showDialog(this, selectedText());
                return true;
            case R.id.action_dictionary:
                String word = selectedText();
                // Without a selection, selectedText returns the whole poem. That case is passed as
                // "" so the dictionary opens empty, and a selection covering the entire text is
                // treated the same way.
                DictionaryDialog.showDictionary(this, word.equals(poemView.getText().toString()) ? "" : word);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches poem text off the main thread. The pre and post steps run on the main thread and
     * show the subtitle and progress bar for the length of the fetch.
     */
    class TextTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            AppUtils.showProgress(Details.this);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... urls) {
            return AppUtils.fetchUrl(urls[0], new Uri.Builder());
        }

        @Override
        protected void onPostExecute(String text) {
            AppUtils.hideProgress(Details.this);
            progressBar.setVisibility(View.GONE);
            // fetchUrl returns null on a non-200 status or any exception. That shows here as a
            // toast and leaves the poem view empty.
            if (text != null)
                poemView.setText(text);
            else
                Toast.makeText(Details.this, "No Match Found", Toast.LENGTH_SHORT).show();
        }
    }
}
