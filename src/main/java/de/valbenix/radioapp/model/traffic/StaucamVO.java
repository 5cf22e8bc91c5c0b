/*
 * Stores one image entry with current and previous image URIs, a location and a title. It also
 * builds a per-minute variant of the current URI.
 */
package de.valbenix.radioapp.model.traffic;

import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StaucamVO {

	private Uri url;
	private Uri prevUrl;
	
	private String location;
	private String title;
	
	public Uri getCurrentImageName() {
		// Without a stored URI there is nothing to stamp, so null is returned.
		if (url == null) {
			return null;
		}
		
		// The ddMMyyyyHHmm pattern gives a 12-digit stamp in the default time zone, so the
		// resulting URI changes once a minute.
		SimpleDateFormat format = new SimpleDateFormat("ddMMyyyyHHmm");
		String dateString = format.format(new Date());
		
		String urlString = url.toString();
		
		// Ensures a query part exists: cam.jpg becomes cam.jpg?&cacheMinute= plus the stamp, while
		// cam.jpg?a=1 becomes cam.jpg?a=1&cacheMinute= plus the stamp.
		if (!urlString.contains("?")) {
			urlString += "?";
		}

		return Uri.parse(urlString + "&cacheMinute=" + dateString);
	}
	
	public Uri getImageName() {
		return url;
	}
	
	public void setImageName(Uri imageName) {
		this.url = imageName;
	}
	
	public Uri getPrevUrl() {
		return prevUrl;
	}

	public void setPrevUrl(Uri prevUrl) {
		this.prevUrl = prevUrl;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String toString() {
		return "StaucamVO [url=" + url + ", prevUrl=" + prevUrl + ", location="
				+ location + ", title=" + title + "]";
	}

}
