/*
 * Holds one channel's descriptive data and stream URLs, filled either by Gson from the JSON keys
 * named in the SerializedName annotations or by its constructors, and passed between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor must handle the same fields
 * in the same order, and equals and hashCode must cover the same subset of fields. Setters change
 * the instance in place, so an instance used as a hash key must not be modified while it is
 * stored.
 */
package de.valbenix.radioapp.model.radio.channel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ChannelVO implements Parcelable {

	@SerializedName("id")
	private String mChannelId;
	@SerializedName("name")
	private String mChannelName;
	@SerializedName("channelcover")
	private String mChannelCoverUrl;
	@SerializedName("songinfo")
	private String mSongInfoUrl;
	@SerializedName("hqstream")
	private String mHqStreamUrl;
	@SerializedName("lqstream")
	private String mLqStreamUrl;
	@SerializedName("playlist")
	private String mPlaylist;
	@SerializedName("facebook")
	private boolean mFacebookLike;
	@SerializedName("buy")
	private boolean mBuy;
	/**
	 * Has no constructor parameter and is not in the parcel layout, equals or hashCode; it is
	 * false after any constructor and changes only through setIsLast or JSON deserialization, so a
	 * parcel round trip yields false.
	 */
	@SerializedName("isLast")
	private boolean mIsLast;
	@SerializedName("claim")
	private String claim;
	@SerializedName("teaserUrl")
	private String teaserUrl;
	@SerializedName("althqstream")
	private String altHQStream;
	@SerializedName("altlqstream")
	private String altLQStream;
	@SerializedName("startUpSmartLink")
	private String startUpSmartLink;

	/**
	 * Delegates with an empty name, so every String field starts as an empty string rather than
	 * null; Gson uses a no-argument constructor when one exists, so keys missing from the JSON
	 * leave those empty strings in place.
	 */
	public ChannelVO() {
		this("");
	}

	/**
	 * Every field except the name becomes an empty string, and both flags become false.
	 */
	public ChannelVO(final String channelName) {
		this("", channelName, "", "", "", "", "", false, false,"","","","","");
	}

	/**
	 * songTitleUrl is stored as mSongInfoUrl. The Parcel constructor passes its reads in this
	 * parameter order, so reordering parameters means changing that constructor and writeToParcel
	 * together.
	 */
	public ChannelVO(String channelId, String channelName, String channelCoverUrl, String songTitleUrl, String hqStreamUrl, String lqStreamUrl, String playlist,boolean facebookLike,boolean buy,final String claim,final String teaserUrl,final String altHQStream,final String altLQStream, final String startUpSmartLink) {
		this.mChannelId = channelId;
		this.mChannelName = channelName;
		this.mChannelCoverUrl = channelCoverUrl;
		this.mSongInfoUrl = songTitleUrl;
		this.mHqStreamUrl = hqStreamUrl;
		this.mLqStreamUrl = lqStreamUrl;
		this.mPlaylist = playlist;
		this.mFacebookLike = facebookLike;
		this.mBuy = buy;
		this.claim = claim;
		this.teaserUrl = teaserUrl;
		this.altHQStream = altHQStream;
		this.altLQStream = altLQStream;
		this.startUpSmartLink=startUpSmartLink;
	}

	/**
	 * Java evaluates arguments left to right, so the reads consume the parcel in the order
	 * writeToParcel wrote it: seven strings, two flag bytes, then five strings. A flag is true
	 * only when its byte is 1, matching the 1 or 0 that writeToParcel writes.
	 */
	public ChannelVO(Parcel source) {
		this(source.readString(), source.readString(), source.readString(), source.readString(), source.readString(), source.readString(), source.readString(),source.readByte() == 1,source.readByte() == 1,source.readString(),source.readString(),source.readString(),source.readString(), source.readString());
	}

	public String getChannelId() {
		return mChannelId;
	}

	public void setChannelId(String channelId) {
		this.mChannelId = channelId;
	}

	public String getChannelName() {
		return mChannelName;
	}

	public void setChannelName(String channelName) {
		this.mChannelName = channelName;
	}

	public String getChannelCoverUrl() {
		return mChannelCoverUrl;
	}

	public void setChannelCoverUrl(String channelCoverUrl) {
		this.mChannelCoverUrl = channelCoverUrl;
	}

	public String getSongInfoUrl() {
		return mSongInfoUrl;
	}

	public void setSongInfoUrl(String songInfoUrl) {
		this.mSongInfoUrl = songInfoUrl;
	}

	public String getHqStreamUrl() {
		return mHqStreamUrl;
	}

	public void setHqStreamUrl(String hqStreamUrl) {
		this.mHqStreamUrl = hqStreamUrl;
	}

	public String getLqStreamUrl() {
		return mLqStreamUrl;
	}

	public void setLqStreamUrl(String lqStreamUrl) {
		this.mLqStreamUrl = lqStreamUrl;
	}

	
	public String getPlaylist() {
		return mPlaylist;
	}

	public void setPlaylist(String playlist) {
		this.mPlaylist = playlist;
	}

	public boolean isFacebookLike() {
		return mFacebookLike;
	}

	public void setFacebookLike(boolean mFacebookLike) {
		this.mFacebookLike = mFacebookLike;
	}

	public boolean isBuy() {
		return mBuy;
	}

	public void setBuy(boolean mBuy) {
		this.mBuy = mBuy;
	}

	public boolean isLast() {
		return mIsLast;
	}

	public void setIsLast(boolean isLast) {
		this.mIsLast = isLast;
	}

	public String getClaim() {
		return claim;
	}

	public void setClaim(final String claim) {
		this.claim = claim;
	}

	public String getTeaserUrl() {
		return teaserUrl;
	}
	
	public void setTeaserUrl(final String teaserUrl) {
		this.teaserUrl = teaserUrl;
	}

    public String getAltHqStreamUrl() {
        return altHQStream;
    }

    public void setAltHQStream(final String altHQStream) {
        this.altHQStream = altHQStream;
    }

    public String getAltLqStreamUrl() {
        return altLQStream;
    }

    public void setAltLQStream(final String altLQStream) {
        this.altLQStream = altLQStream;
    }

	public String getStartUpSmartLink() {
		return startUpSmartLink;
	}

	public void setStartUpSmartLink(final String startUpSmartLink) {
		this.startUpSmartLink = startUpSmartLink;
	}

	/**
	 * Compares the buy and Facebook flags plus id, name, cover, song-info URL, both stream URLs,
	 * playlist and startUpSmartLink, treating two nulls as equal. claim, teaserUrl, the alternate
	 * streams and mIsLast are ignored, so channels that differ only in those are equal. The
	 * getClass check means a subclass instance never equals a plain ChannelVO.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		ChannelVO other = (ChannelVO) obj;
		if (mBuy != other.mBuy) {
			return false;
		}
		if (mChannelCoverUrl == null) {
			if (other.mChannelCoverUrl != null) {
				return false;
			}
		} else if (!mChannelCoverUrl.equals(other.mChannelCoverUrl)) {
			return false;
		}
		if (mChannelId == null) {
			if (other.mChannelId != null) {
				return false;
			}
		} else if (!mChannelId.equals(other.mChannelId)) {
			return false;
		}
		if (mChannelName == null) {
			if (other.mChannelName != null) {
				return false;
			}
		} else if (!mChannelName.equals(other.mChannelName)) {
			return false;
		}
		if (mFacebookLike != other.mFacebookLike) {
			return false;
		}
		if (mHqStreamUrl == null) {
			if (other.mHqStreamUrl != null) {
				return false;
			}
		} else if (!mHqStreamUrl.equals(other.mHqStreamUrl)) {
			return false;
		}
		if (mLqStreamUrl == null) {
			if (other.mLqStreamUrl != null) {
				return false;
			}
		} else if (!mLqStreamUrl.equals(other.mLqStreamUrl)) {
			return false;
		}
		if (mPlaylist == null) {
			if (other.mPlaylist != null) {
				return false;
			}
		} else if (!mPlaylist.equals(other.mPlaylist)) {
			return false;
		}
		if (mSongInfoUrl == null) {
			if (other.mSongInfoUrl != null) {
				return false;
			}
		} else if (!mSongInfoUrl.equals(other.mSongInfoUrl)) {
			return false;
		}
		if (startUpSmartLink == null) {
			if (other.startUpSmartLink != null) {
				return false;
			}
		} else if (!startUpSmartLink.equals(other.startUpSmartLink)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		// Combines exactly the fields equals checks, so equal objects get equal hashes; a null
		// String counts as 0 and booleans use 1231 for true and 1237 for false. For example, with
		// buy false the first step gives 31 * 1 + 1237 = 1268, and each later field multiplies the
		// running value by 31 before adding its own hash.
		final int prime = 31;
		int result = 1;
		result = prime * result + (mBuy ? 1231 : 1237);
		result = prime * result + ((mChannelCoverUrl == null) ? 0 : mChannelCoverUrl.hashCode());
		result = prime * result + ((mChannelId == null) ? 0 : mChannelId.hashCode());
		result = prime * result + ((mChannelName == null) ? 0 : mChannelName.hashCode());
		result = prime * result + (mFacebookLike ? 1231 : 1237);
		result = prime * result + ((mHqStreamUrl == null) ? 0 : mHqStreamUrl.hashCode());
		result = prime * result + ((mLqStreamUrl == null) ? 0 : mLqStreamUrl.hashCode());
		result = prime * result + ((mPlaylist == null) ? 0 : mPlaylist.hashCode());
		result = prime * result + ((mSongInfoUrl == null) ? 0 : mSongInfoUrl.hashCode());
		result = prime * result + ((startUpSmartLink == null) ? 0 : startUpSmartLink.hashCode());
		return result;
	}

	/**
	 * Parcelable needs this static field; Android calls it to rebuild single instances and arrays
	 * when reading a parcel.
	 */
	public static final Creator<ChannelVO> CREATOR = new Creator<ChannelVO>() {
		@Override
		public ChannelVO createFromParcel(Parcel source) {
			return new ChannelVO(source);
		}

		@Override
		public ChannelVO[] newArray(int size) {
			return new ChannelVO[size];
		}
	};

	@Override
	public int describeContents() {
		// Nothing written here is a file descriptor, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mChannelId);
		dest.writeString(mChannelName);
		dest.writeString(mChannelCoverUrl);
		dest.writeString(mSongInfoUrl);
		dest.writeString(mHqStreamUrl);
		dest.writeString(mLqStreamUrl);
		dest.writeString(mPlaylist);
		dest.writeByte((byte) (mFacebookLike ? 1 : 0));
		dest.writeByte((byte) (mBuy ? 1 : 0));
		dest.writeString(claim);
		dest.writeString(teaserUrl);
		dest.writeString(altHQStream);
		dest.writeString(altLQStream);
		dest.writeString(startUpSmartLink);
	}

	@Override
	public String toString() {
		// Prints every field, including mIsLast and the fields equals ignores, so two equal
		// instances can produce different strings.
		return "ChannelVO [mChannelId=" + mChannelId + ", mChannelName="
				+ mChannelName + ", mChannelCoverUrl=" + mChannelCoverUrl
				+ ", mSongInfoUrl=" + mSongInfoUrl + ", mHqStreamUrl="
				+ mHqStreamUrl + ", mLqStreamUrl=" + mLqStreamUrl
				+ ", mPlaylist=" + mPlaylist + ", mFacebookLike="
				+ mFacebookLike + ", mBuy=" + mBuy+ ", mIsLast=" + mIsLast + ", claim=" + claim
				+ ", teaserUrl=" + teaserUrl + ", altHQStream=" + altHQStream + ", altLQStream=" + altLQStream
				+ ", startUpSmartLink="+ startUpSmartLink + "]";
	}
}
