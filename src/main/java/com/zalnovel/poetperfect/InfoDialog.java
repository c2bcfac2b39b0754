/*
 * Shows a dialog with details about one list item (a poet, book, topic or genre, chosen by
 * MainActivity.currentTable) and turns each detail into a link that runs a filtered search. show
 * builds the dialog and picks an image, then starts InfoTask, which queries MainActivity.db and
 * may fetch remote text off the main thread. It assembles HTML whose link targets start with a
 * one-digit kind prefix. On the main thread, setLinkedHtml swaps each URLSpan for a ClickableSpan
 * from replaceLinkSpan. A click builds a SQL query that pairs the clicked value with the dialog's
 * item and hands it to launchSearch, which reads the static activity field.
 */
package com.zalnovel.poetperfect;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class InfoDialog {
    /**
     * Shared by every dialog and read by launchSearch; whichever show call or link click wrote it
     * last decides which activity starts Poetry, so it must be set before launchSearch runs.
     */
    static AppCompatActivity activity;

    /**
     * Replaces one URLSpan with a ClickableSpan that captures the dialog's item and activity. The
     * query is built only on click, so it uses MainActivity.currentTable as it stands at click
     * time, not when the dialog was filled.
     */
    static void replaceLinkSpan(SpannableStringBuilder builder, URLSpan span, ListItem item, AppCompatActivity activity) {
        int start = builder.getSpanStart(span);
        int end = builder.getSpanEnd(span);
        int flags = builder.getSpanFlags(span);

        // Link prefixes: 1 poet, 2 book, 3 topic, 4 genre
        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // launchSearch starts Poetry from the activity of the dialog that holds this link
                InfoDialog.activity = activity;
                // Escape quotes so link text cannot break out of the SQL literals
                String url = span.getURL().replace("'", "''");
                String query = null;

                // The item of the dialog that holds this link. show returns before this point when
                // the name is null.
                String itemName = sqlLiteral(item.getName());

                // Wrapping the topic cell in commas makes the LIKE match whole entries: a cell
                // "a,b" becomes ",a,b," and matches '%,b,%', while a cell "ab" does not.
                String topicquery = "(',' || topic || ',') LIKE '%," + itemName + ",%'";
                String poetquery = "poet ='" + itemName + "'";
                String catquery = "cat ='" + itemName + "'";
                String bookquery = "book ='" + itemName + "'";
                // Example: with currentTable "book", item "B" and link "1P", the poet branch
                // yields "select * from AllData where poet ='P' AND book ='B'". url.substring(1)
                // drops the digit prefix; the prefix is a digit, so the earlier quote escaping
                // leaves it one character long.
                if (span.getURL().startsWith("1")) {
                    query = "select * from AllData where poet ='" + url.substring(1) + "' AND ";
                    if (MainActivity.currentTable == "topic")
                        launchSearch(query + topicquery);
                    // When the link kind matches the table (a poet link in a poet list), the
                    // dangling " AND " is removed, giving "select * from AllData where poet ='P'".
                    if (MainActivity.currentTable == "poet")
                        query = query.replace(" AND ", "");
                    else if (MainActivity.currentTable == "book")
                        query = query + bookquery;
                    else if (MainActivity.currentTable == "cat")
                        query = query + catquery;
                    else return;
                } else if (span.getURL().startsWith("2")) {
                    query = "select * from AllData where book ='" + url.substring(1) + "' AND ";
                    if (MainActivity.currentTable == "topic")
                        launchSearch(query + topicquery);
                    if (MainActivity.currentTable == "poet")
                        query = query + poetquery;
                    else if (MainActivity.currentTable == "book")
                        query = query.replace(" AND ", "");
                    else if (MainActivity.currentTable == "cat")
                        query = query + catquery;
                    else return;
                } else if (span.getURL().startsWith("3")) {
                    query = "select * from AllData where (',' || topic || ',') LIKE '%," + url.substring(1) + ",%' AND ";
                    if (MainActivity.currentTable == "topic")
                        launchSearch(query.replace(" AND ", ""));
                    if (MainActivity.currentTable == "poet")
                        query = query + poetquery;
                    else if (MainActivity.currentTable == "book")
                        query = query + bookquery;
                    else if (MainActivity.currentTable == "cat")
                        query = query + catquery;
                    else return;
                } else if (span.getURL().startsWith("4")) {
                    query = "select * from AllData where cat ='" + url.substring(1) + "' AND ";
                    if (MainActivity.currentTable == "topic")
                        launchSearch(query + topicquery);
                    if (MainActivity.currentTable == "poet")
                        query = query + poetquery;
                    else if (MainActivity.currentTable == "book")
                        query = query + bookquery;
                    else if (MainActivity.currentTable == "cat")
                        query = query.replace(" AND ", "");
                    else return;
                } else return;


                // Reached only after one of the table branches has finished the query. Unknown
                // prefixes or tables return earlier.
                launchSearch(query);
            }
        };

        // The new span is set over the same range with the same flags before the URLSpan is
        // removed. After that only the ClickableSpan handles the tap, instead of the default URL
        // opening.
        builder.setSpan(clickable, start, end, flags);
        builder.removeSpan(span);
    }

    static void setLinkedHtml(final TextView view, final String html, ListItem item, AppCompatActivity activity) {
        // Html.fromHtml turns each <a href> into a URLSpan. The builder copy makes the spans
        // mutable so they can be replaced.
        CharSequence source = Html.fromHtml(html);
        SpannableStringBuilder buffer = new SpannableStringBuilder(source);

        URLSpan[] spans = buffer.getSpans(0, source.length(), URLSpan.class);
        for (URLSpan span : spans) {
            replaceLinkSpan(buffer, span, item, activity);
        }

        view.setText(buffer);
    }

    /**
     * Stores activity in a static field that launchSearch reads later. Each link first sets it
     * back to the activity of its own dialog, whose item the link uses.
     */
    public static void show(final AppCompatActivity activity, final ListItem item) {
        // Items without a name get no dialog. Later code also relies on the name being non-null.
        if (item.getName() == null) return;

        InfoDialog.activity = activity;
        final Dialog dialog = new Dialog(InfoDialog.activity);
        // requestFeature has to come before setContentView, or Android throws once content has
        // been added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_info);
        AppUtils.setupDialog(dialog);
        // txtPath feeds both the remote image URL and the bio.php item parameter.
        final String txtPath = AppUtils.toImageName(item.getName());

        final TextView title = (TextView) dialog.findViewById(R.id.title);
        final TextView aboutView = (TextView) dialog.findViewById(R.id.txtAbout);
        final ImageView imageView = (ImageView) dialog.findViewById(R.id.imageView);
        final ProgressBar pb = (ProgressBar) dialog.findViewById(R.id.pbInfo);
        // The bar stays hidden until InfoTask's onPreExecute shows it.
        pb.setVisibility(View.GONE);
        aboutView.setOnTouchListener(AppUtils.touchListener);
        // textSize must parse as an integer, or a NumberFormatException is thrown here.
        aboutView.setTextSize(Integer.parseInt(AppUtils.textSize));
        AppUtils.applyFont(aboutView);
        title.setTypeface(AppUtils.typeface);

        title.setText(item.getName());

        int poetRes = 0;
        // The special "Poet Perfect" item always uses the pen drawable. Poet and topic items use
        // an AppUtils lookup, and book items use a fixed drawable.
        if (item.getName() == "Poet Perfect") {
            poetRes = R.drawable.pen;

        } else if (MainActivity.currentTable == "poet") {
            poetRes = AppUtils.getPoetImage(AppUtils.toImageName(item.getName()));
        } else if (MainActivity.currentTable == "topic") {

            poetRes = AppUtils.getDrawableForTopic(item.getName());

        } else if (MainActivity.currentTable == "book") {

            poetRes = R.drawable.book;

        }

        // A zero resource means there is no local image. The image is then loaded from image.php,
        // and only when AppUtils.imagesEnabled is set; otherwise the ImageView keeps its layout
        // content.
        if (poetRes == 0) {
            if (AppUtils.imagesEnabled)
                ItemAdapter.imageLoader.displayImage(MainActivity.baseUrl + "image.php?image=" + txtPath, imageView, ItemAdapter.displayOptions);
        } else {
            ItemAdapter.imageLoader.displayImage("drawable://" + poetRes, imageView, ItemAdapter.displayOptions);
        }


        dialog.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Runs the database queries and the network fetch in doInBackground, off the main thread.
        // onPostExecute then fills aboutView on the main thread. The HTML uses \n for line breaks,
        // and onPostExecute converts them.
        class InfoTask extends AsyncTask<String, String, String> {

            @Override
            protected String doInBackground(String... args) {
                String result = null;
                String info = null;
                Uri.Builder url = new Uri.Builder();


                try {

                    // For the app's own item, the text reports how many poets and how many AllData
                    // rows exist. No network fetch is made in this case.
                    if (item.getName() == "Poet Perfect") {
                        int poetcount = MainActivity.db.queryCount("Select count(_id) from Alldata");
                        int poets = MainActivity.db.queryCount("Select COUNT(_id) from poet");
                        result = "اپلیکیشن میں " + poets +
                                " شعرا کرام کا کلام موجود ہے۔ مندرجات کی کل تعداد " + poetcount +
                                " ہے۔";

                    } else if (MainActivity.currentTable == "poet") {
                        // The item name is URL-encoded as UTF-8 so that non-ASCII names survive in
                        // the query string.
                        final String urlStr = MainActivity.baseUrl + "bio.php?type=poet&item=" + URLEncoder.encode(txtPath, "UTF-8");
                        info = AppUtils.fetchUrl(urlStr, url);

                        List<String> resultbooks = MainActivity.db.queryStrings("Select distinct (book) from Alldata where poet='" + sqlLiteral(item.getName()) + "'");
                        List<String> resulttopic = MainActivity.db.queryStrings("Select distinct (topic) from Alldata where poet='" + sqlLiteral(item.getName()) + "'");


                        // Link targets carry the kind prefix that replaceLinkSpan reads: 1 for
                        // poet, 2 for book, 3 for topic, 4 for genre. Example: a poet named P gets
                        // href "1P".
                        result = "نام:  <a href=\"1"+ item.getName() +"\">" + item.getName() + "</a>\nمندرجات:  "
                                + item.getCount();
                        String book = "";

                        // The first name starts the list and later ones are joined with an Arabic
                        // comma. An empty result leaves book empty, and the check after the loop
                        // then skips the books line.
                        for (String name : resultbooks) {
                            if (book.length() < 1)
                                book = "<a href=\"2" + name + "\">" + name + "</a>";
                            else
                                book += "، <a href=\"2" + name + "\">" + name + "</a>";

                        }
                        if (book.length() > 0)
                            result = result + "\nکتب:  " + book;
                        String topics = "";
                        ArrayList<String> tempTopics = new ArrayList<>();


                        // A topic cell can hold several comma-separated topics. Each is split,
                        // trimmed and de-duplicated through tempTopics across all rows.
                        for (String name : resulttopic) {

                            for (String listItem :
                                    name.split(",")) {
                                // Inside this loop item is the trimmed topic String and hides the
                                // dialog's ListItem.
                                String item = listItem.trim();
                                if (!tempTopics.contains(item)) {
                                    tempTopics.add(item);

                                    // The value is added to tempTopics before this skip, so
                                    // repeats of it are also skipped.
                                    if (item.equals("نامعلوم موضوع")) continue;
                                    if (topics.length() < 1)
                                        topics = "<a href=\"3" + item + "\">" + item + "</a>";
                                    else
                                        topics += "، <a href=\"3" + item + "\">" + item + "</a>";
                                }
                            }


                        }
                        if (topics.length() > 0)
                            result = result + "\nموضوعات سخن:  " + topics;
                        String resultcat = "";
                        List<String> resultcats = MainActivity.db.queryStrings("Select distinct (cat) from Alldata where poet='" + sqlLiteral(item.getName()) + "'");
                        for (String name : resultcats) {
                            // Categories equal to this value are left out of the genre list.
                            if (name.equals("نامعلوم قسم"))
                                continue;
                            if (resultcat.length() < 1)
                                resultcat = "<a href=\"4" + name + "\">" + name + "</a>";
                            else
                                resultcat += "، <a href=\"4" + name + "\">" + name + "</a>";

                        }

                        if (resultcat.length() > 0)
                            result = result + "\nاصناف سخن:  " + resultcat;

                        // Fetched text is appended only when it is longer than five characters, so
                        // null or very short responses add nothing.
                        if (info != null && info.length() > 5) {
                            result += "\n\n" + info;
                        }
                    } else if (MainActivity.currentTable == "topic") {
                        // The topic branch makes no network fetch. It lists the poets, books and
                        // genres whose topic cell contains this topic as a whole entry.
                        result = "موضوع: <a href=\"3" + item.getName() + "\">" + item.getName() + "</a>" + "\nمندرجات: " + item.getCount();
                        String poets = "";
                        // Matches whole entries of the comma-separated topic cell, as topicquery
                        // does.
                        List<String> resultpoets = MainActivity.db.queryStrings("Select distinct (poet) from Alldata where (',' || topic || ',') like'%," + sqlLiteral(item.getName()) + ",%'");
                        for (String name : resultpoets) {
                            if (poets.length() < 1)
                                poets = "<a href=\"1" + name + "\">" + name + "</a>";
                            else
                                poets += "، <a href=\"1" + name + "\">" + name + "</a>";


                        }
                        if (poets.length() > 0)
                            result = result + "\n\nزیر نظر موضوع میں جن شعراء کرام نے طبع آزمائی کی ان میں " + AppUtils.formatLinks(poets) + " شامل ہیں۔";
                        String book = "";
                        List<String> resultbooks = MainActivity.db.queryStrings("Select distinct (book) from Alldata where (',' || topic || ',') like'%," + sqlLiteral(item.getName()) + ",%'");
                        for (String name : resultbooks) {
                            if (book.length() < 1)
                                book = "<a href=\"2" + name + "\">" + name + "</a>";
                            else
                                book += "، <a href=\"2" + name + "\">" + name + "</a>";

                        }
                        if (book.length() > 0)
                            result = result + "\nتصانیف میں " + AppUtils.formatLinks(book) + " وہ کتب ہیں جن میں اس موضوع کے مندرجات موجود ہیں۔";
                        String cat = "";
                        List<String> resultscats = MainActivity.db.queryStrings("Select distinct (cat) from Alldata where (',' || topic || ',') like'%," + sqlLiteral(item.getName()) + ",%'");
                        for (String name : resultscats) {
                            if (cat.length() < 1)
                                cat = "<a href=\"4" + name + "\">" + name + "</a>";
                            else
                                cat += "، <a href=\"4" + name + "\">" + name + "</a>";

                        }
                        if (cat.length() > 0)
                            result = result + "\nوہ اصناف سخن جن میں اس موضوع سے کلام کیا گیا ان میں " + AppUtils.formatLinks(cat) + " شامل ہیں۔";
                    } else if (MainActivity.currentTable == "book") {
                        final String urlStr = MainActivity.baseUrl + "bio.php?type=book&item=" + URLEncoder.encode(txtPath, "UTF-8");
                        info = AppUtils.fetchUrl(urlStr, url);

                        // get(0) throws when the book has no rows. The catch below then sets
                        // result to null, and the user sees the "No Match Found" toast.
                        String name = MainActivity.db.queryStrings("select poet from Alldata where book='" + sqlLiteral(item.getName()) + "' limit 1").get(0);
                        result = "نام کتاب: <a href=\"2" + item.getName() + "\">" + item.getName() + "</a>\nمصنف: <a href=\"1" + name + "\">" + name + "</a>\nمندرجات : " + item.getCount();
                        String cat = "زیر نظر کتاب میں";
                        List<String> resultcats = MainActivity.db.queryStrings("Select distinct (cat) from Alldata where book ='" + sqlLiteral(item.getName()) + "'");

                        for (String category : resultcats) {

                            // The count uses a substring LIKE, so a category whose name contains
                            // another one's name also adds to that one's count.
                            int count = MainActivity.db.queryCount("Select count(_id) from Alldata where book='" + sqlLiteral(item.getName()) + "' AND cat like '%" + sqlLiteral(category) + "%'");
                            // A count above one shows AppUtils.getGenreLabel(category) as the link
                            // text. A count of one or zero shows the raw category.
                            if (count > 1)
                                cat += " " + count + " <a href=\"4" + category + "\">" + AppUtils.getGenreLabel(category) + "</a>";
                            else
                                cat += " " + count + " <a href=\"4" + category + "\">" + category + "</a>";

                        }
                        // Each appended entry adds a space, a count and an anchor, which pushes
                        // the length past 17. The sentence is therefore added only when at least
                        // one category was found.
                        if (cat.length() > 17)
                            result = result + "\n" + cat + " شامل ہیں۔";


                        List<String> resulttopic = MainActivity.db.queryStrings("Select distinct (topic) from Alldata where book='" + sqlLiteral(item.getName()) + "'");
                        String topics = "";

                        ArrayList<String> tempTopics = new ArrayList<>();

                        for (String topicWithDes : resulttopic) {

                            for (String entry : topicWithDes.split(",")) {
                                String topic = entry.trim();
                                // De-duplication uses the trimmed entry before " پر" is stripped.
                                // An entry with the suffix and one without it can therefore both
                                // produce a link with the same name.
                                if (!tempTopics.contains(topic)) {
                                    tempTopics.add(topic);

                                    String topicName = topic.replace(" پر","");
                                    if (topicName.equals("نامعلوم موضوع")) continue;

                                    if (topics.length() < 1)
                                        topics = "<a href=\"3" + topicName + "\">" + topicName + "</a>";
                                    else
                                        topics += "، <a href=\"3" + topicName + "\">" + topicName + "</a>";
                                }
                            }


                        }
                        if (topics.length() > 0)
                            result = result + "\n" + AppUtils.formatLinks(topics) + " اس کتاب کے مشہور موضوعات ہیں۔";

                        if (info != null && info.length() > 5) {
                            result += "\n\n" + info;
                        }
                    } else if (MainActivity.currentTable == "cat") {
                        final String urlStr = MainActivity.baseUrl + "bio.php?type=genre&item=" + URLEncoder.encode(txtPath, "UTF-8");
                        info = AppUtils.fetchUrl(urlStr, url);

                        result = "نوع:  <a href=\"4" + item.getName() + "\">" + item.getName() + "</a>" + "\nمندرجات:  " + item.getCount();
                        String poets = "";
                        List<String> resultpoets = MainActivity.db.queryStrings("Select distinct (poet) from Alldata where cat='" + sqlLiteral(item.getName()) + "'");
                        for (String name : resultpoets) {
                            if (poets.length() < 1)
                                poets = "<a href=\"1" + name + "\">" + name + "</a>";
                            else
                                poets += "، <a href=\"1" + name + "\">" + name + "</a>";

                        }
                        if (poets.length() > 0)
                            result = result + "\n\nزیر نظر صنف سخن میں جن شعراء کرام نے طبع آزمائی کی ان میں  " + AppUtils.formatLinks(poets) + " شامل ہیں۔";
                        String topics = "";
                        List<String> resulttopic = MainActivity.db.queryStrings("Select distinct (topic) from Alldata where cat='" + sqlLiteral(item.getName()) + "'");
                        ArrayList<String> tempTopics = new ArrayList<>();

                        for (String topicsWithDes : resulttopic) {
                            for (String name : topicsWithDes.split(",")) {
                                String topic = name.trim();
                                if (!tempTopics.contains(topic)) {
                                    tempTopics.add(topic);
                                    // Unlike the book branch, this skip checks the value before
                                    // the suffix is stripped.
                                    if (topic.equals("نامعلوم موضوع")) continue;
                                    name = topic.replace(" پر","");
                                    if (topics.length() < 1)
                                        topics = "<a href=\"3" + name + "\">" + name + "</a>";
                                    else
                                        topics += "، <a href=\"3" + name + "\">" + name + "</a>";
                                }
                            }


                        }
                        if (topics.length() > 0)
                            result = result + "\n" + AppUtils.formatLinks(topics) + " اس صنف کے مشہور موضوعات ہیں۔";
                        // Despite the variable name, this query lists the distinct books of the
                        // genre, which become prefix-2 links.
                        List<String> resultcats = MainActivity.db.queryStrings("Select distinct (book) from Alldata where cat='" + sqlLiteral(item.getName()) + "'");
                        String book = "";
                        for (String name : resultcats) {
                            if (book.length() < 1)
                                book = "<a href=\"2" + name + "\">" + name + "</a>";
                            else
                                book += "، <a href=\"2" + name + "\">" + name + "</a>";

                        }

                        if (book.length() > 0)
                            result = result + "\n تصانیف میں " + AppUtils.formatLinks(book) + " وہ کتب ہیں جن میں اس صنف سخن کے مندرجات موجود ہیں۔";

                        if (info != null && info.length() > 5) {
                            result += "\n\n" + info;
                        }
                    }

                } catch (Exception e) {
                    // Any failure here, whether network, database, encoding or an empty get(0), is
                    // logged and turns the result into null.
                    Log.w("MyApp", "Download Exception : " + e.toString());
                    result = null;
                }

                return result;
            }

            @Override
            protected void onPreExecute() {
                // activity here is show's parameter, which hides the static field, so the progress
                // belongs to this dialog's activity.
                AppUtils.showProgress(activity);
                pb.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    pb.setVisibility(View.GONE);
                    AppUtils.hideProgress(activity);

                    if (result != null) {
                        // Html.fromHtml treats newlines as plain whitespace, so each \n becomes
                        // <br /> to keep the line breaks.
                        setLinkedHtml(aboutView, result.replace("\n", "<br />"), item, activity);
                    } else {
                        // A null result comes from the catch in doInBackground or from a table
                        // that matched no branch.
                        Toast.makeText(activity, "No Match Found", Toast.LENGTH_SHORT).show();
                    }
                } catch (NullPointerException nfe) {
                    // A NullPointerException raised while filling the views shows this toast
                    // instead of crashing.
                    Toast.makeText(activity, "No Results", Toast.LENGTH_SHORT).show();
                }
            }

        }


        // Each show call starts its own task. The dialog is shown right away, and the text fills
        // in when the task completes.
        new InfoTask().execute();


        dialog.show();
    }

    private static String sqlLiteral(String value) {
        // Doubling single quotes keeps a value inside a single-quoted SQL literal. A null comes
        // back as null, which string concatenation then writes as "null".
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * The finished SQL text is passed to Poetry as the "data" extra, with mode "search". The
     * static activity is used both as the Intent context and to start the activity, so it must be
     * non-null.
     */
    static void launchSearch(String query) {
        // Writes each query to standard output before it is sent to Poetry.
        System.out.println(query);
        Intent intent = new Intent(activity, Poetry.class);
        intent.putExtra("mode", "search");
        intent.putExtra("data", query);
        activity.startActivity(intent);
    }
}
