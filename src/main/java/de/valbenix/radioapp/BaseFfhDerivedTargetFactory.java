/*
 * Fills three factory hooks with fixed choices: headlines use a GroteskTextView, and the weather
 * and speed-cam breadcrumb roots reuse the top-news and service breadcrumb builders.
 */
package de.valbenix.radioapp;

import android.content.Context;
import android.content.res.Resources;
import android.widget.TextView;

import de.valbenix.radioapp.model.breadcrumb.BreadCrumbItemVO;
import de.valbenix.radioapp.view.textview.GroteskTextView;

public abstract class BaseFfhDerivedTargetFactory extends BaseTargetFactory implements ITargetFactory {

    @Override
    @Deprecated
    public TextView constructHeadlineTextView(final Context context) {
        return new GroteskTextView(context);
    }

    @Override
    public BreadCrumbItemVO constructWeatherBreadcrumbRootItem(final Resources resources) {
        // Returns whatever the top-news builder returns, so weather and top news share a
        // breadcrumb root.
        return constructTopNewsBreadcrumb(resources);
    }

    @Override
    public BreadCrumbItemVO constructSpeedCamBreadcrumbRootItem(Resources resources) {
        return constructServiceBreadcrumb(resources);
    }
}
