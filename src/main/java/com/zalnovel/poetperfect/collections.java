/*
 * Lets the user add the poem given in the "mid" extra to a collection picked from a list, and
 * create, rename, copy or delete collections. Tapping a row appends the poem id to that
 * collection's comma-separated poems column, raises its count and closes the screen; long-pressing
 * opens a contextual action bar whose buttons act on selectedItem. Creating, renaming and deleting
 * reload the list from the database; those reloads, and adding a poem, also refresh MainActivity's
 * poem list when it is showing collections.
 */
package com.zalnovel.poetperfect;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.core.view.MenuItemCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class collections extends AppCompatActivity {
	ArrayList<ListItem> items = new ArrayList<ListItem>();
	ListView listView;
	ItemAdapter adapter;
	EditText input;
	TextView infoText;
	Button addButton;
	/**
	 * Set by a long press and read by the action mode callback and the rename dialog, so it must
	 * be assigned before startSupportActionMode is called.
	 */
	ListItem selectedItem;
	/**
	 * Id of the poem to add, compared as a string against the entries of a collection's poems
	 * column.
	 */
	String poemId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collections);
		AppUtils.setupActionBar(getSupportActionBar());

		listView = (ListView) findViewById(R.id.lstCollection);
		listView.setFastScrollEnabled(true);
		
		input = (EditText) findViewById(R.id.etAddCollection);
		infoText = (TextView) findViewById(R.id.txtInfoCollections);
		AppUtils.applyFont(infoText);
		
		infoText.setText("نیا مجموعہ بنائیں یا لسٹ میں سے کسی مجموعہ کا انتخاب کریں۔");
		
		addButton = (Button) findViewById(R.id.btnAddCollection);

		poemId = getIntent().getStringExtra("mid");

		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String value;
				if (input.getText() != null) value = input.getText().toString();

				else value = "";

				if (value.length() > 0) {
					MainActivity.db.insertCollection(value.trim());
					// Reloads the list so the new collection appears in its name-sorted place.
					loadCollections();
					input.setText("");
					// The shared drawer list in MainActivity is emptied and its adapter notified,
					// each step only when that static is not null.
					if(MainActivity.drawerItems != null)MainActivity.drawerItems.clear();
					if(MainActivity.drawerAdapter != null)MainActivity.drawerAdapter.notifyDataSetChanged();
				}

			}
		});

		listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = adapter.getItem(position);
				if (item instanceof ListItem) {
					ListItem colItem = (ListItem) item;
					String poemIds = MainActivity.db.queryScalarString("Select poems from collections where _id=" + colItem.getId());
					// A null column or the value "0" is treated as an empty collection.
					if (poemIds == null || poemIds.equals("0")) poemIds = "";
					// Example: a column of "3,7" and poem id "9" gives [3, 7], no match, and the
					// rebuilt string "3,7,9"; an empty column splits into one empty entry, which
					// leaves poemStr empty, so the result is just "9".
					List<String> poems = Arrays.asList(poemIds.split(","));
					// A duplicate only shows a toast and returns, leaving the database, the screen
					// and any action mode unchanged.
					if (poems.contains(poemId)) {
						Toast.makeText(collections.this, "Poem already exists.", Toast.LENGTH_SHORT).show();
						return;
					}

					String poemStr = "";
					for (String aPoem : poems) {
						if (poemStr.equals("")) poemStr = aPoem;
						else poemStr += "," + aPoem;
					}
					if (poemStr.equals("")) poemStr = poemId;
					else poemStr += "," + poemId;

					MainActivity.db.execute("UPDATE collections set poems ='" + poemStr.replace("'", "''") + "' WHERE _id=" + colItem.getId());
					MainActivity.db.execute("UPDATE collections set count = count + 1 WHERE _id=" + colItem.getId());

					if (MainActivity.currentTable.equals("collections")) MainActivity.loadPoems("collections");

					// Finishing ends the screen after a successful add, but the rest of this
					// handler still runs on this call.
					finish();
				}         

				if (actionMode != null) {
					actionMode.finish();
				}
			}
		});

		listView.setOnItemLongClickListener(new android.widget.AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				selectedItem = (ListItem) adapter.getItem(position);
				actionMode = startSupportActionMode(actionModeCallback);
				return true;
			}
		});

		loadCollections();
		addButton.requestFocus();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == android.R.id.home) {
			onBackPressed();
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Replaces both the item list and the adapter with fresh ones from a name-sorted query, rather
	 * than updating the old adapter.
	 */
	void loadCollections() {
		items = MainActivity.db.queryCollections("SELECT * FROM  collections order by name asc");
		adapter = new ItemAdapter(items, this);
		listView.setAdapter(adapter);
        if (items.size() < 1) {
            infoText.setText("نیا مجموعہ بنانے کے لیے درج بالا خانے میں مجموعے کا نام لکھیں اور ایڈ نیو کا بٹن دبائیں۔");
        }
		if (MainActivity.currentTable.equals("collections")) MainActivity.loadPoems("collections");
	}

	private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
		// Called when the action mode is created; startSupportActionMode() was called
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mode.setTitle("Options");
			mode.setSubtitle(selectedItem.getName());

			// Menu entries are told apart only by their titles, so these strings must match the
			// ones compared in onActionItemClicked.
			MenuItemCompat.setShowAsAction(menu.add("Delete").setIcon(R.drawable.ic_action_discard), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
			MenuItemCompat.setShowAsAction(menu.add("Copy").setIcon(R.drawable.ic_action_copy), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
			MenuItemCompat.setShowAsAction(menu.add("Rename").setIcon(R.drawable.ic_action_edit), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

			return true;
		}

		// Called each time the action mode is shown. Always called after onCreateActionMode, but
		// may be called multiple times if the mode is invalidated.
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return false; // Return false if nothing is done
		}

		// Called when the user selects a contextual menu item
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			if (item.getTitle().equals("Copy")) {
				AppUtils.copyToClipboard(selectedItem.getName().toString());
			}      
			else if(item.getTitle().equals("Rename")){
                final Dialog renameDialog = AppUtils.createRenameDialog(collections.this);
                final EditText renameEdit = (EditText) renameDialog.findViewById(R.id.etRenameEdit);
                Button okButton = (Button) renameDialog.findViewById(R.id.btnOkEdit);

                renameEdit.setText(selectedItem.getName().toString());
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        
                    String txt="";
                    // An empty name leaves the collection unchanged, but the dialog is dismissed
                    // either way.
                    if(renameEdit.getText().toString() != null)txt = renameEdit.getText().toString();
                    if(txt.length() > 0){
                        MainActivity.db.execute("UPDATE collections set name ='"+txt.replace("'","''")+"' WHERE _id="+selectedItem.getId());
                        loadCollections();
                    }
                        renameDialog.dismiss();
                    }
                });
                renameDialog.show();
			}
			else if(item.getTitle().equals("Delete")){
				MainActivity.db.deleteCollection(selectedItem);
				loadCollections();
			}
			// Closing the mode after any choice calls onDestroyActionMode; the rename dialog stays
			// open and still reads selectedItem.
			mode.finish(); // Action picked, so close the CAB
			return true;

		}

		// Called when the user exits the action mode
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Clearing the field lets the item-click handler skip finishing a mode that has
			// already ended.
			actionMode = null;
		}
	};
	private ActionMode actionMode;
	}
