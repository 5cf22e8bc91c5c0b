package kankan.wheel.widget.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

/**
 * Numeric wheel adapter that lists values from max down to min.
 */
public class ReverseNumericWheelAdapter extends AbstractWheelTextAdapter {
    public static final int DEFAULT_MAX_VALUE = 9;
    private static final int DEFAULT_MIN_VALUE = 0;

    // Values
    private int minValue;
    private int maxValue;

    // format
    private String format;

    /**
     * Constructor
     *
     * @param context the current context
     */
    public ReverseNumericWheelAdapter(Context context) {
        this(context, DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE);
    }

    /**
     * Constructor
     *
     * @param context the current context
     * @param minValue the wheel min value
     * @param maxValue the wheel max value
     */
    public ReverseNumericWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, null);
    }

    public ReverseNumericWheelAdapter(Typeface font ,Context context, int minValue, int maxValue) {
        // The format is null here, so values are rendered with Integer.toString.
        this(context, minValue, maxValue, null);
        setTypeface(font);
    }

    /**
     * Constructor
     *
     * @param context the current context
     * @param minValue the wheel min value
     * @param maxValue the wheel max value
     * @param format the format string
     */
    public ReverseNumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        super(context);

        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index >= 0 && index < getItemsCount()) {
            // Index 0 maps to maxValue. Example: with min 0 and max 9, index 0 shows 9 and index 9
            // shows 0.
            int value = maxValue - index;
            return format != null ? String.format(format, value) : Integer.toString(value);
        }
        // Indexes outside 0..count-1 yield null instead of throwing.
        return null;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // Rows are flipped back, so row index i shows minValue + i; callers use the index as the value.
        return super.getItem(getItemsCount() - 1 - index, convertView, parent);
    }

    @Override
    public int getItemsCount() {
        // Inclusive range, so min 0 and max 9 give 10 items. If maxValue < minValue the count is
        // zero or negative, and getItemText returns null for every index.
        return maxValue - minValue + 1;
    }
}
