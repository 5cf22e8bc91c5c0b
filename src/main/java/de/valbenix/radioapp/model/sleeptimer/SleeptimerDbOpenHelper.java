package de.valbenix.radioapp.model.sleeptimer;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.valbenix.radioapp.settings.Settings;

import java.util.Date;

/**
 * Implements the {@link SleeptimerDbSchema}
 * @see {@link SleeptimerDbSchema} 
 */
public class SleeptimerDbOpenHelper extends SQLiteOpenHelper {
	
	/**
	 * Raising this version runs onUpgrade, which drops every stored timer and leaves one default
	 * row.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "sleeptimer.db";

	public SleeptimerDbOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// onCreate only creates an empty table. get() returns null until something is inserted.
		db.execSQL(SleeptimerDbSchema.STMT_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// just drop the existing table and recreate it
		db.execSQL(SleeptimerDbSchema.STMT_DROP);
		// After the table is recreated, one default row is seeded so that get() has a value.
		onCreate(db);

		// insert a default value
		ContentValues values = new ContentValues();
		// 15*60 = 900 seconds.
		values.put(SleeptimerDbSchema.SLEEP_TIME, 15*60); // default: 15 minutes
		values.put(SleeptimerDbSchema.START_TIME, Settings.SQLite.DATE_TIME_FORMATTER.format(new Date(0))); // default: epoch
		values.put(SleeptimerDbSchema.STARTED, 0); // default: not started
		db.insert(SleeptimerDbSchema.TABLE_NAME, null, values);
	}

}
