/*
 * Feeds a ListView from a list of DrawerItem entries, turning each into one of three row layouts:
 * a disabled section header, an advertising row, or a plain item with icon, title and an optional
 * count badge. The adapter keeps the caller's list by reference, so edits to that list show after
 * notifyDataSetChanged.
 */
package com.zalnovel.poetperfect;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class DrawerAdapter extends BaseAdapter{
    private ArrayList<DrawerItem> items;
    Context context;
    DrawerAdapter(ArrayList<DrawerItem> itms, Context con)
    {
        items = itms;
        context = con;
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
    public long getItemId(int arg0) {
        // The row id is just the position, so ids do not stay with an item when the list changes.
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
		if(items.size() > 0)
		{
            DrawerItem item = items.get(position);
            // A fresh row is inflated on every call and convertView is never reused, so a recycled
            // view of one kind is never handed to an item of another kind.
            LayoutInflater inflater=(LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

            // Section is tested first, so an item flagged both section and advertising renders as
            // a section header.
            if(item.isSection()){
                view = inflater.inflate(R.layout.drawer_section, null);
                TextView title = (TextView)view.findViewById(R.id.txtSection);
                title.setText(item.getTitle());
                
                // Headers are disabled views that carry only the title text.
                view.setEnabled(false);
                view.setOnClickListener(null);
            } else if(item.isAdvertising()){
                view = inflater.inflate(R.layout.drawer_advertising, null);
                ImageView img = (ImageView)view.findViewById(R.id.imgAdvertising);
            } else {
                view = inflater.inflate(R.layout.drawer_item, null);
                ImageView img = (ImageView)view.findViewById(R.id.imgDrawer);
                TextView title = (TextView)view.findViewById(R.id.txtDrawer);
                TextView count = (TextView)view.findViewById(R.id.txtDrawerCount);
                
                if(item.getTitle() != null) title.setText(item.getTitle());
                
                // A count of zero or less hides the badge with GONE so it takes no space; for
                // example 5 shows "5" and 0 shows nothing.
                if(item.getCount() > 0){
                    count.setVisibility(View.VISIBLE);
                    count.setText(String.valueOf(item.getCount()));
                } else count.setVisibility(View.GONE);
                
                img.setImageResource(item.getIconRes());
            }
        }

        return view;
    }
}
