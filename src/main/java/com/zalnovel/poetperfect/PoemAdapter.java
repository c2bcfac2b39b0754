package com.zalnovel.poetperfect;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * This is the adapter for our list view.
 * It is what populates the list view with custom rows where each item is formatted as needed.
 */

public class PoemAdapter extends BaseAdapter {

    Context context;
    Record currentItem;
    /**
     * The same list object the dialog and ScansionTask mutate; a copy here would not see their
     * updates.
     */
    private ArrayList<Record> items;

    PoemAdapter(ArrayList<Record> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable across clears.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        if(view == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate( R.layout.urooz_item, null);
        }

        // first row
        TextView firstRow = (TextView)view.findViewById(R.id.txtTitleUroozItem);
        TextView secondRow = (TextView)view.findViewById(R.id.txtDetailUroozItem);

        // get current item to be displayed
        currentItem = items.get(i);

        // adjust info in each row; a recycled row keeps no text of the item it showed before
        firstRow.setText("");
        secondRow.setText("");
        if (currentItem == null) return view;

        if (currentItem.getFirst() != null){
            firstRow.setTypeface(AppUtils.typeface);
            firstRow.setText(currentItem.getFirst());
        }

        if (currentItem.getSecond() != null){
            String secondRowTxt, thirdRowTxt="", fourthRowTxt="";
            secondRowTxt = currentItem.getSecond();
            thirdRowTxt = currentItem.getThird() != null ? currentItem.getThird() : "";
            fourthRowTxt = currentItem.getFourth() != null ? currentItem.getFourth() : "";
            AppUtils.applyFont(secondRow);
            // Meter and feet are escaped here, but the fourth field is not, since parseResult
            // already escaped its content and added font tags. Newlines become <br> so fromHtml
            // keeps the line breaks.
            secondRow.setText(Html.fromHtml((TextUtils.htmlEncode(secondRowTxt) + "\n" + TextUtils.htmlEncode(thirdRowTxt) + "\n" + fourthRowTxt).replace("\n", "<br>")));
        }
        return view;
    }
}
