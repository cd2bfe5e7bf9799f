package net.zentara.hanoipuzzle;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the score database. The bundled copy already holds the score table; onCreate makes it
 * only where the file lacks it.
 */
public class DBHelper extends SQLiteOpenHelper {

	public DBHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// time_record in milliseconds, recoreded_date_time in seconds
		db.execSQL("CREATE TABLE IF NOT EXISTS score (_id INTEGER PRIMARY KEY, disks_count INTEGER,"
				+ " movement_count INTEGER, time_record INTEGER, recoreded_date_time INTEGER);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
