/*
 * Shows a list of Named entries as text-only rows of the qafia_item layout, reusing recycled rows
 * and using positions as row ids.
 */
package com.zalnovel.poetperfect;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter for Named rows showing the name alone, as QafiaAdapter does for courses. Row ids are
 * positions.
 */
public class QafiaAdapter2 extends BaseAdapter {
	private ArrayList<Named> items;
	Context context;

	QafiaAdapter2(ArrayList<Named> itms, Context con) {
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
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.qafia_item, null);
			// Done only when a row is inflated. A recycled row already had its icon hidden,
			// because every row this adapter builds passes through here.
			convertView.findViewById(R.id.imgIconQafia).setVisibility(View.GONE);
		}
		TextView title = (TextView) convertView.findViewById(R.id.txtItemQafia);
		// Font and text are set on every call because a recycled row still holds an earlier
		// entry's name.
		AppUtils.applyFont(title);
		title.setText(items.get(position).getName());
		return convertView;
	}
}
