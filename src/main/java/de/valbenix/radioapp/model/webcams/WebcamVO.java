/*
 * Describes one webcam: a title, a topPos string, and two image Uris named hugeImageName and
 * prevImageName.
 */
package de.valbenix.radioapp.model.webcams;

import android.graphics.Bitmap;
import android.net.Uri;

public class WebcamVO {
	
	private String title;
	/**
	 * The position is kept as a String, as given, and is not parsed into a number.
	 */
	private String topPos;
	private Uri hugeImageName;
	private Uri prevImageName;
	
	/**
	 * Fills all four fields from its arguments. The Bitmap parameter is not stored in any field.
	 */
	public WebcamVO(String title, String topPos, Uri hugeImageName, Uri prevImageName,Bitmap icon) {
		this.title = title;
		this.topPos = topPos;
		this.hugeImageName = hugeImageName;
		this.prevImageName = prevImageName;
	}
	
	/**
	 * Leaves every field null, so each value must be filled through the setters before use.
	 */
	public WebcamVO() {
		
	}


	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTopPos() {
		return topPos;
	}

	public void setTopPos(String topPos) {
		this.topPos = topPos;
	}

	public Uri getHugeImageName() {
		return hugeImageName;
	}

	public void setHugeImageName(Uri hugeImageName) {
		this.hugeImageName = hugeImageName;
	}

	public Uri getPrevImageName() {
		return prevImageName;
	}

	public void setPrevImageName(Uri prevImageName) {
		this.prevImageName = prevImageName;
	}
	
	@Override
	public String toString() {
		return "WebcamVO [title=" + title + ", topPos=" + topPos + ", hugeImageName=" + hugeImageName + ", prevImageName=" + prevImageName + "]";
	}
}
