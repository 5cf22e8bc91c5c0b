package de.valbenix.radioapp.view.draganddrop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ScrollView;

import de.ellefen.app.android.radio.R;

/**
 * Grid of the start page tiles. The children are laid out row by row in R.integer.columns
 * columns, at the size their LayoutParams give, with equal gaps between them; cells named by
 * setSkipGridIndexs stay free (the teasers drawn underneath show there). A tap on a child is
 * reported to the OnItemClickListener; with long click enabled, a long press lifts the child and
 * dropping it on another child's cell moves it there, if the OnRearrangeListener accepts. The last
 * fixedTilesOffset children keep their place.
 */
public class DraggableGridView extends ViewGroup {

	private static final float DRAG_SCALE = 1.1f;

	private final int columns;
	private final int touchSlop;

	private int[] skipGridIndexs;
	private int fixedTilesOffset;
	private boolean enableLongClick;

	private de.valbenix.radioapp.view.draganddrop.OnDragListener onDragListener;
	private OnRearrangeListener onRearrangeListener;
	private AdapterView.OnItemClickListener onItemClickListener;

	private float downX, downY;
	private int touchedIndex = -1;
	private View dragView;
	private int dragIndex = -1;
	private boolean cancelChildTouchEvent;

	private final Runnable startDrag = new Runnable() {
		@Override
		public void run() {
			startDrag();
		}
	};

	public DraggableGridView(Context context) {
		this(context, null);
	}

	public DraggableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		columns = Math.max(1, context.getResources().getInteger(R.integer.columns));
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setChildrenDrawingOrderEnabled(true);
	}

	public void setOnDragListener(de.valbenix.radioapp.view.draganddrop.OnDragListener onDragListener) {
		this.onDragListener = onDragListener;
	}

	public void setOnRearrangeListener(OnRearrangeListener onRearrangeListener) {
		this.onRearrangeListener = onRearrangeListener;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	/**
	 * Whether the current touch gesture is no tap on the grid any more (it became a scroll or a
	 * drag, or was cancelled).
	 */
	public boolean isCancelChildTouchEvent() {
		return cancelChildTouchEvent;
	}

	/**
	 * Grid cells (row * columns + column) that stay free; null for none.
	 */
	public void setSkipGridIndexs(int[] skipGridIndexs) {
		this.skipGridIndexs = skipGridIndexs;
		requestLayout();
	}

	/**
	 * Number of children at the end of the grid that can't be moved and no child can be moved
	 * behind.
	 */
	public void setFixedTilesOffset(int fixedTilesOffset) {
		this.fixedTilesOffset = fixedTilesOffset;
	}

	public void setEnableLongClick(boolean enableLongClick) {
		this.enableLongClick = enableLongClick;
		if (!enableLongClick) {
			removeCallbacks(startDrag);
		}
	}

	public void scrollToTop() {
		scrollTo(0, 0);
		for (ViewParent parent = getParent(); parent != null; parent = parent.getParent()) {
			if (parent instanceof ScrollView) {
				((ScrollView) parent).scrollTo(0, 0);
				break;
			}
		}
	}

	/**
	 * Ends a running drag without moving anything and forgets the touch.
	 */
	public void stopAll() {
		removeCallbacks(startDrag);
		endDrag();
		touchedIndex = -1;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int tileHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = child.getLayoutParams();
			child.measure(childSpec(lp.width, width), childSpec(lp.height, 0));
			tileHeight = Math.max(tileHeight, child.getMeasuredHeight());
		}
		int rows = getChildCount() == 0 ? 0 : getCell(getChildCount() - 1) / columns + 1;
		int gap = getGap(width);
		setMeasuredDimension(width, resolveSize(rows * (tileHeight + gap) + gap, heightMeasureSpec));
	}

	private static int childSpec(int size, int available) {
		if (size >= 0) {
			return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
		}
		return available > 0 ? MeasureSpec.makeMeasureSpec(available, MeasureSpec.AT_MOST) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int gap = getGap(r - l);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int cell = getCell(i);
			int x = gap + (cell % columns) * (child.getMeasuredWidth() + gap);
			int y = gap + (cell / columns) * (child.getMeasuredHeight() + gap);
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
		}
	}

	/**
	 * The gap between the tiles: the width the tiles leave free, shared by columns + 1 gaps.
	 */
	private int getGap(int width) {
		if (getChildCount() == 0) return 0;
		int tileWidth = getChildAt(0).getMeasuredWidth();
		return Math.max(0, (width - columns * tileWidth) / (columns + 1));
	}

	/**
	 * The grid cell of the child at index: children fill the cells in order, passing over the
	 * skipped ones.
	 */
	private int getCell(int index) {
		int cell = -1;
		for (int i = 0; i <= index; i++) {
			cell++;
			while (isSkipped(cell)) cell++;
		}
		return cell;
	}

	private boolean isSkipped(int cell) {
		if (skipGridIndexs == null) return false;
		for (int skip : skipGridIndexs) {
			if (skip == cell) return true;
		}
		return false;
	}

	/**
	 * The index of the child whose cell holds the point, or -1.
	 */
	private int getIndexAt(float x, float y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child == dragView) {
				int cell = getCell(i);
				int gap = getGap(getWidth());
				int left = gap + (cell % columns) * (child.getWidth() + gap);
				int top = gap + (cell / columns) * (child.getHeight() + gap);
				if (x >= left && x < left + child.getWidth() && y >= top && y < top + child.getHeight()) return i;
			} else if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
				return i;
			}
		}
		return -1;
	}

	private int getMovableCount() {
		return getChildCount() - fixedTilesOffset;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// The grid handles taps and drags of its tiles itself.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				cancelChildTouchEvent = false;
				touchedIndex = getIndexAt(downX, downY);
				if (enableLongClick && touchedIndex >= 0 && touchedIndex < getMovableCount()) {
					postDelayed(startDrag, ViewConfiguration.getLongPressTimeout());
				}
				return true;
			case MotionEvent.ACTION_MOVE:
				if (dragView != null) {
					dragView.setTranslationX(event.getX() - downX);
					dragView.setTranslationY(event.getY() - downY);
				} else if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
					removeCallbacks(startDrag);
					cancelChildTouchEvent = true;
				}
				return true;
			case MotionEvent.ACTION_UP:
				removeCallbacks(startDrag);
				if (dragView != null) {
					drop(getIndexAt(event.getX(), event.getY()));
				} else if (!cancelChildTouchEvent && touchedIndex >= 0 && touchedIndex == getIndexAt(event.getX(), event.getY())) {
					View child = getChildAt(touchedIndex);
					playSoundEffect(android.view.SoundEffectConstants.CLICK);
					if (onItemClickListener != null) {
						onItemClickListener.onItemClick(null, child, touchedIndex, touchedIndex);
					}
				}
				touchedIndex = -1;
				return true;
			case MotionEvent.ACTION_CANCEL:
				cancelChildTouchEvent = true;
				stopAll();
				return true;
			default:
				return true;
		}
	}

	private void startDrag() {
		if (touchedIndex < 0 || touchedIndex >= getChildCount()) return;
		cancelChildTouchEvent = true;
		dragIndex = touchedIndex;
		dragView = getChildAt(dragIndex);
		dragView.setScaleX(DRAG_SCALE);
		dragView.setScaleY(DRAG_SCALE);
		invalidate();
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		performHapticFeedback(android.view.HapticFeedbackConstants.LONG_PRESS);
		if (onDragListener != null) onDragListener.onDragStart();
	}

	/**
	 * Moves the dragged child to the place of the child it was dropped on, within the movable
	 * children, if the listener accepts.
	 */
	private void drop(int targetIndex) {
		int from = dragIndex;
		View view = dragView;
		endDrag();
		if (view == null || targetIndex < 0 || targetIndex == from) return;
		int to = Math.min(targetIndex, getMovableCount() - 1);
		if (to == from || to < 0) return;
		if (onRearrangeListener == null || onRearrangeListener.onRearrange(from, to)) {
			removeViewAt(from);
			addView(view, to);
		}
	}

	private void endDrag() {
		if (dragView == null) return;
		dragView.setTranslationX(0);
		dragView.setTranslationY(0);
		dragView.setScaleX(1f);
		dragView.setScaleY(1f);
		dragView = null;
		dragIndex = -1;
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(false);
		}
		if (onDragListener != null) onDragListener.onDragEnd();
	}

	/**
	 * The dragged child is drawn last, above the others.
	 */
	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		if (dragIndex < 0 || dragIndex >= childCount) return i;
		if (i == childCount - 1) return dragIndex;
		return i >= dragIndex ? i + 1 : i;
	}
}
