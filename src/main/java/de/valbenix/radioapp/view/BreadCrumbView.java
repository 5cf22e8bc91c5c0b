/*
 * Shows a horizontal breadcrumb trail whose labels are rebuilt from the item list on every change.
 * updateUI discards all children and creates at most maxChildCount labels, filtered through the
 * target handler. It then adds them left to right with dividers, dropping the preceding label when
 * the next one does not fit the width recorded by onSizeChanged. Clicks open an item's SmartLink
 * through the IMainActivity, which is held weakly, so a click does nothing useful until
 * setMainActivity has been called.
 */
package de.valbenix.radioapp.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.IFragmentController;
import de.valbenix.radioapp.IMainActivity;
import de.valbenix.radioapp.ITargetFactory;
import de.valbenix.radioapp.ITargetHandler;
import de.valbenix.radioapp.model.breadcrumb.BreadCrumbItemVO;
import de.valbenix.radioapp.util.Log;
import de.valbenix.radioapp.util.SmartLink;
import de.valbenix.radioapp.view.textview.FontedTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BreadCrumbView extends LinearLayout implements IBreadCrumbView {
    private static final String TAG = BreadCrumbView.class.getSimpleName();
    /**
     * Width from the last onSizeChanged, 0 before the first layout pass; a change of size does not
     * by itself rebuild the labels.
     */
    private int viewWidth;

    private List<BreadCrumbItemVO> items;
    /**
     * Upper limit on labels, read from resources; items beyond it stay in the list but are not
     * shown.
     */
    private int maxChildCount;
    private int dividerWidth;

    private int firstItemPaddingLeft;
    private int itemPaddingVertical;
    private int itemPaddingHorizontal;

    private boolean allBreadcrumbsClickable;
    /**
     * Held weakly so this view does not keep the activity alive; get() may return null once the
     * activity is gone.
     */
    private WeakReference<IMainActivity> mainActivity;

    private final OnClickListener onBreadCrumbItemClickListener = new OnClickListener() {


        @Override
        public void onClick(View v) {
            // Only views tagged with an item react; updateUI sets that tag on each label.
            if (v.getTag() instanceof BreadCrumbItemVO) {
                BreadCrumbItemVO item = (BreadCrumbItemVO) v.getTag();
                try{
                    SmartLink smartLink = item.getSmartLink();
                    IMainActivity mainAct = mainActivity.get();
                    if(mainAct != null){
	                    IFragmentController fragmentController = mainAct.getFragmentController();
                    	if (fragmentController != null) {
                    		if(smartLink != null){
                    			fragmentController.openSmartLink(smartLink);
                    		}else{
                    			Log.i(TAG, "onBreadCrumbItemClickListener: smartLink is null");
                    		}
                    	}
                    }
                }catch(Exception ex){
                	// Any exception thrown while resolving or opening the link is caught and only
                	// logged.
                	Log.e(TAG, "Unknown Exception: " + ex.getMessage());
                }
            }

        }

    };

    public BreadCrumbView(Context context) {
        super(context);
        // init is skipped in the layout editor, so items stays null there.
        if (!isInEditMode()) {
            init();
        }
    }

    public BreadCrumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            init();
        }
    }

    public BreadCrumbView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            init();
        }
    }

    public boolean isAllBreadcrumbsClickable() {
        return allBreadcrumbsClickable;
    }

    public void setAllBreadcrumbsClickable(boolean allBreadcrumbsClickable) {
        this.allBreadcrumbsClickable = allBreadcrumbsClickable;
        // Re-evaluates the listener on existing children in place, without rebuilding the labels.
        updateChildReferenceToClickListener();
    }

    public void setMainActivity(IMainActivity mainActivity) {
        this.mainActivity = new WeakReference<IMainActivity>(mainActivity);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only stores the width; the next updateUI uses it.
        viewWidth = w;
    }

    public void addItemToBreadCrumb(BreadCrumbItemVO item) {
        // An empty or null text is still added. Throwing and catching here only attaches a stack
        // trace to the warning, which shows the caller.
        if (item.getText() == null || item.getText().isEmpty()) {
            try {
                throw new Exception();
            } catch (Exception e) {
                Log.w(getClass().getSimpleName(), "Empty Breadcrumb added", e);
            }
        }
        items.add(item);
        updateUI();

    }

    public void addItemToBreadCrumb(String text) {
        this.addItemToBreadCrumb(new BreadCrumbItemVO(text));
    }

    public void addItemToBreadCrumb(int resID) {
        this.addItemToBreadCrumb(getContext().getString(resID));
    }

    /**
     * This does not call updateUI, so the current labels stay on screen until the next change. It
     * also resets allBreadcrumbsClickable.
     */
    public void clearBreadCrumb() {
        items.clear();
        allBreadcrumbsClickable = false;
    }

    public void addBreadCrumbList(List<BreadCrumbItemVO> source) {
        if (items != null && source != null) {
            items.addAll(source);

        }
        // Rebuilds even when nothing was added.
        updateUI();
    }

    public List<BreadCrumbItemVO> getItems() {
        return items;
    }

    public void setItems(List<BreadCrumbItemVO> items) {
        // Stores the caller's list itself, so the caller's later changes to it appear at the next
        // rebuild.
        this.items = items;
        updateUI();
    }

    private void init() {
        setOrientation(HORIZONTAL);

        items = new ArrayList<BreadCrumbItemVO>();
        Resources r = getResources();
        dividerWidth = r.getDimensionPixelSize(R.dimen.breadcrumb_divider_horizontal);

        maxChildCount = r.getInteger(R.integer.itemCount);
        firstItemPaddingLeft = r.getDimensionPixelSize(R.dimen.breadcrumb_padding_left);
        itemPaddingHorizontal = r.getDimensionPixelSize(R.dimen.listTitlebar_yellow_paddingLeftRight);
        itemPaddingVertical = r.getDimensionPixelSize(R.dimen.listTitlebar_yellow_paddingTopBottom);
    }

    private void updateChildReferenceToClickListener() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == null) continue;
            OnClickListener listener = null;

            // Dividers carry no item tag and fall to the else branch, which clears their listener.
            if (child.getTag() instanceof BreadCrumbItemVO) {
                if (shouldAttachClickListener((BreadCrumbItemVO) child.getTag())) {
                    listener = onBreadCrumbItemClickListener;
                }
                child.setOnClickListener(listener);
            } else {
                child.setOnClickListener(null);
            }
        }
    }

    private void updateUI() {
        // Starts from an empty row each time, so labels and dividers are never reused.
        removeAllViews();
        int size = items.size();

        if (size > maxChildCount) {
            size = maxChildCount;
        }

        // Without a target handler the bar stays empty, because removeAllViews has already run.
        ITargetHandler targetHandler = ITargetFactory.Instance.get().constructTargetHandler(getContext());

        if (targetHandler == null) {
            return;
        }

        ContextThemeWrapper bcWrapper = new ContextThemeWrapper(getContext(), R.style.BaseAppTheme_Breadcrumb_Text);

        List<View> panelsList = new ArrayList<View>();
        for (int i = 0; i < size; i++) {
            // The last visible label uses MATCH_PARENT, so it fills the remaining width.
            boolean isLastItem = i == size - 1;
            BreadCrumbItemVO item = items.get(i);

            TextView tv = new FontedTextView(bcWrapper);
            // Only the first label gets firstItemPaddingLeft; every other label uses
            // itemPaddingHorizontal on both sides.
            int paddingLeft = i == 0 ? firstItemPaddingLeft : itemPaddingHorizontal;
            tv.setPadding(paddingLeft, itemPaddingVertical, itemPaddingHorizontal, itemPaddingVertical);
            tv.setText(targetHandler.interceptHeadline(item.getText()));
            int width = isLastItem ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
            tv.setLayoutParams(new LayoutParams(width, LayoutParams.WRAP_CONTENT));
            tv.setTag(item);

            if (shouldAttachClickListener(item)) {
                tv.setOnClickListener(onBreadCrumbItemClickListener);
            }

            panelsList.add(tv);
        }

        int widthLeft = viewWidth;
        View previousView = null;
        View divider = null;
        boolean containsDivider = false;

        for (View nextView : panelsList) {

            // measure(0, 0) means UNSPECIFIED on both axes, which gives each label its natural
            // width.
            nextView.measure(0, 0);
            int nextWidth = nextView.getMeasuredWidth();
            // The check is strictly less. For example, with viewWidth 300, labels of 120 and 100
            // and 2 px dividers: 300 - 120 - 2 = 178, then 178 - 100 - 2 = 76 left for the next
            // label.
            if (nextWidth < widthLeft) {
                addView(nextView);
                widthLeft = widthLeft - nextWidth;
            } else if (previousView != null) {
                // ersetzt das vorherige Element, wenn der Platz nicht reicht
                removeView(previousView);
                // divider still refers to the one added after previousView, so removing it returns
                // its width to the budget, along with previousView's width just below.
                if (containsDivider) {
                    removeView(divider);
                    widthLeft = widthLeft + dividerWidth;
                }
                previousView.measure(0, 0);
                widthLeft = widthLeft + previousView.getMeasuredWidth();
                addView(nextView);
                widthLeft = widthLeft - nextWidth;
            }

            // Every label except the last in panelsList is followed by a divider, which is added
            // even when that label itself was not placed.
            if (panelsList.indexOf(nextView) != panelsList.size() - 1) {
                divider = addDivider();
                containsDivider = divider != null;
                if (containsDivider) {
                    widthLeft = widthLeft - dividerWidth;
                }
            }

            // Records the label just handled, whether or not it was placed, as the one to replace
            // next.
            previousView = nextView;
        }

    }

    /**
     * Items whose smart link contains a page ID are clickable, or all items when
     * allBreadcrumbsClickable is set.
     */
    private boolean shouldAttachClickListener(BreadCrumbItemVO item) {
        boolean shouldAttachClickListener = allBreadcrumbsClickable;
        SmartLink smartLink = item.getSmartLink();
        if(smartLink != null){
        	shouldAttachClickListener = shouldAttachClickListener || smartLink.containPageID();
        }

        return shouldAttachClickListener;
    }

    /**
     * Appends the divider to the end of the row at once and returns it, so updateUI can remove it
     * if the label before it is later replaced.
     */
    private View addDivider() {
        View bcv = new View(getContext());
        bcv.setBackgroundResource(R.color.toolbar_breadcrumb_divider);

        bcv.setLayoutParams(new LayoutParams(dividerWidth, LayoutParams.MATCH_PARENT));

        addView(bcv);
        return bcv;
    }
}
