/*
 * Looks up one word's definition off the UI thread and shows it in the dictionary popup.
 * onPreExecute shows the app-wide progress indicator. doInBackground fetches raw wiki markup for
 * the normalized word and passes it through DictionaryDialog.formatWikiText. onPostExecute writes
 * the result into DictionaryDialog's static views, so showDictionary must have bound those views
 * before the task runs.
 */
package com.zalnovel.poetperfect;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

class DefinitionTask extends AsyncTask<String, String, String> {
        final AppCompatActivity activity;
        final ScrollView scrollView;

        DefinitionTask(AppCompatActivity activity, ScrollView scrollView) {
            this.activity = activity;
            this.scrollView = scrollView;
        }

        @Override
        protected void onPreExecute() {
            AppUtils.showProgress(activity);
        }

        @Override
        protected String doInBackground(String... ps) {
            // The normalized word is stored back in the shared field, so the title set in
            // onPostExecute matches the word that was actually requested.
            DictionaryDialog.currentWord = AppUtils.normalizeText(ps[0]);
            String url = "http://www.urduencyclopedia.org/urdudictionary/index.php?title=";
            // Surrounding whitespace is trimmed and inner spaces are encoded, so "new word " is
            // requested as "new%20word".
            url += DictionaryDialog.currentWord.trim().replace(" ", "%20") + "&action=raw";
            Uri.Builder builder = new Uri.Builder();
            String result = AppUtils.fetchUrl(url, builder);
            if (result != null) {
                result = DictionaryDialog.formatWikiText(result);
                return result;
            }
            // A null result leads onPostExecute to show "No Results".
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // This flag is cleared first, outside the try, so the search button can start a new
            // lookup even if updating the views throws.
            DictionaryDialog.searching = false;
            try {
                AppUtils.hideProgress(activity);
                DictionaryDialog.resultView.setVisibility(View.VISIBLE);
                DictionaryDialog.progressBar.setVisibility(View.GONE);
                DictionaryDialog.titleView.setText(DictionaryDialog.currentWord);
                if (s != null) {
                    scrollView.scrollTo(0, 0);
                    DictionaryDialog.setHtmlText(DictionaryDialog.resultView,"<h2>"+DictionaryDialog.currentWord + "</h2><br />" + s);
                    // The plain-text form, without the line break, goes into resultText for the
                    // copy, share and word-lookup menu entries.
                    Spanned html = Html.fromHtml("<h2>" + DictionaryDialog.currentWord + "</h2>" + s);
                    DictionaryDialog.resultText = html.toString();
                } else {
                    DictionaryDialog.resultView.setText("No Results");
                }
            } catch (NullPointerException ne) {
                Toast.makeText(activity, "Check Your Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }

}
