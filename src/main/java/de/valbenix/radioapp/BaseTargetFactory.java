/*
 * Supplies the TargetHandler for ITargetFactory and two helpers for the standard breadcrumbs, each
 * labelled from a string resource and linking through a SmartLink that carries only a page ID from
 * CommonFragmentConstants.
 */
package de.valbenix.radioapp;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.model.breadcrumb.BreadCrumbItemVO;
import de.valbenix.radioapp.util.SmartLink;

public abstract class BaseTargetFactory implements ITargetFactory {


    @Override
    public ITargetHandler constructTargetHandler(Context context) {
        // A null context is rejected with an unchecked exception instead of building a handler
        // that could not use it.
        if (context == null) {
            throw new RuntimeException("could not construct TargetHandler. context is null");
        }
        return new TargetHandler(context);
    }

    /** Constructs the default breadcrumb item pointing to the service overview */
    @NonNull
    protected BreadCrumbItemVO constructServiceBreadcrumb(Resources resources) {
        // The page ID is FN_SERVICE_OVERVIEW, whose value is "verkehr".
        SmartLink smartLink = new SmartLink.Builder().setPageID(CommonFragmentConstants.FN_SERVICE_OVERVIEW).build();
        return new BreadCrumbItemVO(resources.getString(R.string.breadcrumb_label_service), smartLink);
    }

    /** Constructs the default breadcrumb item pointing to the top news */
    @NonNull
    protected BreadCrumbItemVO constructTopNewsBreadcrumb(Resources resources) {
        SmartLink smartLink = new SmartLink.Builder().setPageID(CommonFragmentConstants.FN_TOPNEWS).build();
        return new BreadCrumbItemVO(resources.getString(R.string.breadcrumb_label_news), smartLink);
    }
}
