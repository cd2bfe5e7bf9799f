/*
 * Supplies rows for a ranking list from a caller-owned list of ListItem values, whose fields are
 * all strings. getView reuses a recycled row when one is given, fills in ranking, name and time,
 * shows the flower image only for rank "1", and loads a flag picture from the app's assets by
 * country code, falling back to a built-in image when that asset cannot be opened. The constructor
 * keeps the caller's list itself rather than a copy, so the caller's later changes to it are what
 * the adapter reads.
 */
package net.zentara.hanoipuzzle;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class ListAdapter extends BaseAdapter {
	public int mFlag = 0;
	LayoutInflater Inflater;
	ArrayList<ListItem> arylst;
	int layout;
	Activity activity;

	public ListAdapter(Activity context, int alayout,
			ArrayList<ListItem> aarylst) {
		activity = context;
		layout = alayout;
		arylst = aarylst;
		Inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return arylst.size();
	}

	public Object getItem(int position) {
		return arylst.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A null convertView means there is no recycled row; inflating with the parent but without
		// attaching gives the row the parent's layout parameters.
		if (convertView == null) {
			convertView = Inflater.inflate(layout, parent, false);
		}
		ListItem listitem = arylst.get(position);

		TextView ranking = (TextView) convertView
				.findViewById(R.id.layout_scoreboard_listview_item_ranking);
		TextView name = (TextView) convertView
				.findViewById(R.id.layout_scoreboard_listview_item_name);
		TextView record = (TextView) convertView
				.findViewById(R.id.layout_scoreboard_listview_item_record);
		ImageView flag = (ImageView) convertView
				.findViewById(R.id.layout_scoreboard_listview_item_flag);
		ImageView flower = (ImageView) convertView
				.findViewById(R.id.layout_scoreboard_listview_item_flower);

		// Ranking is compared as text, so only the exact string "1" shows the flower.
		if (listitem.ranking.equals("1")) {
			flower.setVisibility(View.VISIBLE);
		} else {
			flower.setVisibility(View.GONE);
		}

		ranking.setText(listitem.ranking);
		name.setText(listitem.name);
		// The record string holds milliseconds; a value that isn't an integer makes parseInt throw
		// NumberFormatException, which nothing here catches. With "0.##", 500 shows as "0.5"
		// followed by the Sec string.
		float time_record = ((float) Integer.parseInt(listitem.record) / 1000);
		DecimalFormat df = new DecimalFormat("0.##");
		record.setText(df.format(time_record) + " " + activity.getString(R.string.Sec));

		try {
			AssetManager asm = activity.getAssets();
			// For a country code "kr" the asset path is "flags_48/kr.png"; a missing file raises
			// IOException and the catch below shows the _unknown image.
			InputStream ims = asm.open("flags_48/" + listitem.country_code
					+ ".png");
			Drawable d = Drawable.createFromStream(ims, null);
			flag.setImageDrawable(d);
			ims.close();
		} catch (IOException ex) {
			flag.setImageResource(R.drawable._unknown);
		}

		return convertView;
	}

	/**
	 * Plain holder filled by the caller; record must be a whole number of milliseconds written as
	 * text.
	 */
	public static class ListItem {
		public String ranking;
		public String name;
		public String record;
		public String country_code;
	}

}
