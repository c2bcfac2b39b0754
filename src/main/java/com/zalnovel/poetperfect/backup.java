/*
 * Activity that copies the user's saved state between the app's main database and a separate
 * SQLite file. A folder or file picker sets filePath and isBackup, then starts BackupRestoreTask
 * on a worker thread. For a backup, the task creates AllData and collections tables in a new file
 * and copies rated, bookmarked or saved poems plus all collections. For a restore, it reads the
 * file back, merges poem states and collections into MainActivity.db, and recounts the saved and
 * bookmark totals. The status dialog and the result toast are handled on the main thread before
 * and after that work.
 */
package com.zalnovel.poetperfect;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.github.angads25.filepicker.model.DialogConfigs;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class backup extends AppCompatActivity {
    Button backupButton, restoreButton;
    TextView infoText;
    /**
     * Set by a picker listener just before a task starts. The task reads isBackup again in
     * onPreExecute, doInBackground and onPostExecute rather than taking it as a parameter, so its
     * value at each step decides which branch runs.
     */
    String filePath;
    boolean isBackup;
    /**
     * Asked for at runtime by requestStoragePermission on Android 6.0 and later.
     */
    private static String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * Maps each row to a ListItem by column position: 0 id, 1 name, 2 count, 3 poems detail. The
     * query must return columns in that order, and any later columns are ignored. The backup's
     * collections table starts with _id, name, count, poems, so SELECT * fits. An empty result
     * gives an empty list.
     */
    public ArrayList<ListItem> queryCollections(String query, SQLiteDatabase db) {
        ArrayList<ListItem> items = new ArrayList<ListItem>();
        Cursor c = db.rawQuery(query, null);
        if (c.moveToFirst()) {
            do {
                ListItem item = new ListItem();
                item.setId(c.getInt(0));
                item.setName(c.getString(1));
                item.setCount(c.getString(2));
                item.setDetail(c.getString(3));
                items.add(item);
            } while (c.moveToNext());
        }
        c.close();
        return items;
    }

    /**
     * All rows go in one transaction, so one failed insert leaves none written. _id (parameter 1)
     * is left unbound and so binds NULL, and SQLite gives each row a new id. Nulls become empty
     * strings because bindString rejects null.
     */
    void writeCollections(ArrayList<ListItem> lst, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            for (ListItem item : lst) {
                SQLiteStatement stmt = db
                        .compileStatement("Insert into collections (_id, name, count, poems) values (?,?,?,?)");
                stmt.bindString(2, item.getName() != null ? item.getName() : "");
                stmt.bindString(3, item.getCount() != null ? item.getCount() : "");
                stmt.bindString(4, item.getDetail() != null ? item.getDetail() : "");
                stmt.execute();
                stmt.close();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Writes only the user-state columns plus the original _id, in one transaction, so one failed
     * insert rolls back every row. Title, poet and the other content columns stay NULL in the
     * backup file. Nulls become empty strings because bindString rejects null.
     */
    void writePoems(List<Poem> poems, SQLiteDatabase db) {

        db.beginTransaction();
        try {

            for (Poem poem : poems) {
                SQLiteStatement stmt = db
                        .compileStatement("INSERT INTO 'AllData' ('_id', 'rating','local','desc','bookmark') values (?,?,?,?,?)");
                String rating = "";
                String local = "";
                String desc = "";
                String bookmark = "";
                if (poem.getRating() != null)
                    rating = poem.getRating();
                if (poem.getLocal() != null)
                    local = poem.getLocal();
                if (poem.getDesc() != null)
                    desc = poem.getDesc();
                if (poem.getBookmark() != null)
                    bookmark = poem.getBookmark();
                // The id is bound as text, e.g. 42 becomes "42", which SQLite stores as the
                // integer 42 in the INTEGER PRIMARY KEY column. Two poems with the same id would
                // fail the insert and roll back the whole transaction.
                stmt.bindString(1, poem.getId() + "");
                stmt.bindString(2, rating);
                stmt.bindString(3, local);
                stmt.bindString(4, desc);
                stmt.bindString(5, bookmark);

                stmt.execute();
                stmt.close();
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Reads columns by position 0 to 11 in the order id, myid, title, poet, book, cat, topic,
     * radeef, desc, rating, bookmark, local, matching the AllData layout created for backups.
     * Column 0 is read as text and parsed, so a NULL or non-numeric id makes parseInt throw, and
     * the task's catch turns that into its error message.
     */
    public ArrayList<Poem> queryPoems(String query, SQLiteDatabase db) {
        ArrayList<Poem> poemList = new ArrayList<Poem>();
        Cursor c = db.rawQuery(query, null);
        if (c.moveToFirst()) {
            do {
                Poem poem = new Poem();
                poem.setId(Integer.parseInt(c.getString(0)));
                poem.setMyid(c.getString(1));

                poem.setTitle(c.getString(2));
                poem.setPoet(c.getString(3));
                poem.setBook(c.getString(4));
                poem.setCat(c.getString(5));
                poem.setTopic(c.getString(6));
                poem.setRadeef(c.getString(7));
                poem.setDesc(c.getString(8));

                poem.setRating(c.getString(9));
                poem.setBookmark(c.getString(10));
                poem.setLocal(c.getString(11));
                poemList.add(poem);

            } while (c.moveToNext());
        }
        c.close();
        return poemList;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup);
        AppUtils.setupActionBar(getSupportActionBar());

        // Runtime permission requests exist only from Android 6.0; earlier versions grant the
        // permission at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestStoragePermission();
        }

        backupButton = (Button) findViewById(R.id.btnBackup);
        restoreButton = (Button) findViewById(R.id.btnRestore);
        infoText = (TextView) findViewById(R.id.txtInfoBackup);
        infoText.setText("Backup/Restore your saved poems, bookmarks, ratings and collections.");

        backupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Create a new Dialog properties
                DialogProperties properties = new DialogProperties();

                properties.selection_mode = DialogConfigs.SINGLE_MODE;
                // One folder is picked, and the backup file name is built inside it.
                properties.selection_type = DialogConfigs.DIR_SELECT;
                properties.root = new File("/sdcard");
                properties.error_dir = new File("/sdcard");
                properties.extensions = null;

                //Instantiate FilePickerDialog with Context and DialogProperties.
                FilePickerDialog dialog = new FilePickerDialog(backup.this, properties);
                dialog.setTitle("Select Path");
                // Receives the selected folder and starts the backup into it
                dialog.setDialogSelectionListener(new DialogSelectionListener() {
                    @Override
                    public void onSelectedFilePaths(String[] files) {
                        // Only a single selected path starts the task; an empty selection does
                        // nothing.
                        if (files.length == 1) {
                            // Date stamp plus the .poetperfect extension. For example, folder
                            // /sdcard/Download gives /sdcard/Download/<stamp>.poetperfect. The
                            // restore picker filters on that same extension.
                            filePath = files[0] + "/" +  AppUtils.getDateStamp() + ".poetperfect" ;
                            isBackup = true;
                            TaskExecutor.executeWithParams(new BackupRestoreTask(), filePath);
                        }
                    }
                });

                //Show the dialog
                dialog.show();
            }
        });

        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Create a new Dialog properties
                DialogProperties properties = new DialogProperties();

                properties.selection_mode = DialogConfigs.SINGLE_MODE;
                properties.selection_type = DialogConfigs.FILE_SELECT;
                properties.root = new File("/sdcard");
                properties.error_dir = new File("/sdcard");
                // Only files with the extension the backup step writes are listed.
                properties.extensions = new String[]{"poetperfect"};

                //Instantiate FilePickerDialog with Context and DialogProperties.
                FilePickerDialog dialog = new FilePickerDialog(backup.this, properties);

                //Set the Title
                dialog.setTitle("Select Path");
                dialog.setDialogSelectionListener(new DialogSelectionListener() {
                    @Override
                    public void onSelectedFilePaths(String[] files) {
                        if (files.length == 1) {
                            // The chosen file is later opened directly as an SQLite database.
                            filePath = files[0] ;
                            isBackup = false;
                            TaskExecutor.executeWithParams(new BackupRestoreTask(), filePath);
                        }
                    }
                });

                //Show the dialog
                dialog.show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow behaves like the back button; the super call still runs for
        // every item.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks only when the permission is not yet granted, with request code 1.
     */
    void requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, permissions, 1);
        }
    }

    /**
     * Runs one backup or restore off the main thread. The single String parameter is the file
     * path, and the String result is the message shown in the toast.
     */
    class BackupRestoreTask extends AsyncTask<String, String, String> {

        /**
         * The dialog and its views are built when the task object is constructed, so each run gets
         * its own dialog.
         */
        private Dialog dialog = AppUtils.createDialog(backup.this, "");
        private TextView title = (TextView) dialog.findViewById(R.id.title);
        private TextView msg = (TextView) dialog.findViewById(R.id.message);
        private Button closeButton = (Button) dialog.findViewById(R.id.close_button);

        @Override
        protected void onPreExecute() {
            AppUtils.showProgress(backup.this);
            title.setText(isBackup ? "Creating Backup File" : "Restoring   File");
            msg.setText("Please Wait ...");
            dialog.show();
            // The close button is hidden for the whole run; onPostExecute dismisses the dialog
            // instead.
            closeButton.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... params) {
            // Declared outside the try so the catch can close the file if it was opened before the
            // failure.
            SQLiteDatabase tempdb = null;
            try {
                if (isBackup) {
                    // Creates the file at the chosen path. If a file already holding these tables
                    // exists there, the CREATE TABLE statements throw and the catch reports an
                    // error.
                    tempdb = openOrCreateDatabase(params[0], SQLiteDatabase.OPEN_READWRITE, null);
                    // Column order matches the positions queryPoems reads back. DESC is bracketed
                    // because it is an SQL keyword.
                    String backup_allData = "CREATE TABLE AllData ( _id  INTEGER PRIMARY KEY AUTOINCREMENT, myid TEXT, title TEXT, poet TEXT, book TEXT, cat  TEXT, topic TEXT, radeef  TEXT, [DESC]  TEXT, rating  TEXT, bookmark TEXT, local TEXT, language TEXT )";
                    String backup_collection = "CREATE TABLE collections ( _id  INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, count TEXT, poems TEXT, uid TEXT, views TEXT )";
                    tempdb.execSQL(backup_allData);
                    tempdb.execSQL(backup_collection);

                    // Copies only poems with user state: bookmarked, saved locally, or rated above
                    // zero.
                    List<Poem> savedPoems = MainActivity.db.queryPoemList("Select * from AllData where bookmark='1' or local='1' OR rating>0.0");
                    if (savedPoems.size() > 0)
                        writePoems(savedPoems, tempdb);

                    ArrayList<ListItem> collections = MainActivity.db.queryCollectionsWithCount("SELECT * FROM collections");
                    if (collections.size() > 0)
                        writeCollections(collections, tempdb);

                    tempdb.close();

                    return "Backup file saved at" + params[0];

                } else {
                    // Opens an existing file; a missing or non-SQLite file throws and ends in the
                    // error message.
                    tempdb = SQLiteDatabase.openDatabase(params[0], null, SQLiteDatabase.OPEN_READWRITE);
                    List<Poem> resultPoems = queryPoems("Select * from alldata", tempdb);
                    if (resultPoems.size() > 0) {
                        // The backup rows are merged through updatePoemStates. The saved and
                        // bookmark totals are then recounted from the merged main table, and each
                        // is written to info only when it is above zero.
                        MainActivity.db.updatePoemStates(resultPoems);
                        int saved = MainActivity.db.queryInt("select count(*) from AllData where local=1");
                        int bookmarks = MainActivity.db.queryInt("select count(*) from AllData where bookmark=1");
                        if (saved > 0)
                            MainActivity.db.execute("UPDATE info set value = '" + saved + "' WHERE name = 'saved'");
                        if (bookmarks > 0)
                            MainActivity.db.execute("UPDATE info set value = '" + bookmarks + "' WHERE name = 'bookmarks'");
                    }

                    // Collections are restored even when the file holds no poems.
                    ArrayList<ListItem> allCollection = queryCollections("SELECT * FROM collections", tempdb);
                    for (ListItem item : allCollection) {
                        // Values come from the backup file, so quotes are escaped
                        MainActivity.db
                                .execute("Insert or replace into collections (_id, name, count,poems) values ((select _id from collections where name ='"
                                        + item.getName().replace("'", "''") + "'), '" + item.getName().replace("'", "''") + "', '"
                                        + String.valueOf(item.getCount()).replace("'", "''") + "', '"
                                        + String.valueOf(item.getDetail()).replace("'", "''") + "')");
                    }
                    tempdb.close();
                    return "Restore Completed";
                }
            } catch (Exception e) {
                // Any failure becomes one message. Poems merged before the failure stay in the
                // main database; the backup file is closed.
                e.printStackTrace();
                if (tempdb != null) tempdb.close();
                return "Error occurred.";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, so UI and MainActivity's list state can be changed here.
            AppUtils.hideProgress(backup.this);
            try {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // After a restore, the drawer list is cleared and its adapter refreshed. The
                // collections view is reloaded if it is the one on display, so restored
                // collections show up.
                if (!isBackup) {
                    if (MainActivity.drawerItems != null)
                        MainActivity.drawerItems.clear();
                    if (MainActivity.drawerAdapter != null)
                        MainActivity.drawerAdapter.notifyDataSetChanged();

                    if (MainActivity.currentTable.equals("collections"))
                        MainActivity.loadPoems("collections");
                }
                Toast.makeText(getApplication(), result, Toast.LENGTH_LONG).show();
            } catch (NullPointerException e) {
                Toast.makeText(getApplication(), "Error.", Toast.LENGTH_SHORT).show();
            }
        }

    }
}
