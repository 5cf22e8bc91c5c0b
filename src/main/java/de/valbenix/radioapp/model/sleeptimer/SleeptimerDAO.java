/*
 * Reads and writes sleep-timer rows through SleeptimerDbOpenHelper, using the names from
 * SleeptimerDbSchema. Each method opens its own database and closes it before returning, so no
 * connection is held between calls. insert formats the start time with
 * Settings.SQLite.DATE_TIME_FORMATTER, and get parses it back with the same formatter, so both
 * must keep one format.
 */
package de.valbenix.radioapp.model.sleeptimer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.valbenix.radioapp.settings.Settings;

import java.text.ParseException;
import java.util.Date;

public class SleeptimerDAO {
	
	SleeptimerDbOpenHelper openHelper = null;
	
	private Context context = null;

	// prepared statements
	private SQLiteStatement stmtFullInsert = null;
	private SQLiteStatement stmtGetAll = null;
	
	/**
	 * Calling getWritableDatabase here creates the database and table on first use, before any
	 * other method runs.
	 */
	public SleeptimerDAO(Context context) {
		this.context = context;
		
		openHelper = new SleeptimerDbOpenHelper(this.context);
		
		// create the database 
		SQLiteDatabase db = openHelper.getWritableDatabase();
		
		// prepare the sqlite statements
		stmtFullInsert = db.compileStatement(SleeptimerDbSchema.STMT_FULL_INSERT);
		stmtGetAll = db.compileStatement(SleeptimerDbSchema.STMT_GET_ALL);
		
		stmtFullInsert.close();
		stmtGetAll.close();
		
		db.close();
	}
	
	public void deleteAll() {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		
		db.delete(SleeptimerDbSchema.TABLE_NAME, null, null);
		
		db.close();
	}
	
	/**
	 * Returns the new row id from SQLiteDatabase.insert, which is -1 when the insert fails, and -1
	 * for a null argument. The started flag is stored as 1 or 0.
	 */
	public long insert(SleeptimerVO sleeptimer) {
		if(sleeptimer != null) {
			ContentValues values = new ContentValues();
			values.put(SleeptimerDbSchema.SLEEP_TIME, sleeptimer.getSleepTime());
			values.put(SleeptimerDbSchema.START_TIME, Settings.SQLite.DATE_TIME_FORMATTER.format(sleeptimer.getStartTime()));
			values.put(SleeptimerDbSchema.STARTED, sleeptimer.isStarted() ? 1 : 0);
			
			SQLiteDatabase db = openHelper.getWritableDatabase();
			long result = db.insert(SleeptimerDbSchema.TABLE_NAME, null, values);
			db.close();
			
			return result;
		} else {
			return -1; // error
		}
	}
	
	/**
	 * Returns only the row with the lowest id, or null when the table is empty. A row added by
	 * insert is not returned while an older row exists.
	 */
	public SleeptimerVO get() {
		// holds the result
		SleeptimerVO result = null;
		
		SQLiteDatabase db = openHelper.getReadableDatabase();

		Cursor cursor = db.query(true, SleeptimerDbSchema.TABLE_NAME,
				new String[] {
					SleeptimerDbSchema.SLEEP_TIME, 
					SleeptimerDbSchema.START_TIME,
					SleeptimerDbSchema.STARTED
				}, null, null, null, null, SleeptimerDbSchema.ID + " ASC", "1");
		
		// is there a result?
		if(cursor.moveToFirst()) {
			// Column indices follow the projection order: 0 is the sleep time, 1 the start time
			// and 2 the started flag.
			int sleepTime = (int) cursor.getLong(0);
			
			Date date = null;
			try {
				// An unparseable start time falls back to the epoch, Date(0).
				date = Settings.SQLite.DATE_TIME_FORMATTER.parse(cursor.getString(1));
			} catch (ParseException e) {
				// error case
				date = new Date(0);
			}
			
			// Only a stored value of exactly 1 counts as started.
			boolean started = (cursor.getLong(2) == 1);
			
			// set the result
			result = new SleeptimerVO(sleepTime, date, started);
		}
		
		// close the resultset and the db
		if(cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		db.close();
		
		// we're finished
		return result;
	}

}
