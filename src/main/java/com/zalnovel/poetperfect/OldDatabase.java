/*
 * Gives read access to a second database file named old, kept in the same directory as the main
 * database. A single instance opens that file read-write in its constructor and keeps the handle
 * in a field. Each query method runs caller-supplied SQL on that handle, maps rows by column
 * position into objects and closes the cursor. onCreate and onUpgrade do nothing, so the file must
 * already exist; PoetDatabase.renameOldDatabase is what moves the main file to this name.
 */
package com.zalnovel.poetperfect;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class OldDatabase extends SQLiteOpenHelper {
	private static String oldName = "old";
	/**
	 * The app's database directory, found by asking for the path of a database named a and taking
	 * its parent, with a trailing slash appended.
	 */
	private static String dbPath = ApplicationContextProvider.getAppContext()
			.getDatabasePath("a").getParentFile().toString() + "/";

	private static OldDatabase instance = null;
	private SQLiteDatabase database;

	public static OldDatabase getInstance() {

		if (instance == null) {
			instance = new OldDatabase();
		}
		return instance;
	}

	private void openDatabase() {
		// A missing file raises SQLiteException out of the constructor.
		database = SQLiteDatabase.openDatabase(dbPath + oldName, null, SQLiteDatabase.OPEN_READWRITE);

	}

	private OldDatabase() {
		super(ApplicationContextProvider.getAppContext(), oldName, null, 3);
		openDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	/**
	 * Expects four columns per row in the order id, name, count, detail; an empty result gives an
	 * empty list.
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

	public ArrayList<Poem> queryPoems(String query) {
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

	/**
	 * Keeps the first column of the last row, so a single-row count query returns its count and an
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

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	public synchronized void close() {
		if (database != null)
			database.close();
		super.close();
	}
}
