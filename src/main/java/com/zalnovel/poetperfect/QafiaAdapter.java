/*
 * Binds Course entries to rows of the qafia_item layout, each showing a fixed islahi icon and the
 * course title in the app font. Views are inflated once and then recycled through convertView.
 */
package com.zalnovel.poetperfect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class QafiaAdapter extends BaseAdapter {
	
	private ArrayList<Course> items;
	Context context;
	Course currentItem; 
	/**
	 * The list is kept by reference, not copied, so later edits to it show after
	 * notifyDataSetChanged.
	 */
	QafiaAdapter(ArrayList<Course> itms, Context con)
	{
		items  = itms;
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
		return arg0;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null)
		{
			LayoutInflater inflater=(LayoutInflater)context.getSystemService(
				      Activity.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.qafia_item, null);
		}
		
		ImageView img = (ImageView)convertView.findViewById(R.id.imgIconQafia);
		TextView title = (TextView)convertView.findViewById(R.id.txtItemQafia);
		
		// currentItem is overwritten on each bind and read only within this call.
		currentItem = items.get(position);
		if(currentItem != null)
		{
		  // Every row gets the same drawable, so recycling never leaves a stale icon.
		  img.setImageResource(R.drawable.islahi);
		  // A null title clears the text that a recycled row already had.
		  if(currentItem.getTitle() != null)
		  {
			  AppUtils.applyFont(title);
			  title.setText(currentItem.getTitle());
		  }
		  else title.setText("");
		}
			
		return convertView; 
	}
}
