/*
 * Sends text to a remote scansion service and loads the parsed results into the dialog's list.
 * onPreExecute shows progress and empties the shared items list on the UI thread. doInBackground
 * picks the plain or islah request from ScansionDialog.useIslah, performs a GET and returns the
 * response body, or null. onPostExecute clears ScansionDialog.isFetching, hides the progress and
 * turns the body into Records through ScansionDialog.parseResult before notifying the adapter. The
 * fields are the dialog's own views, list and adapter, so the task writes straight into what the
 * dialog shows.
 */
package com.zalnovel.poetperfect;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ScansionTask extends AsyncTask<String, String, String> {

    final AppCompatActivity activity;
    final ProgressBar pbTaqtee;
    final ArrayList<Record> items;
    final PoemAdapter adapter;
    final ListView lstTaqtee;

    ScansionTask(AppCompatActivity activity, ProgressBar pbTaqtee, ArrayList<Record> items, PoemAdapter adapter, ListView lstTaqtee) {
        this.activity = activity;
        this.pbTaqtee = pbTaqtee;
        this.items = items;
        this.adapter = adapter;
        this.lstTaqtee = lstTaqtee;

    }

    @Override
    protected String doInBackground(String... args) {

        try {

            URL url;
            String requestUrl;
            // The text is URL-encoded as UTF-8 and each "+" is replaced so spaces arrive as %20;
            // for example, "a b" becomes "a%20b".
            String taqteeUrl = "https://www.aruuz.com/api/default/gettaqti?text=" + URLEncoder.encode(args[0], "UTF-8").replace("+", "%20");
            String islahUrl = "https://www.aruuz.com/api/default/getislah?text=" + URLEncoder.encode(args[0], "UTF-8").replace("+", "%20");
            if (ScansionDialog.useIslah){
                requestUrl = islahUrl;
            } else {
                requestUrl = taqteeUrl;
            }

            url = new URL(AppUtils.serverUrl(requestUrl));

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("User-Agent", "android");

            // getResponseCode sends the request; any status other than 200 falls through to return
            // null.
            int responseCode = conn.getResponseCode();

            System.out.println("GET Response Code :: " + responseCode);

            if (responseCode == HttpURLConnection.HTTP_OK) { // connection ok
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String inputLine;
                StringBuffer response = new StringBuffer();

                // readLine drops line breaks, so the body is joined into one string; JSON parsing
                // does not depend on them.
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                return response.toString();

            } else {
                System.out.println("GET request not worked");
            }

        } catch (Exception e) {
            // Any failure in encoding, connecting or reading yields null, which onPostExecute
            // reports as "No Match Found".
            Log.w("MyApp", "Download Exception : " + e.toString());
        }

        return null;
    }

    @Override
    protected void onPostExecute(String result) {

        // Reset first, so the buttons accept a new request whatever happens in the rest of this
        // method.
        ScansionDialog.isFetching = false;

        try {

            pbTaqtee.setVisibility(View.GONE);
            lstTaqtee.setVisibility(View.VISIBLE);
            // Paired with AppUtils.showProgress in onPreExecute.
            AppUtils.hideProgress(activity);

            if (result != null) {

                // A body containing "ERROR" anywhere counts as no match and is never parsed.
                if (result.contains("ERROR")) {
                    Toast.makeText(activity, "No Match Found", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        // The service may return an array of records or a single record, and a
                        // leading "[" selects the array path. Records that parseResult rejects are
                        // skipped, so the good entries of a partly bad array are still shown.
                        if (result.startsWith("[")) { // array of jsons
                            JSONArray recs = new JSONArray((result));
                            for (int i = 0; i < recs.length(); i++) {
                                JSONObject e = recs.getJSONObject(i);

                                Record record = ScansionDialog.parseResult(e);
                                if (record != null){
                                    items.add(record);
                                }
                            }
                        } else { // normal json object
                            JSONObject json = new JSONObject(result);

                            Record record = ScansionDialog.parseResult(json);
                            if (record != null){
                                items.add(record);
                            }
                        }
                    } catch (JSONException e) {
                        // Records added before the parse failure stay in the list, and the adapter
                        // is still notified below.
                        Toast.makeText(activity, "Error", Toast.LENGTH_SHORT).show();
                    }
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(activity, "No Match Found", Toast.LENGTH_SHORT).show();
            }

        } catch (NullPointerException e) {
            Toast.makeText(activity, "No Results", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPreExecute() {
        AppUtils.showProgress(activity);
        pbTaqtee.setVisibility(View.VISIBLE);
        // Results of the previous request are cleared before this fetch, so they are gone even if
        // it fails; the adapter reads the list directly, so it must be notified.
        items.clear();
        adapter.notifyDataSetChanged();
    }
}
