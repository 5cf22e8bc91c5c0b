package model.alarm.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.valbenix.radioapp.settings.Settings;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Data access for the alarm table. Every method opens its own database handle and closes it before
 * returning, so no connection is held between calls.
 */
public class AlarmDAO {

	private Context context = null;
	AlarmDbOpenHelper openHelper = null;
	
	public AlarmDAO(Context context) {
		this.context = context;
		openHelper = new AlarmDbOpenHelper(this.context);
	}
	
	public void deleteAll() {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		db.delete(AlarmDbSchema.TABLE_NAME,null,null);
		db.close();
	}
	
	/**
	 * Returns the new row id, or -1 when aVO is null or SQLite rejects the row. Any id already set
	 * on aVO is ignored, because the table assigns one.
	 */
	public long insert( AlarmVO aVO ) {
		long aId = -1;
		if( aVO != null ) {
			ContentValues values = new ContentValues();
			// Booleans are stored as 1/0, and readers treat only 1 as true.
			values.put(AlarmDbSchema.ACTIVE,aVO.isActive() ? 1 : 0);
			values.put(AlarmDbSchema.CHANNEL,aVO.getChannel());
			// Time is kept as text in the shared formatter's pattern, and parseDate must read it
			// back with the same formatter.
			values.put(AlarmDbSchema.TIME,Settings.SQLite.DATE_TIME_FORMATTER.format(aVO.getTime()));
			values.put(AlarmDbSchema.VOLUME,aVO.getVolume());
			values.put(AlarmDbSchema.MONDAY,aVO.isMonday() ? 1 : 0);
			values.put(AlarmDbSchema.TUESDAY,aVO.isTuesday() ? 1 : 0);
			values.put(AlarmDbSchema.WEDNESDAY,aVO.isWednesday() ? 1 : 0);
			values.put(AlarmDbSchema.THURSDAY,aVO.isThursday() ? 1 : 0);
			values.put(AlarmDbSchema.FRIDAY,aVO.isFriday() ? 1 : 0);
			values.put(AlarmDbSchema.SATURDAY,aVO.isSaturday() ? 1 : 0);
			values.put(AlarmDbSchema.SUNDAY,aVO.isSunday() ? 1 : 0);
			
			SQLiteDatabase db = openHelper.getWritableDatabase();
			aId = db.insert(AlarmDbSchema.TABLE_NAME, null, values);
			db.close();
		}
		return aId;
	}
	
	/**
	 * Returns the number of rows changed, or 0 when no row has that id. Returns -1 when aVO is
	 * null or its id is not positive, meaning it is not yet stored.
	 */
	public int update( AlarmVO aVO ) {
		int count = -1;
		if( aVO != null && aVO.getId() > 0 ) {
			ContentValues values = new ContentValues();
			values.put(AlarmDbSchema.ACTIVE,aVO.isActive() ? 1 : 0);
			values.put(AlarmDbSchema.CHANNEL,aVO.getChannel());
			values.put(AlarmDbSchema.TIME,Settings.SQLite.DATE_TIME_FORMATTER.format(aVO.getTime()));
			values.put(AlarmDbSchema.VOLUME,aVO.getVolume());
			values.put(AlarmDbSchema.MONDAY,aVO.isMonday() ? 1 : 0);
			values.put(AlarmDbSchema.TUESDAY,aVO.isTuesday() ? 1 : 0);
			values.put(AlarmDbSchema.WEDNESDAY,aVO.isWednesday() ? 1 : 0);
			values.put(AlarmDbSchema.THURSDAY,aVO.isThursday() ? 1 : 0);
			values.put(AlarmDbSchema.FRIDAY,aVO.isFriday() ? 1 : 0);
			values.put(AlarmDbSchema.SATURDAY,aVO.isSaturday() ? 1 : 0);
			values.put(AlarmDbSchema.SUNDAY,aVO.isSunday() ? 1 : 0);
			
			SQLiteDatabase db = openHelper.getWritableDatabase();
			count = db.update(AlarmDbSchema.TABLE_NAME, values,
					AlarmDbSchema.ID + " = ?", new String[] { String.valueOf(aVO.getId()) } );
			db.close();
		}
		return count;
	}
	
	/**
	 * Follows the same return rules as update: -1 for null or unsaved input, otherwise the number
	 * of rows removed.
	 */
	public int delete( AlarmVO aVO ) {
		int count = -1;
		if( aVO != null && aVO.getId() > 0 ) {
			SQLiteDatabase db = openHelper.getWritableDatabase();
			count = db.delete( AlarmDbSchema.TABLE_NAME, 
					AlarmDbSchema.ID + " = ?", new String[] {String.valueOf(aVO.getId())} );
			db.close();
		}
		return count;
	}
	
	public List<AlarmVO> getAll() {
		return getAllImpl(null,null);
	}
	
	/**
	 * The column indexes read below depend on this projection order, so change both together. Rows
	 * are ordered by the stored time text. An empty result gives an empty list, never null.
	 */
	private List<AlarmVO> getAllImpl( String where, String[] whereArgs ) {
		SQLiteDatabase db = openHelper.getReadableDatabase();
		Cursor cursor = db.query(false, AlarmDbSchema.TABLE_NAME, 
				new String[] { 
						AlarmDbSchema.ID,
						AlarmDbSchema.ACTIVE,
						AlarmDbSchema.CHANNEL,
						AlarmDbSchema.TIME,
						AlarmDbSchema.VOLUME,
						AlarmDbSchema.MONDAY,
						AlarmDbSchema.TUESDAY,
						AlarmDbSchema.WEDNESDAY,
						AlarmDbSchema.THURSDAY,
						AlarmDbSchema.FRIDAY,
						AlarmDbSchema.SATURDAY,
						AlarmDbSchema.SUNDAY }, 
				where, whereArgs, null, null, AlarmDbSchema.TIME + " ASC", null);
		List<AlarmVO> list = new ArrayList<AlarmVO>(cursor.getColumnCount());
		if ( cursor.moveToFirst() )
		{
			do {
				AlarmVO aVO = new AlarmVO();
				aVO.setId(cursor.getLong(0));
				aVO.setActive(cursor.getLong(1) == 1);
				aVO.setChannel(cursor.getString(2));
				aVO.setTime(parseDate(cursor.getString(3)));
				aVO.setVolume(cursor.getInt(4));
				aVO.setMonday(cursor.getLong(5) == 1);
				aVO.setTuesday(cursor.getLong(6) == 1);
				aVO.setWednesday(cursor.getLong(7) == 1);
				aVO.setThursday(cursor.getLong(8) == 1);
				aVO.setFriday(cursor.getLong(9) == 1);
				aVO.setSaturday(cursor.getLong(10) == 1);
				aVO.setSunday(cursor.getLong(11) == 1);
				list.add(aVO);
			} while( cursor.moveToNext() );
		}
		if( cursor != null && !cursor.isClosed() ) cursor.close();
		db.close();
		return list;
	}
	
	public List<AlarmVO> getAllActive() {
		// Matches the 1/0 encoding written by insert and update.
		return getAllImpl("active = ?",new String[]{"1"});
	}
	
	/**
	 * Returns null when no row has the id. At most one row is read, because of the limit of 1.
	 */
	public AlarmVO getById( long id ) {
		
		SQLiteDatabase db = openHelper.getReadableDatabase();
		Cursor cursor = db.query(true, AlarmDbSchema.TABLE_NAME, 
				new String[] { 
						AlarmDbSchema.ID, 
						AlarmDbSchema.ACTIVE,
						AlarmDbSchema.CHANNEL,
						AlarmDbSchema.TIME,
						AlarmDbSchema.VOLUME,
						AlarmDbSchema.MONDAY,
						AlarmDbSchema.TUESDAY,
						AlarmDbSchema.WEDNESDAY,
						AlarmDbSchema.THURSDAY,
						AlarmDbSchema.FRIDAY,
						AlarmDbSchema.SATURDAY,
						AlarmDbSchema.SUNDAY }, 
				AlarmDbSchema.ID + " = ?", new String[] { String.valueOf(id) }, null, null, AlarmDbSchema.ID + " ASC", "1");
		AlarmVO aVO = null;
		if( cursor.moveToFirst() ) {
			aVO = new AlarmVO();
			aVO.setId(cursor.getLong(0));
			aVO.setActive(cursor.getInt(1) == 1);
			aVO.setChannel(cursor.getString(2));
			aVO.setTime(parseDate(cursor.getString(3)));
			aVO.setVolume(cursor.getInt(4));
			aVO.setMonday(cursor.getInt(5) == 1);
			aVO.setTuesday(cursor.getInt(6) == 1);
			aVO.setWednesday(cursor.getInt(7) == 1);
			aVO.setThursday(cursor.getInt(8) == 1);
			aVO.setFriday(cursor.getInt(9) == 1);
			aVO.setSaturday(cursor.getInt(10) == 1);
			aVO.setSunday(cursor.getInt(11) == 1);
		}
		if( cursor != null && !cursor.isClosed() ) cursor.close();
		db.close();
		return aVO;
	}
	
	/**
	 * Returns null when the stored text does not match the formatter, so callers may receive an
	 * alarm with a null time.
	 */
	private Date parseDate( String dateString ) {
		try {
			return Settings.SQLite.DATE_TIME_FORMATTER.parse( dateString );
		} catch (ParseException e) {
			// unparsable dates are treated as missing
		}
		return null;
	}
}
