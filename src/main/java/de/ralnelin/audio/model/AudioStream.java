/*
 * Describes one stream to play: its URI, the AudioTracker class to create for it, and a deprecated
 * notification. It is Parcelable so that lists of it can travel as Intent extras, as
 * AudioPlayerAction does. writeToParcel and the Parcel constructor must handle the fields in the
 * same order.
 */
package de.ralnelin.audio.model;

import android.app.Notification;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class AudioStream implements Parcelable {
    private Uri url;
    /**
     * Holds a class, not an instance, so it can go into a parcel with writeSerializable.
     */
    private Class<? extends AudioTracker> audioTrackerClass;
    private Notification notification;

    public AudioStream() {
    }

    public AudioStream(final Uri url) {
        this.url = url;
    }


    public Uri getUrl() {
        return url;
    }

    public void setUrl(Uri url) {
        this.url = url;
    }

    @Deprecated
    public Notification getNotification() {
        return notification;
    }

    @Deprecated
    public void setNotification(Notification notification) {
        this.notification = notification;
    }


    public Class<? extends AudioTracker> getAudioTrackerClass() {
        return audioTrackerClass;
    }

    public void setAudioTrackerClass(Class<? extends AudioTracker> audioTrackerClass) {
        this.audioTrackerClass = audioTrackerClass;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is url, tracker class, notification, and the Parcel constructor reads them
        // back in exactly this order. Adding a field means changing both places.
        dest.writeParcelable(this.url, flags);
        dest.writeSerializable(audioTrackerClass);
        dest.writeParcelable(notification, flags);
    }

    protected AudioStream(Parcel in) {
        this.url = in.readParcelable(Uri.class.getClassLoader());
        this.audioTrackerClass = (Class<? extends AudioTracker>) in.readSerializable();
        this.notification = in.readParcelable(Notification.class.getClassLoader());
    }

    public static final Parcelable.Creator<AudioStream> CREATOR = new Parcelable.Creator<AudioStream>() {
        @Override
        public AudioStream createFromParcel(Parcel source) {
            return new AudioStream(source);
        }

        @Override
        public AudioStream[] newArray(int size) {
            return new AudioStream[size];
        }
    };
}
