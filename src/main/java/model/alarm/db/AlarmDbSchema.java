package model.alarm.db;

public interface AlarmDbSchema {
	
	String TABLE_NAME       = "alarm";
	String ID               = "_id";
	String ACTIVE           = "active";
	String CHANNEL          = "channel";
	String TIME             = "time";
	String VOLUME           = "volume";
	String MONDAY           = "monday";
	String TUESDAY          = "tuesday";
	String WEDNESDAY        = "wednesday";
	String THURSDAY         = "thursday";
	String FRIDAY           = "friday";
	String SATURDAY         = "saturday";
	String SUNDAY           = "sunday";
	
	/**
	 * Active and day flags are INTEGER 0/1, and time is formatter text. AUTOINCREMENT stops ids of
	 * deleted rows from being reused, so one id names one alarm for good. Ids start at 1, which
	 * matches the DAO's id > 0 test.
	 */
	String STMT_CREATE = "CREATE TABLE " + TABLE_NAME + " (" 
							+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " 
							+ ACTIVE + " INTEGER, " 
							+ CHANNEL + " TEXT, " 
							+ TIME + " TEXT, " 
							+ VOLUME + " INTEGER, " 
							+ MONDAY + " INTEGER, " 
							+ TUESDAY + " INTEGER, "
							+ WEDNESDAY + " INTEGER, " 
							+ THURSDAY + " INTEGER, " 
							+ FRIDAY + " INTEGER, "
							+ SATURDAY + " INTEGER, "
							+ SUNDAY + " INTEGER"
							+ ")";

	String STMT_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;
	

}
