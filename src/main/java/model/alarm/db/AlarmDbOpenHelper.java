package model.alarm.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AlarmDbOpenHelper extends SQLiteOpenHelper {

	private static final String TAG                    = "AlarmDbOpenHelper";

	private static final String DATABASE_NAME          = "alarm.db";
	private static final int DATABASE_VERSION          = 1;
	
	/**
	 * Raising the version makes the next open run onUpgrade.
	 */
	public AlarmDbOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(AlarmDbSchema.STMT_CREATE);
	}

	/**
	 * Any version change drops the table and recreates it empty, so all stored alarms are lost on
	 * upgrade.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(AlarmDbSchema.STMT_DROP);
		onCreate(db);
	}

}
