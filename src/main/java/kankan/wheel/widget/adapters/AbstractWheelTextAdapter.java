package kankan.wheel.widget.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter whose items are centred text lines; subclasses give the count and the texts.
 */
public abstract class AbstractWheelTextAdapter {

	/** Text colour of the items */
	public static final int DEFAULT_TEXT_COLOR = 0xFF101010;

	/** Text size of the items, in sp */
	public static final int DEFAULT_TEXT_SIZE = 24;

	protected Context context;

	private Typeface typeface;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Sets the typeface of the item texts; null keeps the default one.
	 */
	public void setTypeface(Typeface typeface) {
		this.typeface = typeface;
	}

	public abstract int getItemsCount();

	protected abstract CharSequence getItemText(int index);

	/**
	 * @return the view showing the text of the item at index, reusing convertView if it is a
	 * TextView; null for an index outside the items
	 */
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		TextView view;
		if (convertView instanceof TextView) {
			view = (TextView) convertView;
		} else {
			view = new TextView(context);
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		CharSequence text = getItemText(index);
		view.setText(text != null ? text : "");
		view.setGravity(Gravity.CENTER);
		view.setTextColor(DEFAULT_TEXT_COLOR);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE);
		view.setLines(1);
		if (typeface != null) {
			view.setTypeface(typeface);
		}
		return view;
	}
}
