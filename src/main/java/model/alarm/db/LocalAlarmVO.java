package model.alarm.db;

import android.os.Parcel;
import android.os.Parcelable;

import model.alarm.RingtoneVO;

public class LocalAlarmVO extends AlarmVO implements Parcelable {
	
	private RingtoneVO ringtone = null;
	
	/**
	 * The creator yields AlarmVO instances built through the AlarmVO Parcel constructor, so its
	 * arrays are AlarmVO[] as well.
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


}
