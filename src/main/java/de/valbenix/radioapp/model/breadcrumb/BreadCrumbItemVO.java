/*
 * A breadcrumb entry made of display text and an optional SmartLink that can travel through an
 * Android Parcel. CREATOR and the Parcel constructor rebuild what writeToParcel wrote.
 */
package de.valbenix.radioapp.model.breadcrumb;

import android.os.Parcel;
import android.os.Parcelable;

import de.valbenix.radioapp.util.SmartLink;

public class BreadCrumbItemVO implements Parcelable{


	public static final Parcelable.Creator<BreadCrumbItemVO> CREATOR
	= new Parcelable.Creator<BreadCrumbItemVO>() {
		public BreadCrumbItemVO createFromParcel(Parcel in) {
			return new BreadCrumbItemVO(in);
		}

		public BreadCrumbItemVO[] newArray(int size) {
			return new BreadCrumbItemVO[size];
		}
	};

	private String text;
	private SmartLink smartLink;// null if none

	public BreadCrumbItemVO(String text){
		this.text = text;
	}

	public BreadCrumbItemVO(String text, SmartLink smartLink) {
		this.setText(text);
		this.smartLink = smartLink;
	}

	protected BreadCrumbItemVO(Parcel in) {
		text = in.readString();
		// Reads in the exact order writeToParcel writes: the text, then a presence byte, then the
		// SmartLink only when that byte is 1.
		if(in.readByte()==1) {
			smartLink = in.readParcelable(SmartLink.class.getClassLoader());
		}
	}

	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public SmartLink getSmartLink() {
		return smartLink;
	}
	public void setSmartLink(SmartLink smartLink) {
		this.smartLink = smartLink;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(text);
		// A flag byte marks the optional link, so a null SmartLink writes only the text and 0, and
		// is read back as null.
		byte hasSmartLink = (byte) (smartLink!=null?1:0);
		dest.writeByte(hasSmartLink);
		if(hasSmartLink == 1) {
			dest.writeParcelable(smartLink, flags);
		}
	}
}
