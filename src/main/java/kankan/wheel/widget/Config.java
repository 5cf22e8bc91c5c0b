package kankan.wheel.widget;

/**
 * Shared constants for the wheel widget; the class is final, so it cannot be subclassed.
 */
public final class Config {

	// Count of visible items
	public static final int DEF_VISIBLE_ITEMS = 5;

	public static final int PADDING = 10;

	// Shadow colors
	public static final int[] SHADOWS_COLORS = new int[] { 0xFFFFFFFF, 0x00FFFFFF,
			0x00FFFFFF };

	// Item offsets percent
	public static final int ITEM_OFFSET_PERCENT = 10;
}
