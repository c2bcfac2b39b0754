/*
 * Turns a list of Poem objects into two-line rows of the urooz_item layout, inflating a row only
 * when none is recycled and using positions as ids.
 */
package com.zalnovel.poetperfect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter for Poem rows: the title, and the poet below it. Row ids are positions.
 */
public class RecipeAdapter extends BaseAdapter {
    private ArrayList<Poem> items;
    Context context;

    RecipeAdapter(ArrayList<Poem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.urooz_item, null);
        }
        // Both views are looked up and refilled on every call, so a recycled row does not keep
        // another poem's title or poet.
        TextView title = (TextView) convertView.findViewById(R.id.txtTitleUroozItem);
        TextView poet = (TextView) convertView.findViewById(R.id.txtDetailUroozItem);
        AppUtils.applyFont(title);
        AppUtils.applyFont(poet);
        Poem poem = items.get(position);
        title.setText(poem.getTitle());
        // getItem and getItemId use the same position, so a click handler can read this Poem back
        // with getItem.
        poet.setText(poem.getPoet());
        return convertView;
    }
}
