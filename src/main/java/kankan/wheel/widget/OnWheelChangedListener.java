package kankan.wheel.widget;

/**
 * Told when the current item of a {@link WheelView} changes.
 */
public interface OnWheelChangedListener {

	/**
	 * @param wheel the wheel whose current item changed
	 * @param oldValue the item before
	 * @param newValue the item now
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
