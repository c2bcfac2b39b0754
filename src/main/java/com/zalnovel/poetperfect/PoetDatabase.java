/*
 * Manages the app's main SQLite database, a file copied from the bundled assets on first use and
 * then read and written through one static handle. getInstance builds the single helper. Its
 * constructor copies the asset file when no openable database exists, and only then opens it
 * read-write. The query methods run caller-supplied SQL, map each row by column position into
 * Poem, ListItem, Category, Course, Item or plain values, and close the cursor; each batch writer
 * wraps its statements in one transaction. renameOldDatabase moves the file to the name
 * OldDatabase opens.
 */
package com.zalnovel.poetperfect;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PoetDatabase extends SQLiteOpenHelper {
	public static String dbName = "recdata";
	/**
	 * Static, so every instance and the static openDatabase share this one handle; it stays null
	 * until openDatabase runs.
	 */
	private static SQLiteDatabase database;
	public static String dbPath = ApplicationContextProvider.getAppContext().getDatabasePath("a").getParentFile().toString()
			+ "/";

	/**
	 * Column order used by getPoem; the mapping code reads indices 0 to 11 in this order, so
	 * reordering names here shifts every field.
	 */
	private static final String[] columns = { "_id", "myid", "title", "poet",
			"book", "cat", "topic", "radeef", "DESC", "rating", "bookmark",
			"local" };
	private static PoetDatabase instance = null;

	/**
	 * Streams the asset named dbName into the database directory in 1 KB chunks, overwriting any
	 * file already there; the loop ends when read returns -1 at end of stream.
	 */
	public static void copyDatabase() throws IOException {
		InputStream is = ApplicationContextProvider.getAppContext().getAssets()
				.open(dbName);
		String outFileName = dbPath + dbName;
		OutputStream os = new FileOutputStream(outFileName);
		byte[] b = new byte[1024];
		int r;
		while ((r = is.read(b)) > 0) {
			os.write(b, 0, r);
		}
		os.flush();
		os.close();
		is.close();

	}
	/**
	 * prepareDatabase must run first, because openDatabase opens the file read-write without
	 * creating it and would fail if the copy had not been made.
	 */
	private PoetDatabase() {
		super(ApplicationContextProvider.getAppContext(), dbName, null, 3);
		prepareDatabase();
		openDatabase();
	}

	/**
	 * Treats the database as present only if it can be opened read-only; the SQLiteException from
	 * a missing or unopenable file is swallowed and leaves db null.
	 */
	private boolean databaseExists() {
		SQLiteDatabase db = null;
		try {
			String dbPathAndName = dbPath + dbName;
			db = SQLiteDatabase.openDatabase(dbPathAndName, null,
					SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {

		}
		if (db != null)
			db.close();
		return db != null;
	}

	// Copies the bundled database from the assets when none exists yet.
	private void prepareDatabase() {
		if (!databaseExists()) {
			// Has the helper create a database file at dbPath, which also makes the directory
			// exist before copyDatabase writes into it; close then releases that connection.
			this.getReadableDatabase();
			this.close();
			try {
				copyDatabase();

			} catch (IOException e) {
				// An IOException becomes an Error, so construction fails rather than leaving an
				// instance with no usable file.
				throw new Error("Error copying database");
			}
		}

	}

	/**
	 * Creates the instance on the first call and returns that same one afterwards.
	 */
	public static PoetDatabase getInstance() {

		if (instance == null) {
			instance = new PoetDatabase();
		}
		return instance;
	}

	public static void openDatabase() {
		// The static handle is replaced on each call.
		database = SQLiteDatabase.openDatabase(dbPath + dbName, null, SQLiteDatabase.OPEN_READWRITE);
	}

	/**
	 * Overwrites every column except _id for the row whose _id equals the poem's id, and returns
	 * the number of rows changed, 0 when no row matches.
	 */
	public int updatePoem(Poem p) {
		ContentValues cv = new ContentValues();

		cv.put("myid", p.getMyid());
		cv.put("title", p.getTitle());
		cv.put("poet", p.getPoet());
		cv.put("book", p.getBook());
		cv.put("cat", p.getCat());
		cv.put("topic", p.getTopic());
		cv.put("radeef", p.getRadeef());
		cv.put("DESC", p.getDesc());
		cv.put("rating", p.getRating());
		cv.put("bookmark", p.getBookmark());
		cv.put("local", p.getLocal());

	    return database.update("AllData", cv, "_id = ?", new String[] { String.valueOf(p.getId()) });

	}

	/**
	 * Copies the fields from the first row in the order of the columns array; _id is read as a
	 * string and parsed, so a non-numeric value throws NumberFormatException.
	 */
	public Poem getPoem(int id) {
		 Cursor cursor = database.query("AllData", columns, " _id = ?", new String[] { String.valueOf(id) },
	                null, null, null, null);
	        if (cursor != null)
	            cursor.moveToFirst();
		Poem p = new Poem();
		p.setId(Integer.parseInt((cursor.getString(0))));
		p.setMyid((cursor.getString(1)));
		p.setTitle((cursor.getString(2)));
		p.setPoet((cursor.getString(3)));
		p.setBook((cursor.getString(4)));
		p.setCat((cursor.getString(5)));
		p.setTopic((cursor.getString(6)));
		p.setRadeef((cursor.getString(7)));
		p.setDesc((cursor.getString(8)));
		p.setRating((cursor.getString(9)));
		p.setBookmark((cursor.getString(10)));
		p.setLocal((cursor.getString(11)));
		cursor.close();
		return p;
	}

	/**
	 * Changes only the rating column and returns the count of updated rows.
	 */
	public int updateRating(Poem poem) {
		ContentValues cv = new ContentValues();
		cv.put("rating", poem.getRating());
		return database.update("AllData", cv, "_id = ?", new String[] { String.valueOf(poem.getId()) });

	}

	/**
	 * Writes desc, rating, bookmark and local for each poem by _id inside one transaction. The
	 * commit is marked only after the loop, so an exception from any statement rolls back every
	 * earlier update. Null fields are stored as empty strings.
	 */
	void updatePoemStates(List<Poem> poems) {
		SQLiteStatement st;
		database.beginTransaction();
		try {

			for (Poem p : poems) {
				String sql = "Update AllData set desc=?,rating=?,bookmark=?,local=? where _id=?";
				st = database.compileStatement(sql);
				String rating = (p.getRating() != null ? p.getRating() : "");
				String local = (p.getLocal() != null ? p.getLocal() : "");

				String description = (p.getDesc() != null ? p.getDesc() : "");
				String bookmark = (p.getBookmark() != null ? p.getBookmark() : "");

				st.bindString(1, description);
				st.bindString(2, rating);
				st.bindString(3, bookmark);
				st.bindString(4, local);
				st.bindString(5, "" + p.getId());
				st.execute();
				st.close();
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}

	}

	/**
	 * Performs the same four-column update as updatePoemStates, with the same transaction and null
	 * handling, but is public and takes an ArrayList.
	 */
	public void updatePoemProperties(ArrayList<Poem> poems) {
		SQLiteStatement st;
		database.beginTransaction();
		try {

			for (Poem p : poems) {
				String sql = "update AllData set desc=?, rating =?, bookmark=?, local =? where _id=?";
				st = database.compileStatement(sql);
				String desc = (p.getDesc() != null ? p.getDesc() : "");
				String rating = (p.getRating() != null ? p.getRating() : "");
				String bookmark = (p.getBookmark() != null ? p.getBookmark() : "");
				String local = (p.getLocal() != null ? p.getLocal() : "");
				st.bindString(1, desc);
				st.bindString(2, rating);
				st.bindString(3, bookmark);
				st.bindString(4, local);
				st.bindString(5, "" + p.getId());
				st.execute();
				st.close();

			}

			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}

	}

	/**
	 * Expects three columns per row: integer id, name and count.
	 */
	public ArrayList<ListItem> queryCollections(String query) {
		ArrayList<ListItem> collList = new ArrayList<ListItem>();
		Cursor cursor = database.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			do {
				ListItem coll = new ListItem();
				coll.setId(cursor.getInt(0));
				coll.setName(cursor.getString(1));
				coll.setCount(cursor.getString(2));

				collList.add(coll);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return collList;
	}

	/**
	 * Collects the first column of every row as a string, in result order.
	 */
	public ArrayList<String> queryStrings(String query) {
		ArrayList<String> stringList = new ArrayList<String>();
		Cursor cursor = database.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			do {
				String value = cursor.getString(0);
				stringList.add(value);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return stringList;
	}

	/**
	 * Fills a LinkedList and reads every column except index 8, so desc is not set from the row;
	 * the whole list goes to the debug log before returning.
	 */
	public List<Poem> queryPoems(String query) {
		List<Poem> poemList = new LinkedList<Poem>();
		Cursor cursor = database.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			do {
				Poem p = new Poem();

				p.setId(Integer.parseInt((cursor.getString(0))));
				p.setMyid((cursor.getString(1)));
				p.setTitle((cursor.getString(2)));
				p.setPoet((cursor.getString(3)));
				p.setBook((cursor.getString(4)));
				p.setCat((cursor.getString(5)));
				p.setTopic((cursor.getString(6)));
				p.setRadeef((cursor.getString(7)));
				p.setRating((cursor.getString(9)));
				p.setBookmark((cursor.getString(10)));
				p.setLocal((cursor.getString(11)));

				poemList.add(p);
			} while (cursor.moveToNext());
		}
		Log.d("getAllBooks()", poemList.toString());
		cursor.close();
		return poemList;
	}

	/**
	 * Uses the same mapping as queryPoems but fills an ArrayList and reads all twelve columns,
	 * including desc at index 8.
	 */
	public ArrayList<Poem> queryPoemList(String query) {
		ArrayList<Poem> poemList = new ArrayList<Poem>();
		Cursor cursor = database.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			do {
				Poem p = new Poem();

				p.setId(Integer.parseInt((cursor.getString(0))));
				p.setMyid((cursor.getString(1)));
				p.setTitle((cursor.getString(2)));
				p.setPoet((cursor.getString(3)));
				p.setBook((cursor.getString(4)));
				p.setCat((cursor.getString(5)));
				p.setTopic((cursor.getString(6)));
				p.setRadeef((cursor.getString(7)));
				p.setDesc((cursor.getString(8)));
				p.setRating((cursor.getString(9)));
				p.setBookmark((cursor.getString(10)));
				p.setLocal((cursor.getString(11)));

				poemList.add(p);
			} while (cursor.moveToNext());
		}

		cursor.close();
		return poemList;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Runs a statement that returns no rows, executing the string exactly as given.
	 */
	public void execute(String query) {
		database.execSQL(query);
	}

	/**
	 * Keeps the first column of the last row; for a single-row result that is its value, and an
	 * empty result returns 0.
	 */
	public Integer queryCount(String query) {
		Cursor cursor = database.rawQuery(query, null);
		Integer value = 0;
		if (cursor.moveToFirst()) {
			do {
				value = cursor.getInt(0);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return value;
	}

	/**
	 * Reads only the first column of the first row, or returns 0 when the result is empty.
	 */
	public int queryInt(String query) {
		Cursor cursor = database.rawQuery(query, null);
		int value = 0;
		if (cursor.moveToFirst()) {
			value = cursor.getInt(0);
		}
		cursor.close();
		return value;
	}

	/**
	 * Maps each row to a Category from an integer id in column 0 and a name in column 1.
	 */
	public ArrayList<Category> queryPoets(String query) {
		ArrayList<Category> cats = new ArrayList<Category>();
		Cursor cursor = database.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			do {
				Category c = new Category();
				c.setId(cursor.getInt(0));
				c.setName(cursor.getString(1));
				cats.add(c);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return cats;

	}

	/**
	 * Reads columns in the order order, title, values, extra; insertCourses writes the same data
	 * keyed by title.
	 */
	public ArrayList<Course> queryCourses(String query) {
		ArrayList<Course> courses = new ArrayList<Course>();
		Cursor cursor = database.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			do {
				Course c = new Course();
				c.setOrder(cursor.getInt(0));
				c.setTitle(cursor.getString(1));
				c.setValues(cursor.getString(2));
				c.setExtra(cursor.getString(3));
				courses.add(c);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return courses;

	}

	/**
	 * Builds a Poem from the first row of the result, using the same twelve-column layout as
	 * queryPoemList.
	 */
	public Poem queryPoem(String query) {
		Cursor cursor = database.rawQuery(query, null);
		if (cursor != null)
			cursor.moveToFirst();
		Poem p = new Poem();
		p.setId(Integer.parseInt((cursor.getString(0))));
		p.setMyid((cursor.getString(1)));
		p.setTitle((cursor.getString(2)));
		p.setPoet((cursor.getString(3)));
		p.setBook((cursor.getString(4)));
		p.setCat((cursor.getString(5)));
		p.setTopic((cursor.getString(6)));
		p.setRadeef((cursor.getString(7)));
		p.setDesc((cursor.getString(8)));
		p.setRating((cursor.getString(9)));
		p.setBookmark((cursor.getString(10)));
		p.setLocal((cursor.getString(11)));
		cursor.close();
		return p;
	}

	// Inserts each name, or increments its count if it is already present.
	void insertNamesWithCount(ArrayList<String> poets, String tableName) {
		database.beginTransaction();
		// Each name is bound three times: to find an existing _id, as the name itself, and to read
		// the old count. For example, a row (5, x, 2) becomes (5, x, 3) because the replace reuses
		// _id 5. A new name gets a NULL _id and so a new rowid, with count ifnull(NULL, 0) + 1 =
		// 1. SQLite column names ignore case, so Name and name match.
		String s = "Insert or replace into " + tableName
				+ " (_id, name, count) values ((select _id from " + tableName
				+ " where name = ?),?, ifnull((select count from "
				+ tableName + "  where Name = ?), 0) + 1)";
		try {
			for (String name : poets) {
				SQLiteStatement st = database.compileStatement(s);
				st.bindString(1, name);
				st.bindString(2, name);
				st.bindString(3, name);
				st.execute();
				st.close();
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}

	}

	void insertCourses(ArrayList<Course> courses) {
		database.beginTransaction();

		try {
			for (Course c : courses) {
				// Keyed by name like insertNamesWithCount: an existing title keeps its _id and has
				// its values and type replaced, while a new title gets a fresh rowid. values is
				// quoted because VALUES is an SQL keyword; the course's extra field goes into the
				// type column.
				String sql = "Insert or replace into " + "courses"
						+ " (_id, name, 'values',type) values (" +
								"(select _id from " + "courses" + " where name = ?),?,?,?)";
				SQLiteStatement st = database.compileStatement(sql);
				st.bindString(1, c.getTitle());
				st.bindString(2, c.getTitle());
				st.bindString(3, c.getValues());
				st.bindString(4, c.getExtra());
				st.execute();
				st.close();
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}

	}

	void insertCollections(ArrayList<ListItem> collections) {
		database.beginTransaction();

		try {
			for (ListItem coll : collections) {
				// Parameter 1 is never bound, so _id is NULL and SQLite assigns a new rowid. Nulls
				// become "" because bindString rejects null.
				String sql = "Insert into " + "collections"
						+ " (_id, name, count, poems) values (?,?,?,?)";
				SQLiteStatement st = database.compileStatement(sql);
				st.bindString(2, coll.getName() != null ? coll.getName() : "");
				st.bindString(3, coll.getCount() != null ? coll.getCount() : "");
				st.bindString(4, coll.getDetail() != null ? coll.getDetail() : "");
				st.execute();
				st.close();
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}

	}
	/**
	 * Adds an empty collection with count 0 stored as text, leaving _id for SQLite to assign.
	 */
	public void insertCollection(String name) {
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		cv.put("count", "0");
		database.insert("collections", null, cv);
	}

	/**
	 * Inserts nine columns per poem in one transaction, with _id taken from the poem's id and null
	 * fields stored as empty strings. desc, rating, bookmark and local are not written here, so
	 * they take whatever the table assigns.
	 */
	void insertPoems(ArrayList<Poem> poems) {
		database.beginTransaction();

		try {
			for (Poem p : poems) {
				String sql = "INSERT INTO 'AllData'"
						+ " ('_id', 'myid' ," + "'title'," + "'poet' ,"
						+ "'book' ," + "'cat' ,"
						+ "'topic'," + "'radeef'," + "'language'"
						+ ") values (?,?,?,?,?,?,?,?,?)";

				SQLiteStatement st = database.compileStatement(sql);

				String myid = (p.getMyid() != null ? p.getMyid() : "");
				String title = (p.getTitle() != null ? p.getTitle() : "");
				String poet = (p.getPoet() != null ? p.getPoet() : "");
				String book = (p.getBook() != null ? p.getBook() : "");
				String cat = (p.getCat() != null ? p.getCat() : "");
				String topic = (p.getTopic() != null ? p.getTopic() : "");
				String radeef = (p.getRadeef() != null ? p.getRadeef() : "");
				String language = (p.getLanguage() != null ? p.getLanguage()
						: "");

				st.bindString(1, "" + p.getId());
				st.bindString(2, myid);
				st.bindString(3, title);
				st.bindString(4, poet);
				st.bindString(5, book);
				st.bindString(6, cat);
				st.bindString(7, topic);
				st.bindString(8, radeef);
				st.bindString(9, language);
				st.execute();
				st.close();
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}

	}

	/**
	 * Closes the shared static handle before the helper's own connection.
	 */
	@Override
	public synchronized void close() {
		if (database != null)
			database.close();
		super.close();
	}

	/**
	 * Works like queryCount but returns text: the last row's first column, or the string 0 when
	 * there are no rows.
	 */
	public String queryScalarString(String query) {
		Cursor cursor = database.rawQuery(query, null);
		String value = "0";
		if (cursor.moveToFirst()) {
			do {
				value = cursor.getString(0);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return value;
	}

	/**
	 * Uses the first column of each row as both the displayed text and the key.
	 */
	public ArrayList<Item> queryItems(String query) {
		ArrayList<Item> colls = new ArrayList<Item>();
		Cursor cursor = database.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			do {
				Item i = new Item();
				String s = cursor.getString(0);
				i.setText(s);
				i.setKey(s);
				colls.add(i);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return colls;
	}

	/**
	 * Expects four columns per row: integer id, name, count and detail.
	 */
	public ArrayList<ListItem> queryCollectionsWithCount(String query) {
		ArrayList<ListItem> collList = new ArrayList<ListItem>();
		Cursor cursor = database.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			do {
				ListItem coll = new ListItem();
				coll.setId(cursor.getInt(0));
				coll.setName(cursor.getString(1));
				coll.setCount(cursor.getString(2));
				coll.setDetail(cursor.getString(3));
				collList.add(coll);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return collList;
	}

	/**
	 * Removes the collection row whose _id equals the item's id; nothing is removed if none
	 * matches.
	 */
	public void deleteCollection(ListItem item) {
		database.delete("collections", "_id = ?",
				new String[] { String.valueOf(item.getId()) });
	}

	/**
	 * Renames the dbName file to old in the same directory, the name OldDatabase opens. The result
	 * is true whenever the file existed, whatever renameTo returns.
	 */
	public static boolean renameOldDatabase() {
		File oldFile = new File(dbPath, dbName);
		File newFile = new File(dbPath, "old");
		boolean result = false;
		if (oldFile.exists()) {
			result = true;
			oldFile.renameTo(newFile);
		}
		return result;

	}
}
