/*
 * Shows a screen of parking garages. onCreate starts a background download of a style sheet and
 * the garage list. Once the data arrives, init fills in the teaser, one row per garage with its
 * occupancy percentage, social links, either a sidebar or a traffic tile grid, and banners, then
 * animates the content in. Tapping a row opens a ParkhausDetailFragment for that garage's key. The
 * fragment also builds a configuration view with one radio button per garage and stores the chosen
 * key as the selected city in ParkhausConfiguration. init is called from both onCreateView and the
 * download callback, and it does nothing until both m_parkhaus and m_style are set.
 */
package de.valbenix.radioapp.fragments.service;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.IFragmentController;
import de.valbenix.radioapp.IMainActivity;
import de.valbenix.radioapp.advertisement.AdController;
import de.valbenix.radioapp.advertisement.banner.BannerFrameView;
import de.valbenix.radioapp.configuration.HelpConfiguration;
import de.valbenix.radioapp.configuration.ParkhausConfiguration;
import de.valbenix.radioapp.fragments.BaseTypefacedFragment;
import de.valbenix.radioapp.fragments.IMenuFragment;
import de.valbenix.radioapp.fragments.IMenuOptionView;
import de.valbenix.radioapp.help.HelpManager;
import de.valbenix.radioapp.help.model.HelpScreenCategoryVO;
import de.valbenix.radioapp.help.model.dao.HelpDAO;
import de.valbenix.radioapp.internal.dagger.component.ActivityComponent;
import de.valbenix.radioapp.model.CssVO;
import de.valbenix.radioapp.model.breadcrumb.BreadCrumbItemVO;
import de.valbenix.radioapp.model.dao.CssDAO;
import de.valbenix.radioapp.model.parkhaeuser.ContentVO;
import de.valbenix.radioapp.model.parkhaeuser.ParkhausItemVO;
import de.valbenix.radioapp.model.parkhaeuser.ParkhausVO;
import de.valbenix.radioapp.model.parkhaeuser.dao.ParkhaeuserDAO;
import de.valbenix.radioapp.model.parkhaeuser.dao.ParkhausStore;
import de.valbenix.radioapp.network.AsyncDownloadTask;
import de.valbenix.radioapp.network.IAsyncDownloadTaskCallbacks;
import de.valbenix.radioapp.tracking.GlobalTracker;
import de.valbenix.radioapp.util.FontUtil;
import de.valbenix.radioapp.util.ImageUtil;
import de.valbenix.radioapp.util.SmartLink;
import de.valbenix.radioapp.util.view.SpannableHelper;
import de.valbenix.radioapp.view.interfaces.ISupportsConfigurationView;
import de.valbenix.radioapp.view.tile.TrafficTileGridView;

import java.util.List;

import javax.inject.Inject;

public class ParkhausFragment extends BaseTypefacedFragment implements ISupportsConfigurationView {

    private HelpManager m_helpManager;

    /**
     * Set by the menu through setOptionView and null until then, so each use checks for null
     * first.
     */
    IMenuOptionView mOptionView = null;
    /**
     * Built by getConfigurationView; updateConfigGui and the complete listener read it, so they
     * only work after that method has run.
     */
    private View configView;

    private LayoutInflater m_inflater;
    private FragmentActivity m_activity;
    private View m_view;
    private boolean m_isTablet;

    /**
     * Key of the radio button that was last clicked in the configuration view, or null; a second
     * click on the same key clears the group.
     */
    private String lastChecked = null;

    //region parkhaus
    private ParkhausVO m_parkhaus = null;
    /**
     * Its getStyles() text is placed in the head of the teaser WebView; the background step of the
     * download writes this field.
     */
    private CssVO m_style = null;
    //endregion

    //region configuration
    private String mSelectedCity = "";

    /**
     * Persists the selected garage key; an empty string means nothing is selected, and both
     * updateConfigGui and the complete listener treat it that way.
     */
    private ParkhausConfiguration mConfig;
    //endregion

    @Inject
    protected WebViewClient webViewClient;

    @Override
    protected void injectFragment(ActivityComponent activityComponent) {
        super.injectFragment(activityComponent);
        // Fills the @Inject webViewClient field that initHeadline attaches to the teaser WebView.
        activityComponent.inject(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept as a Context for helpers and inflation, and cleared in onDetach so the retained
        // instance does not hold on to a finished activity.
        m_activity = (FragmentActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        m_activity = null;
    }

    /**
     * The content root stays hidden until the data is shown; loadView is the loading screen it
     * replaces, and both are passed to startContentAnimation.
     */
    private View globalContainer = null;
    private View loadView = null;

    //region Lifecycle
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        mConfig = new ParkhausConfiguration();
        mSelectedCity = mConfig.getSelectedCity();

        // The instance is retained, so onCreate and its download run once, while onCreateView runs
        // again for every new view and init redraws from the kept m_parkhaus and m_style.
        setRetainInstance(true);

        IMenuFragment menuFragment = ((IMainActivity) getActivity()).getMenu();
        if (menuFragment != null) {
            updateBreadCrumb();
            menuFragment.showBreadCrumb();
        }

        // Loads through DownloadFilesTaskCallbacks; the result arrives in updateGuiForData, or
        // onFailed runs.
        new AsyncDownloadTask<Void, Void, ParkhausVO>(getActivity(), new DownloadFilesTaskCallbacks()).execute();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Re-reads the selection on each start, so a value saved by the configuration view is
        // picked up.
        if (mConfig == null)
            mConfig = new ParkhausConfiguration();

        mSelectedCity = mConfig.getSelectedCity();

        updateBreadCrumb();
        AdController.getInstance().preloadBackNavigationAd(getActivity(), R.string.ad_parking);
    }

    private void updateBreadCrumb() {
        IMenuFragment menuFragment = ((IMainActivity) getActivity()).getMenu();

        if (menuFragment != null) {
            // Cleared first, so the calls from both onCreate and onStart do not stack duplicate
            // crumbs.
            menuFragment.clearBreadCrumb();

            // The service crumb links to the traffic page; the parking crumb is built without a
            // link.
            SmartLink smartLink = (new SmartLink.Builder()).setPageID("verkehr").build();

            BreadCrumbItemVO mainCrumb = new BreadCrumbItemVO(getString(R.string.breadcrumb_label_service), smartLink);

            BreadCrumbItemVO crumb = new BreadCrumbItemVO(getString(R.string.breadcrumb_label_parking));

            menuFragment.addItemToBreadCrumb(mainCrumb);
            menuFragment.addItemToBreadCrumb(crumb);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        m_view = inflater.inflate(R.layout.fragment_verkehr_parkhaus, null);

        m_inflater = inflater;
        m_activity = getActivity();
        m_isTablet = getResources().getBoolean(R.bool.isTablet);

        // Created before init so that onFinishedContentAnimation can show its overlay;
        // initHelpManager first clears the screens of any earlier manager.
        m_helpManager = initHelpManager();

        globalContainer = m_view.findViewById(R.id.fragment_verkehr_parkhaus_sv_globalContainer);
        // Kept hidden until init succeeds; init then sets it to INVISIBLE so it can be revealed by
        // the animation.
        globalContainer.setVisibility(View.GONE);
        loadView = m_view.findViewById(R.id.fragment_verkehr_parkhaus_sw_loadingScreen);

        // Renders straight away when a retained instance already has its data; on first creation
        // it returns early, and the download callback calls it again.
        init();
        GlobalTracker.gaTrackScreen(getActivity(), R.string.ga_screen_parking);
        GlobalTracker.szmTrackEvent(getActivity(), R.string.ga_screen_parking);
        return m_view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the help screens that belong to the view being destroyed.
        clearHelp();
    }

    private void init() {
        // Needs both the garage data and the style sheet; the background step writes m_style just
        // before it loads the garage list.
        if (m_parkhaus == null || m_style == null) {
            return;
        }

        // INVISIBLE, unlike GONE, keeps the container laid out while it waits for
        // startContentAnimation to reveal it.
        globalContainer.setVisibility(View.INVISIBLE);

        initHeadline();
        initParkhausList();
        initSocialMedia();

        // True only on a tablet in landscape orientation; that case shows the sidebar in
        // secondContentWrapper, and every other case shows the tile grid.
        boolean isTabletAndPortrait = getActivity().getResources().getBoolean(R.bool.isTablet) && (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);

        VerkehrsSidebarView.Boxes[] initBoxes = { VerkehrsSidebarView.Boxes.STAUPILOT, VerkehrsSidebarView.Boxes.BLITZER, VerkehrsSidebarView.Boxes.SCHULAUSFAELLE, VerkehrsSidebarView.Boxes.FLUGPLAN };

        if (isTabletAndPortrait) {
            LinearLayout container = (LinearLayout) m_view.findViewById(R.id.secondContentWrapper);
            container.setVisibility(View.VISIBLE);

            VerkehrsSidebarView.createSidebar(container, getActivity(), this, true, initBoxes);
        } else {
            initKachel();
        }
        loadBanners();

        // Swaps loadView for globalContainer; onFinishedContentAnimation runs afterwards.
        startContentAnimation(globalContainer, loadView);
    }

    @Override
    protected void onFinishedContentAnimation() {
        super.onFinishedContentAnimation();

        // The help overlay and the configuration menu wait until the content is visible.
        m_helpManager.showOverlay();

        // Opens the configuration panel only when the show-config flag is set and the menu has
        // already supplied an option view.
        if (showConfigMenu() && mOptionView != null)
            mOptionView.showOptionView();

        // The banners were loaded in init; this only lets them become visible.
        showBanners();
    }

    protected void loadBanners() {
        // The banner frame is optional in the layout, so loadBanners and showBanners both skip it
        // when it is missing.
        BannerFrameView bannerView1 = (BannerFrameView) globalContainer.findViewById(R.id.banner_frame_view1);
        if (bannerView1 != null) {
            bannerView1.setAdvertisementCategory(R.string.ad_parking);
            bannerView1.load(m_activity, false);
        }
    }

    protected void showBanners() {
        BannerFrameView bannerView1 = (BannerFrameView) globalContainer.findViewById(R.id.banner_frame_view1);
        if (bannerView1 != null){
            bannerView1.updateAutomaticVisibility(true);
        }
    }
    //endregion

    //region headline
    @SuppressWarnings("deprecation")
    private void initHeadline() {
        TextView teaserText = (TextView) m_view.findViewById(R.id.parkhausTeaserTextTV);
        WebView teaserTextWV = (WebView) m_view.findViewById(R.id.parkhausTeaserTextWV);

        String content = "";
        // Only the first content entry feeds the teaser; with no entries the teaser stays empty.
        if (m_parkhaus.getContent().size() > 0)
            content = ((ContentVO) m_parkhaus.getContent().get(0)).getContent();

        // Markup that SpannableHelper flags goes to the WebView with the downloaded CSS in its
        // head; any other markup becomes spans in the TextView. Only one of the two views is made
        // visible.
        if (SpannableHelper.containsIllegalTags(content)) {
            teaserTextWV.setWebViewClient(webViewClient);
            teaserTextWV.loadDataWithBaseURL(null, "<html><head>" + m_style.getStyles() + "</head><body style=\"margin:5px\">" + content + "</body></html>", "text/html", "UTF-8", null);
            teaserTextWV.setVisibility(View.VISIBLE);
        } else {
            teaserText.setText(SpannableHelper.trim(Html.fromHtml(content)));
            teaserText.setVisibility(View.VISIBLE);
        }

        ImageView teaserImage = (ImageView) m_view.findViewById(R.id.parkhausTeaserImage);
        // Scales the image to the content width while keeping the drawable's aspect ratio; for
        // example, a width of 720 with a 300x150 drawable gives a height of 720 * 150 / 300 = 360.
        teaserImage.getLayoutParams().width = ImageUtil.getContentWidth(getActivity());
        teaserImage.getLayoutParams().height = (int) (((double) teaserImage.getLayoutParams().width) * ((double) teaserImage.getDrawable().getMinimumHeight() / (double) teaserImage.getDrawable().getMinimumWidth()));
    }
    //endregion

    //region parkhaus_list
    private void initParkhausList() {
        LinearLayout layout = (LinearLayout) m_view.findViewById(R.id.parkhausItemWrapper);
        // Cleared first, so running init again on a retained instance does not add a second copy
        // of the rows.
        layout.removeAllViews();


        List<ParkhausItemVO> items = m_parkhaus.getList();
        int count = items.size();

        for (int i = 0; i < count; i++) {
            // The index and count let the last row drop its divider.
            layout.addView(createListItem(items.get(i), i, count));
        }
    }
    //endregion

    //region social media
    private void initSocialMedia() {
        // Nothing is added when there is no content or when the first entry has no social data.
        if (m_parkhaus.getContent().isEmpty())
            return;

        ContentVO vo = (ContentVO) m_parkhaus.getContent().get(0);

        if (vo.getSocial() == null)
            return;

        FrameLayout socialMediaContainer = (FrameLayout) m_view.findViewById(R.id.social_media_container);

        initSocialMedia(socialMediaContainer, vo.getSocial());
    }
    //endregion

    //region adding list item
    private View createListItem(final ParkhausItemVO item, int iterator, int count) {
        View view = m_inflater.inflate(R.layout.verkehr_parkhaus_item, null);

        LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Every row except the last gets a 1px bottom margin, and the last row hides its dotted
        // line instead; with 3 items, indices 0 and 1 get the margin and index 2 loses the line.
        if (iterator < count - 1) {
            viewParams.setMargins(0, 0, 0, 1);
        } else {
            View dotted_line = view.findViewById(R.id.dottedLine);
            dotted_line.setVisibility(View.GONE);
        }
        view.setLayoutParams(viewParams);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ParkhausDetailFragment fragment = new ParkhausDetailFragment();

                Bundle args = new Bundle();
                // The detail fragment receives the garage key under the CHILD argument.
                args.putString("CHILD", item.getKey());
                fragment.setArguments(args);

                IFragmentController fragmentController = getFragmentController();
                // Nothing happens on the tap when no fragment controller is available.
                if (fragmentController != null) {
                    fragmentController.createFragment(fragment, true);
                }
            }
        });

        TextView title = (TextView) view.findViewById(R.id.parkhausTitle);
        title.setText(item.getName());

        TextView value = (TextView) view.findViewById(R.id.parkhausPercentage);
        value.setTypeface(FontUtil.getRobotoBoldFont(m_activity));
        // Shown as a whole number followed by "%", and coloured by getColorResourceByValue.
        value.setText(item.getPercentage() + "%");
        value.setTextColor(getColorResourceByValue(item.getPercentage()));

        TextView text = (TextView) view.findViewById(R.id.parkhausContent);
        // This TextView only gets its font here; no text is set.
        text.setTypeface(FontUtil.getRobotoFont(m_activity));

        return view;
    }

    private int getColorResourceByValue(int value) {
        // 20 and above gives percentage_high, 5 to 19 gives percentage_medium, and anything below
        // 5 gives percentage_low; for example, 12 is medium and 4 is low.
        int id = R.color.percentage_low;

        if (value >= 20) {
            id = R.color.percentage_high;
        } else if (value >= 5) {
            id = R.color.percentage_medium;
        }

        return getResources().getColor(id);
    }
    //endregion

    //region kachel
    private void initKachel() {
        RelativeLayout container = (RelativeLayout) m_view.findViewById(R.id.staupilotVerkehrKachelWrapper);
        // Cleared so that repeated init calls keep a single grid.
        container.removeAllViews();

        TrafficTileGridView view = new TrafficTileGridView(m_activity);
        view.initAllTiles();

        container.addView(view);
    }
    //endregion

    //region help manager
    private HelpManager initHelpManager() {
        // Clears the screens of the previous view's manager before it is replaced.
        clearHelp();

        HelpDAO helpDAO = new HelpDAO(m_activity);
        // Loads the help content for the parking category from JSON.
        HelpScreenCategoryVO screenCategory = helpDAO.loadHelpScreenCategoryFromJson(HelpConfiguration.EHelpCategory.PARKADE);
        return new HelpManager(m_activity, getArguments(), screenCategory);
    }

    private void clearHelp() {
        if (m_helpManager != null)
            m_helpManager.clearHelpScreens();
    }
    //endregion

    //region DownloadTask
    private class DownloadFilesTaskCallbacks implements IAsyncDownloadTaskCallbacks<Void, ParkhausVO> {
        @Override
        public void onFailed() {
            displayErrorPage();
        }

        @Override
        public ParkhausVO loadDataInBackground(boolean _forced, Void... params) {
            // Runs off the UI thread. The style sheet is loaded first and the forced flag is
            // passed only to CssDAO; the style is stored directly in the field instead of being
            // returned.
            m_style = new CssDAO(getActivity(), m_isTablet, _forced).getData();

            return new ParkhaeuserDAO(getActivity(), m_isTablet).getData();
        }

        @Override
        public void updateGuiForData(ParkhausVO parkhaus) {
            // Ignores results that arrive after the fragment has been removed from its activity.
            if (!isAdded()) {
                return;
            }

            if (parkhaus != null) {
                // The data is published to the ParkhausStore singleton before it is rendered here.
                ParkhausStore.getInstance().setParkhaus(parkhaus);

                m_parkhaus = parkhaus;
                init();
            } else {
                // A null result is handled the same way as a failure.
                displayErrorPage();
            }
        }

        @Override
        public String getProgressText() {
            return null;
        }
    }
    //endregion

    @Override
    public void onPause() {
        super.onPause();
    }

    //region configuration
    @Override
    public View getConfigurationView() {
        // Built fresh on each call from m_parkhaus, so the garage data must already be loaded.
        configView = m_inflater.inflate(R.layout.layout_parkhaus_config, null);

        connectClickListener(configView.findViewById(R.id.tv_parkhaus_config_complete), mGlobal_OnClickConfigureCompleteListener);

        int iId;
        final RadioGroup rgCities = (RadioGroup) configView.findViewById(R.id.rg_parkhaus_config_cities);

        rgCities.removeAllViews();

        RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        int margin_in_dp = 15;
        // Converts dp to px with rounding; at density 2.0, 15 * 2.0 + 0.5 = 30.5, which truncates
        // to 30.
        int margin_in_px = (int) (margin_in_dp
                * m_activity.getApplicationContext()
                .getResources().getDisplayMetrics().density + 0.5f);
        // The same LayoutParams object is shared by every button.
        lp.setMargins(0, margin_in_px, 0, 0);


        List<ParkhausItemVO> items = m_parkhaus.getList();
        for (ParkhausItemVO item : items) {
            String itemName = item.getName();
            String itemKey = item.getKey();

            RadioButton rb = (RadioButton) m_inflater.inflate(R.layout.template_configuration_radiobutton, null);
            rb.setLayoutParams(lp);
            // Each button needs its own id so that RadioGroup.check and getCheckedRadioButtonId
            // can address it; findUnusedId supplies one per button.
            iId = findUnusedId(rgCities);
            rb.setId(iId);
            rb.setText(itemName);
            // The tag holds the garage key; updateConfigGui finds buttons by it and the complete
            // listener saves it.
            rb.setTag(itemKey);
            rb.setChecked(false);
            rb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RadioButton rb = (RadioButton) v;
                    if (v.getTag() != null) {
                        // Clicking the same button again unchecks the whole group, so the user can
                        // return to no selection.
                        if (v.getTag().toString().equals(lastChecked)) {

                            rgCities.clearCheck();
                            lastChecked = null;
                        } else {

                            rb.setSelected(true);
                            lastChecked = v.getTag().toString();
                        }
                    }
                }
            });
            rgCities.addView(rb);
        }

        // Checks the stored city's button once all the buttons exist.
        updateConfigGui();
        GlobalTracker.gaTrackEvent(getActivity(), R.string.ga_category_settings, R.string.ga_action_settings_parking);
        // The szm event is sent only when the show-config flag is not set.
        if (!mShowConfigMenu)
            GlobalTracker.szmTrackEvent(getActivity(), R.string.ga_screen_parking);
        return configView;
    }

    private void updateConfigGui() {
        RadioGroup rgCities = (RadioGroup) configView.findViewById(R.id.rg_parkhaus_config_cities);

        // An empty selection, or a key with no matching button, leaves every button unchecked.
        if (!mSelectedCity.equals("")) {
            RadioButton rbCity = (RadioButton) rgCities.findViewWithTag(mSelectedCity);
            if (rbCity != null) {
                int cityId = rbCity.getId();
                rgCities.check(cityId);
            }
        }
    }

    final View.OnClickListener mGlobal_OnClickConfigureCompleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View theView) {
            RadioGroup rgCities = (RadioGroup) configView.findViewById(R.id.rg_parkhaus_config_cities);

            int selectedCityId = rgCities.getCheckedRadioButtonId();
            // getCheckedRadioButtonId returns -1 when nothing is checked, so any id that is not
            // positive resets the selection to an empty string.
            if (selectedCityId > 0) {
                RadioButton rbCity = (RadioButton) configView.findViewById(selectedCityId);
                if (rbCity != null) {
                    if (rbCity.getTag() != null) {
                        Object tagObj = rbCity.getTag();
                        mSelectedCity = tagObj.toString();
                    }
                }
            } else {
                mSelectedCity = "";
            }

            // Saved and stored before the panel closes, so the next onStart reads the new value.
            mConfig.setSelectedCity(mSelectedCity);
            mConfig.store();

            if (mOptionView != null) {
                mOptionView.hideOptionView();
            }

            // Goes through configurationViewCloseNotification, which turns off the show-config
            // flag.
            configurationViewCloseNotification();
        }
    };

    @Override
    public void setOptionView(IMenuOptionView mOptionView) {
        this.mOptionView = mOptionView;
    }

    @Override
    public void configurationViewCloseNotification() {
        setShowConfigMenu(false);
    }

    @Override
    public boolean isOptionIconVisible() {
        // The option icon is always shown for this screen.
        return true;
    }

    @Override
    public void updateGuiAfterConfigChange() {
        // Not implemented
    }
    //endregion
}
