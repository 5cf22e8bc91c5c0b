/*
 * Builds the handler, headline view and breadcrumb roots for the current target, reached through
 * one lazily created instance.
 */
package de.valbenix.radioapp;

import android.content.Context;
import android.content.res.Resources;
import android.widget.TextView;

import de.valbenix.radioapp.model.breadcrumb.BreadCrumbItemVO;

public interface ITargetFactory {

	ITargetHandler constructTargetHandler(final Context context);
	@Deprecated
	TextView constructHeadlineTextView(final Context context);
	BreadCrumbItemVO constructWeatherBreadcrumbRootItem(Resources resources);
	BreadCrumbItemVO constructSpeedCamBreadcrumbRootItem(Resources resources);
	
	public static class Instance {

		private static ITargetFactory instance;

		/**
		 * Creates TargetFactory on the first call and reuses it afterwards; any failure while
		 * creating it is rethrown as a RuntimeException.
		 */
		public static ITargetFactory get() {
			try {
				if (instance == null) {
					instance = new TargetFactory();
				}
				return instance;
			} catch (Exception e) {
				throw new RuntimeException("Cannot create target factory");
			}
		}

	}
	
}
