/*
 * Shows the imprint as a list of sections, each a header text above a WebView, and offers a
 * configuration panel for two privacy switches. onCreate starts an AsyncDownloadTask whose
 * callbacks load CSS and the ImpressumVO sections in the background. They store both in fields and
 * call updateGui, which rebuilds the sections container from those fields. Because the instance is
 * retained, onCreateView can rebuild the sections from data loaded earlier. getConfigurationView
 * builds the switch panel from a DatenschutzConfiguration, and the complete listener writes the
 * switch states back, stores them and updates the tracker opt-out.
 */
package de.valbenix.radioapp.fragments.impressum;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.IMainActivity;
import de.valbenix.radioapp.advertisement.AdController;
import de.valbenix.radioapp.configuration.DatenschutzConfiguration;
import de.valbenix.radioapp.fragments.BaseTypefacedFragment;
import de.valbenix.radioapp.fragments.IMenuFragment;
import de.valbenix.radioapp.fragments.IMenuOptionView;
import de.valbenix.radioapp.internal.dagger.component.ActivityComponent;
import de.valbenix.radioapp.model.ContentSectionVO;
import de.valbenix.radioapp.model.impressum.ImpressumVO;
import de.valbenix.radioapp.model.impressum.dao.ImpressumDAO;
import de.valbenix.radioapp.network.AsyncDownloadTask;
import de.valbenix.radioapp.network.IAsyncDownloadTaskCallbacks;
import de.valbenix.radioapp.tracking.GlobalTracker;
import de.valbenix.radioapp.view.EasySwitcher;
import de.valbenix.radioapp.view.interfaces.ISupportsConfigurationView;
import de.valbenix.radioapp.view.textview.FontedTextView;

import javax.inject.Inject;

/**
 * The Impressum fragment.
 *
 */
public class ImpressumFragment extends BaseTypefacedFragment implements ISupportsConfigurationView
{
    /* Data */
    private View view;
    /**
     * Saved in onCreateView for getConfigurationView, which therefore needs onCreateView to have
     * run first.
     */
    private LayoutInflater inflater;
    IMenuOptionView mOptionView = null;
    private DatenschutzConfiguration mConfig;
    /**
     * The downloaded sections and the CSS are written by the download callbacks. updateGui reads
     * them and only draws when both are non-null.
     */
    private ImpressumVO data = null;
    private String m_style = null;
    EasySwitcher configMessungEasySwitcher;
    EasySwitcher configVerbesserungDerAppEasySwitcher;

    /**
     * Set through ImpressumFragment_MembersInjector. Every section WebView created in updateGui
     * uses this same client.
     */
    @Inject protected WebViewClient webViewClient;

    @Override
    protected void injectFragment(ActivityComponent activityComponent) {
        super.injectFragment(activityComponent);
        activityComponent.inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A retained fragment keeps its fields across configuration changes and onCreate is not
        // called again, so the download starts once and later views are rebuilt from data and
        // m_style.
        setRetainInstance(true);

        if(getActivity() instanceof IMainActivity) {
            IMenuFragment menu = ((IMainActivity) getActivity()).getMenu();
            if (menu != null) {
                menu.clearBreadCrumb();
                // onStart repeats the clear and add steps but does not call showBreadCrumb, so
                // only first creation shows the breadcrumb.
                menu.addItemToBreadCrumb(R.string.breadcrumb_label_impress);
                menu.showBreadCrumb();
            }
        }

        initDownloadTask();
    }

    private void initDownloadTask()
    {
        // The callbacks object supplies both the background load and the UI update. The task gets
        // the activity and no parameters.
        AsyncDownloadTask<Void, Void, ImpressumVO> downloadFilesTask =
                new AsyncDownloadTask<>(
                    getActivity(),
                    new DownloadFilesTaskCallbacks());

        //Start task to load the imprint sections
        downloadFilesTask.execute();
    }

    @Override
    public void onStart()
    {
        super.onStart();

        if(getActivity() instanceof IMainActivity) {

            IMenuFragment menu = ((IMainActivity) getActivity()).getMenu();
            if (menu != null) {
                menu.clearBreadCrumb();
                menu.addItemToBreadCrumb(R.string.breadcrumb_label_impress);
            }
        }

        /*
            Preload ad for back navigation
         */
        AdController adController = AdController.getInstance();
        // Runs on every start, before the user can navigate back.
        adController.preloadBackNavigationAd(getActivity(), R.string.ad_impressum);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Drops the retained content, so a new instance downloads it again.
        data = null;
        m_style = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Not attached to the container here. The fragment framework attaches the returned view.
        view = inflater.inflate(R.layout.fragment_impressum, container, false);

        this.inflater = inflater;

        /*
             Google Analytics: screen tracking
         */
        GlobalTracker.gaTrackScreen(getActivity(), R.string.ga_screen_imprint);
        // On first creation data is still null, so this draws nothing and leaves the view
        // invisible until the download callback calls updateGui again. After a configuration
        // change it rebuilds from retained data right away.
        updateGui();

        /* szm */
        GlobalTracker.szmTrackEvent(getActivity(), R.string.ga_screen_imprint);

        return view;
    }

    protected LinearLayout createLinearLayout(View parentView) {
        LinearLayout newL = new LinearLayout(getActivity());
        // Gives the new layout an id from findUnusedId. Its margins are left, right and bottom
        // only, with a white background.
        newL.setId(findUnusedId(parentView));
        newL.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams scrollViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int marginInt = (int)getActivity().getResources().getDimension(R.dimen.contentFragmentMarginLeftRight);
        scrollViewParams.setMargins(marginInt, 0, marginInt, marginInt);
        newL.setLayoutParams(scrollViewParams);
        newL.setBackgroundColor(getResources().getColor(R.color.ffh_white));
        return newL;
    }

    public void updateGui()
    {
        getActivity().getResources().getBoolean(R.bool.isTablet);
        // Hidden first. startContentAnimation below is what brings the content back.
        view.setVisibility(View.INVISIBLE);

        LinearLayout sectionsLL = (LinearLayout) view.findViewById(R.id.layout_impressum_sections);

        // Nothing changes unless the container, the data and the CSS are all present. Otherwise
        // the old views stay. When it does run, all existing views are removed first so repeated
        // calls don't stack sections.
        if (sectionsLL != null
                && data != null
                && m_style != null) {
            //Delete first
            sectionsLL.removeAllViews();

            if (data != null) {
                int size = data.size();

                int counter = -1;
                for (ContentSectionVO section : data) {
                    counter ++;

                    LinearLayout linearLayoutSection = new LinearLayout(getActivity());
                    linearLayoutSection.setOrientation(LinearLayout.VERTICAL);
                    LinearLayout.LayoutParams linearLayoutLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

                    int marginInt = (int) getActivity().getResources().getDimension(R.dimen.contentFragmentMarginLeftRight);
                    // Only the last section also gets a bottom margin. With 3 sections, counters 0
                    // and 1 get (m, m, m, 0) and counter 2 gets (m, m, m, m), so the gaps between
                    // sections come from the top margins.
                    if (counter == size - 1) {
                        linearLayoutLP.setMargins(marginInt, marginInt, marginInt, marginInt);
                    } else {
                        linearLayoutLP.setMargins(marginInt, marginInt, marginInt, 0);
                    }
                    linearLayoutSection.setLayoutParams(linearLayoutLP);

                    FontedTextView tv = new FontedTextView(
                            new ContextThemeWrapper(
                                    getActivity(),
                                    R.style.AppTheme_Titlebar_TextBig
                            )
                    );
                    tv.setBackgroundColor(getActivity().getResources().getColor(R.color.header_background));
                    tv.setText(interceptHeadlineByTarget(section.getSection()));
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.textSizeYellowHeading));
                    linearLayoutSection.addView(tv);

                    // m_style is placed unescaped inside the head, so it must be ready-to-use head
                    // markup. The section content goes into the body as-is.
                    final String impressumHtml =
                            "<html>" +
                                    "<head>"
                                    + m_style
                                    + "</head>"
                                    + "<body style=\"margin:7px\">"
                                    + (section.getContent())
                                    + "</body></html>";

                    WebView impressumWebView = new WebView(getActivity());
                    impressumWebView.setWebViewClient(webViewClient);
                    // No base URL is given, so relative references in the content have nothing to
                    // resolve against.
                    impressumWebView.loadDataWithBaseURL(null, impressumHtml, "text/html", "UTF-8", null);
                    linearLayoutSection.addView(impressumWebView);
                    sectionsLL.addView(linearLayoutSection);

                    view.setVisibility(View.INVISIBLE);
                    // Called once per section in the loop, after the view is set invisible again.
                    startContentAnimation(view, null);
                }
            }
        }
    }

    @Override
    protected void onFinishedContentAnimation() {

        super.onFinishedContentAnimation();

        // When the content animation ends, the option view opens only if the config menu was
        // requested and an option view has been set.
        if(showConfigMenu()) {
            if(mOptionView != null) {
                mOptionView.showOptionView();
            }
        }
    }

    private class DownloadFilesTaskCallbacks implements IAsyncDownloadTaskCallbacks<Void, ImpressumVO>
    {
        @Override
        public ImpressumVO loadDataInBackground(boolean freshDataOnly, Void... params)
        {
            ImpressumVO data = null;
            // Writes the CSS field directly from the background load, before the sections are
            // fetched. The local data below shadows the fragment field until updateGuiForData
            // assigns it.
            m_style = loadCssStyles(false, freshDataOnly);

            ImpressumDAO impressumDAO = new ImpressumDAO(getActivity(), false, freshDataOnly);
            data = impressumDAO.getData();

            return data;
        }

        @Override
        public void updateGuiForData(ImpressumVO data)
        {
            // The fragment may have been detached while loading. In that case the result is
            // dropped without touching views or the activity.
            if(isAdded() == false) {
                return;
            }

            if (data != null
                    && m_style != null
                    && data.isEmpty() == false) {
                // Assigned before updateGui because updateGui reads the field, not the callback
                // argument. A null or empty result, or missing CSS, shows the error page instead.
                ImpressumFragment.this.data = data;
                updateGui();
            } else {
                displayErrorPage();
            }
        }

        @Override
        public void onFailed() {
            displayErrorPage();
        }

        @Override
        public String getProgressText() {
            return "Impressum wird geladen...";
        }
    }

    /*************************************
     * Configuration of Impressum object
     *************************************/
    @Override
    public View getConfigurationView()
    {
        if(mConfig == null) {
            mConfig = new DatenschutzConfiguration();
        }

        // Inflated without a parent. The caller decides where the panel goes.
        View configurationView = inflater.inflate(R.layout.layout_impressum_config, null);
        View completeButton = configurationView.findViewById(R.id.tv_impressum_config_complete);
        connectClickListener(completeButton, mGlobal_OnClickConfigureCompleteListener);

        configMessungEasySwitcher = (EasySwitcher)configurationView.findViewById(R.id.es_impressum_configuration_messung);
        configVerbesserungDerAppEasySwitcher = (EasySwitcher)configurationView.findViewById(R.id.es_impressum_configuration_verbesserung);

        // The switches start from the stored configuration. Toggling them changes only the switch,
        // and the values are saved only by the complete listener.
        configMessungEasySwitcher.setIsEnabled(mConfig.getSZMessung());
        configVerbesserungDerAppEasySwitcher.setIsEnabled(mConfig.getVerbesserungApp());

        View.OnClickListener switchListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EasySwitcher switcher = (EasySwitcher)v;
                // Every click flips the clicked switcher through pushButton. Both switchers share
                // this one listener.
                switcher.pushButton();
            }
        };

        configMessungEasySwitcher.setOnClickListener(switchListener);
        configVerbesserungDerAppEasySwitcher.setOnClickListener(switchListener);

        // Settings Tracking
        GlobalTracker.gaTrackEvent(getActivity(), R.string.ga_category_settings, R.string.ga_action_settings_imprint);

        return configurationView;
    }

    @Override
    public void setOptionView(IMenuOptionView optionView) {
        mOptionView = optionView;
    }

    @Override
    public void updateGuiAfterConfigChange() {
    }

    @Override
    public boolean isOptionIconVisible() {
        return true;
    }

    @Override
    public void configurationViewCloseNotification() {
        setShowConfigMenu(false);
    }

    /**
     * Saves the panel's switch states and closes the panel.
     */
    final View.OnClickListener mGlobal_OnClickConfigureCompleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The switchers exist only after getConfigurationView has built the panel, so a click
            // before that does nothing.
            if(configMessungEasySwitcher == null || configVerbesserungDerAppEasySwitcher == null) {
                return;
            }

            if(mConfig == null) {
                mConfig = new DatenschutzConfiguration();
            }

            mConfig.setSZMessung(configMessungEasySwitcher.isEnabled());
            mConfig.setVerbesserungApp(configVerbesserungDerAppEasySwitcher.isEnabled());

            // The configuration is stored first, then GlobalTracker updates the opt-out state.
            mConfig.store();
            GlobalTracker.updateTrackerOptOut(getActivity());

            if (mOptionView != null) {
                mOptionView.hideOptionView();
            }

            // Clears the show-config-menu flag, so the next content animation does not reopen the
            // panel.
            configurationViewCloseNotification();
        }
    };
}
