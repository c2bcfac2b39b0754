/*
 * Builds and shows a dialog that sends typed text for scansion, lists the returned lines, and
 * turns each returned JSON record into a Record for display. showDialog wires a list, an adapter
 * over a shared items list and two buttons; each button starts a ScansionTask with the trimmed
 * text, and the task clears and refills that list, calling parseResult for each record. Two static
 * flags carry state between the dialog and the task: isFetching blocks a second request until
 * onPostExecute resets it, and useIslah, set by whichever button was pressed, decides both which
 * request the task sends and which fields parseResult reads. A scan of the given text starts as
 * soon as the dialog is shown.
 */
package com.zalnovel.poetperfect;

import android.app.Dialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScansionDialog{

    /**
     * Set true by either button before a task starts and reset only in ScansionTask.onPostExecute;
     * while it is true, button presses start nothing.
     */
    static boolean isFetching = false;
    /**
     * Read by ScansionTask to pick the request and by parseResult to decide whether the error and
     * islah arrays are expected; being static, it is shared by every dialog and task.
     */
    static boolean useIslah = false;
    public static void showDialog(final AppCompatActivity activity, String text){
        final Dialog dialogTaqtee = new Dialog(activity);
        // Must come before setContentView, because Android throws if a window feature is requested
        // after content is set.
        dialogTaqtee.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        dialogTaqtee.setContentView(R.layout.urooz_popup);
        AppUtils.setupDialog(dialogTaqtee);

        // Init the list view and set the adapter
        ListView lstTaqtee = (ListView)dialogTaqtee.findViewById(R.id.lstTaqtee);
        // Starts empty; ScansionTask clears it in onPreExecute and appends parsed records in
        // onPostExecute, so the adapter and every task must share this same instance.
        final ArrayList<Record> items = new ArrayList<>();
        final PoemAdapter adapter = new PoemAdapter(items, activity);
        final ProgressBar pbTaqtee = (ProgressBar) dialogTaqtee.findViewById(R.id.pbTaqtee);
        // Hidden until a task's onPreExecute shows it.
        pbTaqtee.setVisibility(View.GONE);
        lstTaqtee.setAdapter(adapter);
        activity.registerForContextMenu(lstTaqtee);

        // Long press offers copying the result
        lstTaqtee.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                menu.setHeaderTitle("Options");
                menu.add(1, 1, 1, "Copy" );
                menu.getItem(0).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The menu info gives the long-pressed row's position, which indexes the
                        // adapter's list directly because getItemId returns the position.
                        int pos = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
                        Record recItem = (Record)adapter.getItem(pos);
                        String firstRow = recItem.getFirst();
                        String secondRow = recItem.getSecond();
                        String thirdRow = recItem.getThird() != null ? recItem.getThird() : "";
                        String fourthRow = recItem.getFourth() != null ? recItem.getFourth() : "";
                        // The fourth row holds font markup from parseResult, so its newlines
                        // become <br> and Html.fromHtml drops the tags and colours, leaving plain
                        // text for the clipboard; the other rows are copied as stored.
                        String clipboardText = firstRow + "\n\n" + secondRow + "\n" + thirdRow + "\n" + Html.fromHtml(fourthRow.replace("\n", "<br>"));
                        AppUtils.copyToClipboard(clipboardText);
                        return true;
                    }
                });
            }
        });

        // Find the input and the buttons
        final EditText etTaqtee = (EditText) dialogTaqtee.findViewById(R.id.etTaqtee);
        final Button btnPositive = (Button)dialogTaqtee.findViewById(R.id.btnPositive);
        Button btnIslah = (Button)dialogTaqtee.findViewById(R.id.btnIslah);

        // Set the information text of meters information
        TextView infoText = (TextView) dialogTaqtee.findViewById(R.id.txtInfoTaqtee);
        String textVal = "- | ہجائے کوتاہ /Short Syllable\n";
        textVal += "= | ہجائے بلند /Long Syllable";
        infoText.setText(textVal);
        AppUtils.applyFont(infoText);

        // The performClick after show() submits this prefilled text at once.
        etTaqtee.setText(text);
        System.out.println(etTaqtee.getText() + " aruuz");
        AppUtils.applyFont(etTaqtee);

        // Run the scansion when the search key is pressed
            etTaqtee.setOnEditorActionListener(new TextView.OnEditorActionListener() {
          @Override
          public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                btnPositive.performClick();
              return true;
            }
            return false;
          }
        });

        // Same listener again; it replaces the one above
        etTaqtee.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    btnPositive.performClick();
                    return true;
                }
                return false;
            }
        });

        // Run the scansion task on click
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppUtils.hideKeyboard(activity);

                // Input that is empty or only whitespace starts nothing; for example, "  " trims
                // to length 0.
                if (!isFetching && etTaqtee.getText() != null) {
                    String workingText = etTaqtee.getText().toString().trim();
                    if (workingText.length() > 0) {
                       // useIslah must be set before the task starts, since doInBackground reads
                       // it to choose the request.
                       useIslah = false;
                       isFetching = true;
                       TaskExecutor.executeWithParams(new ScansionTask(activity, pbTaqtee, items, adapter, lstTaqtee), new String[]{workingText});
                    }
                }
            }
        });

        // Run the scanion and Islah task on click
        btnIslah.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppUtils.hideKeyboard(activity);

                if (!isFetching && etTaqtee.getText() != null) {
                    String workingText = etTaqtee.getText().toString().trim();
                    // Request corrections (islah) as well
                    if (workingText.length() > 0) {
                        // With useIslah true, the task requests corrections as well, and
                        // parseResult then expects per-word error and islah arrays.
                        isFetching = true;
                        useIslah = true;
                        TaskExecutor.executeWithParams(new ScansionTask(activity, pbTaqtee, items, adapter, lstTaqtee), new String[]{workingText});
                    }
                }
            }
        });

        dialogTaqtee.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogTaqtee.dismiss();
            }
        });

        // Now show the dialog
        dialogTaqtee.show();
        // Scans the prefilled text at once; if it trims to nothing, the click only hides the
        // keyboard.
        btnPositive.performClick();
    }

    /**
     * Expects originalLine, meterName and feet, plus parallel words and codes arrays, and in islah
     * mode error and islah arrays indexed the same way. Returns a Record holding the line, meter
     * name, feet and per-word lines, or shows an "Error" toast and returns null if a key is
     * missing, has the wrong type, or an array is shorter than words.
     */
    static Record parseResult(JSONObject rec){
        try {
            String originalLine = rec.getString("originalLine");
            String meterName = rec.getString("meterName");
            String feet = rec.getString("feet");
            JSONArray words = rec.getJSONArray("words");
            JSONArray codes = rec.getJSONArray("codes");
            JSONArray errors = null, islahs = null;
            if (useIslah){
                errors = rec.getJSONArray("error");
                islahs = rec.getJSONArray("islah");
            }

            // Each word becomes one line, "word TAB code", or in islah mode "word TAB code TAB
            // correction". Values are HTML-escaped, so only the font tags added here act as markup
            // when PoemAdapter passes this text unescaped to Html.fromHtml.
            String bigStr = "";
            if (useIslah){
                for (int i = 0; i < words.length(); i++){
                    // Only the exact string "false" gives green; any other value, including
                    // "true", gives red. For example, errors ["false","true"] colours the first
                    // word green and the second red.
                    if (errors.getString(i).equals("false")){
                        bigStr += "<font color=\"#008000\">" + TextUtils.htmlEncode(words.getString(i)) + "</font>" + "\t" + TextUtils.htmlEncode(codes.getString(i)) + "\t" + "<font color=\"#008000\">" + TextUtils.htmlEncode(islahs.getString(i)) + "</font>" + "\n";
                    } else {
                        bigStr += "<font color=\"#FF0000\">" + TextUtils.htmlEncode(words.getString(i)) + "</font>" + "\t" + TextUtils.htmlEncode(codes.getString(i)) + "\t" + "<font color=\"#FF0000\">" + TextUtils.htmlEncode(islahs.getString(i)) + "</font>" + "\n";
                    }
                }
            } else {
                for (int i = 0; i < words.length(); i++){
                    bigStr += TextUtils.htmlEncode(words.getString(i)) + "\t" + TextUtils.htmlEncode(codes.getString(i)) + "\n";
                }
            }

            Record record = new Record();
            record.setFirst(originalLine);
            record.setSecond(meterName);
            // trim removes the newline after the last word line.
            record.setFourth(bigStr.trim());
            record.setThird(feet);
            return record;
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(ApplicationContextProvider.getAppContext(), "Error", Toast.LENGTH_SHORT).show();
        }
        return null;
    }
}
