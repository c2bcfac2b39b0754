/*
 * Lists the courses from the database, sorted by name and drawn by QafiaAdapter, and opens the
 * Poetry screen for the one tapped. The tapped course's values string is passed along with mode
 * "courses", so Poetry receives that mode together with those values.
 */
package com.zalnovel.poetperfect;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class courses extends AppCompatActivity {
    private ListView listView;
    ArrayList<Course> items = new ArrayList<Course>();
    QafiaAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_courses);
        AppUtils.setupActionBar(getSupportActionBar());

        listView = (ListView) findViewById(R.id.lstCourses);      

        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = adapter.getItem(position);
                // Only Course items start the screen; items of any other type are ignored.
                if (item instanceof Course) {
                    Course crsItem = (Course) item;

                    Intent intent = new Intent(courses.this, Poetry.class);
                    intent.putExtra("mode", "courses");
                    intent.putExtra("values", crsItem.getValues());
                    startActivity(intent);
                }         

            }
        });

        items = MainActivity.db.queryCourses("Select * from courses order by name asc");

        adapter = new QafiaAdapter(items, this);
        listView.setAdapter(adapter);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No entries are added, so there is no options menu beyond the home button handled below.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The action bar's home button acts as the back button.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }



}
