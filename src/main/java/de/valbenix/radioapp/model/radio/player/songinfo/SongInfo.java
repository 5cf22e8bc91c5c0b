/*
 * Holds metadata for one track: artist, title, start time, a textual length, shop and like links,
 * cover image URLs in six sizes, and several update and polling values. Instances are built either
 * field by field through the setters, through the all-argument constructor, or from an Android
 * Parcel. The Parcel path relies on createFromParcel reading fields in exactly the order
 * writeToParcel writes them. asJSTitleInfo copies the data into a JSTitleInfo and turns the start
 * time and the "m:ss"-style length into epoch seconds and a duration, using
 * convertLengthToSeconds.
 */
package de.valbenix.radioapp.model.radio.player.songinfo;

import android.os.Parcel;
import android.os.Parcelable;

import de.valbenix.radioapp.util.Log;

import java.util.Date;

public class SongInfo implements Parcelable {

    /**
     * The two update values are kept as raw strings; they are copied, compared, hashed and
     * parcelled but never parsed here.
     */
    private String currentUpdate = null;
    private String nextUpdate = null;
    /**
     * -1 marks "not set" for nextPoll, dbId and countDown. A parcelled or copied default instance
     * keeps these sentinels rather than zero.
     */
    private int nextPoll = -1;
    private long dbId = -1;

    private String amazonLink = null;
    private String musicloadLink = null;
    private String googleplayLink = null;
    private String facebookLikeLink = null;

    /**
     * May stay null. asJSTitleInfo then treats the start as epoch 0, and writeValue in
     * writeToParcel accepts the null.
     */
    private Date startTime = null;
    /**
     * Free text such as "3:25". Only values matching the pattern in convertLengthToSeconds yield a
     * duration; anything else is still shown as-is through setLengthDisplay.
     */
    private String length = null;
    private String artist = null;
    private String song = null;
    private String imageUrl50px = null;
    private String imageUrl120px = null;
    private String imageUrl150px = null;
    private String imageUrl200px = null;
    private String imageUrl300px = null;
    private String imageUrl400px = null;
    private int countDown = -1;

    /**
     * Reconstructs an instance by reading values in the same sequence writeToParcel writes them.
     * Inserting, removing or reordering a field on one side only shifts every later read and
     * corrupts the result.
     */
    public static final Parcelable.Creator<SongInfo> CREATOR = new Creator<SongInfo>() {
        @Override
        public SongInfo createFromParcel(Parcel source) {
            SongInfo info = new SongInfo();
            info.setCurrentUpdate(source.readString());
            info.setNextUpdate(source.readString());
            info.setNextPoll(source.readInt());
            info.setDbId(source.readLong());
            info.setAmazonLink(source.readString());
            info.setMusicloadLink(source.readString());
            info.setGoogleplayLink(source.readString());
            info.setFacebookLikeLink(source.readString());
            // The start time goes through readValue/writeValue rather than a typed method because
            // Parcel has no Date-specific call and the value can be null. Passing null uses the
            // default class loader, which is enough for a platform class like Date.
            info.setStartTime((Date) source.readValue(null));
            info.setLength(source.readString());
            info.setArtist(source.readString());
            info.setSong(source.readString());
            info.setImageUrl50px(source.readString());
            info.setImageUrl120px(source.readString());
            info.setImageUrl150px(source.readString());
            info.setImageUrl200px(source.readString());
            info.setImageUrl300px(source.readString());
            info.setImageUrl400px(source.readString());
            info.setCountDown(source.readInt());
            return info;
        }

        @Override
        public SongInfo[] newArray(int size) {
            return new SongInfo[size];
        }
    };

    public SongInfo() {
    }

    /**
     * Assigns every field directly, with no validation or copying. The Date is stored by
     * reference, so later changes to the caller's Date object show up here.
     */
    public SongInfo(String currentUpdate, String nextUpdate, int nextPoll, long dbId, String amazonLink, String musicloadLink, String googleplayLink, String facebookLikeLink, Date startTime, String length, String artist, String song, String imageUrl50px, String imageUrl120px, String imageUrl150px, String imageUrl200px, String imageUrl300px, String imageUrl400px, int countDown) {
        this.currentUpdate = currentUpdate;
        this.nextUpdate = nextUpdate;
        this.nextPoll = nextPoll;
        this.dbId = dbId;
        this.amazonLink = amazonLink;
        this.musicloadLink = musicloadLink;
        this.googleplayLink = googleplayLink;
        this.facebookLikeLink = facebookLikeLink;
        this.startTime = startTime;
        this.length = length;
        this.artist = artist;
        this.song = song;
        this.imageUrl50px = imageUrl50px;
        this.imageUrl120px = imageUrl120px;
        this.imageUrl150px = imageUrl150px;
        this.imageUrl200px = imageUrl200px;
        this.imageUrl300px = imageUrl300px;
        this.imageUrl400px = imageUrl400px;
        this.countDown = countDown;
    }

    /**
     * Builds a fresh JSTitleInfo on each call. Text and link fields are copied unchanged. Times
     * are converted from milliseconds to whole epoch seconds by integer division.
     */
    public JSTitleInfo asJSTitleInfo() {
        JSTitleInfo jsTitleInfo = new JSTitleInfo();

        jsTitleInfo.setDbid(dbId);
        jsTitleInfo.setTitle(song);
        jsTitleInfo.setArtist(artist);
        jsTitleInfo.setGooglePlayUrl(googleplayLink);
        jsTitleInfo.setAmazonURL(amazonLink);
        jsTitleInfo.setMusicloadURL(musicloadLink);
        jsTitleInfo.setFacebookLikeURL(facebookLikeLink);
        jsTitleInfo.setCoverImageURL50(imageUrl50px);
        jsTitleInfo.setCoverImageURL120(imageUrl120px);
        jsTitleInfo.setCoverImageURL150(imageUrl150px);
        jsTitleInfo.setCoverImageURL200(imageUrl200px);
        jsTitleInfo.setCoverImageURL300(imageUrl300px);
        jsTitleInfo.setCoverImageURL400(imageUrl400px);

        // A missing start time becomes 0, so the start date reads as the epoch. Any end date is
        // then just the duration. For example, a null start with length "3:25" gives start 0, end
        // 205 and duration 205.
        long timeInMillis = (startTime == null) ? 0 : startTime.getTime();

        jsTitleInfo.setStartDate(timeInMillis / 1000);
        jsTitleInfo.setLengthDisplay(length);

        // End date and duration are set only when the length parses. For a null or unparsable
        // length, the setters below are not called, and the JSTitleInfo keeps whatever it holds
        // for those two fields.
        if( length != null) {
            Long songLengthSeconds = convertLengthToSeconds();

            if(songLengthSeconds != null) {
                // Worked example: a start of 1,000,000,000 ms and length "3:25" give 205 s, so
                // 205,000 ms here. The end is 1,000,205,000 ms, stored as end date 1,000,205 and
                // duration 205. The round trip through milliseconds keeps the end in step with the
                // start's own millisecond value before truncation.
                long songLength = songLengthSeconds * 1000;
                long endTimeInMillis = timeInMillis + songLength;
                jsTitleInfo.setEndDate(endTimeInMillis / 1000);
                jsTitleInfo.setDuration(songLength / 1000);
            }
        }

        return jsTitleInfo;
    }

    /**
     * Returns the length as seconds, or null when it is null or does not match the pattern. The
     * whole string must match: one or two digits from 0 to 23, a colon, then exactly two digits
     * from 00 to 59. So "3:25" gives 205 and "23:59" gives 1439, while "25:00", "3:5" and
     * "1:02:03" give null without any log entry. The left part is read as minutes, not hours.
     */
    public Long convertLengthToSeconds() {
        try {
            if (length != null && length.matches("([01]?[0-9]|2[0-3]):[0-5][0-9]")) {
                int firstSeperator = length.indexOf(":");
                if (firstSeperator != -1) {
                    String minutesString = length.substring(0, firstSeperator);
                    String secondsString = length.substring(firstSeperator + 1, length.length());

                    // Parsing cannot overflow here: the pattern limits the result to at most 23 *
                    // 60 + 59 = 1439.
                    return Long.parseLong(minutesString) * 60 + Long.parseLong(secondsString);
                }
            }
        } catch (Exception e) {
            // Any exception is logged with the offending text and turns into a null result, the
            // same as a non-matching length.
            Log.e("SongInfo", "Cannot convert length [" + length + "] to seconds", e);
        }

        return null;
    }

    public String getCurrentUpdate() {
        return currentUpdate;
    }

    public void setCurrentUpdate(String currentUpdate) {
        this.currentUpdate = currentUpdate;
    }

    public String getNextUpdate() {
        return nextUpdate;
    }

    public void setNextUpdate(String nextUpdate) {
        this.nextUpdate = nextUpdate;
    }
	
	public int getNextPoll() {
		return nextPoll;
	}
	
	public void setNextPoll(int nextPoll) {
		this.nextPoll = nextPoll;
	}
	
	public long getDbId() {
		return dbId;
	}
	
	public void setDbId(long dbId) {
		this.dbId = dbId;
	}

    public String getAmazonLink() {
        return amazonLink;
    }

    public void setAmazonLink(String amazonLink) {
        this.amazonLink = amazonLink;
    }

    public String getMusicloadLink() {
        return musicloadLink;
    }

    public void setMusicloadLink(String musicloadLink) {
        this.musicloadLink = musicloadLink;
    }

    public String getGoogleplayLink() {
        return googleplayLink;
    }

    public void setGoogleplayLink(String googleplayLink) {
        this.googleplayLink = googleplayLink;
    }

    public String getFacebookLikeLink() {
        return facebookLikeLink;
    }

    public void setFacebookLikeLink(String facebookLikeLink) {
        this.facebookLikeLink = facebookLikeLink;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public String getLength() {
        return length;
    }

    /**
     * Changing the length affects both the duration computed by convertLengthToSeconds and
     * equality and hashing below.
     */
    public void setLength(String length) {
        this.length = length;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getSong() {
        return song;
    }

    public void setSong(String song) {
        this.song = song;
    }

    public String getImageUrl50px() {
        return imageUrl50px;
    }

    public void setImageUrl50px(String imageUrl50px) {
        this.imageUrl50px = imageUrl50px;
    }

    public String getImageUrl120px() {
        return imageUrl120px;
    }

    public void setImageUrl120px(String imageUrl120px) {
        this.imageUrl120px = imageUrl120px;
    }

    public String getImageUrl150px() {
        return imageUrl150px;
    }

    public void setImageUrl150px(String imageUrl150px) {
        this.imageUrl150px = imageUrl150px;
    }

    public String getImageUrl200px() {
        return imageUrl200px;
    }

    public void setImageUrl200px(String imageUrl200px) {
        this.imageUrl200px = imageUrl200px;
    }

    public String getImageUrl300px() {
        return imageUrl300px;
    }

    public void setImageUrl300px(String imageUrl300px) {
        this.imageUrl300px = imageUrl300px;
    }

    public String getImageUrl400px() {
        return imageUrl400px;
    }

    public void setImageUrl400px(String imageUrl400px) {
        this.imageUrl400px = imageUrl400px;
    }

    public int getCountDown() {
        return countDown;
    }

    public void setCountDown(int countDown) {
        this.countDown = countDown;
    }

    /**
     * Combines fields with the usual multiply-by-31 scheme, treating null as 0. The shop links for
     * musicload and Google Play are not included, although equals compares them. Objects that
     * differ only in those two links therefore share a hash code, which still satisfies the
     * equals/hashCode contract.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((amazonLink == null) ? 0 : amazonLink.hashCode());
        result = prime * result + ((artist == null) ? 0 : artist.hashCode());
        result = prime * result + countDown;
        result = prime * result
                + ((currentUpdate == null) ? 0 : currentUpdate.hashCode());
        // Folds the 64-bit id into 32 bits by XOR-ing its high and low halves, the same way
        // Long.hashCode does.
        result = prime * result + (int) (dbId ^ (dbId >>> 32));
        result = prime
                * result
                + ((facebookLikeLink == null) ? 0 : facebookLikeLink.hashCode());
        result = prime * result
                + ((imageUrl120px == null) ? 0 : imageUrl120px.hashCode());
        result = prime * result
                + ((imageUrl150px == null) ? 0 : imageUrl150px.hashCode());
        result = prime * result
                + ((imageUrl200px == null) ? 0 : imageUrl200px.hashCode());
        result = prime * result
                + ((imageUrl300px == null) ? 0 : imageUrl300px.hashCode());
        result = prime * result
                + ((imageUrl400px == null) ? 0 : imageUrl400px.hashCode());
        result = prime * result
                + ((imageUrl50px == null) ? 0 : imageUrl50px.hashCode());
        result = prime * result + ((length == null) ? 0 : length.hashCode());
        result = prime * result + nextPoll;
        result = prime * result
                + ((nextUpdate == null) ? 0 : nextUpdate.hashCode());
        result = prime * result + ((song == null) ? 0 : song.hashCode());
        // Date hashing depends on the stored millisecond value, so mutating the referenced Date
        // after putting this object in a hash set or map changes its bucket.
        result = prime * result
                + ((startTime == null) ? 0 : startTime.hashCode());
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
        SongInfo other = (SongInfo) obj;
        if (amazonLink == null) {
            if (other.amazonLink != null)
                return false;
        } else if (!amazonLink.equals(other.amazonLink))
            return false;
        if (musicloadLink == null) {
            if (other.musicloadLink != null)
                return false;
        } else if (!musicloadLink.equals(other.musicloadLink))
            return false;
        if (googleplayLink == null) {
            if (other.googleplayLink != null)
                return false;
        } else if (!googleplayLink.equals(other.googleplayLink))
            return false;
        if (artist == null) {
            if (other.artist != null)
                return false;
        } else if (!artist.equals(other.artist))
            return false;
        if (countDown != other.countDown)
            return false;
        if (currentUpdate == null) {
            if (other.currentUpdate != null)
                return false;
        } else if (!currentUpdate.equals(other.currentUpdate))
            return false;
        if (dbId != other.dbId)
            return false;
        if (facebookLikeLink == null) {
            if (other.facebookLikeLink != null)
                return false;
        } else if (!facebookLikeLink.equals(other.facebookLikeLink))
            return false;
        if (imageUrl120px == null) {
            if (other.imageUrl120px != null)
                return false;
        } else if (!imageUrl120px.equals(other.imageUrl120px))
            return false;
        if (imageUrl150px == null) {
            if (other.imageUrl150px != null)
                return false;
        } else if (!imageUrl150px.equals(other.imageUrl150px))
            return false;
        if (imageUrl200px == null) {
            if (other.imageUrl200px != null)
                return false;
        } else if (!imageUrl200px.equals(other.imageUrl200px))
            return false;
        if (imageUrl300px == null) {
            if (other.imageUrl300px != null)
                return false;
        } else if (!imageUrl300px.equals(other.imageUrl300px))
            return false;
        if (imageUrl400px == null) {
            if (other.imageUrl400px != null)
                return false;
        } else if (!imageUrl400px.equals(other.imageUrl400px))
            return false;
        if (imageUrl50px == null) {
            if (other.imageUrl50px != null)
                return false;
        } else if (!imageUrl50px.equals(other.imageUrl50px))
            return false;
        if (length == null) {
            if (other.length != null)
                return false;
        } else if (!length.equals(other.length))
            return false;
        if (nextPoll != other.nextPoll)
            return false;
        if (nextUpdate == null) {
            if (other.nextUpdate != null)
                return false;
        } else if (!nextUpdate.equals(other.nextUpdate))
            return false;
        if (song == null) {
            if (other.song != null)
                return false;
        } else if (!song.equals(other.song))
            return false;
        // Date.equals compares millisecond values, so two distinct Date objects for the same
        // instant count as equal.
        if (startTime == null) {
            if (other.startTime != null)
                return false;
        } else if (!startTime.equals(other.startTime))
            return false;
        return true;
    }

    @Override
    public String toString() {
        // Prints every field for logging. The start time appears in Date's default string form,
        // and null fields print as the word null.
        return "SongInfo [currentUpdate=" + currentUpdate + ", nextUpdate=" + nextUpdate + ", nextPoll=" + nextPoll + ", dbId=" + dbId + ", amazonLinkLink=" + amazonLink + ", musicloadLink=" + musicloadLink
                + ", googleplayLink=" + googleplayLink + ", facebookLikeLink=" + facebookLikeLink + ", startTime=" + startTime + ", length=" + length + ", artist=" + artist + ", song=" + song
                + ", imageUrl50px=" + imageUrl50px + ", imageUrl120px=" + imageUrl120px + ", imageUrl150px=" + imageUrl150px
                + ", imageUrl200px=" + imageUrl200px + ", imageUrl300px=" + imageUrl300px + ", imageUrl400px=" + imageUrl400px + ", countDown=" + countDown + "]";
    }

    @Override
    public int describeContents() {
        // 0 signals that the parcelled data contains no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.currentUpdate);
        dest.writeString(this.nextUpdate);
        dest.writeInt(this.nextPoll);
        dest.writeLong(this.dbId);
        dest.writeString(this.amazonLink);
        dest.writeString(this.musicloadLink);
        dest.writeString(this.googleplayLink);
        dest.writeString(this.facebookLikeLink);
        // writeValue is used here so that a null start time is preserved. Any change must be
        // mirrored by the readValue call in CREATOR.
        dest.writeValue(this.startTime);
        dest.writeString(this.length);
        dest.writeString(this.artist);
        dest.writeString(this.song);
        dest.writeString(this.imageUrl50px);
        dest.writeString(this.imageUrl120px);
        dest.writeString(this.imageUrl150px);
        dest.writeString(this.imageUrl200px);
        dest.writeString(this.imageUrl300px);
        dest.writeString(this.imageUrl400px);
        dest.writeInt(this.countDown);
    }
}
