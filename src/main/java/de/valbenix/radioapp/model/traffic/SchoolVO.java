package de.valbenix.radioapp.model.traffic;

/**
 * One school closure: city, school name and notice. All three start as empty strings.
 */
public class SchoolVO {

	private String city = "";
	private String name = "";
	private String notice = "";

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	@Override
	public String toString() {
		return "SchoolVO [city=" + city + ", name=" + name + ", notice=" + notice + "]";
	}
}
