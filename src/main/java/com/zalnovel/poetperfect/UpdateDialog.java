package com.zalnovel.poetperfect;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class UpdateDialog {
    /**
     * The last activity passed to showUpdateDialog, read by the link spans and by NewsTask's
     * callbacks.
     */
    static AppCompatActivity activity;

    public static void showUpdateDialog(final MainActivity activity) {
        // Create custom dialog object
        UpdateDialog.activity = activity;
        final Dialog dialog = new Dialog(activity);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.update_msg);
        AppUtils.hideKeyboard(dialog);

        TextView titleView = (TextView) dialog.findViewById(R.id.title);
        TextView messageView = (TextView) dialog.findViewById(R.id.txtMsg);
        final ProgressBar pb = (ProgressBar) dialog.findViewById(R.id.pbInfo);

        messageView.setTextSize(Integer.parseInt(AppUtils.textSize));

        AppUtils.applyFont(messageView);
        titleView.setTypeface(AppUtils.typeface);

        // A shared touch listener from AppUtils handles touches on the message text.
        messageView.setOnTouchListener(AppUtils.touchListener);

        messageView.setText("برائے مہربانی انتظار کریں۔");
        // if button is clicked, close the custom dialog
        dialog.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Declared as a local class so its callbacks can use this dialog's pb and messageView
        // directly.
        class NewsTask extends AsyncTask<String, String, String> {
            @Override
            protected String doInBackground(String... ps) {
                try {
                    Uri.Builder builder = new Uri.Builder();
                    return AppUtils.fetchUrl(MainActivity.baseUrl + "news.php", builder);
                } catch (Exception e) {
                    Log.w("MyApp", "Download Exception : " + e.toString());
                    return null;
                }
            }

            @Override
            protected void onPreExecute() {
                AppUtils.showProgress(activity);
                pb.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(String s) {
                try {
                    pb.setVisibility(View.GONE);
                    AppUtils.hideProgress(activity);
                    if (s != null) {
                        // Newlines become <br /> because Html.fromHtml treats raw newlines as
                        // whitespace.
                        setHtmlText(messageView, s.replace("\n", "<br />"));
                    } else {
                        messageView.setText(Html.fromHtml("کچھ نہیں ملا۔"));
                    }
                } catch (NullPointerException ne) {
                    // A NullPointerException while updating the views is reported with a short
                    // toast instead of propagating.
                    Toast.makeText(activity, "No Results", Toast.LENGTH_SHORT).show();
                }
            }
        }
        new NewsTask().execute();

        dialog.show();
    }

    static void setHtmlText(TextView textView, String html) {
        Spanned spanned = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(spanned);
        // The spans are collected once before any is replaced, so the new ClickableSpans are never
        // revisited by the loop.
        URLSpan[] urls = strBuilder.getSpans(0, spanned.length(), URLSpan.class);
        for (URLSpan span : urls) {
            handleUrlSpan(strBuilder, span);
        }

        textView.setText(strBuilder);
    }

    static void handleUrlSpan(SpannableStringBuilder strBuilder, final URLSpan span) {
        // Get positions before removing the span
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);

        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                String url = span.getURL();
                if (url.toLowerCase().startsWith("market://")) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException anf) {
                        Toast.makeText(activity, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    }
                }
                if (url.toLowerCase().startsWith("http")) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    activity.startActivity(intent);
                }
            }
        };

        // replace regular URLSpan with clickable:
        strBuilder.setSpan(clickable, start, end, flags);
        // The clickable span takes the same range and flags before the URLSpan is removed, so the
        // text stays in place but a tap runs the handler above.
        strBuilder.removeSpan(span);
    }
}
