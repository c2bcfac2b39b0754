/*
 * Activity that downloads an app list from a fixed URL on a background task, parses it into Triple
 * entries (image URL, title text, store link) and shows them in a ListView. A dialog and a
 * progress indicator appear before the download and are removed when it finishes. Tapping a row
 * opens that entry's store link with an ACTION_VIEW intent. The apps list is shared: the parse
 * step fills it, and the click listener reads it by position.
 */
package com.zalnovel.poetperfect;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class MyApps extends AppCompatActivity {

    ListView listView;
    MyAppsAdapter adapter;
    ArrayList<Triple> apps = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_apps);
        AppUtils.setupActionBar(getSupportActionBar());

        listView = (ListView) findViewById(R.id.lstApps);
        // This adapter is never attached to the list. onPostExecute builds and attaches a new one
        // only if parsing yields apps, so the list stays empty until then.
        adapter = new MyAppsAdapter(apps, MyApps.this);
        new AppsLoadTask().execute("https://publisher.example/googleplay/ourapps/index.php");

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {

                // open the app's store page
                Uri uri = Uri.parse(apps.get(position).getThird());
                // The position indexes apps directly, which lines up with the rows because the
                // adapter is built from the same list.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(MyApps.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();

                }

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home/Up goes back
        if (item.getItemId() == android.R.id.home){
            this.onBackPressed();

        }
        return super.onOptionsItemSelected(item);
    }
    class AppsLoadTask extends AsyncTask<String, String, String> {


        /**
         * The dialog and its views are created when the task object is constructed on the UI
         * thread in onCreate, so onPreExecute can use them straight away.
         */
        private Dialog dialog = AppUtils.createDialog(MyApps.this, "");
        private TextView titleView = (TextView) dialog.findViewById(R.id.title);
        private TextView messageView = (TextView) dialog.findViewById(R.id.message);
        private Button closeButton = (Button) dialog.findViewById(R.id.close_button);

        @Override
        protected String doInBackground(String... params) {

            Uri.Builder builder = new Uri.Builder();
            return AppUtils.fetchUrl(params[0], builder);
        }

        @Override
        protected void onPostExecute(String result) {
            AppUtils.hideProgress(MyApps.this);
            try {
                // The result is parsed only while the dialog is still showing. If the user pressed
                // close, which dismisses it and finishes the activity, the result is dropped.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    if (result != null && result.toString().length() > 0) {
                        // entries are separated by '#', fields by '|'
                        String[] items = result.split("#");
                        for (String item : items) {
                            Triple app = new Triple();

                            String[] parts = item.split("\\|");
                            for (String part : parts) {
                                if (part.startsWith("title:"))
                                    app.setSecond(part.replace("title:", ""));
                                else if (part.startsWith("info:"))
                                    app.setSecond(app.getSecond() + " - " + part.replace("info:", ""));
                                else if (part.startsWith("link:"))
                                    app.setThird("market://details?id=" + part.replace("link:", ""));
                                else if (part.startsWith("img:"))
                                    app.setFirst("https://publisher.example/googleplay/ourapps/" + part.replace("img:", ""));
                            }
                            // Entries with neither a title nor an info field are skipped, such as
                            // an empty piece after a trailing '#'.
                            if (app.getSecond() != null)
                                apps.add(app);
                        }

                        if (apps.size() > 0) {

                            adapter = new MyAppsAdapter(apps, MyApps.this);

                            listView.setAdapter(adapter);
                        }
                    } else {
                        Toast.makeText(getApplication(), "No Results", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (NullPointerException e) {
                Toast.makeText(getApplication(), "No Results", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            // The progress indicator shown here is hidden again at the start of onPostExecute.
            AppUtils.showProgress(MyApps.this);
            titleView.setText("Processing");
            messageView.setText("Please Wait ...");
            dialog.show();
            // The close button lets the user abandon the load, and it also finishes the activity.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    MyApps.this.finish();
                }
            });

        }
    }
}
