/*
 * Declares how the main activity drives fragment navigation: creating the start tile screen,
 * opening fragments from option objects or smart links, and clearing the back stack.
 * onCreateActivity receives the hosting BaseMainActivity, and onDestroyActivity is the matching
 * teardown hook. The string constants are keys for argument bundles shared by the fragments opened
 * this way. The two nested interfaces carry a request. One describes a ready fragment or a
 * fragment name, plus back-stack, animation and layout settings. The other names a fragment to
 * build from a smart link and its arguments.
 */
package de.valbenix.radioapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.animation.Animation;

import de.valbenix.radioapp.util.SmartLink;

public interface IFragmentController {

	/**
	 * The string values, not the constant names, are what ends up in a bundle, so changing a value
	 * makes bundles written under the old key unreadable.
	 */
	String BUNDLE_KEY_ARTICLE_ID = "ARTICLE_ID";
	String BUNDLE_KEY_BREAD_CRUMB_ITEMS = "BREADCRUMB_LIST";
	String BUNDLE_KEY_AD_TRACKING_ID = "AD_TRACKING_ID";
	String BUNDLE_KEY_SCREEN_TRACKING_ID = "SCREEN_TRACKING_ID";
	String BUNDLE_KEY_TRACKING_ID = "TRACKING_ID";
	String BUNDLE_KEY_CATEGORY = "CATEGORY";
	String BUNDLE_KEY_URL = "URL";
	String BUNDLE_KEY_PAGE_ID = "PARAMETER_PAGE_ID";
	String BUNDLE_KEY_TOPIC_TITLE = "TOPIC_TITLE";
	String BUNDLE_KEY_ADDITIONAL_TOPIC_TITLE = "TOPIC_ADDITIONAL_TITLE";
	String BUNDLE_KEY_DISPLAYED_CATEGORY = "DISPLAYED_CATEGORY";
	String BUNDLE_KEY_IS_NEWS_ARTICLE = "IS_NEWS";
	String CALL_CREATE_FRAGMENT_FROM_BREADCRUMBS_BUNDLE_KEY = "CALL_CREATE_FRAGMENT_FROM_BREADCRUMBS";
	String BUNDLE_KEY_IS_UNKNOWN_TOPIC_PAGE = "TOPIC_UNKOWN_PAGE";

	/**
	 * Creates the (start) TileFragment
	 */
	void initTileFragment();

	@Deprecated
	void createFragment(Fragment fragment, boolean addToBackStack);

	void createFragment(IFragmentCreateOptions item);

	/**
	 * Opens a smartlink.
	 */
	void openSmartLink(SmartLink smartLink);

	@Deprecated
	void createFragmentByName(final String fragmentName, final Bundle args, boolean animated);

	/**
	 * Opens a smartlink given as string.
	 */
	void openSmartLink(String smartLinkString);

	@Deprecated
	void showRadioHelp();

	void clearBackStack(Animation.AnimationListener listener, boolean showAd);

	void openFragment(IFragmentBuildOptions item, boolean doAnimation);

	void onCreateActivity(BaseMainActivity activity);

	void onDestroyActivity();
	
	public interface IFragmentCreateOptions {
		public boolean isAddToBackStack();
		public String getBackstackTag();
		public void setBackstackTag(String tag);
		public boolean isAnimation();
		public boolean isDoNotOpenAgainIfAlreadyActive();
		public Integer getLayoutId();
		public Fragment getFragment();
		public String getFragmentName();
		public boolean isShowConfigMenu();
	}
	
	public interface IFragmentBuildOptions {
		public SmartLink getSmartLink();
		public String getName();
		public Bundle getArguments();
	}

}
