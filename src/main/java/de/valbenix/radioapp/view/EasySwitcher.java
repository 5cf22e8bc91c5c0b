/*
 * Shows an on/off switch as a single ImageView inside a RelativeLayout, drawing the on or off
 * drawable from a boolean that starts as false. setIsEnabled sets the state and pushButton flips
 * it, and both redraw through updateUI. The setOnClickListener override only calls super, so a
 * click does not toggle the switch by itself; the caller's listener has to call pushButton.
 */
package de.valbenix.radioapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import de.ellefen.app.android.radio.R;

public class EasySwitcher extends RelativeLayout {

    private Context m_context;
    private ImageView m_switcher;
    private boolean m_isEnabled;

    public EasySwitcher(Context context) {
        super(context);
        m_context = context;
        m_isEnabled = false;
        init();
    }

    public EasySwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_context = context;
        m_isEnabled = false;
        init();
    }

    /**
     * Overrides View.isEnabled to report the switch state rather than the view's own enabled flag.
     */
    public boolean isEnabled() {
        return m_isEnabled;
    }


    @Override
    public void setOnClickListener(View.OnClickListener l) {
        super.setOnClickListener(l);
    }

    private void init() {

        m_switcher = new ImageView(m_context);
        // Drawn before it is added, so the first layout already shows the off image.
        updateUI();
        this.addView(m_switcher);
    }

    private void updateUI() {
        int resId = m_isEnabled ? R.drawable.ic_switcher_on : R.drawable.ic_switcher_off;
        m_switcher.setImageResource(resId);
    }

    public void setIsEnabled(boolean isOn) {
        m_isEnabled = isOn;
        updateUI();
    }

    public void pushButton() {
        m_isEnabled = !m_isEnabled;
        updateUI();
    }

}
