/*
 * View side of the picker, exposing its host activity and fragment and receiving a cancel notice.
 */
package de.gd.mediapicker.interfaces;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

public interface MediaUploadView {

    FragmentActivity getActivity();

    Fragment getFragment();

    void onCancelImagePicker();

}
