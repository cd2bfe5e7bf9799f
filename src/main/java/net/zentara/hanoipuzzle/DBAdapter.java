/*
 * Binds rows of a score cursor to list items: newView inflates the row layout and bindView fills
 * it from the recoreded_date_time, movement_count and time_record columns. The sort mode passed in
 * through setMInt_SortBy decides whether a ranking number is shown, so it should be set before the
 * list starts binding rows.
 */
package net.zentara.hanoipuzzle;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DBAdapter extends CursorAdapter {
	private final int SORT_BY_RECORD = 0;
	private final int SORT_BY_DATE = 1;
	private int mInt_SortBy = SORT_BY_RECORD; // default : sort by record

	public DBAdapter(Context context, Cursor c) {
		super(context, c);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView ranking = (TextView) view
				.findViewById(R.id.layout_localscoreboard_listview_item_ranking);
		TextView move = (TextView) view
				.findViewById(R.id.layout_localscoreboard_listview_item_move);

		TextView time = (TextView) view
				.findViewById(R.id.layout_localscoreboard_listview_item_time);

		TextView record = (TextView) view
				.findViewById(R.id.layout_localscoreboard_listview_item_record);

		// The ranking is the row's cursor position plus one (position 0 shows "1"), which only
		// reads as a rank when rows are ordered by record; in date order it is hidden instead.
		if (mInt_SortBy == SORT_BY_RECORD) {
			ranking.setVisibility(View.VISIBLE);
			ranking.setText("" + (cursor.getPosition() + 1));
		} else if (mInt_SortBy == SORT_BY_DATE) {
			ranking.setVisibility(View.GONE);
		}

		// date time
		long recored_date_time = cursor.getLong(cursor
				.getColumnIndex("recoreded_date_time"));
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The stored value counts seconds while Date takes milliseconds, so 1000000 becomes
		// 1000000000 ms before formatting.
		String insert_time = sdf.format(new Date(recored_date_time * 1000));
		time.setText(insert_time);

		// move count
		int movement_count = cursor.getInt(cursor
				.getColumnIndex("movement_count"));
		move.setText(context.getString(R.string.Move) + ": " + movement_count);

		// record
		float time_record = ((float) cursor.getInt(cursor
				.getColumnIndex("time_record")) / 1000);
		DecimalFormat df = new DecimalFormat("#.##");
		record.setText(df.format(time_record) + " "
				+ context.getString(R.string.Sec));
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		return inflater.inflate(R.layout.listitem_localscore, parent, false);
	}

	public void setMInt_SortBy(int orderBy) {
		mInt_SortBy = orderBy;
	}

}
