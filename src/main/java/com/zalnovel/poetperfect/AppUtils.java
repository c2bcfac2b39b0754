package com.zalnovel.poetperfect;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shared look, dialogs, busy indicator, clipboard, keyboard, network and text helpers.
 */
public class AppUtils {
    static Typeface typeface = Typeface.DEFAULT;
    /** Text size in sp, kept as a string of a plain integer. */
    static String textSize = "18";
    static boolean online = true;
    static boolean imagesEnabled = true;
    static boolean suggestEnabled = true;

    /**
     * Clicks the link under a touch in a TextView whose text holds ClickableSpans, and consumes
     * only touches that hit a link.
     */
    static View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            TextView widget = (TextView) v;
            Layout layout = widget.getLayout();
            if (layout == null || !(widget.getText() instanceof Spanned)) return false;
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
            ClickableSpan[] links = ((Spanned) widget.getText()).getSpans(offset, offset, ClickableSpan.class);
            if (links.length == 0) return false;
            if (event.getAction() == MotionEvent.ACTION_UP) links[0].onClick(widget);
            return true;
        }
    };

    static void applyFont(TextView view) {
        view.setTypeface(typeface);
    }

    static void setupActionBar(ActionBar actionBar) {
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);
    }

    static void setupDialog(Dialog dialog) {
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** A dialog with a title, a message and a close button. */
    static Dialog createDialog(Activity activity, String title) {
        Dialog dialog = new Dialog(activity);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_message);
        dialog.setCancelable(false);
        ((TextView) dialog.findViewById(R.id.title)).setText(title);
        setupDialog(dialog);
        return dialog;
    }

    static Dialog createRenameDialog(Activity activity) {
        Dialog dialog = new Dialog(activity);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rename);
        setupDialog(dialog);
        return dialog;
    }

    /** Shows the busy state in the action bar's subtitle while a task runs. */
    static void showProgress(AppCompatActivity activity) {
        if (activity.getSupportActionBar() != null)
            activity.getSupportActionBar().setSubtitle("Please Wait...");
    }

    static void hideProgress(AppCompatActivity activity) {
        if (activity.getSupportActionBar() != null)
            activity.getSupportActionBar().setSubtitle(null);
    }

    static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    static void hideKeyboard(Dialog dialog) {
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    static void copyToClipboard(String text) {
        Context context = ApplicationContextProvider.getAppContext();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    static void onNetworkChanged() {
        ConnectivityManager cm = (ConnectivityManager) ApplicationContextProvider.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        online = network != null && network.isConnected();
    }

    /**
     * Points a fixed address at the server named by the "server" setting (for example
     * http://127.0.0.1:8089), keeping its path and query; without the setting the host stays.
     * Non-ASCII text is sent percent-encoded as UTF-8.
     */
    static String serverUrl(String url) {
        String server = PreferenceManager.getDefaultSharedPreferences(ApplicationContextProvider.getAppContext())
                .getString("server", "");
        if (server.length() > 0) url = url.replaceFirst("^https?://[^/]+", server.replaceAll("/+$", ""));
        try {
            return new URI(url).toASCIIString();
        } catch (URISyntaxException e) {
            return url;
        }
    }

    /** The body of a GET on the address as UTF-8 text, or null when the request fails. */
    static String fetchUrl(String url, Uri.Builder params) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl(url)).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder body = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                if (body.length() > 0) body.append("\n");
                body.append(line);
            }
            in.close();
            return body.toString();
        } catch (Exception e) {
            return null;
        }
    }

    static String getDateStamp() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    /** The name as the servers and the picture tables know it: letters and digits, words joined by _. */
    static String toImageName(String name) {
        return normalizeText(name).replaceAll("\\s+", "_");
    }

    /** The drawable shipped for the poet's image name, or 0 when there is none. */
    static int getPoetImage(String imageName) {
        return drawableFor(R.array.poet_images, imageName);
    }

    /** The drawable shipped for the topic, or 0 when there is none. */
    static int getDrawableForTopic(String topic) {
        return drawableFor(R.array.topic_images, toImageName(topic));
    }

    /** As getDrawableForTopic, but 1 when there is none, so that the answer is kept as resolved. */
    static int getTopicImage(String topic) {
        int res = getDrawableForTopic(topic);
        return res == 0 ? 1 : res;
    }

    /** The plural of a genre, or the genre itself when none is known. */
    static String getGenreLabel(String genre) {
        String label = lookup(R.array.genre_labels, genre);
        return label != null ? label : genre;
    }

    private static int drawableFor(int array, String key) {
        String name = lookup(array, key);
        Context context = ApplicationContextProvider.getAppContext();
        return name == null ? 0 : context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /** Reads "key|value" rows of a string array. */
    private static String lookup(int array, String key) {
        for (String row : ApplicationContextProvider.getAppContext().getResources().getStringArray(array)) {
            String[] pair = row.split("\\|");
            if (pair[0].equals(key)) return pair[1];
        }
        return null;
    }

    /** Joins a "، " separated list so that its last entry follows " اور " (and). */
    static String formatLinks(String links) {
        int last = links.lastIndexOf("، ");
        return last < 0 ? links : links.substring(0, last) + " اور " + links.substring(last + 2);
    }

    /** The word of the text that holds the offset, or "" when it falls on no word. */
    static String extractWord(String text, int offset) {
        if (text == null || offset < 0 || offset > text.length()) return "";
        int start = offset, end = offset;
        while (start > 0 && Character.isLetter(text.charAt(start - 1))) start--;
        while (end < text.length() && Character.isLetter(text.charAt(end))) end++;
        return text.substring(start, end);
    }

    /** Drops diacritics and punctuation, and trims. */
    static String normalizeText(String text) {
        return text == null ? "" : text.replaceAll("[^\\p{L}\\p{Nd}\\s]", "").trim();
    }
}
