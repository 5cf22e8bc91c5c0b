/*
 * Counts page visits by watching the fragment back stack grow and asks the user to rate the app
 * after enough visits. The page count and the enabled flag are kept in RatingConfiguration. If
 * rating is disabled when the controller is built, no listener is attached, the activity reference
 * is empty and the controller stays inactive. The dialog's buttons either disable rating and
 * optionally open the store page, or reset the count.
 */
package de.valbenix.radioapp.controller;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.configuration.RatingConfiguration;

import java.lang.ref.WeakReference;

public class RatingController
{
    private static final String TAG = "RatingController";
    private static final int PAGE_COUNT_TO_DISPLAY_RATING = 50;
    public static final int MIN_BACKSTACK_COUNT_TO_DISPLAY_DIALOG = 2;

    private final WeakReference<FragmentActivity> activityWeakReference;

    private boolean enabled;

    /**
     * The last observed back stack size, compared on each change to detect pushes.
     */
    private int backStackEntryCount;

    private AlertDialog dialog;

    RatingConfiguration ratingConfiguration = new RatingConfiguration();

    public RatingController(FragmentActivity activity)
    {
        if (!ratingConfiguration.isRatingEnabled())
        {
            // An empty reference makes every later get() return null, so the methods that need the
            // activity return early.
            activityWeakReference = new WeakReference<>(null);

            return;
        }

        activityWeakReference = new WeakReference<>(activity);

        activity.getSupportFragmentManager().addOnBackStackChangedListener(backStackChangedListener);

        // Seeded with the current size, so the first change is compared against the real starting
        // state.
        backStackEntryCount = activity.getSupportFragmentManager().getBackStackEntryCount();

        enabled = true;
    }

    public void release()
    {
        FragmentActivity activity = activityWeakReference.get();

        if (activity != null)
        {
            activity.getSupportFragmentManager().removeOnBackStackChangedListener(backStackChangedListener);
        }

        if (dialog != null && dialog.isShowing())
        {
            dialog.dismiss();

            dialog = null;
        }

        enabled = false;
    }

    private final FragmentManager.OnBackStackChangedListener backStackChangedListener = new FragmentManager.OnBackStackChangedListener()
    {
        @Override
        public void onBackStackChanged()
        {
            FragmentActivity activity = activityWeakReference.get();

            if (activity == null)
            {
                return;
            }

            int lastBackStackCount = backStackEntryCount;

            backStackEntryCount = activity.getSupportFragmentManager().getBackStackEntryCount();

            // Only growth counts as a new page. For example, 1 to 2 counts, while 2 to 1 or an
            // unchanged size does not.
            boolean isNewPage = lastBackStackCount < backStackEntryCount;

            if (isNewPage)
            {
                onNewPageVisited();
            }
        }
    };

    public void onNewPageVisited()
    {
        if(ratingConfiguration == null)
        {
            return;
        }

        int pageCount = ratingConfiguration.increasePageViewCount();

        Log.i(TAG, "onNewPageVisited: " + pageCount);

        // Shown only after the count passes 50 and the back stack holds at least two entries. For
        // example, a count of 51 with two entries shows the dialog, but a count of 50 does not.
        if(pageCount > PAGE_COUNT_TO_DISPLAY_RATING && backStackEntryCount >= MIN_BACKSTACK_COUNT_TO_DISPLAY_DIALOG)
        {
            showRatingDialog();
        }
    }

    public void showRatingDialog()
    {
        FragmentActivity activity = activityWeakReference.get();

        if(activity == null)
        {
            return;
        }

        // The dialog cannot be cancelled, so it closes only through one of the three buttons. It
        // is kept in a field so release() can dismiss it.
        dialog = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog_Alert)
                .setCancelable(false)
                .setTitle(R.string.rating_dialog_title)
                .setMessage(R.string.rating_dialog_message)
                .setNegativeButton(R.string.rating_dialog_negative_button, onClickListener)
                .setNeutralButton(R.string.rating_dialog_neutral_button, onClickListener)
                .setPositiveButton(R.string.rating_dialog_positive_button, onClickListener)
                .show();
    }

    private final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            // The dialog closes on any button, so the reference is cleared first and release()
            // will not dismiss it again.
            RatingController.this.dialog = null;

            switch(which)
            {
                case AlertDialog.BUTTON_POSITIVE:

                    disableRating();
                    openRating();
                    break;

                case AlertDialog.BUTTON_NEGATIVE:

                    disableRating();
                    break;

                case AlertDialog.BUTTON_NEUTRAL:

                    // Rating stays enabled, and the dialog can return once the count again passes
                    // the threshold.
                    resetPageViewCount();
                    break;
            }
        }
    };

    private void openRating()
    {
        FragmentActivity activity = activityWeakReference.get();

        if(activity == null)
        {
            return;
        }

        final String appPackageName = activity.getPackageName();

        try
        {
            // Tries the store app's market scheme first and falls back to the web page when no
            // activity handles it.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        }
        catch(ActivityNotFoundException anfe)
        {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    private void disableRating()
    {
        if(ratingConfiguration != null)
        {
            ratingConfiguration.setRatingEnable(false);
        }

        // Also detaches the back-stack listener and marks the controller disabled for the rest of
        // its life.
        release();
    }

    private void resetPageViewCount()
    {
        if(ratingConfiguration != null)
        {
            ratingConfiguration.updatePageViewCount(0);
        }
    }

    public RatingConfiguration getRatingConfiguration()
    {
        return ratingConfiguration;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public AlertDialog getDialog()
    {
        return dialog;
    }
}
