/*
 * Fills list rows for the publisher's apps from Triple entries, reusing recycled rows where it
 * can. Each row shows the second value as its title and loads the first as an image address
 * through the shared ImageLoader.
 */
package com.zalnovel.poetperfect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

/**
 * Adapter for the publisher's apps: first is the image address, second "title - info".
 */
public class MyAppsAdapter extends BaseAdapter {
    private ArrayList<Triple> items;
    Context context;

    MyAppsAdapter(ArrayList<Triple> items, Context context) {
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
            convertView = inflater.inflate(R.layout.listview_item_row, null);
        }
        ImageView img = (ImageView) convertView.findViewById(R.id.imgIcon);
        TextView title = (TextView) convertView.findViewById(R.id.txtTitle);
        // Hidden on each call, not only when a row is inflated, so recycled and new rows look
        // alike.
        convertView.findViewById(R.id.txtCount).setVisibility(View.GONE);
        convertView.findViewById(R.id.txtImgTitle).setVisibility(View.GONE);
        AppUtils.applyFont(title);
        Triple app = items.get(position);
        title.setText(app.getSecond());
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        if (app.getFirst() != null)
            imageLoader.displayImage(AppUtils.serverUrl(app.getFirst()), img);
        return convertView;
    }
}
