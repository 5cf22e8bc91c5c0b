package de.valbenix.radioapp.view.textview.scrolltextview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView, die einen über setText(CharSequence, BufferType) übergebenen Text
 * nur neu setzt, wenn sich der aktuelle Text von dem Text, der als Parameter mitgegeben wurde, unterscheidet
 * oder noch kein Scroller vorhanden ist.
 *
 * Scrollt Text mittels ScrollTextView Logik
 *
 */
public class LazyUpdateScrollTextView extends ScrollTextView {

    private static final String TAG = "LazyUpdateScrollTextView";

    private CharSequence text = null;

    private TextView.BufferType type = null;

    private boolean scrollOnlyIfNotFit = false;

    public LazyUpdateScrollTextView(Context context) {
        super(context);
    }

    public LazyUpdateScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LazyUpdateScrollTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollingFinished() {
        // A set scrollWidth replaces the measured text width. Passing false aborts the scroller
        // and drops it, so the round only restarts when the text is wider than the view and
        // scrollOnlyIfNotFit is set.
        int scrollingLen = scrollWidth == 0 ? getStringLenghtInPx(text.toString()) : scrollWidth;

        super.setText(text, type, getWidth() < scrollingLen && scrollOnlyIfNotFit);

        super.onScrollingFinished();
    }

    @Override
    public void setText(CharSequence text, BufferType type)
    {
        // Re-set only when nothing was stored yet, the scroller was dropped, or the text changed.
        // Equal text with a live scroller leaves the running round untouched.
        if ( this.text == null || this.type == null || scroller == null || !this.text.equals(text) ) {
            int scrollingLen = scrollWidth == 0 ? (text == null ? 0 : getStringLenghtInPx(text.toString())) : scrollWidth;

            super.setText(text, type, getWidth() < scrollingLen && scrollOnlyIfNotFit);
        }


        // Stored even when skipped, so the next round end replays the latest text.
        this.text = text;
        this.type = type;


    }

    public void setScrollOnlyIfNotFit(boolean scrollOnlyIfNotFit) {
        this.scrollOnlyIfNotFit = scrollOnlyIfNotFit;
    }

    public void setScrollWidth(int scrollWidth) {
        this.scrollWidth = scrollWidth;
    }

    /**
     *
     * @return false wenn der Text in das View passt und true wenn dieser breiter
     *              ist als das View. D.h. dieser muss gescrollt werden
     */
    public boolean notFit() {
        // Measures the text alone and ignores scrollWidth.
        if ( text != null ) {
            return getWidth() < getStringLenghtInPx(text.toString());
        }

        return false;
    }

}
