/*
 * Fills the search field's autocomplete list. doInBackground queries the local dictionary table
 * for up to ten distinct words that start with the typed text, shortest first, and builds an
 * adapter over them. onPostExecute attaches that adapter to DictionaryDialog.searchField and opens
 * the drop-down.
 */
package com.zalnovel.poetperfect;

import android.os.AsyncTask;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AppCompatActivity;

class SuggestTask extends AsyncTask<String, String, String> {
        final AppCompatActivity activity;

        SuggestTask(AppCompatActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            AppUtils.showProgress(activity);
        }

        @Override
        protected String doInBackground(String... ps) {
            // quotes are doubled so the typed text stays inside the SQL literal
            DictionaryDialog.suggestions = MainActivity.db.queryItems("Select distinct word from dic where word like '" + ps[0].replace("'", "''") + "%' ORDER BY LENGTH(word) limit 10");
            // The adapter is built here but attached only in onPostExecute, which runs on the UI
            // thread.
            DictionaryDialog.suggestionAdapter = new ArrayAdapter(activity, android.R.layout.simple_list_item_1, DictionaryDialog.suggestions);
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            AppUtils.hideProgress(activity);
            // Each text change starts its own task, and the task that finishes last decides which
            // list the drop-down shows.
            DictionaryDialog.searchField.setAdapter(DictionaryDialog.suggestionAdapter);
            DictionaryDialog.searchField.showDropDown();
        }

}
