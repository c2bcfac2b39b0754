/*
 * Binds ListItem entries to list rows whose icon and title layout depend on the static
 * MainActivity.currentTable. An item with no stored count gets one from updateCount, which counts
 * AllData rows whose column named after the current table lists the item's name, then caches the
 * number on the item and in that table's count column. Icons are fixed drawables or go through the
 * Universal Image Loader, which fetches a server image by name when AppUtils.online is set and
 * shows an offline drawable otherwise.
 */
package com.zalnovel.poetperfect;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

public class ItemAdapter extends BaseAdapter {

	private ArrayList<ListItem> items;
	Context context;
	public static ImageLoader imageLoader;
	static DisplayImageOptions displayOptions;
	/**
	 * The row being bound; getView assigns it before calling updateCount, which reads it, so
	 * updateCount must only run after this is set.
	 */
	ListItem currentItem;

	ItemAdapter(ArrayList<ListItem> itms, Context con) {
		items = itms;
		context = con;
	}

	/**
	 * Persists the count so later binds of the same row skip the query: a query result of 12 sets
	 * the item's count to "12" and writes '12' into the table row with that _id.
	 */
	void updateCount() {
		String name = currentItem.getName();
		String table = MainActivity.currentTable;
		// Quotes in names would otherwise break the query
		if (name != null) name = name.replace("'", "''");

		// Matches whole entries of a comma list, as Poetry's topic search does. For name "X" it
		// matches "X", "X,Y", "Y,X,Z" and "Y,X", but not "YX,Z".
		int count = MainActivity.db.queryInt("SELECT count(*) FROM AllData where (',' || " + table + " || ',') Like '%," + name + ",%'");

		currentItem.setCount("" + count);
		MainActivity.db.execute("update "+table+" set count='"+count+"' where _id='"+currentItem.getId()+"'");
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
			convertView = inflater.inflate(R.layout.listview_item_row, null);
		}

		ImageView img = (ImageView)convertView.findViewById(R.id.imgIcon);
		TextView text = (TextView)convertView.findViewById(R.id.txtTitle);
		TextView count = (TextView)convertView.findViewById(R.id.txtCount);
		TextView imgTitle = (TextView)convertView.findViewById(R.id.txtImgTitle);
		AppUtils.applyFont(text);

		currentItem = items.get(position);
		String url = "";

		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));

		// Display options: a loading placeholder, the islahi drawable for an empty URI or a failed
		// load, a fade-in, and caching in memory and on disk.
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.displayer(new FadeInBitmapDisplayer(10));   
		builder.showImageOnLoading(R.drawable.downloading);
		builder.showImageForEmptyUri(R.drawable.islahi);
		builder.showImageOnFail(R.drawable.islahi);
		builder.cacheInMemory(true);
		builder.cacheOnDisk(true);
		builder.bitmapConfig(Bitmap.Config.RGB_565);

		displayOptions = builder.build();

		if (currentItem != null) {
			// Hidden by default; only the radeef branch shows it, in place of the title.
			imgTitle.setVisibility(View.GONE);
			text.setVisibility(View.VISIBLE);
			// A null or empty count triggers the database lookup; any stored value, even "0", is
			// shown as it is.
			if (currentItem.getCount() == null || currentItem.getCount().length() < 1) updateCount();
			count.setText(currentItem.getCount());

			if (MainActivity.currentTable.equals("radeef")) {
				img.setImageResource(R.drawable.bluebutton);
				imgTitle.setVisibility(View.VISIBLE);
				imgTitle.setText(currentItem.getName());
				text.setVisibility(View.GONE);
			} else if (MainActivity.currentTable.equals("book")){
				img.setImageResource(R.drawable.book);
			} else if (MainActivity.currentTable.equals("cat")){
				img.setImageResource(R.drawable.islahi);
			}
            else if (MainActivity.currentTable.equals("topic")) {
				String title = currentItem.getName();

				// An imageType below 1 means not yet looked up, so the topic's image is resolved
				// once and cached on the item.
				if (currentItem.getImageType() < 1) currentItem.setImageType(AppUtils.getTopicImage(title));


				if (currentItem.getImageType() == 1) {
					if (AppUtils.online) {
						url = MainActivity.baseUrl + "image.php?image=" + AppUtils.toImageName(currentItem.getName());
						imageLoader.displayImage(url, img, displayOptions);
					} else {
						url = "drawable://" + R.drawable.offline;
						imageLoader.displayImage(url, img, displayOptions);
					}
				} else {
					url = "drawable://" + currentItem.getImageType();
					imageLoader.displayImage(url, img, displayOptions);
				}
            } else if (MainActivity.currentTable.equals("poet")){
                String title = currentItem.getName();
                // Poet images are looked up by the converted image name; a result of 0 keeps
                // imageType below 1, so the lookup runs again on every bind of that row.
                if (currentItem.getImageType() < 1) currentItem.setImageType(AppUtils.getPoetImage(AppUtils.toImageName(title)));

                // Here 0, not 1, selects the server or offline image; any other value is used as a
                // drawable resource id.
                if (currentItem.getImageType() == 0) {
                    if (AppUtils.online) {
                        url = MainActivity.baseUrl + "image.php?image=" + AppUtils.toImageName(currentItem.getName());
                        imageLoader.displayImage(url, img, displayOptions);
                    } else {
                        url = "drawable://" + R.drawable.offline;
                        imageLoader.displayImage(url, img, displayOptions);
                    }
                } else {
                    url = "drawable://" + currentItem.getImageType();
                    imageLoader.displayImage(url, img, displayOptions);
                }
            }
            else if (MainActivity.currentTable.equals("collections")) {
				img.setImageResource(R.drawable.islahi);
			} else {
				if (AppUtils.online) {
					System.out.print(MainActivity.baseUrl + "image.php?image="+AppUtils.toImageName(currentItem.getName()));
					url = MainActivity.baseUrl + "image.php?image=" + AppUtils.toImageName(currentItem.getName());
					imageLoader.displayImage(url, img, displayOptions);
				} else {
					url = "drawable://" + R.drawable.offline;
					imageLoader.displayImage(url, img, displayOptions);
				}
			}

			text.setText(currentItem.getName());
			AppUtils.applyFont(imgTitle);
		}   

		return convertView;
	}


}
