/*
 * Stream quality choice that can travel in a Parcel. It is written as its ordinal and restored by
 * indexing values(), so reordering the constants changes what already-parcelled data means.
 */
package de.valbenix.radioapp.settings;

import android.os.Parcel;
import android.os.Parcelable;

public enum StreamQuality implements Parcelable {

    LQ,
    HQ;

    public static final Creator<StreamQuality> CREATOR = new Creator<StreamQuality>() {
        @Override
        public StreamQuality createFromParcel(final Parcel parcel) {
            // An int outside 0..1 makes this array index throw.
            return StreamQuality.values()[parcel.readInt()];
        }

        @Override
        public StreamQuality[] newArray(final int size) {
            return new StreamQuality[size];
        }
    };

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        parcel.writeInt(ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
