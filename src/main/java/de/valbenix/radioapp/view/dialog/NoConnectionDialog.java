/*
 * Shows the alert_dialog_no_connection layout as a dialog without a title bar and with a
 * transparent window background. onCreateView inflates the layout and makes the dialog its own
 * click listener for the alertNoConnectionOk image, and onClick dismisses it. The dialog also
 * dismisses itself whenever the fragment pauses.
 */
package de.valbenix.radioapp.view.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import de.ellefen.app.android.radio.R;

/**
 * This Dialog Displays a NoConnection Message
 *
 */
public class NoConnectionDialog extends DialogFragment implements View.OnClickListener {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.alert_dialog_no_connection, container, true);
        ImageView button = (ImageView)rootView.findViewById(R.id.alertNoConnectionOk);
        button.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The title is removed and the window background made transparent, so only the inflated
        // layout's own drawing shows.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int style = DialogFragment.STYLE_NO_FRAME, theme = android.R.style.Theme;
        setStyle(style, theme);

    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public void onPause(){
        super.onPause();
        // Dismissing on pause means the message does not remain after the host screen leaves the
        // foreground.
        dismiss();
    }

}
