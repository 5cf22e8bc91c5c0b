/*
 * A text view that chooses its typeface from an XML font index and can limit its line count to as
 * many lines as fit its height. The constructor reads both settings and applies the font through
 * getFont, which subclasses override. When height-based lines are on, onLayout compares the
 * fitting line count with the current maximum and posts a recalculation. setMaxLines always ends
 * in appendEllipsisIfNecessary, which cuts the text at the last visible line and appends "..."
 * itself instead of relying on TextView ellipsizing.
 */
package de.valbenix.radioapp.view.textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.annotation.IntDef;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.util.FontUtil;
import de.valbenix.radioapp.util.Log;

/**
 * Standard textview. Some features to use a speacial font, set maximum lines by total height.
 * 
 */
public class FontedTextView extends AppCompatTextView {

    /**
     * Values of the font XML attribute; getFont maps each one to a FontUtil loader.
     */
    public static final int FONT_INDEX_ROBOTO = 0, FONT_INDEX_ROBOTO_BOLD = 1, FONT_INDEX_GROTESK = 2,
            FONT_INDEX_NOTEWORTHY = 3, FONT_INDEX_EUROSTILE = 4;

    final String ELLIPSIS = "...";
    private Typeface typeface = null;

    private boolean maxLinesByHeight;
    private int fontOrdinal;

    public FontedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // In the layout editor the styled attributes and fonts are skipped, so the view renders
        // with the default typeface.
        if (!isInEditMode()) {

            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FontedTextView, defStyleAttr, 0);

            // Attributes are read by their position in the FontedTextView styleable: index 0 is
            // the height-based max-lines flag and index 1 is the font index, which defaults to
            // Roboto.
            maxLinesByHeight = a.getBoolean(0, false);
            fontOrdinal = a.getInt(1, FONT_INDEX_ROBOTO);

            a.recycle();


            setTypeface(context);
        }
    }

    public FontedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FontedTextView(Context context) {
        this(context, null);
    }

    private void setTypeface(Context context) {
        super.setTypeface(getFont());
    }

    /**
     * The text is set at once, but the line limit is applied in a posted runnable after the new
     * text has been laid out, so the ellipsis check can read the line ends.
     */
    public void setTextAndMaxLines(CharSequence text, final int maxlines) {
        super.setText(text);
        post(new Runnable() {

            @Override
            public void run() {
                setMaxLines(maxlines);
            }
        });
    }

    public void setMaxLinesByHeight(boolean maxLinesByHeight) {
        this.maxLinesByHeight = maxLinesByHeight;
        Log.i("FontedTextView", "setMaxLinesByHeight " + maxLinesByHeight);
        invalidateMaxLines();
    }

    /**
     * Clears the cached typeface so that getFont loads a new one for the current fontOrdinal.
     */
    public void invalidateTypeface() {
        typeface = null;
        setTypeface(getContext());
    }

    /**
     * Normally implemented in sub classes
     * 
     * @return typeface for this text view
     */
    protected Typeface getFont() {
        if (typeface == null) {
            // An ordinal outside the five constants matches no case, leaves typeface null and
            // makes getFont return null.
            switch (fontOrdinal) {
                case FONT_INDEX_ROBOTO:
                    typeface = FontUtil.getRobotoFont(getContext());
                    break;
                case FONT_INDEX_ROBOTO_BOLD:
                    typeface = FontUtil.getRobotoBoldFont(getContext());
                    break;
                case FONT_INDEX_GROTESK:
                    typeface = FontUtil.getGroteskFont(getContext());
                    break;
                case FONT_INDEX_NOTEWORTHY:
                    typeface = FontUtil.getNoteworthyFont(getContext());
                    break;
                case FONT_INDEX_EUROSTILE:
                    typeface = FontUtil.getEurostileFont(getContext());
                    break;
            }
        }
        return typeface;
    }

    /**
     * Source retention means this only lets lint check the arguments passed to setFontTypeface; it
     * has no effect at runtime.
     */
    @IntDef({FONT_INDEX_ROBOTO, FONT_INDEX_ROBOTO_BOLD, FONT_INDEX_GROTESK, FONT_INDEX_NOTEWORTHY, FONT_INDEX_EUROSTILE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface FONT_TYPEFACE {
    }

    public void setFontTypeface(@FONT_TYPEFACE int fontTypeface) {
        // Returns early when the index is unchanged, so no typeface is reloaded or re-applied.
        if (fontOrdinal == fontTypeface) {
            return;
        }
        fontOrdinal = fontTypeface;
        invalidateTypeface();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (maxLinesByHeight) {

            int height = bottom - top;

            // Integer division rounds down: a height of 95 px with a line height of 20 px gives 4
            // lines.
            int maxLines = height / getLineHeight();

            int oriMaxLines = getMaxLines();

            // getMaxLines returns -1 when no line limit is set, so the recalculation only runs
            // once a non-negative limit exists and differs from what fits.
            if (oriMaxLines != maxLines && height >= 0 && maxLines >= 0 && oriMaxLines >= 0) {
                invalidateMaxLines();
            }
        }
    }

    public void invalidateMaxLines() {
        // Posted, so getHeight is read after the layout pass has finished.
        post(new Runnable() {

            @Override
            public void run() {
                setMaxLinesByHeight();
            }
        });
    }

    private void setMaxLinesByHeight() {
        int lines = getHeight() / getLineHeight();

        setMaxLines(lines);
    }

    @Override
    public void setMaxLines(int maxlines) {

        super.setMaxLines(maxlines);

        // This replaced the ellipsize option as we have to manually append the "..." to the string

        appendEllipsisIfNecessary(maxlines);
    }

    /**
     * Appends ellipsis if max lines are exceeded.
     * 
     * @param maxlines Amount of previous set max lines
     */
    private void appendEllipsisIfNecessary(int maxlines) {
        // A limit of zero or less skips the ellipsis handling entirely.
        if (maxlines <= 0) {
            return;
        }

        int lineCount = 0;

        int prevLineEndCharIndex = 0;

        for (int i = 0; i < getLineCount(); i++) {

            int nextLineEndCharIndex = getLayout().getLineEnd(i);

            // A line counts only if its end index moved by more than one character. For example, a
            // line ending at 11 right after one ending at 10, such as a lone newline, is not
            // counted.
            if (nextLineEndCharIndex > prevLineEndCharIndex + 1) {
                lineCount++;
            }

            prevLineEndCharIndex = nextLineEndCharIndex;

        }

        if (lineCount > maxlines) {
            String added = "...";

            // Worked case: with maxlines 2 and the second line ending at 40, the text is cut to 37
            // characters, trimmed back to its last space if that space is past index 0, and given
            // "..." at the end, so the result stays within the original length.
            int nextLastCharIndex = getLayout().getLineEnd(maxlines - 1);

            if (nextLastCharIndex > added.length()) {
                String text = "" + getText().subSequence(0, nextLastCharIndex - added.length());

                if (text.lastIndexOf(" ") > 0) {
                    text = text.substring(0, text.lastIndexOf(" "));
                }

                text += added;

                setText(text);
            }
        }

    }
}
