/*
 * Shows the school closure page: a teaser image and text, one box per region listing its affected
 * schools, a form for reporting a closure, and a grid of traffic tiles. onCreate starts one
 * download of the page data and its CSS, while onCreateView inflates the layout with the content
 * hidden. init renders only when both m_schulausfaelle and m_style are set, so it takes effect
 * from whichever of onCreateView or the download callback comes last. Once the content animation
 * ends, the submit button is wired and the tiles are added. A complete form is posted through
 * AsyncHttpPostTask, and on success the fields are cleared and the form is replaced by a success
 * text.
 */
package de.valbenix.radioapp.fragments.service;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.IMainActivity;
import de.valbenix.radioapp.MainActivity;
import de.valbenix.radioapp.advertisement.AdController;
import de.valbenix.radioapp.fragments.BaseFormFragment;
import de.valbenix.radioapp.fragments.IMenuFragment;
import de.valbenix.radioapp.fragments.MenuFragment;
import de.valbenix.radioapp.internal.dagger.component.ActivityComponent;
import de.valbenix.radioapp.model.CssVO;
import de.valbenix.radioapp.model.ScaledImageVO.ImageSize;
import de.valbenix.radioapp.model.breadcrumb.BreadCrumbItemVO;
import de.valbenix.radioapp.model.dao.CssDAO;
import de.valbenix.radioapp.model.traffic.RegionVO;
import de.valbenix.radioapp.model.traffic.SchoolVO;
import de.valbenix.radioapp.model.traffic.SchulausfaelleVO;
import de.valbenix.radioapp.model.traffic.dao.SchulausfaelleDAO;
import de.valbenix.radioapp.network.AsyncDownloadTask;
import de.valbenix.radioapp.network.AsyncHttpPostTask;
import de.valbenix.radioapp.network.IAsyncDownloadTaskCallbacks;
import de.valbenix.radioapp.network.IAsyncHttpPostTaskCallbacks;
import de.valbenix.radioapp.tracking.GlobalTracker;
import de.valbenix.radioapp.util.FileLoader;
import de.valbenix.radioapp.util.Log;
import de.valbenix.radioapp.util.SmartLink;
import de.valbenix.radioapp.util.view.SpannableHelper;
import de.valbenix.radioapp.view.tile.TrafficTileGridView;

import java.io.File;
import java.util.Hashtable;
import java.util.Map;

import javax.inject.Inject;

public class SchulausfaelleFragment extends BaseFormFragment {

	/**
	 * Tag for the warning logged when a form submit fails.
	 */
	private final String LOG_TAG = "SCHULAUSFAELLE";

	/**
	 * Set in onAttach, cleared in onDetach and set again in onCreateView, so it is null while the
	 * fragment is detached.
	 */
	private FragmentActivity m_activity;
	private View m_view;
	private LayoutInflater m_inflater;
	private boolean m_isTablet;
	/**
	 * Page data from the download. It stays null until updateGuiForData accepts a result, and it
	 * is cleared in onDestroy.
	 */
	private SchulausfaelleVO m_schulausfaelle;
	/**
	 * Page CSS, written by the background loader and checked for null in both init and
	 * updateGuiForData.
	 */
	private CssVO m_style = null;
	/**
	 * Image size passed to the data DAO. It stays MEDIUM until onCreate replaces it with
	 * calcDeviceSize.
	 */
	private ImageSize deviceSize = ImageSize.MEDIUM;
	/**
	 * Wraps all loaded content. It is GONE while loading and INVISIBLE just before the content
	 * animation starts.
	 */
	private View globalContainer = null;
	private View loadView = null;

	@Inject
	protected WebViewClient webViewClient;

	@Override
	protected void injectFragment(ActivityComponent component) {
		super.injectFragment(component);
		component.inject(this);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.m_activity = (FragmentActivity) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		this.m_activity = null;
	}

	@Override
	public void onPause() {
		super.onPause();
		// The ids are dropped on pause and rebuilt in onResume, so edittextIds is only null
		// between those two calls.
		this.edittextIds = null;
	}

	@Override
	public void onResume() {
		super.onResume();

		if (edittextIds == null) {
			initEditTextIds();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		m_schulausfaelle = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The instance is kept across configuration changes, so onCreate and its download run
		// once, and a re-created view can render right away from the kept data in init.
		setRetainInstance(true);

		deviceSize = calcDeviceSize();
		m_isTablet = getResources().getBoolean(R.bool.isTablet);

		// This cast needs the host to be MainActivity. A null menu skips both the breadcrumb
		// update and showing it.
		MainActivity main = (MainActivity) getActivity();
		MenuFragment menu = main.getMenu();
		if (menu != null) {
			updateBreadCrumb();
			menu.showBreadCrumb();
		}

		new AsyncDownloadTask<Void, Void, SchulausfaelleVO>(m_activity, new DownloadTask()).execute();
	}

	@Override
	public void onStart() {
		super.onStart();

		// Rebuilt on every start so the breadcrumb shows this page again after returning from
		// another screen.
		updateBreadCrumb();

		AdController.getInstance().preloadBackNavigationAd(getActivity(), R.string.ad_schools_out);
	}

	/**
	 * Clears the breadcrumb and adds exactly two items: a Service item that links to page id
	 * verkehr, then this page's label, which has no link.
	 */
	private void updateBreadCrumb() {
		IMainActivity main = (IMainActivity) getActivity();
		IMenuFragment menu = main.getMenu();
		if (menu != null) {
			menu.clearBreadCrumb();

			SmartLink serviceLink = new SmartLink.Builder().setPageID("verkehr").build();
			menu.addItemToBreadCrumb(new BreadCrumbItemVO(getString(R.string.breadcrumb_label_service), serviceLink));
			menu.addItemToBreadCrumb(R.string.breadcrumb_label_schulausfaelle);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so the layout params of the root come from the XML alone and
		// are not merged with the container's.
		this.m_view = inflater.inflate(R.layout.fragment_verkehr_schulausfaelle, null);
		this.m_inflater = inflater;
		m_activity = getActivity();
		m_isTablet = getResources().getBoolean(R.bool.isTablet);

		globalContainer = m_view.findViewById(R.id.fragment_verkehr_schulausfaelle_sv_globalContainer);
		// Layout variants use different ids for the outer container, so the scroll view id is the
		// fallback when the first id is missing.
		if (globalContainer == null) {
			globalContainer = m_view.findViewById(R.id.fragment_verkehr_schulausfaelle_scrollview);
		}

		globalContainer.setVisibility(View.GONE);
		loadView = m_view.findViewById(R.id.fragment_verkehr_schulausfaelle_sw_loadingScreen);

		initEditTextIds();
		// The id array must exist before referenceEditTextFields runs, so initEditTextIds is
		// called first.
		referenceEditTextFields(m_view);

		// On first creation the data is usually not loaded yet and init returns early. With a
		// retained instance and existing data, the page is drawn here at once.
		init();

		GlobalTracker.gaTrackScreen(getActivity(), R.string.ga_screen_schools_out);
		GlobalTracker.szmTrackEvent(getActivity(), R.string.ga_screen_schools_out);

		return m_view;
	}

	/**
	 * Both the data and the CSS are needed, because the teaser may be rendered as HTML styled with
	 * m_style.
	 */
	private void init() {
		if (m_schulausfaelle == null || m_style == null) {
			return;
		}
		// INVISIBLE lets the views take their place in layout while still hidden, ahead of
		// startContentAnimation.
		globalContainer.setVisibility(View.INVISIBLE);

		initHeadline();
		initSchulausfaelle();

		startContentAnimation(globalContainer, loadView);
	}

	@Override
	protected void onFinishedContentAnimation() {
		super.onFinishedContentAnimation();
		// The animation can finish after the fragment was removed, and touching its views then
		// would fail, so the method stops here.
		if (!isAdded()) {
			return;
		}

		initForm();
		// The tile grid is added on phones and on tablets in portrait, and left out only on
		// tablets in landscape.
		if (!m_isTablet || !isInLandscape()) {
			initKachel();
		}
	}

	private void initHeadline() {
		ImageView imageView = (ImageView) m_view.findViewById(R.id.schulausfaelleTeaserImage);
		// The teaser image is read from the verkehr folder in local storage under the name given
		// by the data.
		File imagePath = FileLoader.getFileFromStorage(m_activity, "verkehr", m_schulausfaelle.getImage());
		imageView.setImageBitmap(BitmapFactory.decodeFile(imagePath.getAbsolutePath()));

		WebView htmlText = (WebView) m_view.findViewById(R.id.schulausfaelleTeaserTextWV);
		TextView teaserText = (TextView) m_view.findViewById(R.id.schulausfaelleTeaserTextTV);

		String text = m_schulausfaelle.getContent();
		// Content that SpannableHelper cannot show as spans is put into a full HTML page with the
		// page CSS and loaded into the WebView. Otherwise it goes into the TextView as trimmed
		// spanned text, and only the chosen view is made visible.
		if (SpannableHelper.containsIllegalTags(text)) {
			htmlText.setWebViewClient(webViewClient);

			String htmlContent = "<html><head>" + m_style.getStyles() + "</head><body style=\"margin:5px\">" + text + "</body></html>";

			// A null base URL and history URL are passed, so the document is loaded from the
			// string alone.
			htmlText.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);
			htmlText.setVisibility(View.VISIBLE);

		} else {
			teaserText.setText(SpannableHelper.trim(Html.fromHtml(text)));
			teaserText.setVisibility(View.VISIBLE);
		}

		FrameLayout socialMediaContainer = (FrameLayout) m_view.findViewById(R.id.schulausfaelleSocialMediaContainer);
		initSocialMedia(socialMediaContainer, m_schulausfaelle.getSocial());
	}

	private void initSchulausfaelle() {
		LinearLayout wrapper = (LinearLayout) m_view.findViewById(R.id.schulausfaelleRegionWrapper);

		int regions = m_schulausfaelle.getAmountOfRegions();
		// With no regions, one placeholder box built from an empty RegionVO is shown instead, so
		// the list is never blank.
		if (regions > 0) {

			for (int i = 0; i < regions; ++i) {
				View region = createRegionBox(m_schulausfaelle.getRegionAtIndex(i), false);
				wrapper.addView(region);
			}

		} else {
			View emptyRegion = createRegionBox(new RegionVO(), true);
			wrapper.addView(emptyRegion);
		}
	}

	/**
	 * For an empty box the headline is left unset and the default row stays visible. Otherwise the
	 * default row is hidden and one row per school is added in index order.
	 */
	private View createRegionBox(RegionVO region, boolean empty) {
		View regionLayout = m_inflater.inflate(R.layout.verkehr_schulausfaelle_list, null);

		// The root of the inflated layout must be a RelativeLayout for this cast to work.
		RelativeLayout upperLayout = (RelativeLayout) regionLayout;
		TableLayout schoolContainer = (TableLayout) upperLayout.findViewById(R.id.schulausfaelleSchoolWrapper);
		TextView regionName = (TextView) regionLayout.findViewById(R.id.schulausfaelleRegionHeadline);

		if (!empty) {
			regionName.setText(interceptHeadlineByTarget(region.getName()));
			TableRow defaultBox = (TableRow) regionLayout.findViewById(R.id.schulausfaelleDefaultBox);
			defaultBox.setVisibility(View.GONE);

			int schools = region.getAmountOfSchools();
			for (int i = 0; i < schools; ++i) {
				SchoolVO school = region.getSchoolAtIndex(i);
				View schoolView = createSchoolItem(school, i, schools);
				schoolContainer.addView(schoolView);
			}
		}

		return regionLayout;
	}

	/**
	 * Rows are striped by index: even indexes stay transparent and odd ones get light grey, so
	 * rows 0, 1, 2 are clear, grey, clear. All three cells of a row share the colour.
	 */
	private View createSchoolItem(SchoolVO school, int index, int schools) {
		View schoolItem = m_inflater.inflate(R.layout.verkehr_schulausfaelle_list_item, null);

		TextView[] items = new TextView[] {
				(TextView) schoolItem.findViewById(R.id.schulausfaelleCity),
				(TextView) schoolItem.findViewById(R.id.schulausfaelleSchool),
				(TextView) schoolItem.findViewById(R.id.schulausfaelleNotice) };

		int backgroundColor = R.color.transparent;
		if (index % 2 != 0) {
			backgroundColor = R.color.ffh_light_grey;
		}

		for (TextView item : items) {
			item.setBackgroundColor(getResources().getColor(backgroundColor));
		}

		items[0].setText(school.getCity());
		items[1].setText(school.getName());
		items[2].setText(school.getNotice());

		return schoolItem;
	}

	private void initForm() {
		View submitButton = m_view.findViewById(R.id.schulausfaelleFormSubmit);
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitForm();
			}
		});
	}

	private void submitForm() {
		hideKeyboard();

		// The && chain stops at the first check that returns false. Notices and school email are
		// not checked and may be sent empty.
		if (checkObligatoryField(R.id.schulausfaelleFormNameOfSchool, R.string.schulausfaelle_form_error_no_school_name) &&
				checkObligatoryField(R.id.schulausfaelleFormCityOfSchool, R.string.schulausfaelle_form_error_no_school_city) &&
				checkObligatoryField(R.id.schulausfaelleFormTime, R.string.schulausfaelle_form_error_no_time) &&
				checkObligatoryField(R.id.schulausfaelleFormPhoneNumberOfSchool, R.string.schulausfaelle_form_error_no_phone_number) &&
				checkObligatoryField(R.id.schulausfaelleFormNameOfUser, R.string.feedback_error_noname) &&
				checkObligatoryField(R.id.schulausfaelleFormPhoneNumberOfUser, R.string.schulausfaelle_form_error_no_phone_number)) {

			// Hashtable rejects null values, so every getFieldContent result has to be non-null or
			// put throws.
			Map<String, String> params = new Hashtable<String, String>();
			params.put("schulname", getFieldContent(R.id.schulausfaelleFormNameOfSchool));
			params.put("schulort", getFieldContent(R.id.schulausfaelleFormCityOfSchool));
			params.put("ausfallzeit", getFieldContent(R.id.schulausfaelleFormTime));
			params.put("infos", getFieldContent(R.id.schulausfaelleFormNotices));
			params.put("telschule", getFieldContent(R.id.schulausfaelleFormPhoneNumberOfSchool));
			params.put("emailschule", getFieldContent(R.id.schulausfaelleFormEmailOfSchool));
			params.put("namemelder", getFieldContent(R.id.schulausfaelleFormNameOfUser));
			params.put("telmelder", getFieldContent(R.id.schulausfaelleFormPhoneNumberOfUser));

			// The submit is tracked before the post starts, so attempts are counted whatever the
			// post's outcome.
			GlobalTracker.szmTrackEvent(getActivity(), R.string.ga_screen_schools_out);
			new AsyncHttpPostTask(m_activity, new SchulausfaellePostTaskCallbacks()).execute(params);
		}
	}

	private void showSubmitCompleted() {
		// The input views are removed and replaced by a single success text. The wrapper is hidden
		// while it is rebuilt and shown again afterwards.
		LinearLayout formWrapper = (LinearLayout) m_view.findViewById(R.id.include_schulausfaelle_form_input_wrapper);
		formWrapper.setVisibility(View.INVISIBLE);
		formWrapper.removeAllViews();

		TextView successText = new TextView(m_activity);
		successText.setText(getResources().getString(R.string.verkehr_schulausfaelle_form_submit_success));
		successText.setTextColor(getResources().getColor(R.color.ffh_dark_grey));
		formWrapper.addView(successText);

		formWrapper.setVisibility(View.VISIBLE);
	}

	/**
	 * A new tile grid is added on each call, and the call comes from every finished content
	 * animation.
	 */
	private void initKachel() {
		RelativeLayout kachelWrapper = (RelativeLayout) m_view.findViewById(R.id.schulausfaelleVerkehrKachelWrapper);

		TrafficTileGridView kachel = new TrafficTileGridView(m_activity);
		kachel.initAllTiles();
		kachelWrapper.addView(kachel);
	}

	/**
	 * Portrait 480x800 gives BIG, because height over 500 counts outside landscape. Landscape
	 * 480x320 gives MEDIUM, since height is ignored in landscape and 480 is above 320. Portrait
	 * 240x320 and landscape 320x240 both give SMALL.
	 */
	private ImageSize calcDeviceSize() {
		DisplayMetrics metricsB = new DisplayMetrics();
		// Uses m_activity, which onAttach has already set by the time onCreate calls this.
		m_activity.getWindowManager().getDefaultDisplay().getMetrics(metricsB);
		int width = metricsB.widthPixels;
		int height = metricsB.heightPixels;

		if (width > 500 || (!isInLandscape() && height > 500)) {
			return ImageSize.BIG;
		}

		if (width <= 320 && (isInLandscape() || height <= 320)) {
			return ImageSize.SMALL;

		} else {
			return ImageSize.MEDIUM;
		}
	}

	private void initEditTextIds() {
		// Lists all eight form fields, including the optional notices and school email fields.
		edittextIds = new int[] {
				R.id.schulausfaelleFormNameOfSchool,
				R.id.schulausfaelleFormCityOfSchool,
				R.id.schulausfaelleFormTime,
				R.id.schulausfaelleFormNotices,
				R.id.schulausfaelleFormPhoneNumberOfSchool,
				R.id.schulausfaelleFormEmailOfSchool,
				R.id.schulausfaelleFormNameOfUser,
				R.id.schulausfaelleFormPhoneNumberOfUser
		};
	}

	private boolean isInLandscape() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * Handles the outcome of the form post.
	 */
	private final class SchulausfaellePostTaskCallbacks implements IAsyncHttpPostTaskCallbacks {

		@Override
		public String getProgressText() {
			return getString(R.string.loading_data_info);
		}

		@Override
		public String getPostUrl() {
			// Tablets and phones post to different URLs taken from string resources.
			return getResources().getString(m_isTablet ? R.string.VERKEHR_SCHULAUSFAELLE_TABLET_POST_URL
					: R.string.VERKEHR_SCHULAUSFAELLE_PHONE_POST_URL);
		}

		@Override
		public void onFinished() {
			clearEditField(R.id.schulausfaelleFormNameOfSchool);
			clearEditField(R.id.schulausfaelleFormCityOfSchool);
			clearEditField(R.id.schulausfaelleFormTime);
			clearEditField(R.id.schulausfaelleFormNotices);
			clearEditField(R.id.schulausfaelleFormPhoneNumberOfSchool);
			clearEditField(R.id.schulausfaelleFormEmailOfSchool);
			clearEditField(R.id.schulausfaelleFormNameOfUser);
			clearEditField(R.id.schulausfaelleFormPhoneNumberOfUser);

			showSubmitCompleted();
		}

		@Override
		public void onFailed() {
			// A failed post is only logged. The form and its values stay in place, so the user can
			// submit again.
			Log.w(LOG_TAG, "submit failed");
		}
	}

	private class DownloadTask implements IAsyncDownloadTaskCallbacks<Void, SchulausfaelleVO> {

		// Taken on the UI thread when the task is created, so the background loader never reads
		// m_activity while attach, detach or onCreateView change it.
		private final FragmentActivity m_loaderActivity = m_activity;

		@Override
		public String getProgressText() {
			return "Schulausf\u00e4lle werden geladen";
		}

		@Override
		public SchulausfaelleVO loadDataInBackground(boolean restore, Void... params) {
			// Runs on the loader's thread and writes m_style there, and updateGuiForData reads it
			// afterwards. The restore flag is passed only to the CSS DAO.
			m_style = new CssDAO(m_loaderActivity, m_isTablet, restore).getData();

			SchulausfaelleDAO dao = new SchulausfaelleDAO(m_loaderActivity, m_isTablet, deviceSize);
			return dao.getData();
		}

		@Override
		public void updateGuiForData(SchulausfaelleVO data) {
			// The result can arrive after the fragment has been removed, and it is then ignored.
			if (!isAdded()) {
				return;
			}

			// A missing result or missing CSS both lead to the error page, because init needs both
			// of them.
			if ((data == null) || (m_style == null)) {
				displayErrorPage();
				return;
			}

			m_schulausfaelle = data;

			init();
		}

		@Override
		public void onFailed() {
			displayErrorPage();
		}
	}
}
