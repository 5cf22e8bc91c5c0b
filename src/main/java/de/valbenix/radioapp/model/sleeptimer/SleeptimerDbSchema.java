/*
 * Defines the table and column names and the SQL text for the sleep-timer table. The table holds
 * an autoincrement id, an integer sleep time, a text start time and an integer started flag, all
 * required.
 */
package de.valbenix.radioapp.model.sleeptimer;

import android.provider.BaseColumns;

public interface SleeptimerDbSchema {
	String TABLE_NAME = "sleeptime";
	String ID = BaseColumns._ID;
	String SLEEP_TIME = "sleeptime";
	String START_TIME = "starttime";
	String STARTED = "started";
	
	String STMT_CREATE = "CREATE TABLE " + TABLE_NAME
			+ " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ SLEEP_TIME + " INTEGER NOT NULL, "
			+ START_TIME + " TEXT NOT NULL, "
			+ STARTED + " INTEGER NOT NULL)";
	
	String STMT_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;
	
	String STMT_GET_ALL = "SELECT " + SLEEP_TIME + ", "
			+ START_TIME + ", "
			+ STARTED + " FROM " + TABLE_NAME;
	
	/**
	 * The placeholders bind in this order: sleep time, start time, started.
	 */
	String STMT_FULL_INSERT = "INSERT INTO " + TABLE_NAME
			+ " (" + SLEEP_TIME + ", "
			+ START_TIME + ", "
			+ STARTED + ") VALUES (?,?,?)";

}
