/*
 * Base class that ties each fragment's lifecycle to shared app services and offers view, image and
 * layout helpers to subclasses. onCreate reads the SHOW_CONFIG argument and fetches the target
 * factory. onViewCreated stores the root view that the banner helpers search, and onDestroyView
 * clears it only after destroying the banners. Between onResume and onPause a local receiver for
 * "update-location" is registered and forwards location extras to overridable hooks. The paused
 * flag makes onResume resume banners only after a real pause.
 */
package de.valbenix.radioapp.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.IFragmentController;
import de.valbenix.radioapp.IMainActivity;
import de.valbenix.radioapp.ITargetFactory;
import de.valbenix.radioapp.ITargetHandler;
import de.valbenix.radioapp.adapter.imagepager.ImagePagerAdapter;
import de.valbenix.radioapp.adapter.imagepager.ImagePagerItemList;
import de.valbenix.radioapp.advertisement.banner.BannerFrameView;
import de.valbenix.radioapp.internal.base.BaseDaggerFragment;
import de.valbenix.radioapp.internal.dagger.component.ActivityComponent;
import de.valbenix.radioapp.model.CssVO;
import de.valbenix.radioapp.model.ScaledImageVO;
import de.valbenix.radioapp.model.dao.CssDAO;
import de.valbenix.radioapp.model.socialmedia.SocialMediaVO;
import de.valbenix.radioapp.network.DownloadImageAsyncHelper;
import de.valbenix.radioapp.util.AnimationUtil;
import de.valbenix.radioapp.util.ImageUtil;
import de.valbenix.radioapp.util.Log;
import de.valbenix.radioapp.util.NetworkUtil;
import de.valbenix.radioapp.util.OnGlobalLayoutUtil;
import de.valbenix.radioapp.util.SimpleAnimationListener;
import de.valbenix.radioapp.view.SocialMediaView;
import de.valbenix.radioapp.view.dialog.NoConnectionDialog;
import de.valbenix.radioapp.view.pager.InfinitePagerAdapter;
import de.valbenix.radioapp.view.pager.PagerContainer;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public class BaseFragment extends BaseDaggerFragment {

	private static final String TAG = "BaseFragment";
	public static final String SHOW_CONFIG = "showConfig";
	private View fragmentRootView;
	protected boolean mShowConfigMenu;

	private ITargetFactory targetFactory;

	public final ITargetFactory getTargetFactory() {
		return targetFactory;
	}

	private boolean paused;

	/**
	 * Forwards each extra separately, so one intent can carry a location, an availability flag or
	 * both. The key strings must match the sender's exactly. Availability falls back to true only
	 * when the key is present but not a boolean.
	 */
	private final BroadcastReceiver locationBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && intent.getExtras() != null) {
				if (intent.getExtras().containsKey(
						"current-location"))
					onLocationChanged(intent
							.<Location> getParcelableExtra("current-location"));

				if (intent.getExtras().containsKey(
						"loaction-availability"))
					onLocationAvailability(intent
							.getBooleanExtra(
									"loaction-availability",
									true));
			}
		}
	};

	/**
	 * Nothing is injected here; a subclass that needs injection overrides this.
	 */
	@Override
	protected void injectFragment(final ActivityComponent component) {

	}

	/**
	 * Counter shared by every call on this instance, so successive calls keep returning higher
	 * ids.
	 */
	int fID = 0;

	/* find an unused view id, viewer MUST not be null */
	public int findUnusedId(View viewer) {
		while (viewer.findViewById(++fID) != null)
			;
		return fID;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {

		// Arguments are read before super.onCreate. Without a bundle, or when the key is absent,
		// mShowConfigMenu keeps its current value or becomes false.
		Bundle args = getArguments();
		targetFactory = ITargetFactory.Instance.get();
		if (null != args) {
			try {
				/*
				 * showConfig specifies, if the special config menu for this
				 * fragment should be shown
				 */
				mShowConfigMenu = args.getBoolean(SHOW_CONFIG, false);

				Log.d(TAG, getClass().getSimpleName()
						+ " onCreate (extends BaseFragment) / CATEGORY = "
						+ args.getCharSequence("CATEGORY"));
			} catch (Exception ex) {
				// A failure is only logged, so the flag keeps whatever value it already had.
				Log.e("failed SHOW_CONFIG getBoolean",
						Log.getStackTraceString(ex));
			}

		} else {
			Log.d(TAG, getClass().getSimpleName()
					+ " onCreate (extends BaseFragment) / NO BUNDLE");
		}

		super.onCreate(savedInstanceState);

	}

	/**
	 * Gives null when the fragment is detached or its activity does not implement IMainActivity,
	 * so callers must check.
	 */
	@Nullable
	public IFragmentController getFragmentController() {

		@Nullable
		final FragmentActivity activity = getActivity();
		if (activity instanceof IMainActivity) {
			IMainActivity mainActivity = (IMainActivity) activity;
			return mainActivity.getFragmentController();
		}

		return null;
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		Log.d(TAG, getClass().getSimpleName() + " onViewStateRestored");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d(TAG, getClass().getSimpleName() + " onSaveInstanceState");
	}

	@Override
	@Nullable
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		Log.d(TAG, getClass().getSimpleName() + " onCreateView");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Log.d(TAG, getClass().getSimpleName() + " onViewCreated");

		// Stored for the banner helpers below. It is valid only between this call and
		// onDestroyView.
		this.fragmentRootView = view;
		// Replays an error page shown earlier, so it survives recreation of the view.
		if (this.errorPageShown) {
			displayErrorPage();
		}
	}

	@Override
	public void onDestroyView() {

		Log.d(TAG, getClass().getSimpleName() + " onDestroyView");

		// Runs before the root view is cleared, because destroyBannerFrameView finds banners
		// through getFragmentRootView.
		destroyBannerFrameView(R.id.banner_frame_view1);
		destroyBannerFrameView(R.id.banner_frame_view);

		super.onDestroyView();

		this.fragmentRootView = null;
	}

	public final View getFragmentRootView() {
		return fragmentRootView;
	}

	public final boolean isPaused() {
		return paused;
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i(TAG, getClass().getSimpleName() + " onStart");

	}

	@Override
	public void onResume() {
		Log.d(TAG, getClass().getSimpleName() + " onResume");
		super.onResume();

		// Paired with the unregister in onPause, so location broadcasts reach the hooks only while
		// the fragment is resumed.
		registerBroadcastReceiver();

		// paused is false on the first resume, so banners are resumed only after an onPause has
		// marked them paused.
		if (this.paused) {
			resumeBannerFrameView(R.id.banner_frame_view1);
			resumeBannerFrameView(R.id.banner_frame_view);
			this.paused = false;
		}
	}

	@Override
	public void onPause() {
		Log.d(TAG, getClass().getSimpleName() + " onPause");
		// Set before super.onPause, so isPaused already reports true while the pause runs.
		this.paused = true;
		super.onPause();

		unregisterBroadcastReceiver();

		pauseBannerFrameView(R.id.banner_frame_view1);
		pauseBannerFrameView(R.id.banner_frame_view);
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG, getClass().getSimpleName() + " onStop");
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, getClass().getSimpleName() + " onDestroy");
		super.onDestroy();
		// getTargetHandler can fetch the handler again from the activity, but getTargetFactory
		// returns null from now on.
		this.targetHandler = null;
		this.targetFactory = null;
	}

	/**
	 * The three banner helpers do nothing when there is no root view or the id does not resolve to
	 * a BannerFrameView.
	 */
	protected final void resumeBannerFrameView(int bannerFrameId) {
		final View fragmentRootView = getFragmentRootView();
		if (fragmentRootView != null) {
			View view = fragmentRootView.findViewById(bannerFrameId);
			if (view instanceof BannerFrameView) {
				BannerFrameView bannerFrameView = (BannerFrameView) view;
				bannerFrameView.onResume();
			}
		}
	}

	protected final void pauseBannerFrameView(int bannerFrameId) {
		final View fragmentRootView = getFragmentRootView();
		if (fragmentRootView != null) {
			View view = fragmentRootView.findViewById(bannerFrameId);
			if (view instanceof BannerFrameView) {
				BannerFrameView bannerFrameView = (BannerFrameView) view;
				bannerFrameView.onPause();
			}
		}
	}

	protected final void destroyBannerFrameView(int bannerFrameId) {
		final View fragmentRootView = getFragmentRootView();
		if (fragmentRootView != null) {
			View view = fragmentRootView.findViewById(bannerFrameId);
			if (view instanceof BannerFrameView) {
				BannerFrameView bannerFrameView = (BannerFrameView) view;
				bannerFrameView.onDestroy();
			}
		}
	}

	private ITargetHandler targetHandler;

	/**
	 * Cached lazily from an IMainActivity host. It stays null while no such activity is attached,
	 * and once cached it is not refreshed until onDestroy clears it.
	 */
	public ITargetHandler getTargetHandler() {

		if (targetHandler == null && getActivity() instanceof IMainActivity) {
			IMainActivity mainActivity = (IMainActivity) getActivity();
			targetHandler = mainActivity.getTargetHandler();
		}

		return targetHandler;
	}

	protected void setViewVisible(View parentView, int id, boolean visible) {
		if (parentView != null) {
			setViewVisible(parentView.findViewById(id), visible);
		}
	}

	protected void setViewVisible(View view, boolean visible) {
		if (view != null) {
			// Hidden views use GONE rather than INVISIBLE, so they take no space in the layout.
			view.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	protected void setViewsVisible(ArrayList<View> viewlist, boolean visible) {
		for(View view : viewlist){
			setViewVisible(view, visible);
		}
	}

	/* view ids have to consist of a prefix that is followed by consecutive numbers between 1 and viewNum */
	protected ArrayList<View> getViews(View parentView, String viewPrefixName, int viewNum) {
		ArrayList<View> views = new ArrayList<View>();
		if(parentView != null){
			for (int i = 1; i <= viewNum; i++) {
				int viewId = getActivity().getResources().getIdentifier(viewPrefixName + i, "id", getActivity().getPackageName());
				// Names with no matching id (0) are skipped, but a null from findViewById is still
				// added, so the list may contain nulls.
				if(viewId > 0) views.add(parentView.findViewById(viewId));
			}
		}
		return views;
	}

	/**
	 * parentView must not be null. Unlike the prefix overload, this one drops children that are
	 * not found.
	 */
	protected ArrayList<View> getViews(View parentView, ArrayList<Integer> childIds){
		ArrayList<View> views = new ArrayList<>();
		for(Integer childId : childIds){
			View childView = parentView.findViewById(childId);
			if(childView != null) views.add(childView);
		}
		return views;
	}

	protected void connectClickListener(View parentView, ArrayList<Integer> childIds, View.OnClickListener listener){
		ArrayList<View> views = getViews(parentView, childIds);
		connectClickListener(views, listener);
	}

	protected void connectClickListener(ArrayList<View> views, View.OnClickListener listener){
		for(View view : views){
			connectClickListener(view, listener);
		}
	}
	protected void connectClickListener(View view, View.OnClickListener listener){
		if(view != null) view.setOnClickListener(listener);
	}

	public boolean showConfigMenu() {
		return mShowConfigMenu;
	}

	public void setShowConfigMenu(boolean showConfigMenu) {
		mShowConfigMenu = showConfigMenu;
	}

	/**
	 * Cached per fragment instance, so the flags of the first load decide the data and the flags
	 * of later calls are ignored.
	 */
	private CssVO cssVo;

	protected String loadCssStyles(boolean withCache, boolean withUpdate) {
		CssVO cssVO = loadCss(withCache, withUpdate);
		String styles = "";
		if (cssVO != null) {
			styles = cssVO.getStyles();
		}
		// Empty string when no CSS could be loaded.
		return styles;

	}

	protected CssVO loadCss(boolean withCache, boolean withUpdate) {
		if (cssVo == null) {
			cssVo = new CssDAO(getActivity(), withCache, withUpdate).getData();
		}
		return cssVo;
	}

	protected void displayNoConnectionDialogOnNoConnection() {
		FragmentActivity activity = getActivity();
		// The dialog is shown only when an activity exists and NetworkUtil reports no connection.
		// Errors from showing it are logged and swallowed.
		if (activity != null && !NetworkUtil.isConnected(activity)) {
			try {
				NoConnectionDialog connectionDialog = new NoConnectionDialog();
				connectionDialog.show(getActivity().getSupportFragmentManager(),
						"no connection dialog");
			} catch (Exception exc) {
				Log.e(TAG, "Unknown Exception: " + exc.getMessage());
			}
		}
	}

	/**
	 * Remembered so onViewCreated can show the error page again on a recreated view.
	 */
	private boolean errorPageShown = false;

	protected void displayErrorPage() {
		View view = getView();
		// When there is no view, or the root is not a ViewGroup, nothing is shown and the flag
		// stays unset.
		if (view != null && view instanceof ViewGroup) {

			ViewGroup viewGroup = (ViewGroup) view;
			// The fragment's own content is discarded and replaced by view_error_page.
			viewGroup.removeAllViews();
			LayoutInflater.from(getActivity()).inflate(
					R.layout.view_error_page, viewGroup);
			this.errorPageShown = true;
			view.setVisibility(View.VISIBLE);
		}
	}

	protected void hideKeyboard() {
		try {
			Activity activity = getActivity();
			if (activity != null) {
				InputMethodManager imm = (InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// If no view has focus, getCurrentFocus() gives null and the resulting exception
				// is caught below, so the call simply does nothing.
				imm.hideSoftInputFromWindow(activity.getCurrentFocus()
						.getWindowToken(), 0);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	protected String getHtmlImageSrc(ScaledImageVO scaledImageVO,
			ScaledImageVO.ImageSize imageSize) {
		return getHtmlImageSrc(scaledImageVO.getImageUri(imageSize));
	}

	protected String getHtmlImageSrc(Uri imageUri) {
		String htmlImageSrc = "";
		try {

			// Blocks the calling thread until Glide has loaded the image at full size.
			Bitmap resource = Glide.with(getActivity()).asBitmap().load(imageUri).submit(
					Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
			if (resource != null) {
				ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
				// Re-encodes as PNG, whatever the source format was, and wraps it as a data URI
				// that can go straight into an HTML img src.
				resource.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
				String encoded = Base64.encodeToString(
						byteStream.toByteArray(), Base64.DEFAULT);
				htmlImageSrc = "data:image/png;base64,"
						+ encoded;
			}

		} catch (InterruptedException | ExecutionException e) {
			// no image available
		}
		// Empty string when loading was interrupted or failed.
		return htmlImageSrc;
	}

	protected void loadImageAsync(View parentView, int imgId, ScaledImageVO url,
			final String imgType) {
		DownloadImageAsyncHelper.loadImageAsync(getActivity(), parentView,
				imgId, url, imgType);
	}

	protected void loadImageAsync(final ImageView view, ScaledImageVO imageUrl,
			final String imgType) {
		DownloadImageAsyncHelper.loadImageAsync(getActivity(), view, imageUrl,
				imgType);
	}

	/**
	 * The int is passed on to the helper unchanged.
	 */
	protected void loadImageAsync(final ImageView view, Uri uri, int ignored) {
		DownloadImageAsyncHelper.loadImageAsync(getActivity(), view, uri,
				ignored);
	}

	protected ScaledImageVO.ImageSize getDesiredImageSize(ImageView view, String imgType) {
		return DownloadImageAsyncHelper.getDesiredImageSize(getActivity(),
				view, imgType);
	}

	protected void setViewText(View parentView, int childId, String text){
		// The child must be a TextView or absent, otherwise the cast throws. parentView must not
		// be null.
		TextView textView = (TextView)parentView.findViewById(childId);
		if(textView != null) textView.setText(text);
	}

	protected void destroyGallery(Context context,
			View v) {
		PagerContainer pagerContainer = (PagerContainer)v.findViewById(R.id.pagerContainer);
		// Without a pager container there is nothing to tear down.
		if (pagerContainer == null)
			return;

		ViewPager viewPager = pagerContainer.getViewPager();

		if (pagerContainer != null)
			pagerContainer.removeAllViews();
		if (viewPager != null)
			viewPager.removeAllViews();

	}

	@Deprecated
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void fillImageGallery(Context context, ImagePagerItemList list,
			View v, int trackingAction, String trackingLabel,
			int screenTrackingNameResId) {
		this.fillImageGallery(context, list, v, trackingAction, trackingLabel, getString(screenTrackingNameResId));
	}

	@Deprecated
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void fillImageGallery(Context context, ImagePagerItemList list,
			View v, int trackingAction, String trackingLabel, String screenTrackingName) {
		// A null container is ignored. Otherwise v must contain both pagerContainer and
		// paginaContainer, or this throws.
		if (v == null) {
			return;
		}
		v.setVisibility(View.VISIBLE);

		ImagePagerAdapter adapter = new ImagePagerAdapter(context, list);
		PagerContainer pagerContainer = (PagerContainer) v
				.findViewById(R.id.pagerContainer);
		pagerContainer.setTrackingAction(trackingAction);
		pagerContainer.setTrackingLabelString(trackingLabel);
		pagerContainer.setScreenTrackingName(screenTrackingName);
		ViewPager pager = pagerContainer.getViewPager();

		Resources res = null;

		if (context != null) {
			res = context.getResources();
		}

		// The pager is resized except on a tablet in landscape, and also when there are no
		// resources. For example, a content width of 1080 gives a height of (int) 607.5 = 607.
		if (res == null || !res.getBoolean(R.bool.isTablet)
				|| res.getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
			int contentWidth = ImageUtil.getContentWidth(getActivity());
			pager.getLayoutParams().width = contentWidth;
			// 0.5625 is 9/16, so the pager keeps a 16:9 shape, as on the morning show page.
			pager.getLayoutParams().height = (int) ((float) contentWidth * 0.5625f);
		}

		// The infinite adapter wraps the real one; getRealCount below gives the number of actual
		// images, one indicator dot each.
		pager.setAdapter(new InfinitePagerAdapter(adapter));
		// Keeps two pages on each side of the current one in memory.
		pager.setOffscreenPageLimit(2);
		pager.setPageMargin(15);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			pager.setClipChildren(false);
		} else {
			pager.setClipChildren(false);
		}

		final LinearLayout paginaContainer = (LinearLayout) v
				.findViewById(R.id.paginaContainer);
		pagerContainer.setPaginaContainer(paginaContainer);

		paginaContainer.removeAllViews();
		int counts = ((InfinitePagerAdapter) pager.getAdapter()).getRealCount();
		for (int i = 0; i < counts; i++) {
			ImageView pager_point = new ImageView(context);
			pager_point.setImageResource(R.drawable.slider_page_indicator);
			pager_point.setBackgroundResource(R.drawable.pagina_border);
			paginaContainer.addView(pager_point);
		}

		// The first dot starts selected. An empty list leaves no dots.
		if (paginaContainer.getChildCount() > 0) {
			paginaContainer.getChildAt(0).setSelected(true);
		}

	}

	/**
	 * null means the resource has not been read yet.
	 */
	private Boolean isTablet = null;

	protected boolean isTablet() {
		try{
			if (isTablet == null) {
				isTablet = getResources().getBoolean(R.bool.isTablet);
			}

			return isTablet;
		} catch (Exception e){
			return false;
		}
	}

	protected boolean isLandscape() {
		// Not cached, so it always reflects the current configuration.
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	protected boolean isTabletAndLandscape() {
		return isTabletLandscape();
	}

	protected boolean isTabletLandscape() {
		return isTablet() && isLandscape();
	}

	public void initSocialMedia(ViewGroup mediaSharer,
			SocialMediaVO socialMediaVO) {
		// Nothing changes when either argument is null. Otherwise old children are cleared before
		// the new views are built.
		if (mediaSharer == null)
			return;

		if (socialMediaVO == null)
			return;

		mediaSharer.removeAllViews();
		new SocialMediaView.Builder(mediaSharer)
				.fromSocialMediaVO(socialMediaVO).build();
	}

	/**
	 * Empty hook for subclasses. It is called only while the receiver is registered, that is
	 * between onResume and onPause.
	 */
	protected void onLocationChanged(Location location) {

	}

	protected void onLocationAvailability(boolean availabe) {

	}

	protected void makeViewGroupsHeightMatchParent(ViewGroup viewGroup) {
		makeViewGroupsHeightMatchParent((View) viewGroup);
	}

	/**
	 * Missing params are replaced with MATCH_PARENT in both dimensions, while existing params have
	 * only their height changed.
	 */
	protected void makeViewGroupsHeightMatchParent(View view) {
		if (view == null) {
			return;
		}

		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		} else {
			params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		}

		view.setLayoutParams(params);
	}

	@SuppressWarnings("deprecation")
	public void removeOnGlobalLayoutListener(View view,
			ViewTreeObserver.OnGlobalLayoutListener listener) {
		OnGlobalLayoutUtil.removeOnGlobalLayoutListener(view, listener);
	}


	public void makePhoneCall(String phoneNumber) {
		// ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
		Intent callIntent = new Intent(Intent.ACTION_DIAL);
		// Trims and URI-encodes the number, for example " 0123 45 " becomes "tel:0123%2045".
		// phoneNumber must not be null.
		callIntent.setData(Uri.parse("tel:" + Uri.encode(phoneNumber.trim())));
		callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(callIntent);
	}

	private void registerBroadcastReceiver() {
		IntentFilter intentFilter = new IntentFilter(
				"update-location");

		// Relies on getActivity() being non-null, which holds while resuming and pausing.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				this.locationBroadcastReceiver, intentFilter);
	}

	private void unregisterBroadcastReceiver() {
		LocalBroadcastManager.getInstance(getActivity())
				.unregisterReceiver(this.locationBroadcastReceiver);
	}

	/**
	 * Lets the target handler rewrite the headline when one is available; otherwise it is returned
	 * unchanged.
	 */
	protected String interceptHeadlineByTarget(String headline) {
		final ITargetHandler targetHandler = getTargetHandler();
		if (targetHandler != null) {
			return targetHandler.interceptHeadline(headline);
		}
		return headline;
	}

	protected void onStartContentAnimation() {
	}

	protected void onFinishedContentAnimation() {
	}

	/**
	 * Hides contentContainer, then slides loadingDataContainer in: on start it becomes visible and
	 * onStartContentAnimation runs, and on end contentContainer is hidden and
	 * onFinishedContentAnimation runs. Weak references keep the listener from holding the views
	 * alive, and each is cleared after use.
	 */
	public void startContentAnimation(@Nullable final View loadingDataContainer, @Nullable final View contentContainer) {
		final WeakReference<View> contentInnerContainerWeakReference = new WeakReference<>(
				loadingDataContainer);
		final WeakReference<View> contentContainerWeakReference = new WeakReference<>(
				contentContainer);

		// Without a view to animate, only the content container is hidden and neither hook runs.
		if (loadingDataContainer == null) {
			if (contentContainer != null) {
				contentContainer.setVisibility(View.GONE);
			}
			return;
		}

		final Context context = loadingDataContainer.getContext();
		if (contentContainer != null) {
			contentContainer.setVisibility(View.GONE);
		}

		AnimationUtil.slideInContent(context, loadingDataContainer, new SimpleAnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				super.onAnimationStart(animation);
				// when the slide in animation starts, the animated view gets visible
				View viewToAnimate = contentInnerContainerWeakReference.get();
				if (viewToAnimate != null) {
					viewToAnimate.setVisibility(View.VISIBLE);
				}
				contentInnerContainerWeakReference.clear();
				onStartContentAnimation();
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				super.onAnimationEnd(animation);
				View viewToHide = contentContainerWeakReference.get();
				if (viewToHide != null) {
					viewToHide.setVisibility(View.GONE);
				}
				contentContainerWeakReference.clear();
				onFinishedContentAnimation();
			}
		});
	}

}
