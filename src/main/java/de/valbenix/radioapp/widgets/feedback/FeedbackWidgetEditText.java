/*
 * An EditText that hands the back key to a listener before the input method sees it, for example
 * while the soft keyboard is open. The listener's boolean result is returned from onKeyPreIme, so
 * true consumes the key.
 */
package de.valbenix.radioapp.widgets.feedback;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class FeedbackWidgetEditText extends AppCompatEditText {

    //region constructors

    public FeedbackWidgetEditText(Context context) {
        super(context);
    }

    public FeedbackWidgetEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedbackWidgetEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //endregion constructors

    //region properties

    private OnKeyBoardDisappearListener onKeyboardDisappearListener;
    public OnKeyBoardDisappearListener getOnKeyboardDisappearListener() {
        return onKeyboardDisappearListener;
    }
    public void setOnKeyboardDisappearListener(OnKeyBoardDisappearListener listener) {
        onKeyboardDisappearListener = listener;
    }

    //endregion properties

    //region overrides

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // The key action is not checked, so the listener can get both the down and up events of
        // one back press. Without a listener, normal handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && onKeyboardDisappearListener != null) {
            return onKeyboardDisappearListener.onKeyBoardDisappear(this);
        }
        return super.onKeyPreIme(keyCode, event);
    }

    //endregion overrides

    //region nested types

    interface OnKeyBoardDisappearListener {
        boolean onKeyBoardDisappear(EditText editText);
    }

    //endregion nested types
}
