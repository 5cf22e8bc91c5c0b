/*
 * Shows an inflated layout as a long toast placed up and to the left of an anchor view.
 * makeToolTip builds the toast and passes it to positionToast. positionToast measures the toast's
 * view and sets top-left gravity offsets measured from the window's visible display frame. The
 * context must be an Activity, because its window is read.
 */
package de.valbenix.radioapp.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

public class ToolTipToast extends Toast {

    //region constructors

    public ToolTipToast(Context context) {
        super(context);
    }

    //endregion constructors

    //region public methods

    public static Toast makeToolTip(Context context, int layoutResId, View anchorView) {

        // Inflate the message layout
        View layout = LayoutInflater.from(context).inflate(layoutResId, null);

        // Create the toast and position it above the anchor view
        Toast toast = new Toast(context);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_LONG);
        positionToast(toast, anchorView, ((Activity)context).getWindow());

        return toast;
    }

    public static void positionToast(Toast toast, View anchor, Window window) {
        Rect rect = new Rect();
        window.getDecorView().getWindowVisibleDisplayFrame(rect);

        int[] location = new int[2];
        anchor.getLocationInWindow(location);

        // The anchor's window coordinates are shifted by the visible frame's origin so the offsets
        // match where a toast's gravity is measured from.
        int anchorLeft = location[0] - rect.left;
        int anchorTop = location[1] - rect.top;

        DisplayMetrics metrics = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // UNSPECIFIED lets the view report its natural width rather than fit the screen.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.UNSPECIFIED);

        toast.getView().measure(widthMeasureSpec, heightMeasureSpec);
        int toastWidth = toast.getView().getMeasuredWidth();
        toast.getView().getMeasuredHeight();

        // For example, with anchor left 200, width 80 and toast width 150, x is 200 + (20 - 150) =
        // 70, so the toast ends 20 px into the anchor.
        int xOffset = anchorLeft + (anchor.getWidth() / 4 - toastWidth);
        // With anchor top 500 and height 40, y is 470, putting the toast's top 30 px above the
        // anchor.
        int yOffset = anchorTop - (int) (anchor.getHeight() * 0.75);

        toast.setGravity(Gravity.LEFT | Gravity.TOP, xOffset, yOffset);
    }

    //endregion public methods

}
