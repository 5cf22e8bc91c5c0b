package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * A vertical wheel picker: shows {@link Config#DEF_VISIBLE_ITEMS} items of its adapter with the
 * current one in the middle. Dragging or flinging turns the wheel; when it stops it snaps to the
 * item nearest the middle, which becomes the current item. The first and last items are the
 * ends of the wheel.
 */
public class WheelView extends View {

	private int currentItem = 0;

	private int visibleItems = Config.DEF_VISIBLE_ITEMS;

	private int itemHeight = 0;

	/** Offset of the items from their rest position, in pixels; positive moves them down */
	private int scrollingOffset = 0;

	private AbstractWheelTextAdapter viewAdapter;

	/** Item views handed back to the adapter for reuse */
	private final List<View> itemViews = new ArrayList<View>();

	private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

	private GestureDetector gestureDetector;
	private Scroller scroller;
	private int lastScrollY;

	private GradientDrawable topShadow;
	private GradientDrawable bottomShadow;
	private Paint centerPaint;

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context);
		topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, Config.SHADOWS_COLORS);
		bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, Config.SHADOWS_COLORS);
		centerPaint = new Paint();
		centerPaint.setColor(0x40808080);
	}

	public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		itemViews.clear();
		itemHeight = 0;
		currentItem = 0;
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	protected void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Makes the item at index the current one; an index outside the items is moved to the
	 * nearest end.
	 */
	public void setCurrentItem(int index) {
		scroller.forceFinished(true);
		scrollingOffset = 0;
		changeItem(index);
		invalidate();
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private void changeItem(int index) {
		int count = getItemsCount();
		if (count <= 0) {
			return;
		}
		index = Math.max(0, Math.min(count - 1, index));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			notifyChangingListeners(old, currentItem);
		}
	}

	/**
	 * @return the view of the item at index, laid out to the width given, or null
	 */
	private View getItemView(int index, int slot, int width) {
		View convertView = slot < itemViews.size() ? itemViews.get(slot) : null;
		View view = viewAdapter.getItem(index, convertView, null);
		if (view == null) {
			return null;
		}
		if (slot < itemViews.size()) {
			itemViews.set(slot, view);
		} else {
			itemViews.add(view);
		}
		view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return view;
	}

	private int getItemHeight() {
		if (itemHeight == 0 && getItemsCount() > 0) {
			View view = getItemView(0, 0, Math.max(0, getWidth() - 2 * Config.PADDING));
			if (view != null) {
				itemHeight = view.getMeasuredHeight();
			}
		}
		return itemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		int height = 0;
		if (getItemsCount() > 0) {
			View view = getItemView(0, 0, 0);
			if (view != null) {
				view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				itemHeight = view.getMeasuredHeight();
				width = view.getMeasuredWidth() + 2 * Config.PADDING;
				// the outer items are cut by ITEM_OFFSET_PERCENT of an item at each end
				height = itemHeight * visibleItems - itemHeight * Config.ITEM_OFFSET_PERCENT / 50;
			}
		}
		width = Math.max(width, getSuggestedMinimumWidth());
		height = Math.max(height, getSuggestedMinimumHeight());
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getItemHeight();
		if (height <= 0) {
			return;
		}
		int width = Math.max(0, getWidth() - 2 * Config.PADDING);
		int top = getHeight() / 2 - height / 2 + scrollingOffset;
		int half = visibleItems / 2 + 1;

		int slot = 0;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			if (i < 0 || i >= getItemsCount()) {
				continue;
			}
			View view = getItemView(i, slot++, width);
			if (view == null) {
				continue;
			}
			view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			view.layout(0, 0, width, height);
			canvas.save();
			canvas.translate(Config.PADDING, top + (i - currentItem) * height);
			view.draw(canvas);
			canvas.restore();
		}

		// the current item's band and the shadows towards the ends
		int centerTop = getHeight() / 2 - height / 2;
		canvas.drawRect(0, centerTop, getWidth(), centerTop + height, centerPaint);
		int shadowHeight = (int) (1.5 * height);
		topShadow.setBounds(0, 0, getWidth(), shadowHeight);
		topShadow.draw(canvas);
		bottomShadow.setBounds(0, getHeight() - shadowHeight, getWidth(), getHeight());
		bottomShadow.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			justify();
		}
		return true;
	}

	/**
	 * Moves the items by delta pixels; every full item height passed changes the current item.
	 * At the ends the wheel stops.
	 */
	private void doScroll(int delta) {
		int height = getItemHeight();
		if (height <= 0) {
			return;
		}
		scrollingOffset += delta;
		int count = scrollingOffset / height;
		int pos = currentItem - count;
		int itemsCount = getItemsCount();
		if (pos < 0) {
			pos = 0;
		} else if (pos >= itemsCount) {
			pos = itemsCount - 1;
		}
		scrollingOffset -= (currentItem - pos) * height;
		if ((pos == 0 && scrollingOffset > 0) || (pos == itemsCount - 1 && scrollingOffset < 0)) {
			scrollingOffset = 0;
			scroller.forceFinished(true);
		}
		changeItem(pos);
		invalidate();
	}

	/**
	 * Snaps to the item nearest the middle.
	 */
	private void justify() {
		int height = getItemHeight();
		if (height > 0 && Math.abs(scrollingOffset) > height / 2) {
			changeItem(scrollingOffset > 0 ? currentItem - 1 : currentItem + 1);
		}
		scrollingOffset = 0;
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			int delta = y - lastScrollY;
			lastScrollY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			if (scroller.isFinished()) {
				justify();
			} else {
				postInvalidate();
			}
		}
	}

	private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			scroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			doScroll((int) -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			lastScrollY = 0;
			scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
			invalidate();
			return true;
		}
	};
}
