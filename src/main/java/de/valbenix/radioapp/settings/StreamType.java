/*
 * Stream format choice that can travel in a Parcel. It is written as its ordinal and rebuilt by
 * indexing values(), so the constant order is part of the parcelled format.
 */
package de.valbenix.radioapp.settings;

import android.os.Parcel;
import android.os.Parcelable;

public enum StreamType implements Parcelable {

    AAC,
    MP3;

    public static final Creator<StreamType> CREATOR = new Creator<StreamType>() {
        @Override
        public StreamType createFromParcel(final Parcel parcel) {
            // An int outside 0..1 makes this array index throw.
            return StreamType.values()[parcel.readInt()];
        }

        @Override
        public StreamType[] newArray(final int size) {
            return new StreamType[size];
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
