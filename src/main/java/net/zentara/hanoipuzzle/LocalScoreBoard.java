/*
 * Lists locally stored scores for one disk count, reusing the parent's score board layout.
 * onCreate copies the bundled SQLite file from assets into the app's files directory on first
 * start, opens it through DBHelper, then takes the disk count from the launching intent or
 * defaults to 3 and calls selectDB. selectDB runs again on spinner changes, menu sort changes and
 * resets; each time it closes the previous cursor, queries the score table in the current order
 * and sets a fresh DBAdapter on the list. onDestroy closes the cursor, the helper and the ad
 * views.
 */
package net.zentara.hanoipuzzle;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.ads.AdRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.daum.adam.publisher.AdView;
import net.zentara.ScoreBoard.ScoreBoard;

@SuppressWarnings("deprecation")
public class LocalScoreBoard extends ScoreBoard {
	private final String TAG = "LocalScoreBoard_Activity";
	private final String LOGTAG = "LocalScoreBoard_Activity_adam";

	private static final int dbVersion = 1;
	private final int SORT_BY_RECORD = 0;
	private final int SORT_BY_DATE = 1;
	/**
	 * Uses the same 0 and 1 values as DBAdapter's sort constants, since the value is handed to it
	 * unchanged.
	 */
	private int mInt_SortBy = SORT_BY_RECORD; // default : sort by record
	/**
	 * Spinner position 0 stands for 3 disks, so position and count always differ by 3.
	 */
	private int mInt_count_of_disks = 3;

	private DBHelper dbHelper = null;
	SQLiteDatabase db;
	String sql;
	Cursor cursor;
	ListAdapter la;
	LinearLayout ll_btnborder;

	protected AdView adamView;
	protected com.google.ads.AdView mAdView;

	/*
	 * Activity lifecycle callback list
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Log.i(TAG, "call onStart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "call onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG, "call onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i(TAG, "call onStop");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "LocalScoreBoard Activity create");

		// header settings
		Button closeButton = (Button) findViewById(R.id.head_btn_back);
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		
		// Hides parts of the inherited header that this screen doesn't use.
		RelativeLayout progressWithLogo=(RelativeLayout) findViewById(R.id.progressWithLogo);
		progressWithLogo.setVisibility(View.GONE);
		TextView header_title=(TextView)findViewById(R.id.head_title_text);
		header_title.setVisibility(View.GONE);

		final Spinner spinnerSearch = (Spinner) findViewById(R.id.spinner1);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.spinner_items_disks,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerSearch.setAdapter(adapter);
		spinnerSearch
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Position 0 gives 3 disks and position 2 gives 5.
						mInt_count_of_disks = position + 3;
						selectDB(mInt_count_of_disks); // count of disks
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		Button world_ranking_button = (Button) findViewById(R.id.show_world_ranking);
		world_ranking_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(LocalScoreBoard.this,
						WorldScoreBoard.class);
				// Sends the selected disk count under the same key this activity reads from its
				// own launching intent.
				intent.putExtra("countOfDisks",
						spinnerSearch.getSelectedItemPosition() + 3);
				startActivity(intent);
			}
		});

		/*
		 * Database open operations start
		 */
		File outDir = new File(getApplicationInfo().dataDir + "/files");
		String filename = "hanoiPuzzleDB.sqlite";
		File outfile = new File(outDir + "/" + filename);
		outDir.mkdirs(); // files/ does not exist yet on a first start
		InputStream is = null;
		FileOutputStream fos = null;

		try {
			// Copies only when the file is absent, so scores saved on earlier runs are kept on
			// later starts.
			if (!outfile.exists()) {
				is = getAssets().open(filename);
				int size = is.available();
				byte[] buffer = new byte[size];
				fos = new FileOutputStream(outfile);

				int cnt = is.read(buffer);
				while (cnt != -1) { // 끝을 만날때까지 읽기
					fos.write(buffer, 0, cnt);
					Log.d("activity", "DB file write......");
					cnt = is.read(buffer);
				}
				is.close();
				fos.close();
			} else
				Log.d("activity", "DB file already copied");
		} catch (IOException e) {
			// A failed copy is logged, its streams are closed and a partial file is deleted, so that
			// DBHelper makes a new database at the same path rather than opening a broken one.
			e.printStackTrace();
			try {
				if (is != null) is.close();
				if (fos != null) fos.close();
			} catch (IOException e2) {
			}
			outfile.delete();
		}

		String dbName = outfile.toString();
		// The full file path is passed as the database name, so the helper opens the copied file
		// rather than a file in the default database folder.
		dbHelper = new DBHelper(this, dbName, null, dbVersion);
		db = dbHelper.getWritableDatabase(); // DB 열기위해 getWritableDatabase()호출

		// 다른 액티비티에서 넘어온 command 처리
		Bundle extra = getIntent().getExtras();
		// Any extras bundle is read as carrying countOfDisks; a value of 5 selects spinner
		// position 2.
		if (extra != null) { // 넘어온게 있으면
			mInt_count_of_disks = extra.getInt("countOfDisks");
			spinnerSearch.setSelection(mInt_count_of_disks - 3);
			selectDB(mInt_count_of_disks);
		}else{ // 안넘어온경우 디폴트값
			mInt_count_of_disks = 3 ; // default 3
			spinnerSearch.setSelection(0);
			selectDB(3);	
		}

		// admob AD 추가
		appendAdmobAD();
	}

	public void onDestroy() {
		// The cursor is closed before the helper closes the database it reads from.
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
			cursor = null;
		}

		if (dbHelper != null) {
			dbHelper.close(); // DB 닫기
		}

		if (adamView != null) {
			adamView.destroy();
			adamView = null;
		}

		if (mAdView != null) {
			mAdView.destroy();
			mAdView = null;
		}

		super.onDestroy();
	}

	/*
	 * Menu options method list
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 2 to 4 are the ones itemCallback matches.
		menu.add(Menu.NONE, 2, Menu.NONE, R.string.reset_record);
		menu.add(Menu.NONE, 3, Menu.NONE, R.string.sort_by_record);
		menu.add(Menu.NONE, 4, Menu.NONE, R.string.sort_by_date);
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// The parent's handler only runs when itemCallback did not recognise the item.
		return itemCallback(item) || super.onOptionsItemSelected(item);
	}

	private boolean itemCallback(MenuItem item) {
		boolean didMatch = true;
		switch (item.getItemId()) {
		case 2: // reset
			resetScore();
			break;
		case 3: // orderby_record
			mInt_SortBy = SORT_BY_RECORD;
			selectDB(mInt_count_of_disks);
			break;
		case 4: // orderby_date
			mInt_SortBy = SORT_BY_DATE;
			selectDB(mInt_count_of_disks);
			break;
		default:
			didMatch = false;
			break;
		}
		return didMatch;
	}

	// user에 의해서 리셋 선택한 경우 여기서 역할 수행
	private void resetScore() {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		// Deletes rows for every disk count, not only the one shown, then requeries so the list
		// empties.
		sql = "DELETE FROM score;";
		db.execSQL(sql);
		selectDB(mInt_count_of_disks);
	}

	// SQLite DB에서 데이터를 읽어서 리스트뷰에 표출한다.
	private void selectDB(int disks_count) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		// Record order is ascending time, fastest first, which is what makes DBAdapter's
		// position-plus-one a rank; date order puts the newest first.
		if (mInt_SortBy == SORT_BY_RECORD) {
			// The count is an int joined into the text, so 4 gives "SELECT * FROM score WHERE
			// disks_count=4 ORDER BY time_record;".
			sql = "SELECT * FROM score WHERE disks_count=" + disks_count
					+ " ORDER BY time_record;";
		} else if (mInt_SortBy == SORT_BY_DATE) {
			sql = "SELECT * FROM score WHERE disks_count=" + disks_count
					+ " ORDER BY recoreded_date_time desc;";
		}

		cursor = db.rawQuery(sql, null); // sql문 실행

		// Every count, zero included, passes this check, so an empty result still replaces the
		// adapter and clears the list.
		if (cursor.getCount() >= 0) {
			DBAdapter dbAdapter = new DBAdapter(this, cursor);

			ListView listview = (ListView) findViewById(R.id.listView1);
			// The sort mode is passed so the adapter knows whether to show or hide rankings.
			dbAdapter.setMInt_SortBy(mInt_SortBy);
			listview.setAdapter(dbAdapter);
		}
	}

	/*
	 * 광고 달기 시작
	 */
	protected void appendAdmobAD() {
		// Admob
		mAdView = (com.google.ads.AdView) findViewById(R.id.adView);
		// The ad view is made visible before the request is sent.
		mAdView.setVisibility(View.VISIBLE);
		mAdView.loadAd(new AdRequest());
	}
}
