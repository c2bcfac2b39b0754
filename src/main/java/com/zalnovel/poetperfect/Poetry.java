/*
 * Lists poems from the local AllData table for an Android screen and chooses which rows from
 * intent extras such as mode, table, data, keywords, count and values. runQuery resets the paging
 * state and starts the first page, the scroll listener requests later pages, and PoemLoadTask
 * appends each page to items. They share the query, sortOrder, offset, totalCount and isLoading
 * fields. A search box and spinner filter the already loaded poems in memory, and menu items
 * switch the listing or re-sort it. In collections mode a long press opens an action mode that
 * removes a poem from the stored collection.
 */
package com.zalnovel.poetperfect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.core.view.MenuItemCompat;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Poetry extends AppCompatActivity{
    /**
     * Every poem loaded so far across all pages; the filter searches it and the Details intent
     * takes a poem's index in it.
     */
    ArrayList<Poem> items = new ArrayList<>();
    RecipeAdapter adapter;
    /**
     * Base SQL without paging; loaders append " order by sortOrder limit offset,pageSize", or only
     * the limit when the query already has an order by.
     */
    String query = "Select * from Alldata";
    ListView listView;
    /**
     * Start row of the next page's LIMIT; runQuery resets it to 0 and each request then adds
     * pageSize, so the second page is "limit 100,100".
     */
    int offset = 1;
    /**
     * Rows matching query; 0 means not yet counted, so PoemLoadTask counts them, and the scroll
     * listener stops paging once items reaches it.
     */
    int totalCount = 0;
    /**
     * Set while a page is in flight so repeated onScroll calls start only one load; applyFilter
     * also sets it while a filter is shown, which stops paging.
     */
    boolean isLoading = false;
    public static int pageSize = 100;
    TextView statusText;
    String sortOrder = "_id desc";
    String table;
    String data;
    String mode;
    /**
     * Count passed in by the caller; runQuery uses it once as totalCount and then empties it, so
     * later queries are counted again unless it is set anew.
     */
    String initialCount;
    EditText searchBox;
    Spinner filterSpinner;
    boolean loadDone;
    /**
     * Sent to Details only in search mode and only when non-empty; onCreate turns a missing extra
     * into "".
     */
    String keywords = "";
    /**
     * Poem that was long-pressed in collections mode; the action mode reads its title and id.
     */
    Poem selectedItem;
    ProgressBar progressBar;
    private ActionMode actionMode;

    /**
     * Must run after listView is assigned, since it attaches listeners to it; the receiver it
     * registers is unregistered in onDestroy.
     */
    private void initViews(){
        // Listens for the package name plus ".update", which reruns a field search through the
        // receiver below.
        registerReceiver(receiver, new IntentFilter(getApplicationContext().getPackageName() + ".update"));
        searchBox = (EditText) findViewById(R.id.txtrecipies);

        AppUtils.applyFont(searchBox);

        filterSpinner = (Spinner) findViewById(R.id.spnrFilter);
        statusText = (TextView) findViewById(R.id.txtStatus);
        // Search controls start hidden until toggle_contents shows them.
        filterSpinner.setVisibility(View.GONE);
        searchBox.setVisibility(View.GONE);
        progressBar = findViewById(R.id.progressBar);

        searchBox.clearFocus();
        // applyFilter compares these labels word for word, so a renamed label must be renamed
        // there too.
        ArrayList<String> filters=new ArrayList<>();
        filters.add("Any Field");
        filters.add("Title");
        filters.add("Poet");
        filters.add("Topic");
        filters.add("Genre");
        filters.add("Radeef");
        ArrayAdapter spinnerAdapter=new ArrayAdapter(this,android.R.layout.simple_spinner_item,filters);
        filterSpinner.setAdapter(spinnerAdapter);
        // Picking another field reruns the filter over the loaded poems straight away.
        filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                applyFilter();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // do nothing
            }
        });
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                applyFilter();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        registerForContextMenu(listView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                searchBox.clearFocus();
               // Position i belongs to the adapter, which may hold the filtered list rather than
               // items, so the poem is taken from the adapter.
               Object o = adapter.getItem(i);
                if (o instanceof Poem) {
                    Poem poem = (Poem) o;
                    String id = poem.getId() + "";
                    Intent intent = new Intent(Poetry.this, Details.class);
                    intent.putExtra("myid", id);
                    intent.putExtra("total", totalCount + "");
                    // Details gets the ordered SQL without a limit, so it can reach every matching
                    // row, and currpos is the first index of this poem in items.
                    intent.putExtra("sql", (query.toLowerCase().contains("order by")) ? query : query + " order by " + sortOrder);
                    intent.putExtra("currpos", items.indexOf(poem) + "");
                    if (mode.equals("search") && keywords.length() > 0)
                        intent.putExtra("keywords", keywords);
                    startActivity(intent);
                    // Closes any open Remove action mode so it does not stay over the next screen.
                    if(actionMode!=null)
                        actionMode.finish();
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last row is visible and the list is non-empty; onScroll repeats
                // often, so isLoading keeps it to one request at a time.
                if ((firstVisibleItem + visibleItemCount == totalItemCount) && (totalItemCount != 0)) {
                    if (!isLoading) {
                        // With totalCount 250 and pageSize 100, pages start at 0, 100 and 200, and
                        // then 250 loaded rows stop further requests.
                        if (items.size() < totalCount) {
                            isLoading = true;
                            progressBar.setVisibility(View.VISIBLE);
                            statusText.setText("Please Wait...");
                            if(query.toLowerCase().contains("order by"))
                                TaskExecutor.executeWithParams(new PoemLoadTask(), new String[]{query + " limit " + offset + "," + pageSize});
                            else
                                TaskExecutor.executeWithParams(new PoemLoadTask(), new String[]{query + " order by " + sortOrder + " limit " + offset + "," + pageSize});
                            // The offset moves forward at once, so the next request asks for the
                            // following page even before this one returns.
                            offset += pageSize;
                        }
                    }

                }
            }
        });
        listView.setFastScrollEnabled(true);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only collections mode starts the action mode; returning true consumes the long
                // press in every mode.
                if (mode.equals("collections")) {
                    selectedItem = (Poem) adapter.getItem(i);
                    actionMode=startSupportActionMode(actionModeCallback);
                }
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    /**
     * Reruns a search on the column and value named in the broadcast and resets sorting to newest
     * first; mode stays as it was.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            table = intent.getStringExtra("mytable");
            data = intent.getStringExtra("mydata");
            sortOrder="_id desc";
            // The table extra is used as the column name in searchBy.
            searchBy(table, data);
            getSupportActionBar().setTitle(data);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recipies);
        AppUtils.setupActionBar(getSupportActionBar());
        listView = (ListView) findViewById(R.id.lstRecipies);

        Intent intent = getIntent();
        table = intent.getStringExtra("table");
        data = intent.getStringExtra("data");
        mode = intent.getStringExtra("mode");
        keywords = intent.getStringExtra("keywords");
        if (keywords == null)
            keywords = "";
        initialCount = intent.getStringExtra("count");
        initViews();

        // Clears the hidden sHasPermanentMenuKey flag through reflection so the action bar shows
        // the overflow menu; any failure is caught and printed.
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The retained object is the previous Poetry instance itself, so its list, paging state
        // and adapter are copied over instead of querying again.
        Object savedData = getLastCustomNonConfigurationInstance();
        if (savedData != null) {
            Poetry dataRecipies = (Poetry) savedData;

            sortOrder = dataRecipies.sortOrder;
            totalCount = dataRecipies.totalCount;
            items = dataRecipies.items;
            isLoading = dataRecipies.isLoading;
            offset = dataRecipies.offset;
            initialCount = dataRecipies.initialCount;
            query = dataRecipies.query;
            progressBar.setVisibility(View.GONE);
            statusText.setText(dataRecipies.statusText.getText());
            loadDone = dataRecipies.loadDone;
            adapter = dataRecipies.adapter;
            listView.setAdapter(adapter);
            // A page still loading goes to the old screen, so this screen loads its list again.
            if (isLoading && dataRecipies.progressBar.getVisibility() == View.VISIBLE) {
                items = new ArrayList<>();
                runQuery(query);
            }
        } else {
            // Without a mode nothing is loaded, and mode becomes "" so later equals checks do not
            // meet null.
            if (mode == null)
                mode = "";
            else {
                if (mode.equals("normal")) {
                    searchBy(table, data);
                    getSupportActionBar().setTitle(data);
                } else if (mode.equals("search")) {  // search results
                    // In search mode the data extra already holds the whole SQL query.
                    runQuery(data);
                    getSupportActionBar().setTitle("Results");
                } else if (mode.equals("new poems")) {
                    runQuery("SELECT * FROM " + "AllData");
                    getSupportActionBar().setTitle("New Poems");
                } else if (mode.equals("bookmarks")) {
                    runQuery("SELECT * FROM " + "AllData" + " where " + "bookmark" + "='1'");
                    getSupportActionBar().setTitle("Bookmarks");
                } else if (mode.equals("saved")) {
                    getSupportActionBar().setTitle("Saved");
                    runQuery("SELECT * FROM " + "AllData" + " where " + "local" + "='1'");
                } else if (mode.equals("collections")) {  //collection results
                    getSupportActionBar().setTitle("Collections");
                    // A collection row keeps its poem ids as a comma-separated list in the poems
                    // column, which is spliced into the IN clause.
                    String collectionIds = MainActivity.db.queryScalarString("Select poems from collections where _id=" + quoteLiteral(data));
                    runQuery("SELECT * FROM " + "AllData" + " where _id in (" + collectionIds + ")");
                }else if(mode.equals("courses")){
                    String courseIds=intent.getStringExtra("values");
                    getSupportActionBar().setTitle("Course");
                   // For values "7,3,9" this builds "order by _id=7 desc, _id=3 desc, _id=9 desc",
                   // so rows follow the list order; since the query has an order by, paging adds
                   // only a limit.
                   runQuery("SELECT * FROM " + "AllData" + " where _id in ("+courseIds+") order by _id="+courseIds.replace(",", " desc, _id=")+" desc");
                }
            }
        }

        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.poetry, menu);
        return true;
    }


    /**
     * Matches a column exactly, except topic, which holds a comma-separated list: ",love,loss,"
     * matches "%,loss,%" but not "%,los,%", so only whole entries match.
     */
    void searchBy(String field, String value) {
        query = "SELECT * FROM " + "AllData" + " where " + quoteIdentifier(field) + "=" + quoteLiteral(value) + " ";
        if (field.equals("topic"))
            query = "SELECT * FROM " + "AllData" + " where (',' || " + quoteIdentifier(field) + " || ',') LIKE " + quoteLiteral("%," + value + ",%") + " ";
        runQuery(query);
    }

    /**
     * Doubles each single quote so the value stays one SQL string literal; String.valueOf turns
     * null into "null".
     */
    private static String quoteLiteral(String value) {
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    /**
     * Wraps a column name in double quotes and doubles any quote inside it.
     */
    private static String quoteIdentifier(String name) {
        return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
    }

    /**
     * Clears the list, detaches the adapter, resets offset and count, and starts the first page;
     * "SELECT * FROM AllData" becomes "... order by _id desc limit 0,100", after which offset is
     * 100.
     */
    void runQuery(String s_query) {
        items.clear();
        isLoading = true;
        offset = 0;
        totalCount = 0;
        // Integer.valueOf throws on a non-numeric count extra; the value is emptied so it is used
        // only once.
        if (initialCount != null && initialCount.length() > 0) {
            totalCount = Integer.valueOf(initialCount);
            initialCount = "";
        }
        listView.setAdapter(null);
        query = s_query;
        progressBar.setVisibility(View.VISIBLE);
        statusText.setText("Please Wait...");
        // A query that already has " limit " runs unchanged, and this check is case-sensitive and
        // needs the surrounding spaces.
        if (query.contains(" limit "))
            TaskExecutor.executeWithParams(new PoemLoadTask(), new String[]{query});
        else if(query.toLowerCase().contains("order by"))
            TaskExecutor.executeWithParams(new PoemLoadTask(), new String[]{query + " limit " + offset + "," + pageSize});
        else
            TaskExecutor.executeWithParams(new PoemLoadTask(), new String[]{query + " order by " + sortOrder + " limit " + offset + "," + pageSize});
        offset += pageSize;
        loadDone = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Keeps the current base query so the sort options rerun the same rows in a new order.
        String sql = query;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return super.onOptionsItemSelected(item);
            case R.id.action_savedPoems:
                mode = "saved";
                runQuery("SELECT * FROM " + "AllData" + " where " + "local" + "='1'");
                getSupportActionBar().setTitle("Saved");
                return super.onOptionsItemSelected(item);
            case R.id.action_bookmarks:
                mode = "bookmarks";
                runQuery("SELECT * FROM " + "AllData" + " where " + "bookmark" + "='1'");
                getSupportActionBar().setTitle("Bookmarks");
                return super.onOptionsItemSelected(item);
            case R.id.action_newPoems:
                sortOrder = "_id" + " desc";
                mode = "new poems";
                runQuery("SELECT * FROM " + "AllData");
                getSupportActionBar().setTitle("New Poems");
                return super.onOptionsItemSelected(item);
            case R.id.action_by_genre:
                // Only the order changes, so the current totalCount is carried into runQuery and
                // no recount is needed.
                sortOrder = "cat asc";
                initialCount = totalCount + "";
                runQuery(sql);
                return super.onOptionsItemSelected(item);
            case R.id.action_by_book:
                sortOrder = "book asc";
                initialCount = totalCount + "";
                runQuery(sql);
                return super.onOptionsItemSelected(item);
            case R.id.action_by_title:
                sortOrder = "title asc";
                initialCount = totalCount + "";
                runQuery(sql);
                return super.onOptionsItemSelected(item);
            case R.id.action_by_poet:
                sortOrder = "poet asc";
                initialCount = totalCount + "";
                runQuery(sql);
                return super.onOptionsItemSelected(item);
            case R.id.action_by_topic:
                sortOrder = "topic asc";
                initialCount = totalCount + "";
                runQuery(sql);
                return super.onOptionsItemSelected(item);
            case R.id.action_randomPoem:
                mode = "normal";
                keywords = "";
                // abs(random()) % (max(_id)+1) picks an id from 0 to max(_id), so with max 500 it
                // is one of 0..500 and finds no poem when that id is absent.
                sql = "select * from  " + "AllData" + "  where _id = (abs(random()) % (select max(_id)+1 from " + "AllData" + " ))";
                getSupportActionBar().setTitle("Random");
                runQuery(sql);
                return super.onOptionsItemSelected(item);

            default:
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return this;
    }


    /**
     * Shows or hides the spinner and the search box together, based on whether the spinner is
     * shown.
     */
    public void toggle_contents(View v) {
        if (filterSpinner.isShown()) {
            filterSpinner.setVisibility(View.GONE);
            searchBox.setVisibility(View.GONE);
        } else {
            filterSpinner.setVisibility(View.VISIBLE);
            searchBox.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Empty text restores the full items list and allows paging again; otherwise only the poems
     * loaded so far are searched, and paging stays blocked while the filter is shown.
     */
    void applyFilter() {
        String text = searchBox.getText().toString().toLowerCase();
        if (text.length() < 1) {
            isLoading = false;
            statusText.setText("Showing " + items.size() + " of " + totalCount + " Records");
            adapter = new RecipeAdapter(items, this);
        } else {
            ArrayList filteredList = new ArrayList();
            // Each field is lowercased and null becomes "", so the match is a case-insensitive
            // substring test on the chosen field or on any of the five.
            for (Poem item : items) {
                String filter = filterSpinner.getSelectedItem().toString();
                String title = "";
                if (item.getTitle() != null)
                    title = item.getTitle().toString().toLowerCase();

                String cat = "";
                if (item.getCat() != null)
                    cat = item.getCat().toString().toLowerCase();

                String poet = "";
                if (item.getPoet() != null)
                    poet = item.getPoet().toString().toLowerCase();

                String topic = "";
                if (item.getTopic() != null)
                    topic = item.getTopic().toString().toLowerCase();

                String radeef = "";
                if (item.getRadeef() != null)
                    radeef = item.getRadeef().toString().toLowerCase();

                if (filter.equals("Any Field")) {
                    if (title.contains(text.toLowerCase()) || cat.contains(text.toLowerCase()) || poet.contains(text.toLowerCase()) ||
                            topic.contains(text.toLowerCase()) || radeef.contains(text.toLowerCase())) {
                        filteredList.add(item);
                    }
                } else if (filter.equals("Title")) {
                    if (title.contains(text.toLowerCase()))
                        filteredList.add(item);
                } else if (filter.equals("Genre")) {
                    if (cat.contains(text.toLowerCase()))
                        filteredList.add(item);
                } else if (filter.equals("Poet")) {
                    if (poet.contains(text.toLowerCase()))
                        filteredList.add(item);
                } else if (filter.equals("Topic")) {
                    if (topic.contains(text.toLowerCase()))
                        filteredList.add(item);
                } else if (filter.equals("Radeef")) {
                    if (radeef.contains(text.toLowerCase()))
                        filteredList.add(item);
                }
            }
            isLoading = true;
            // Reports matches against the loaded rows, not against totalCount.
            statusText.setText("Filtered " + filteredList.size() + " of " + items.size());
            adapter = new RecipeAdapter(filteredList, this);
        }
        listView.setAdapter(adapter);
    }


    /**
     * Counts and fetches one page in the background, then appends it to items on the UI thread.
     */
    class PoemLoadTask extends AsyncTask<String, String, String> {
        ArrayList<Poem> results = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            AppUtils.showProgress(Poetry.this);
        }

        @Override
        protected String doInBackground(String... queries) {
            try {
                // The count uses the base query field rather than the paged queries[0], so no
                // limit caps it; "SELECT * FROM AllData where bookmark='1'" becomes "SELECT
                // COUNT(_id) FROM AllData where bookmark='1'".
                if (totalCount < 1)
                    totalCount = MainActivity.db.queryInt(query.replace("*", "COUNT(_id)"));
                // A failing query or count is swallowed, and the page then adds no rows.
                results.addAll(MainActivity.db.queryPoems(queries[0]));
            } catch (Exception e) {
                // a failed query leaves the results empty
            }
            return null;
        }

        protected void onPostExecute(String s) {
            AppUtils.hideProgress(Poetry.this);
            try {
                items.addAll(results);
                results.clear();
                // runQuery detached the adapter, so the first page, up to pageSize rows, gets a
                // new one; later pages only notify the adapter made for the first page.
                if (items.size() <= pageSize) {
                    adapter = new RecipeAdapter(items, Poetry.this);
                    listView.setAdapter(adapter);
                } else
                    adapter.notifyDataSetChanged();
                isLoading = false;
                progressBar.setVisibility(View.GONE);
                statusText.setText("Showing " + items.size() + " of " + totalCount + " Records");
            } catch (NullPointerException e) {
                Toast.makeText(getApplication(), "Error", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Action mode for collections mode, with a single Remove action for selectedItem.
     */
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        // Called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.setTitle("Options");
            // The subtitle comes from the poem stored by the long press, which must be set before
            // the mode starts.
            mode.setSubtitle(selectedItem.getTitle());
            MenuItemCompat.setShowAsAction(menu.add("Remove")
                    .setIcon(R.drawable.ic_action_discard), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
            return true;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false; // Return false if nothing is done
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // The action is identified by its title, the same text used when it was added.
            if (item.getTitle().equals("Remove")) {
                // Rebuilds the id list without every copy of the selected id, so "4,9,12" without
                // 9 becomes "4,12"; a null or "0" list counts as empty.
                String currentCollectionIds = MainActivity.db.queryScalarString("Select poems from collections where _id=" + quoteLiteral(data));
                String newCollectionIds = "";
                if(currentCollectionIds==null || currentCollectionIds.equals("0"))
                    currentCollectionIds="";
                List<String> items = Arrays.asList(currentCollectionIds.split(","));
                for (String id : items) {
                    if (!id.equals(selectedItem.getId() + ""))
                        if (newCollectionIds.equals(""))
                            newCollectionIds = id;
                        else
                            newCollectionIds += "," + id;

                }

                MainActivity.db.execute("UPDATE collections set poems =" + quoteLiteral(newCollectionIds) + " WHERE _id=" + quoteLiteral(data));
                // The count drops by exactly one, however many copies of the id were removed.
                MainActivity.db.execute("UPDATE collections set count = count - 1" + " WHERE _id=" + quoteLiteral(data));
                totalCount--;

                // Reloads the screen from the updated id list.
                runQuery("SELECT * FROM " + "AllData" + " where _id in (" + newCollectionIds + ")");

                // Also reloads the main screen's list when it is showing collections.
                if(MainActivity.currentTable.equals("collections"))
                    MainActivity.loadPoems("collections");
            }
            actionMode.finish();
            return true;
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Cleared so the item click knows no action mode is open.
            actionMode = null;
        }
    };




}
