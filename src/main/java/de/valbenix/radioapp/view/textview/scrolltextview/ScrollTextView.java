/*
 * Scrolls single-line text from right to left with a Scroller on a LinearInterpolator. Setting
 * text recomputes the duration of one pass from text width, view width, speed and display density,
 * then startScroll starts one view width to the right so the text enters at the right edge.
 * pauseScroll stores the current x and aborts; resumeScroll scrolls the remaining distance in a
 * proportional share of the duration. computeScroll calls the onScrollingFinished hook when the
 * scroller ends while not paused, and subclasses override that hook.
 */
package de.valbenix.radioapp.view.textview.scrolltextview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;

/**
 * Klasse erbt von TextView und lässt den Text von rechts nach links scrollen.
 *
 */
public class ScrollTextView extends AppCompatTextView {

    private static final String TAG = "ScrollTextView";

    /**
     * Minimum width in pixels counted for the text; 0 means the measured text width alone is used,
     * and a larger value makes short text travel as if it were that wide.
     */
    protected int scrollWidth = 0;

    private static final float DEFAULT_SPEED_IN_PIXELS_PER_SECOND = 20.0f;
    private float speedInPixelsPerSecond = DEFAULT_SPEED_IN_PIXELS_PER_SECOND;

    /**
     * Computed during field initialization, while getWidth() is still 0; each scrolling setText
     * recomputes it.
     */
    private int durationForOneRound = calculateDuration(DEFAULT_SPEED_IN_PIXELS_PER_SECOND);

    /**
     * Startposition des Scrollings
     */
    private int pausedXOffset = 0;

    /**
     * True until resumeScroll starts a pass; it guards resumeScroll and pauseScroll against
     * running twice and keeps computeScroll from treating a paused pass as finished.
     */
    private boolean paused = true;

    protected Scroller scroller;

    public ScrollTextView(Context context) {
        this(context, null);

        // The chained constructor already ran init; repeating setSingleLine and setEllipsize(null)
        // leaves the same state.
        init();
    }

    public ScrollTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);

        init();
    }

    public ScrollTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        parseAttributes(context, attrs);
        init();
    }

    private void init() {
        setSingleLine();
        setEllipsize(null);
    }

    public void startScroll() {
        // Starting at minus the view width puts the text's left edge at the right border.
        pausedXOffset = getWidth()*-1;

        paused = true;

        resumeScroll();
    }

    public void resumeScroll() {

        if( !paused ) {
            return;
        }
        setHorizontallyScrolling(true);

        if (scroller == null) {
            scroller = new Scroller(getContext(), new LinearInterpolator());
        }

        setScroller(scroller);

        int scrollingLen = calculateScrollingLen();
        // Example: width 200 and text 300 give scrollingLen 500; from -200 the distance is 500 and
        // the text ends at x 300, fully out on the left. Paused at x 50, the distance is 250 and
        // the duration half a round.
        int distance = scrollingLen - (getWidth() + pausedXOffset);

        int duration = (int) ((float) durationForOneRound * distance * 1f / scrollingLen);

        scroller.startScroll(pausedXOffset, 0, distance, 0, duration);

        paused = false;

    }

    /**
     * Text width counts as at least scrollWidth; the result is in milliseconds for one full pass.
     */
    private int calculateDuration(float speedInPixelsPerSecond) {
        TextPaint paint = getPaint();
        Rect bounds = new Rect();
        String str = getText().toString();
        paint.getTextBounds(str, 0, str.length(), bounds);

        float currentTextLen = bounds.width() >= scrollWidth ? bounds.width() : scrollWidth;

        // The cast truncates to whole milliseconds. Example: (300 + 200) / (20 * 2)
        // = 12.5, which gives 12500 ms.
        int durationInMilis = (int) ((currentTextLen + getWidth()) * 1000 /
                (speedInPixelsPerSecond * getResources().getDisplayMetrics().density));

        return durationInMilis;
    }

    private int calculateScrollingLen() {
        TextPaint paint = getPaint();
        Rect bounds = new Rect();
        String str = getText().toString();
        paint.getTextBounds(str, 0, str.length(), bounds);

        int textWidth = bounds.width() >= scrollWidth ? bounds.width() : scrollWidth;

        return textWidth + getWidth();
    }

    protected int getStringLenghtInPx() {

        TextPaint paint = getPaint();
        Rect bounds = new Rect();
        String str = getText().toString();
        paint.getTextBounds(str, 0, str.length(), bounds);

        int textSize = bounds.width();
        int viewSize = getWidth();

        return bounds.width();
    }

    /**
     * Width of the ink bounds from getTextBounds with this view's paint; text must not be null.
     */
    public int getStringLenghtInPx(String text) {

        TextPaint paint = getPaint();
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);

        return bounds.width();
    }

    public void pauseScroll() {

        if (scroller == null) {
            return;
        }
        // Checking and setting paused under one lock lets only one caller record the offset and
        // abort.
        synchronized (this) {
            if (paused)
                return;

            paused = true;
        }

        pausedXOffset = scroller.getCurrX();

        scroller.abortAnimation();

    }

    @Override
    public void setText(CharSequence text, BufferType type){

        super.setText(text, type);

        durationForOneRound = calculateDuration(speedInPixelsPerSecond);

        startScroll();
    }

    public void setText(CharSequence text, BufferType type, boolean scrolling) {

        super.setText(text, type);

        if ( scrolling ) {
            durationForOneRound = calculateDuration(speedInPixelsPerSecond);

            startScroll();
        } else {

            if ( scroller != null ) {
                scroller.abortAnimation();

                scroller = null;
            }

        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();

        if(scroller == null)
            return;

        if (scroller.isFinished() && !paused) {

            onScrollingFinished();

        }

    }

    protected void onScrollingFinished() {

    }

    public int getDurationForOneRound() {
        return durationForOneRound;
    }

    public void setDurationForOneRound(int durationForOneRound) {
        this.durationForOneRound = durationForOneRound;
    }

    public boolean isPaused() {
        return paused;
    }

    private void parseAttributes(Context context, AttributeSet attrs) {
        TypedArray a =  context.obtainStyledAttributes(attrs, R.styleable.ScrollTextView);
        // note 0 is the first attribute
        try {
            speedInPixelsPerSecond = a.getDimension(0, DEFAULT_SPEED_IN_PIXELS_PER_SECOND);
        } finally {
            a.recycle();
        }
    }

    public Scroller getScroller() {
        return scroller;
    }

    @Override
    public void setScroller(Scroller scroller) {
        // Keeps this field and TextView's scroller the same instance, so computeScroll checks the
        // object that actually drives the scroll.
        this.scroller = scroller;

        super.setScroller(this.scroller);
    }

    public void removeScroller() {
        // Fresh Scroller with the default interpolator; paused and pausedXOffset stay as they are.
        scroller = new Scroller(getContext());
        setScroller(scroller);

    }
}
