/*
 * Launcher screen that lists one entry table at a time and opens Poetry for a tapped row. onCreate
 * rewrites baseUrl through the server setting, opens the shared database and registers the
 * connectivity receiver. It then builds the drawer and shows poets; the database must be open
 * first because buildDrawer reads counts from it. The static db, drawerItems, drawerAdapter and
 * instance are shared with other screens: Details writes through db and empties drawerItems, and
 * onResume rebuilds the drawer when it finds the list empty.
 */
package com.zalnovel.poetperfect;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import java.io.File;
import java.util.ArrayList;

/**
 * The launcher: the entry tables (poets, books, genres, topics, radeef, collections) and the drawer
 * that reaches every other screen.
 */
public class MainActivity extends AppCompatActivity {
    /** Raised when a newer bundled database ships; the start then carries the user's data over. */
    static final int databaseVersion = 1;
    /**
     * Rewritten in onCreate to point at the server setting; request addresses in other screens are
     * built from it.
     */
    static String baseUrl = "https://poetperfect.example/app/";
    static PoetDatabase db;
    static String currentTable = "poet";
    /**
     * Static so that Details can empty it. An empty list is the signal for onResume to rebuild the
     * drawer with fresh counts.
     */
    static ArrayList<DrawerItem> drawerItems = new ArrayList<>();
    static DrawerAdapter drawerAdapter;
    /**
     * The live launcher, set early in onCreate so that the static loadPoems can reach its list
     * view and items.
     */
    static MainActivity instance;
    ListView listView;
    ListView drawerList;
    DrawerLayout drawerLayout;
    ArrayList<ListItem> items = new ArrayList<>();
    NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        instance = this;
        baseUrl = AppUtils.serverUrl("https://poetperfect.example/app/");
        openDatabase();
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        listView = (ListView) findViewById(R.id.lstMain);
        drawerList = (ListView) findViewById(R.id.lstDrawer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // items is the list that loadPoems last handed to the adapter, so positions line
                // up with the rows shown.
                ListItem item = items.get(position);
                Intent intent = new Intent(MainActivity.this, Poetry.class);
                // Collections are opened by their id; entry tables are opened by table name, row
                // name and count.
                if (currentTable.equals("collections")) {
                    intent.putExtra("mode", "collections");
                    intent.putExtra("data", item.getId() + "");
                } else {
                    intent.putExtra("mode", "normal");
                    intent.putExtra("table", currentTable);
                    intent.putExtra("data", item.getName());
                    intent.putExtra("count", item.getCount());
                }
                startActivity(intent);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                InfoDialog.show(MainActivity.this, items.get(position));
                return true;
            }
        });
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawerLayout.closeDrawers();
                onDrawerItem(drawerItems.get(position));
            }
        });

        buildDrawer();
        loadPoems("poet");
    }

    /**
     * Opens the one PoetDatabase, which copies the bundled file on the first run. When the bundled
     * database is newer than the installed one, the old file is moved aside first, and the user's
     * own fields and collections are carried over into the new copy.
     */
    void openDatabase() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The && short-circuits: renameOldDatabase is called only when the stored version is
        // behind, and the carry-over runs only if it also returns true. A fresh install reads the
        // default 0, which is below databaseVersion 1.
        boolean update = prefs.getInt("databaseVersion", 0) < databaseVersion && PoetDatabase.renameOldDatabase();
        // Called after the rename, so the old file is out of the way when the instance is built.
        db = PoetDatabase.getInstance();
        if (update) {
            OldDatabase old = OldDatabase.getInstance();
            // Carries only the rows the user touched: bookmarked, saved locally or rated above
            // zero.
            db.updatePoemStates(old.queryPoems("Select * from AllData where bookmark='1' or local='1' OR rating>0.0"));
            ArrayList<ListItem> collections = old.queryCollectionsWithCount("SELECT * FROM collections");
            db.insertCollections(collections);
            // Recounted after the carried rows land, so the drawer's saved and bookmarks numbers
            // match them.
            updateInfoCounts();
            old.close();
            // The moved-aside file is deleted only after the old handle is closed.
            new File(PoetDatabase.dbPath, "old").delete();
        }
        // Written on every start, so once a version is stored the carry-over is not attempted
        // again for it.
        prefs.edit().putInt("databaseVersion", databaseVersion).apply();
    }

    /** Sets the info table's saved and bookmarks counts from AllData; the drawer shows them. */
    static void updateInfoCounts() {
        // Static so that Details can call it after changing a poem. Each statement overwrites one
        // info row with a live count from AllData.
        db.execute("UPDATE info set value = (select count(*) from AllData where local='1') WHERE name = 'saved'");
        db.execute("UPDATE info set value = (select count(*) from AllData where bookmark='1') WHERE name = 'bookmarks'");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds only when another screen has emptied drawerItems, which picks up changed
        // counts.
        if (drawerItems.isEmpty()) buildDrawer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(networkReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home button toggles the drawer rather than navigating up.
            if (drawerLayout.isDrawerOpen(drawerList)) drawerLayout.closeDrawer(drawerList);
            else drawerLayout.openDrawer(drawerList);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Shows the rows (_id, name, count) of an entry table and makes it the current table. */
    static void loadPoems(String table) {
        // InfoDialog compares currentTable with ==, so it must be the interned literal.
        currentTable = table.intern();
        // The table name is joined into the SQL as it stands; onCreate and onDrawerItem pass only
        // fixed names. Collections sort by name, the other tables by _id.
        if (table.equals("collections"))
            instance.items = db.queryCollections("SELECT * FROM collections order by name asc");
        else
            instance.items = db.queryCollections("SELECT _id, name, count FROM " + table + " order by _id asc");
        // A new adapter on each load, so the shown rows and items change together.
        instance.listView.setAdapter(new ItemAdapter(instance.items, instance));
    }

    void buildDrawer() {
        // Cleared first so that repeated builds, such as the one from onResume, do not append
        // duplicates.
        drawerItems.clear();
        addSection("Browse");
        addItem("Poets", R.drawable.pen, 0);
        addItem("Books", R.drawable.book, 0);
        addItem("Genres", R.drawable.islahi, 0);
        addItem("Topics", R.drawable.bluebutton, 0);
        addItem("Radeef", R.drawable.bluebutton, 0);
        addItem("Collections", R.drawable.islahi, 0);
        addSection("Poems");
        addItem("New Poems", R.drawable.pen, 0);
        // Bookmarks and Saved show the counts that updateInfoCounts keeps in the info table; every
        // other row shows 0.
        addItem("Bookmarks", R.drawable.ic_action_edit, db.queryInt("select value from info where name='bookmarks'"));
        addItem("Saved", R.drawable.ic_action_copy, db.queryInt("select value from info where name='saved'"));
        addItem("Courses", R.drawable.book, 0);
        addSection("Tools");
        addItem("Scansion", R.drawable.islahi, 0);
        addItem("Dictionary", R.drawable.book, 0);
        addItem("Backup", R.drawable.ic_action_copy, 0);
        addSection("More");
        addItem("News", R.drawable.bluebutton, 0);
        addItem("Our Apps", R.drawable.pen, 0);
        addItem("About", R.drawable.pen, 0);
        addItem("Poet Perfect", R.drawable.pen, 0);
        // The advertising row goes last and has no title; onDrawerItem treats a tap on it as Our
        // Apps.
        DrawerItem advertising = new DrawerItem();
        advertising.setAdvertising(true);
        drawerItems.add(advertising);
        drawerAdapter = new DrawerAdapter(drawerItems, this);
        drawerList.setAdapter(drawerAdapter);
    }

    private void addSection(String title) {
        DrawerItem item = new DrawerItem();
        item.setSection(true);
        item.setTitle(title);
        drawerItems.add(item);
    }

    private void addItem(String title, int icon, int count) {
        DrawerItem item = new DrawerItem();
        item.setTitle(title);
        item.setIconRes(icon);
        item.setCount(count);
        drawerItems.add(item);
    }

    void onDrawerItem(DrawerItem item) {
        // Section headers take no action.
        if (item.isSection()) return;
        String title = item.isAdvertising() ? "Our Apps" : item.getTitle();
        // Titles must match the strings passed to addItem exactly, and an unmatched title does
        // nothing.
        switch (title) {
            case "Poets": loadPoems("poet"); break;
            case "Books": loadPoems("book"); break;
            case "Genres": loadPoems("cat"); break;
            case "Topics": loadPoems("topic"); break;
            case "Radeef": loadPoems("radeef"); break;
            case "Collections": loadPoems("collections"); break;
            case "New Poems": openPoetry("new poems"); break;
            case "Bookmarks": openPoetry("bookmarks"); break;
            case "Saved": openPoetry("saved"); break;
            case "Courses": startActivity(new Intent(this, courses.class)); break;
            case "Scansion": ScansionDialog.showDialog(this, ""); break;
            case "Dictionary": DictionaryDialog.showDictionary(this, ""); break;
            case "Backup": startActivity(new Intent(this, backup.class)); break;
            case "News": UpdateDialog.showUpdateDialog(this); break;
            case "Our Apps": startActivity(new Intent(this, MyApps.class)); break;
            case "About": startActivity(new Intent(this, about.class)); break;
            case "Poet Perfect":
                ListItem app = new ListItem();
                // InfoDialog compares this name with ==, so it is the literal itself.
                app.setName("Poet Perfect");
                InfoDialog.show(this, app);
                break;
        }
    }

    /**
     * Sends only the mode, with no table or data.
     */
    private void openPoetry(String mode) {
        Intent intent = new Intent(this, Poetry.class);
        intent.putExtra("mode", mode);
        startActivity(intent);
    }
}
