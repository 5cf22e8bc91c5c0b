/*
 * Holds one playable audio item as read by Gson: title, description, date text, image, MP3 and Ogg
 * stream URLs, and a tracking name. Each instance owns its own AudioState, which callers fetch and
 * change in place to follow playback. Equality and hashing cover only the seven data fields, so
 * playback state never affects whether two items match.
 */
package de.valbenix.radioapp.domain.model.content.audio;

import com.google.gson.annotations.SerializedName;

import de.valbenix.radioapp.domain.model.content.Image;

public class Audio {

    /**
     * Filled from the JSON key "images" although it holds a single Image.
     */
    @SerializedName("images")
    private Image image;

    @SerializedName("mp3")
    private String mp3Url;

    @SerializedName("ogg")
    private String oggUrl;

    /**
     * These four fields have no SerializedName, so Gson reads them under their own field names.
     */
    private String trackingName;

    private String visibleDate;

    private String description;

    private String title;

    /**
     * Created with the object and never replaced, since there is no setter; every caller of
     * getAudioState on this Audio sees the same state object.
     */
    private final AudioState audioState = new AudioState();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getVisibleDate() {
        return visibleDate;
    }

    public void setVisibleDate(String visibleDate) {
        this.visibleDate = visibleDate;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public String getMp3Url() {
        return mp3Url;
    }

    public void setMp3Url(String mp3Url) {
        this.mp3Url = mp3Url;
    }

    public String getOggUrl() {
        return oggUrl;
    }

    public void setOggUrl(String oggUrl) {
        this.oggUrl = oggUrl;
    }

    public String getTrackingName() {
        return trackingName;
    }

    public void setTrackingName(String trackingName) {
        this.trackingName = trackingName;
    }

    public AudioState getAudioState() {
        return audioState;
    }


    /**
     * Compares the seven data fields null-safely and leaves audioState out, so a playing copy and
     * a stopped copy of the same item are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Audio audio = (Audio) o;

        if (title != null ? !title.equals(audio.title) : audio.title != null) {
            return false;
        }
        if (description != null ? !description.equals(audio.description) : audio.description != null) {
            return false;
        }
        if (visibleDate != null ? !visibleDate.equals(audio.visibleDate) : audio.visibleDate != null) {
            return false;
        }
        if (image != null ? !image.equals(audio.image) : audio.image != null) {
            return false;
        }
        if (mp3Url != null ? !mp3Url.equals(audio.mp3Url) : audio.mp3Url != null) {
            return false;
        }
        if (oggUrl != null ? !oggUrl.equals(audio.oggUrl) : audio.oggUrl != null) {
            return false;
        }
        return trackingName != null ? trackingName.equals(audio.trackingName)
                : audio.trackingName == null;
    }

    @Override
    public int hashCode() {
        // Folds the same fields as equals, in the same order, with the 31 multiplier and a null
        // field counted as 0, so equal objects hash alike; with every field null the result is 0.
        int result = title != null ? title.hashCode() : 0;
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (visibleDate != null ? visibleDate.hashCode() : 0);
        result = 31 * result + (image != null ? image.hashCode() : 0);
        result = 31 * result + (mp3Url != null ? mp3Url.hashCode() : 0);
        result = 31 * result + (oggUrl != null ? oggUrl.hashCode() : 0);
        result = 31 * result + (trackingName != null ? trackingName.hashCode() : 0);
        return result;
    }
}
