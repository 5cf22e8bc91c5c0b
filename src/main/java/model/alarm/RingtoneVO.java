package model.alarm;

/**
 * One ringtone from the ringtone info asset: its display name and its asset path.
 */
public class RingtoneVO {

	private String name;
	private String path;

	public RingtoneVO(String name, String path) {
		this.name = name;
		this.path = path;
	}

	public String getName() {
		return name;
	}
}
