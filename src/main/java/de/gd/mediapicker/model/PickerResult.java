/*
 * Holder for a picker outcome, carrying a single file Uri and multi-selection ClipData exactly as
 * passed to the constructor; either may be null, and the getters do no checking.
 */
package de.gd.mediapicker.model;

import android.content.ClipData;
import android.net.Uri;

public class PickerResult {

    protected Uri singleFile = null;
    protected ClipData multipleFileData = null;

    public PickerResult(Uri singleFile, ClipData multipleFileData) {
        this.singleFile = singleFile;
        this.multipleFileData = multipleFileData;
    }

    public Uri getSingleFile() {
        return singleFile;
    }

    public ClipData getMultipleFileData() {
        return multipleFileData;
    }
}
