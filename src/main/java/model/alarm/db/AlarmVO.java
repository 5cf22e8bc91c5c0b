/*
 * Holds one stored alarm and carries it between Android components as a Parcel. writeToParcel
 * writes the id, the active flag, the channel, the time as milliseconds followed by a presence
 * flag, the volume and then the seven weekday flags from Monday to Sunday. The Parcel constructor
 * reads the same values back in the same order, and CREATOR is how the platform rebuilds an
 * instance from a Parcel. A field added to one side must be added at the same position on the
 * other side, or every later value is read into the wrong field.
 */
package model.alarm.db;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * One row of the alarm table (see {@link AlarmDbSchema}): when, on which weekdays, with which
 * channel and at which volume the alarm plays. Only the time of day of time is used. A volume
 * of -1 means none was set, so the default volume applies. Ids are given by the table; 0 means
 * not stored yet.
 */
public class AlarmVO implements Parcelable {

	private long id;
	private boolean active;
	private String channel;
	private Date time;
	/**
	 * Starts at -1, the "no volume set" marker, so a new alarm falls back to the default volume
	 * until setVolume is called.
	 */
	private int volume = -1;
	private boolean monday;
	private boolean tuesday;
	private boolean wednesday;
	private boolean thursday;
	private boolean friday;
	private boolean saturday;
	private boolean sunday;

	/**
	 * Android's Parcelable mechanism looks up this public static field by name to rebuild alarms.
	 * newArray only sizes an array; its slots stay null.
	 */
	public static final Creator<AlarmVO> CREATOR = new Creator<AlarmVO>() {

		@Override
		public AlarmVO createFromParcel(Parcel source) {
			return new AlarmVO(source);
		}

		@Override
		public AlarmVO[] newArray(int size) {
			return new AlarmVO[size];
		}
	};

	/**
	 * Leaves id at 0 (not stored yet), every flag false, channel and time null and volume at -1.
	 */
	public AlarmVO() {
	}

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	protected AlarmVO(Parcel in) {
		// Each boolean travels as an int, so any value other than 1 reads back as false.
		id = in.readLong();
		active = in.readInt() == 1;
		channel = in.readString();
		// The long comes before the flag because writeToParcel writes it first. A null time is
		// written as 0 followed by flag 0 and is read back as null rather than as a Date at 0
		// milliseconds.
		long timeMillis = in.readLong();
		time = in.readInt() == 1 ? new Date(timeMillis) : null;
		volume = in.readInt();
		monday = in.readInt() == 1;
		tuesday = in.readInt() == 1;
		wednesday = in.readInt() == 1;
		thursday = in.readInt() == 1;
		friday = in.readInt() == 1;
		saturday = in.readInt() == 1;
		sunday = in.readInt() == 1;
	}

	/**
	 * The order of these writes is the format the Parcel constructor reads, so the two must change
	 * together.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeInt(active ? 1 : 0);
		dest.writeString(channel);
		// The 0 written for a missing time keeps the slot filled, so every later value stays at
		// the offset the reader expects.
		dest.writeLong(time != null ? time.getTime() : 0);
		dest.writeInt(time != null ? 1 : 0);
		dest.writeInt(volume);
		dest.writeInt(monday ? 1 : 0);
		dest.writeInt(tuesday ? 1 : 0);
		dest.writeInt(wednesday ? 1 : 0);
		dest.writeInt(thursday ? 1 : 0);
		dest.writeInt(friday ? 1 : 0);
		dest.writeInt(saturday ? 1 : 0);
		dest.writeInt(sunday ? 1 : 0);
	}

	/**
	 * 0 means the Parcel holds no special objects such as file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public int getVolume() {
		return volume;
	}

	public void setVolume(int volume) {
		this.volume = volume;
	}

	public boolean isMonday() {
		return monday;
	}

	public void setMonday(boolean monday) {
		this.monday = monday;
	}

	public boolean isTuesday() {
		return tuesday;
	}

	public void setTuesday(boolean tuesday) {
		this.tuesday = tuesday;
	}

	public boolean isWednesday() {
		return wednesday;
	}

	public void setWednesday(boolean wednesday) {
		this.wednesday = wednesday;
	}

	public boolean isThursday() {
		return thursday;
	}

	public void setThursday(boolean thursday) {
		this.thursday = thursday;
	}

	public boolean isFriday() {
		return friday;
	}

	public void setFriday(boolean friday) {
		this.friday = friday;
	}

	public boolean isSaturday() {
		return saturday;
	}

	public void setSaturday(boolean saturday) {
		this.saturday = saturday;
	}

	public boolean isSunday() {
		return sunday;
	}

	public void setSunday(boolean sunday) {
		this.sunday = sunday;
	}

	/**
	 * Days are joined as two-letter codes with no separator. An alarm for Monday and Friday prints
	 * "MoFr", and one with no days prints nothing after "days=".
	 */
	@Override
	public String toString() {
		return "AlarmVO [id=" + id + ", active=" + active + ", channel=" + channel + ", time=" + time
				+ ", volume=" + volume + ", days=" + (monday ? "Mo" : "") + (tuesday ? "Tu" : "")
				+ (wednesday ? "We" : "") + (thursday ? "Th" : "") + (friday ? "Fr" : "")
				+ (saturday ? "Sa" : "") + (sunday ? "Su" : "") + "]";
	}
}
