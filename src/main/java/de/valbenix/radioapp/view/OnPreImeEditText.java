/*
 * An EditText that reports back presses that arrive before the input method handles them, as
 * happens while the soft keyboard is showing. When the back key is released, it calls the stored
 * listener with itself and then passes the event on to normal handling, so the usual back
 * behaviour still follows. The listener is typed as View.OnClickListener and simply serves as the
 * callback; it may be null, in which case nothing is called.
 */
package de.valbenix.radioapp.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

public class OnPreImeEditText  extends AppCompatEditText {

    private View.OnClickListener onKeyboardDisapperListener;


    public OnPreImeEditText(Context context) {
        super(context);
    }

    public OnPreImeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OnPreImeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public View.OnClickListener getOnKeyboardDisapperListener() {
        return onKeyboardDisapperListener;
    }

    public void setOnKeyboardDisapperListener(View.OnClickListener onKeyboardDisapperListener) {
        this.onKeyboardDisapperListener = onKeyboardDisapperListener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // onKeyPreIme sees both the down and up events of one back press, so the listener runs
        // only on the up event.
        if (keyCode == KeyEvent.KEYCODE_BACK &&
                event.getAction() == KeyEvent.ACTION_UP &&
                onKeyboardDisapperListener != null) {

            onKeyboardDisapperListener.onClick(this);
        }
        return super.onKeyPreIme(keyCode, event);
    }

}
