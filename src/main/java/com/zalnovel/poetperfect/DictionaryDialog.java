/*
 * Builds and drives the dictionary popup. showDictionary inflates the dialog, keeps its views in
 * static fields, and wires the search field, the result view and the long-press menu. A search
 * goes through searchButton's click handler, which starts a DefinitionTask; that task formats the
 * raw text with formatWikiText and renders it with setHtmlText, whose replaceUrlSpan turns each
 * link into a span that searches the linked word. Each text change starts a SuggestTask when
 * suggestions are enabled. Both tasks read and write the static fields, so only the most recently
 * opened dialog's views are updated.
 */
package com.zalnovel.poetperfect;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Iterator;

public class DictionaryDialog {

    /**
     * The word being looked up. After a search it is also the dialog title and the share subject.
     */
    static String currentWord = "";
    /**
     * Holds the latest rows from SuggestTask. The suggestion click listener indexes it by
     * drop-down position, so it must be the list the attached adapter was built from.
     */
    static ArrayList<Item> suggestions = new ArrayList<Item>();
    /**
     * Stays true from a search click until DefinitionTask.onPostExecute, so repeated clicks start
     * only one lookup.
     */
    static boolean searching = false;
    static ArrayAdapter<Item> suggestionAdapter;
    static AutoCompleteTextView searchField;
    static ProgressBar progressBar;
    static TextView titleView, resultView;
    static Button searchButton;
    /**
     * Plain-text form of the last result, used by copy, share and word lookup; touchOffset from
     * the result view is used as an index into it.
     */
    static String resultText = "";
    /**
     * touchX and touchY hold the last touch on the popup image and place the long-press menu;
     * touchOffset is the character offset under the last touch in the result view.
     */
    static int touchY = 0, touchX = 0, touchOffset;

    /**
     * A word that is nonblank and shorter than 100 characters after trimming is searched as soon
     * as the dialog shows; otherwise the empty result view is shown instead of the progress bar.
     */
    public static void showDictionary(final AppCompatActivity activity, String word) {
        // Create custom dialog object
        currentWord = word;
        final Dialog dialog = new Dialog(activity);
        // The window feature has to be requested before setContentView, which the framework
        // enforces by throwing.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_layout);
        AppUtils.hideKeyboard(dialog);

        ScrollView scrollView = (ScrollView) dialog.findViewById(R.id.ScrlView);
        ImageView img = (ImageView) dialog.findViewById(R.id.imgPopup);
        titleView = (TextView) dialog.findViewById(R.id.title);
        currentWord = AppUtils.normalizeText(currentWord);

        resultView = (TextView) dialog.findViewById(R.id.txtMessage);
        resultView.setVisibility(View.GONE);
        // AppUtils.textSize is held as a string and parsed here, so a non-numeric value throws
        // NumberFormatException.
        resultView.setTextSize(Integer.parseInt(AppUtils.textSize));
        progressBar = (ProgressBar) dialog.findViewById(R.id.pbDialog);
        searchButton = (Button) dialog.findViewById(R.id.btnFindP);
        searchField = (AutoCompleteTextView) dialog.findViewById(R.id.etSearch);

        AppUtils.applyFont(resultView);
        titleView.setTypeface(AppUtils.typeface);
        AppUtils.applyFont(searchField);

        searchField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // The position indexes suggestions, the list the current adapter was built from.
                currentWord = suggestions.get(pos).getKey();
                searchField.setText(currentWord);
                searchField.setAdapter(null);
                // Picking a suggestion searches it at once, through the same path as a button
                // press.
                searchButton.performClick();
            }
        });

        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchButton.performClick();
                    return true;
                }
                return false;
            }});

        // The text is set before the watcher is added, so the initial word does not start a
        // suggestion query.
        searchField.setText(currentWord);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (AppUtils.suggestEnabled) {
                    // The lowercased text is the prefix handed to SuggestTask; empty text detaches
                    // the drop-down adapter instead of querying.
                    String text = searchField.getText().toString().toLowerCase();
                    if (text.length() > 0) {
                        TaskExecutor.executeWithParams(new SuggestTask(activity), new String[]{text});
                    } else {
                        searchField.setAdapter(null);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        resultView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                TextView widget = (TextView) v;
                Layout layout = widget.getLayout();

                int x = (int) event.getX();
                int y = (int) event.getY();

                if (layout != null) {
                    // The offset is taken from the raw touch coordinates and kept in the static
                    // touchOffset, so a later long press can find the word under the finger.
                    touchOffset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
                }

                CharSequence text = widget.getText();
                // The text is wrapped as a Spannable so its ClickableSpans, set by setHtmlText,
                // can be looked up at the touched offset.
                Spannable sp = Spannable.Factory.getInstance().newSpannable(text);

                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                // the touch is consumed only when it hits a link
                boolean handled = false;

                int action = event.getAction();

                // Both down and up are consumed when they land on a link, but onClick runs only on
                // up. Any other touch returns false, which leaves long presses to the long-click
                // listener.
                if (action == MotionEvent.ACTION_UP ||
                        action == MotionEvent.ACTION_DOWN) {
                    final int off = touchOffset;

                    ClickableSpan[] link = sp.getSpans(off, off, ClickableSpan.class);

                    if (link.length != 0) {
                        if (action == MotionEvent.ACTION_UP) {
                            link[0].onClick(widget);
                        }
                        handled = true;
                    }
                }

                return handled;
            }
        });

        img.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The coordinates are only recorded; returning false leaves the event to other
                // handlers.
                touchY = (int) event.getY();
                touchX = (int) event.getX();
                return false;
            }
        });

        resultView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                int selectedTextLength = resultText != null ? resultText.length() : 0;

                LayoutInflater layoutInflater
                        = activity.getLayoutInflater();
                // A touchX above -2 is shifted left by 8 in all; for example, 50 becomes 42.
                if (touchX > -2) {
                    touchX -= 10;
                    touchX += 2;
                }
                final View popupView = layoutInflater.inflate(R.layout.popupwindow, null);
                ListView listView = (ListView) popupView.findViewById(R.id.listView);
                final ArrayList<Named> namedList = new ArrayList<Named>();
                final QafiaAdapter2 adapter = new QafiaAdapter2(namedList, activity);
                // The three menu labels are matched again as strings in the click handler below,
                // so both places must change together.
                Named named = new Named();
                named.setName("معانی");
                namedList.add(named);
                named = new Named();
                named.setName("کاپی");
                namedList.add(named);
                named = new Named();
                named.setName("شیئر");
                namedList.add(named);
                listView.setAdapter(adapter);

                final PopupWindow popupWindow = new PopupWindow(activity);

                popupWindow.setFocusable(true);
                // Sets the size of the PopupWindow
                // LayoutParams.WRAP_CONTENT - sized based on
                // the size of the contents of the PopupWindow
                popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

                // Set the view of the PopupWindow
                popupWindow.setContentView(popupView);

                // Define a Drawable for the background of the PopupWindow
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                listView.setAdapter(adapter);
                // Sets the location of the PopupWindow on the screen
                popupWindow.showAtLocation(dialog.getCurrentFocus(), Gravity.TOP | Gravity.LEFT, touchX, touchY);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Named item = (Named) adapter.getItem(position);
                        if (item instanceof Named) {
                            String name = item.getName();
                            if (name.equals("معانی")) {
                                // The first entry takes the word at touchOffset in resultText and
                                // searches it, but only if normalization leaves some text.
                                String word = AppUtils.extractWord(resultText, touchOffset);
                                String w = AppUtils.normalizeText(word);
                                if (w.length() > 0) {
                                    searchField.setText(w);
                                    searchButton.performClick();
                                }
                            } else if (name.equals("کاپی")) {
                                // The second entry copies the whole plain-text result.
                                AppUtils.copyToClipboard(resultText);
                            } else if (name.equals("شیئر")) {
                                // The third entry shares the plain-text result as text, with
                                // currentWord as the subject, through a chooser.
                                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                                sharingIntent.setType("text/plain");
                                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, currentWord);
                                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, resultText);
                                activity.startActivity(Intent.createChooser(sharingIntent, "Share via"));
                            }


                        }

                        // The popup closes after any entry is picked.
                        popupWindow.dismiss();
                    }
                });
                return false;
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideKeyboard(activity);
                // While a lookup is running, clicks are ignored. The text must be non-empty and
                // shorter than 100 characters after trimming, so a 100-character query does
                // nothing.
                if (!searching) {
                    if (searchField.getText() != null && searchField.getText().toString().length() > 0 && searchField.getText().toString().trim().length() < 100) {
                        resultView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        searching = true;
                        currentWord = searchField.getText().toString();
                        // The progress bar replaces the result view until the task's onPostExecute
                        // clears searching and shows the result.
                        TaskExecutor.executeWithParams(new DefinitionTask(activity, scrollView), new String[]{currentWord});
                    }
                }
            }
        });

        // if button is clicked, close the custom dialog
        dialog.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // This uses the same length bounds as the search button and runs after show(), so the task
        // has live views to update.
        if (currentWord.trim().length() > 0 && currentWord.trim().length() < 100) {
            searchButton.performClick();
        } else {
            progressBar.setVisibility(View.GONE);
            resultView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Renders HTML into the view and converts each URLSpan through replaceUrlSpan, so tapping a
     * link searches inside the dialog instead of opening a URL.
     */
    public static void setHtmlText(TextView textView, String html) {
        Spanned spanned = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(spanned);
        URLSpan[] urls = strBuilder.getSpans(0, spanned.length(), URLSpan.class);
        for (URLSpan span : urls) {
            replaceUrlSpan(strBuilder, span);
        }

        textView.setText(strBuilder);
    }

    public static void replaceUrlSpan(SpannableStringBuilder strBuilder, final URLSpan span) {
        // Get positions before removing the span
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);

        // Tapping a converted link puts its URL text into the search field and searches it. For
        // links built by formatWikiText, that URL text is the linked word itself.
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                String text = span.getURL();
                searchField.setText(text);
                searchButton.performClick();
            }
        };

        // replace regular URLSpan with clickable:
        strBuilder.setSpan(clickable, start, end, flags);
        // The new span is set with the old range and flags before the URLSpan is removed, because
        // a detached span's start and end can no longer be read.
        strBuilder.removeSpan(span);
    }

    /**
     * Converts raw wiki markup into HTML for the result view. The tail section starting at the
     * heading tested below is cut off first and processed on its own: category links and template
     * tags are dropped, and each [[word]] becomes <a href="word">word</a>, so it survives the
     * later bracket stripping as a search link. The rest of the text loses images, brackets,
     * reference tags and templates, and gets <br /> for newlines. Known terms are then wrapped in
     * green, listed symbols in red and the third list's words in blue, and the tail is appended
     * back.
     */
    public static String formatWikiText(String html) {
        ArrayList<String> list = new ArrayList();
        ArrayList<String> list2 = new ArrayList();
        ArrayList<String> list3 = new ArrayList();
        String moreWords = "";
        if (html.contains("==مزید دیکھیں==")) {
            // The tail runs from the first occurrence of the heading to the end of the text, and
            // the replace below removes it from the body.
            moreWords = html.substring(html.indexOf("==مزید دیکھیں=="));
            html = html.replace(moreWords, "");
            // Category links are removed before the general [[...]] rule below; otherwise they
            // would become anchors too.
            moreWords = moreWords.replaceAll("\\[\\[زمرہ:.*?\\]\\]", "");
            moreWords = moreWords.replace("زمرہ:اردو لغت", "");
            moreWords = moreWords.replaceAll("\\[\\[(.*?)\\]\\]", "<a href=\"$1\">$1</a>");
            moreWords = moreWords.replace("==مزید دیکھیں==", "<br />" + "مزید دیکھیں" + "<br />");
            moreWords = moreWords.replace("{{اردو لغت تحت}}", "");
            moreWords = moreWords.replace("مزید دیکھیں", "<font color=\"#008000\">" + "مزید دیکھیں" + "</font>");
            moreWords = moreWords.replace("\n\n", "<br />");
            moreWords = moreWords.replace("\n", "<br />");
        }
        // Image links are removed first; once the next two lines strip the brackets, any other
        // [[x]] in the body is left as plain x.
        html = html.replaceAll("\\[\\[Image:.*?\\]\\]", "");
        html = html.replace("[[", "");
        html = html.replace("]]", "");
        html = html.replace("<ref>", "");
        html = html.replace("</ref>", "");
        html = html.replace("<references/>", "");
        html = html.replace("==حوالہ جات==", "");
        html = html.replace("{{اردو لغت تحت}}", "");
        html = html.replace("زمرہ:اردو لغت", "");
        html = html.replace("{{اردو لغت فوق}}", "");
        html = html.trim();
        // Newlines become <br /> so that line breaks survive Html.fromHtml.
        html = html.replace("\n", "<br />");
        list.add("ثلاثی مجرد");
        list.add("مرکب اضافی");
        list.add("مرکب توصیفی");
        list.add("مجرد");
        list.add("مؤنث");
        list.add("مجہول");
        list.add("مذکر");
        list.add("صفت  ذاتی");
        list.add("فاعل");
        list.add("جنسِ مخالف");
        list.add("جمع استثنائی");
        list.add("جمع غیر ندائی");
        list.add("کسرہ");
        list.add("حرفِ اضافت");
        list.add("اسم");
        list.add("مرکب عطفی");
        list.add("مذکر");
        list.add("نکرہ");
        list.add("معرفہ");
        list.add("متغیّرات");
        list.add("اسم جامد");
        list.add("اسم  کیفیت");
        list.add("کنایۃً");
        list.add("متعلق فعل");
        list.add("فعل");
        list.add("مفعول");
        list.add("کسرۂ");
        list.add("واحد");
        list.add("مترادفات");
        list.add("موصوف");
        list.add("مرکبات");
        list.add("صفت نسبتی");
        list.add("مصدر");
        list.add("ظرف زماں");
        list.add("ظرف مکاں");
        list.add("لاحقہ نسبت");
        list.add("لاحقہ");
        list.add("عطف");
        list.add("صفت");
        list.add("انگریزی ترجمہ");
        list.add("==معانی==");
        list.add("==مزید دیکھیں==");
        // Each term is wrapped wherever it occurs, including inside longer words. For example,
        // "==معانی==" gets a green font tag around it, markers included.
        Iterator<String> iterator = list.iterator();
        while (iterator.hasNext()) {
            String word = iterator.next();
            html = html.replace(word, "<font color=\"#008000\">" + word + "</font>");
        }
        list2.add("{");
        list2.add("}");
        list2.add("(");
        list2.add(")");
        list2.add("+");
        list2.add("-");
        list2.add("*");
        // The symbols are coloured after the font tags exist, and the tags contain none of these
        // characters, so no tag is split.
        iterator = list2.iterator();
        while (iterator.hasNext()) {
            String word = iterator.next();
            html = html.replace(word, "<font color=\"#FF0000\">" + word + "</font>");
        }
        list3.add("عربی");
        list3.add("اردو");
        list3.add("فارسی");
        list3.add("سنسکرت");
        list3.add("پشتو");
        list3.add("پراکرت");
        list3.add("پنجابی");
        list3.add("سندھی");
        list3.add("بلوچی");
        list3.add("انگریزی");
        iterator = list3.iterator();
        while (iterator.hasNext()) {
            String word = iterator.next();
            html = html.replace(word, "<font color=\"#0000FF\">" + word + "</font>");
        }
        // The heading markers are removed only now, after the colouring above has matched the
        // marked headings, so a "==heading==" ends up as its plain text in green.
        html = html.replace("==", "");
        html = html.replace("<br /> <br />", "\n");
        // The tail section goes last, so its anchors are never touched by the colouring or the
        // bracket stripping.
        return html + moreWords;
    }
}
