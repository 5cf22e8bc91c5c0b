/*
 * Holds one sleep-timer setting: a duration in seconds, a start time, a started flag and an end
 * time derived from the first two. Each constructor, and each setter for the duration or the start
 * time, calls calculateEndTime, so endTime follows them; setStarted leaves endTime alone. The
 * hour, minute and second getters split the duration back into clock parts.
 */
package de.valbenix.radioapp.model.sleeptimer;

import java.util.Calendar;
import java.util.Date;

public class SleeptimerVO {
	private static final int ONE_HOUR = 60 * 60;
	private static final int ONE_MINUTE = 60;
	private static final int ONE_SECOND = 1;
	
	/**
	 * -1 marks an unset duration, and calculateEndTime computes nothing while it is -1.
	 */
	private int sleepTime = -1; // seconds
	private Date startTime = null;
	private Date endTime = null;
	private boolean started = false;
	
	public SleeptimerVO() { }
	
	public SleeptimerVO(int hours, int minutes, int seconds, Date startTime, boolean started) {
		// Example: 1 h, 30 min and 15 s give 3600 + 1800 + 15 = 5415 seconds.
		this.sleepTime = (hours * ONE_HOUR) + (minutes * ONE_MINUTE) + (seconds * ONE_SECOND);
		this.startTime = startTime;
		this.started = started;
		
		calculateEndTime();
	}
	
	public SleeptimerVO(int sleepTime, Date startTime, boolean started) {
		this.sleepTime = sleepTime;
		this.startTime = startTime;
		this.started = started;
		
		calculateEndTime();
	}
	
	public int getSleepTime() {
		return sleepTime;
	}

	/**
	 * Sets the sleeptimer for x seconds
	 * 
	 * @param sleepTime x seconds
	 */
	public void setSleepTime(int sleepTime) {
		this.sleepTime = sleepTime;
		calculateEndTime();
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
		calculateEndTime();
	}

	public Date getEndTime() {
		return endTime;
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * Sets the sleeptimer running
	 * 
	 * @param started TRUE=running, FALSE=not running
	 */
	public void setStarted(boolean started) {
		this.started = started;
	}
	
	/**
	 * Any duration of zero or less, including the unset -1, gives 0 for hours, minutes and
	 * seconds.
	 */
	public int getSleepTimeHours() {
		if(sleepTime > 0)
			return (sleepTime / ONE_HOUR);
		return 0;
	}
	
	/**
	 * Removes whole hours and then divides by 60: 5415 - 3600 = 1815, and 1815 / 60 = 30.
	 */
	public int getSleepTimeMinutes() {
		if(sleepTime > 0)
			return ((sleepTime - (sleepTime / ONE_HOUR) * ONE_HOUR) / ONE_MINUTE);
		return 0;
	}
	
	/**
	 * Example: 5415 % 60 = 15.
	 */
	public int getSleepTimeSeconds() {
		if(sleepTime > 0)
			return (sleepTime % ONE_MINUTE);
		return 0;
	}

	/**
	 * Adds sleepTime seconds to startTime in a default Calendar, rolling over minutes, hours and
	 * days as needed; a start of 10:00:00 plus 5415 seconds gives 11:30:15. When either input is
	 * missing, the previous endTime is kept.
	 */
	private void calculateEndTime() {
		if(startTime != null && sleepTime != -1) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(startTime);
			cal.add(Calendar.SECOND, sleepTime);
			
			endTime = cal.getTime();
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
		+ ((endTime == null) ? 0 : endTime.hashCode());
		result = prime * result + sleepTime;
		result = prime * result
				+ ((startTime == null) ? 0 : startTime.hashCode());
		// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
		result = prime * result + (started ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SleeptimerVO other = (SleeptimerVO) obj;
		if (endTime == null) {
			if (other.endTime != null)
				return false;
		} else if (!endTime.equals(other.endTime))
			return false;
		if (sleepTime != other.sleepTime)
			return false;
		if (startTime == null) {
			if (other.startTime != null)
				return false;
		} else if (!startTime.equals(other.startTime))
			return false;
		if (started != other.started)
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "SleeptimerVO [sleepTime=" + sleepTime + ", startTime="
				+ startTime + ", endTime=" + endTime + ", started=" + started
				+ "]";
	}

}
