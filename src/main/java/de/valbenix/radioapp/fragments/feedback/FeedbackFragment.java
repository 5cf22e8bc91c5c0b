/*
 * Builds a feedback screen from downloaded section data and hosts an embedded feedback form that
 * is sent by HTTP post. onStart starts a download whose callbacks are implemented here; they load
 * CSS and a FeedbackVO and then render it. updateGui walks the sections and turns each into a
 * web-view block, a teaser view, a call button or the feedback widget, then loads banners and
 * animates the content in. The feedback widget, its profile form and a FeedbackWidgetController
 * are wired together in one branch, and the controller calls back into this fragment to scroll and
 * to send the post, with a retry on failure. The widget's runtime permissions go through the
 * injected PermissionController, which can show rationale and revoked-permission dialogs.
 */
package de.valbenix.radioapp.fragments.feedback;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.gd.permission.interfaces.PermissionController;
import de.gd.permission.model.Permission;
import de.valbenix.radioapp.IMainActivity;
import de.valbenix.radioapp.ITargetHandler;
import de.valbenix.radioapp.advertisement.AdController;
import de.valbenix.radioapp.advertisement.banner.BannerFrameView;
import de.valbenix.radioapp.components.profileform.FeedbackWidgetProfileForm;
import de.valbenix.radioapp.components.profileform.FeedbackWidgetProfileFormConfiguration;
import de.valbenix.radioapp.controller.FeedbackWidgetController;
import de.valbenix.radioapp.controller.interfaces.IFeedbackWidgetControllerClient;
import de.valbenix.radioapp.fragments.BaseFragment;
import de.valbenix.radioapp.fragments.IMenuFragment;
import de.valbenix.radioapp.internal.dagger.component.ActivityComponent;
import de.valbenix.radioapp.manager.VoiceRecorder;
import de.valbenix.radioapp.model.ScaledImageVO;
import de.valbenix.radioapp.model.SectionVO;
import de.valbenix.radioapp.model.SocialMediaContentSectionVO;
import de.valbenix.radioapp.model.TeaserContentSectionVO;
import de.valbenix.radioapp.model.feedback.FeedbackSpecialSectionVO;
import de.valbenix.radioapp.model.feedback.FeedbackVO;
import de.valbenix.radioapp.model.feedback.dao.FeedbackDAO;
import de.valbenix.radioapp.network.AsyncDownloadTask;
import de.valbenix.radioapp.network.IAsyncDownloadTaskCallbacks;
import de.valbenix.radioapp.network.feedbackwidget.FeedbackWidgetPostTask;
import de.valbenix.radioapp.network.feedbackwidget.FeedbackWidgetPostTaskCallbacks;
import de.valbenix.radioapp.network.feedbackwidget.FeedbackWidgetPostType;
import de.valbenix.radioapp.tracking.GlobalTracker;
import de.valbenix.radioapp.util.Log;
import de.valbenix.radioapp.util.view.SpannableHelper;
import de.valbenix.radioapp.view.ContentTeaserView;
import de.valbenix.radioapp.view.dialog.RxAlertDialog;
import de.valbenix.radioapp.widgets.feedback.FeedbackWidget;
import de.valbenix.radioapp.widgets.feedback.PermissionDelegate;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import javax.inject.Inject;

/*----------------------------------------------------------------------------------
 *	FeedbackFragment a Feedback for the app, shows a Feedback Form
 *
 *	view:	fragment_feedback
 *
 *----------------------------------------------------------------------------------*/
public class FeedbackFragment extends BaseFragment implements IAsyncDownloadTaskCallbacks<Void,FeedbackVO>, IFeedbackWidgetControllerClient {
    /**
     * Log tag, also used for the error logs in the permission stream.
     */
    final String TAG = FeedbackFragment.class.getSimpleName();

    /**
     * Keys compared case-insensitively against each FeedbackSpecialSectionVO's special-section
     * name to choose which widget to add, so the data's names must match these values apart from
     * case.
     */
    private static final String BLITZER_BUTTON = "blitzerButton";
    private static final String TEL_BUTTON = "telButzon";
    private static final String FEEDBACKFORM = "feedbackForm";

    /**
     * The widget, controller, profile form, post task and containers below are set only when a
     * feedbackForm section is built and stay null before that; the scroll and post callbacks that
     * use them are reached through the controller created in that same branch.
     */
    private FeedbackWidgetController feedbackWidgetController;
    /**
     * Holds the most recent post task; each retry replaces it, and the callbacks read the reply
     * text from whichever task this field holds when they run.
     */
    private FeedbackWidgetPostTask feedbackWidgetPostTask;
    private FeedbackWidgetProfileForm feedbackWidgetProfileForm;
    private FeedbackWidget feedbackWidget;
    private LinearLayout feedbackWidgetContainerLayout;
    private FrameLayout feedbackFormContainer;

    /**
     * Root view inflated in onCreateView; the section builders and banner lookups search it, so
     * they need onCreateView to have run first.
     */
    View view;
    /**
     * Host activity, set in onAttach and cleared in onDetach; the background loader and the
     * controller constructor cast it to Activity.
     */
    public IMainActivity m_activity;

    private LinearLayout mainViewContainer, sidebarView;
    private ScrollView scrollView;
    /**
     * Kept from onCreateView for the headline and special-section builders, which inflate with it
     * later.
     */
    private LayoutInflater inflater;
    /**
     * Loaded sections; the retained instance keeps them across activity recreation so a new view
     * can be rebuilt from them, and onDestroy clears them.
     */
    FeedbackVO feedbackVO = null;

    /**
     * CSS markup prepended to web-view content; loadDataInBackground writes it before returning
     * the data, and it stays empty until then.
     */
    private String cssText = "";

    /**
     * Injected through injectFragment and set on every section web view.
     */
    @Inject
    protected WebViewClient webViewClient;

    /**
     * Injected permission gateway; every grant check and request made by the feedback widget
     * passes through it.
     */
    @Inject
    protected PermissionController permissionController;

    @Override
    protected void injectFragment(ActivityComponent activityComponent) {
        super.injectFragment(activityComponent);
        // Fills the @Inject fields of this fragment; they stay null until this runs.
        activityComponent.inject(this);
    }

    /*----------------------------------------------------------------------------------
     *  onAttach
     *----------------------------------------------------------------------------------*/
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast throws ClassCastException if the host activity does not implement
        // IMainActivity.
        m_activity = (IMainActivity)activity;
    }

    /*----------------------------------------------------------------------------------
     *  onDetach
     *----------------------------------------------------------------------------------*/
    @Override
    public void onDetach() {
        super.onDetach();

        // Dropped so that this retained fragment keeps no reference to a destroyed activity.
        m_activity = null;
    }

    /*----------------------------------------------------------------------------------
     *  onPause
     *----------------------------------------------------------------------------------*/
    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /*----------------------------------------------------------------------------------
     *  onCreate
     *----------------------------------------------------------------------------------*/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this instance, and with it feedbackVO and cssText, across configuration changes;
        // onCreateView then rebuilds the UI from the kept data.
        setRetainInstance(true);
    }

    /*----------------------------------------------------------------------------------
     *  onStart
     *----------------------------------------------------------------------------------*/
    @Override
    public void onStart()
    {
        super.onStart();

        // The breadcrumb is reset to the single feedback label only when the activity provides a
        // menu.
        IMenuFragment mf = ((IMainActivity)getActivity()).getMenu();
        if(mf != null)
        {
            mf.clearBreadCrumb();
            mf.addItemToBreadCrumb(R.string.breadcrumb_label_feedback);
            mf.showBreadCrumb();
        }

        //----------------------------------------------------------------------------------
        //	DataLoader
        //----------------------------------------------------------------------------------
        AsyncDownloadTask<Void, Void, FeedbackVO> dd = new AsyncDownloadTask<Void, Void, FeedbackVO>(getActivity(), this);
        // Starts loading with this fragment as the callbacks object, so loadDataInBackground,
        // updateGuiForData and onFailed below are its hooks; this runs on every start, not only
        // the first.
        dd.execute();

        // Preloads the back-navigation ad under the same category the banner frame uses.
        AdController.getInstance().preloadBackNavigationAd(getActivity(), R.string.ad_kontakt);
    }

    /*----------------------------------------------------------------------------------
     *  onDestroy
     *----------------------------------------------------------------------------------*/
    @Override
    public void onDestroy() {
        // Releases the loaded sections so the retained instance no longer holds them after
        // destruction.
        super.onDestroy();

        //----------------------------------------------------------------------------------
        //	List-Objects and CHild-Views have to be released
        //----------------------------------------------------------------------------------
        feedbackVO = null;
    }

    /*----------------------------------------------------------------------------------
     *  onCreateView
     *----------------------------------------------------------------------------------*/
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        // Inflated without a parent, so the layout root's own layout parameters are not applied
        // here; the returned view is attached by the fragment machinery.
        view = inflater.inflate(R.layout.fragment_feedback, null);

        this.inflater = inflater;

        mainViewContainer = (LinearLayout) view.findViewById(R.id.layout_feedback_container);
        sidebarView = (LinearLayout) view.findViewById(R.id.layout_feedback_sidebar);
        scrollView = (ScrollView) view.findViewById(R.id.layout_fragment_feedback);

        // On first creation feedbackVO is still null, so this only hides the view; after a
        // retained instance is recreated it rebuilds the kept sections at once.
        updateGui();

        // The screen view is reported to both trackers with the same resource.
        GlobalTracker.gaTrackScreen(getActivity(), R.string.ga_screen_feedback);
        GlobalTracker.szmTrackEvent(getActivity(), R.string.ga_screen_feedback);

        return view;
    }

    @Override
    public void onFailed(){
        // Called when loading fails; shows the base fragment's error page in place of the content.
        displayErrorPage();
    }

    @Override
    public FeedbackVO loadDataInBackground(boolean forceUpdate, Void ...params){

        // Computed once so that the CSS and the DAO are loaded for the same device class;
        // forceUpdate is passed to both.
        boolean isTablet = isTablet();
        // Stored as a side effect before the data is returned, so the section builders that run
        // after updateGuiForData already see it.
        cssText = loadCssStyles(isTablet, forceUpdate);
        return new FeedbackDAO((Activity) m_activity, isTablet, forceUpdate).getData();
    }


    @Override
    public void updateGuiForData(FeedbackVO data) {
        // Drops a result that arrives after the fragment has been removed, because building views
        // then needs an activity and resources.
        if(!isAdded())
            return;
        this.feedbackVO = data;
        // A null or empty result is handled like a failed load.
        if(feedbackVO == null || feedbackVO.isEmpty())
            displayErrorPage();
        else{
            updateGui();
        }
    }

    /**
     * Hides the root view, then, only when both the container and the data exist, appends one view
     * per section in data order, loads the banners and starts the content animation; with no data
     * the view stays invisible. Sections are appended to the existing container without clearing
     * it first.
     */
    private void updateGui() {
        view.setVisibility(View.INVISIBLE);
        if(mainViewContainer != null && feedbackVO != null) {

            for (SectionVO sectionVO : feedbackVO) {
                // Teaser sections are recognised only inside this branch, so they are shown only
                // when they are also social-media sections; any section type not handled here is
                // skipped.
                if (sectionVO instanceof SocialMediaContentSectionVO) {

                    if(sectionVO instanceof TeaserContentSectionVO){
                        TeaserContentSectionVO teasersvo = (TeaserContentSectionVO) sectionVO;

                        addTeaserContentSection(teasersvo);

                    }
                    else{
                        SectionVO sectionVo = sectionVO;

                        addSocialMediaContentSectionVo(sectionVo);
                    }
                } else if (sectionVO instanceof FeedbackSpecialSectionVO) {

                    FeedbackSpecialSectionVO feedbackSpecialSectionVO = (FeedbackSpecialSectionVO) sectionVO;
                    addFeedbackSpecialSections(feedbackSpecialSectionVO);

                }
            }

            // Banners are loaded before the animation starts and are shown only once it finishes,
            // in onFinishedContentAnimation.
            mainViewContainer.requestLayout();
            loadBanners();
            startContentAnimation(view, null);
        }
    }

    @Override
    protected void onFinishedContentAnimation() {
        super.onFinishedContentAnimation();
        // The animation may end after the fragment was removed; in that case the banners are left
        // alone.
        if(!isAdded())
            return;
        showBanners();
    }

    protected void loadBanners(){
        // Layouts without this frame have no banner, and the null check skips loading for them.
        BannerFrameView bannerFrameView1 = (BannerFrameView)view.findViewById(R.id.banner_frame_view1);
        if(bannerFrameView1 != null) {
            bannerFrameView1.setAdvertisementCategory(R.string.ad_kontakt);
            bannerFrameView1.load(getActivity(), false);
        }
    }

    protected void showBanners(){
        BannerFrameView bannerFrameView1 = (BannerFrameView)view.findViewById(R.id.banner_frame_view1);
        if(bannerFrameView1 != null) {
            bannerFrameView1.updateAutomaticVisibility(true);
        }
    }
    
    /**
     * Adds a ContentTeaserView with the same margins as the other content blocks, wrapping the
     * teaser text in a minimal HTML page before handing the section to the view.
     */
    private void addTeaserContentSection(TeaserContentSectionVO teasersvo) {
        ContentTeaserView teaserView = new ContentTeaserView(getActivity());

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // getDimension returns pixels as a float and the cast truncates, so for example 12.75
        // becomes 12.
        int top = ((int) getActivity().getResources().getDimension(R.dimen.content_block_spacing));
        int leftright = ((int) getActivity().getResources().getDimension(R.dimen.contentFragmentMarginLeftRight));
        params.setMargins(leftright, top, leftright, 0);

        teaserView.setLayoutParams(params);
        teaserView.setId(findUnusedId(mainViewContainer));

        // The CSS is added only when SpannableHelper.containsIllegalTags reports true for the
        // content; otherwise the page carries just the bare wrapper.
        boolean isContentHTML = SpannableHelper.containsIllegalTags(teasersvo.getContent());
        StringBuilder content = new StringBuilder();
        content.append("<html><body style=\"margin:0px\">");
        if(isContentHTML)
            content.append(cssText);
        content.append("<div class=\"content\" style=\"margin:5px\">").append(teasersvo.getContent()).append("</div></body></html>");
        // Overwrites the section's own content with the wrapped page, so the model now holds the
        // full HTML rather than the original text.
        teasersvo.setContent(content.toString());
        teaserView.setContentSectionVO(teasersvo);

        mainViewContainer.addView(teaserView);
        }

    /**
     * Builds a white block with an optional headline and a web view of the section's HTML, and
     * places it in the sidebar or the main column. The block is attached only inside the content
     * branch, so a section with empty content, unless it is a teaser, shows nothing, not even its
     * headline.
     */
    private void addSocialMediaContentSectionVo(SectionVO sectionVO) {
        SocialMediaContentSectionVO smsVO = (SocialMediaContentSectionVO) sectionVO;
        boolean isSidebar = false;
        // Only a section titled "Unsere Adresse", ignoring case, goes to the sidebar, and only on
        // a tablet in landscape; in every other case the block goes to the main column.
        if(isTabletAndLandscape() && smsVO.getSection().equalsIgnoreCase("Unsere Adresse")){
            isSidebar = true;
        }
        LinearLayout linearLayout = createLinearLayout(view, isSidebar);


        // An empty title produces no headline, but the block is still built.
        if(!"".equals(smsVO.getSection())){
            createHeadline(linearLayout, smsVO.getSection());

        }
        //add Content
        if(!"".equals(smsVO.getContent()) || sectionVO instanceof TeaserContentSectionVO) {

            // webview
            WebView webView = new WebView(getActivity());
            // The injected client handles navigation in every section web view.
            webView.setWebViewClient(webViewClient);

            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

            String content;
            //add Teaser-Image
            String img = "";
            if(sectionVO instanceof TeaserContentSectionVO) {

                TeaserContentSectionVO tsVO = (TeaserContentSectionVO) sectionVO;
                if(tsVO.getImage() != null) {
                    // BIG is passed as the largest size getHtmlImageSrc may pick; an empty source
                    // means no image tag is added.
                    ScaledImageVO.ImageSize maxImgSize = ScaledImageVO.ImageSize.BIG;
                    String src = getHtmlImageSrc(tsVO.getImage(), maxImgSize);
                    if(!src.isEmpty())
                        img = "<img src=\"" + src + "\" width=\"100%\"/>";

                }
            }
            // Unlike the teaser path, the CSS is always included here and the content div has no
            // margin; the image, when present, sits above the div at full width.
            content =  new StringBuilder().append("<html><body style=\"margin:0px\">").append(cssText).append(img).append("<div class=\"content\" style=\"margin:0px\">").append(smsVO.getContent()).append("</div></body></html>").toString();

            // The HTML is loaded straight from the string as UTF-8 text/html, with no base URL and
            // no history URL.
            webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);

            LinearLayout contentWrapper = createWebViewWrapper(view, isSidebar);
            // Padding uses one dimension for left, top and right, and none at the bottom.
            contentWrapper.setPadding(getResources().getDimensionPixelSize(R.dimen.content_padding_LeftRight),
                    getResources().getDimensionPixelSize(R.dimen.content_padding_LeftRight),
                    getResources().getDimensionPixelSize(R.dimen.content_padding_LeftRight),
                    0);
            contentWrapper.addView(webView);

            linearLayout.addView(contentWrapper);

            if (!isSidebar) {
                mainViewContainer.addView(linearLayout);
            } else {
                sidebarView.addView(linearLayout);
            }

        }
    }

    /**
     * Chooses the widget by special-section name: a call button, a hotline button or the embedded
     * feedback form, while an unknown name adds nothing. Each matching section adds its view to
     * the main column at its place in data order.
     */
    private void addFeedbackSpecialSections(FeedbackSpecialSectionVO feedbackSpecialSectionVO) {
        if(BLITZER_BUTTON.equalsIgnoreCase(feedbackSpecialSectionVO.getSpecialSection())){
            ITargetHandler t = getTargetHandler();
            // The button is shown only when a target handler exists and reports the button
            // controls; otherwise the section is dropped.
            if(t != null && t.hasBlitzerCallButtonControls()) {
                View blitzerButton = inflater.inflate(R.layout.fragment_feedback_item_blitzerbutton, null);
                View btn = blitzerButton.findViewById(R.id.blitzerCallWrapper);
                connectClickListener(btn, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        trackOnPhoneCall(R.string.ga_action_feedbackwidget_send_blitzer);
                        makePhoneCall(getResources().getString(R.string.feedback_blitzer_phonenumber));
                    }
                });
                mainViewContainer.addView(blitzerButton);
            }
        }
        else if(TEL_BUTTON.equalsIgnoreCase(feedbackSpecialSectionVO.getSpecialSection())){
            // The hotline button has no such condition and is always added for this section.
            View v = inflater.inflate(R.layout.fragment_feedback_item_telbutton, null);
            final View additionalFreecallView = v.findViewById(R.id.textView4);
            if (additionalFreecallView != null) {
                // INVISIBLE rather than GONE, so the hidden text still keeps its space in the
                // layout.
                int visibility = View.INVISIBLE;
                if (getResources().getBoolean(R.bool.addtional_freecallview_on_feedbackhotline_visible))
                    visibility = View.VISIBLE;
                additionalFreecallView.setVisibility(visibility);
            }
            final View btn = v.findViewById(R.id.layout_feedback_telButton);

            connectClickListener(btn, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackOnPhoneCall(R.string.ga_action_feedbackwidget_send_feedback);
                    makePhoneCall(getResources().getString(R.string.feedback_hoerer_phonenumber));
                }
            });
            mainViewContainer.addView(v);
        }
        else if(FEEDBACKFORM.equalsIgnoreCase(feedbackSpecialSectionVO.getSpecialSection())){
            // Embed code for feedback widget.
            feedbackWidgetContainerLayout = (LinearLayout) inflater.inflate(R.layout.fragment_feedback_item_feedbackwidget, mainViewContainer);

            // inflate with a parent attaches the layout to mainViewContainer and returns that
            // parent, so this field and these focus settings refer to the main column itself.
            // Letting it take focus before its children, also in touch mode, gives onFinished a
            // place to move focus away from the form's input fields.
            feedbackWidgetContainerLayout.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
            feedbackWidgetContainerLayout.setFocusableInTouchMode(true);

            // Retrieve hold on to FeedbackWidget.
            feedbackWidget = (FeedbackWidget) feedbackWidgetContainerLayout.findViewById(R.id.feedback_widget);

            // A voice recorder is attached only when this boolean resource enables it.
            if(getResources().getBoolean(R.bool.feedback_widget_has_voice_recorder)){
                feedbackWidget.setVoiceRecorder(new VoiceRecorder());
            }

            feedbackWidget.setDebug(de.valbenix.radioapp.util.Log.DEBUG);
            feedbackWidget.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
            feedbackWidget.setFocusableInTouchMode(true);

            // Retrieve container where we can add the feedback form.
            feedbackFormContainer = (FrameLayout) view.findViewById(R.id.feedback_form_container);

            // Add feedback form to this container.
            feedbackWidgetProfileForm = new FeedbackWidgetProfileForm(inflater,
                    FeedbackWidgetProfileFormConfiguration.constructFeedbackPageConfiguration());
            // The form is built with the feedback-page configuration, and its view is placed in
            // the container before the controller is created around the form.
            feedbackFormContainer.addView(feedbackWidgetProfileForm.getView());

            // The controller gets this fragment as its client, so its show-form and send callbacks
            // come back to onShowProfileForm and sendFeedbackWidgetHttpPost below. The form and
            // the widget are then both pointed at this same controller, the widget last, after its
            // permission delegate is set.
            feedbackWidgetController = new FeedbackWidgetController((Activity) m_activity, FeedbackFragment.this, feedbackWidgetProfileForm);
            feedbackWidgetProfileForm.setController(feedbackWidgetController);

            // Set the permission delegate to allow the feedback widget to display
            // permission request dialog and ask for permissions.
            feedbackWidget.setPermissionDelegate(new PermissionDelegate() {
                @Override
                public boolean arePermissionGranted(String... permission) {
                    // Grant checks are passed straight to the permission controller.
                    return  permissionController.granted(permission);
                }

                @Override
                public Observable<Boolean> requestPermission(String... permissionRequests) {
                    // Emits true only when every requested permission is granted. Every other
                    // outcome below ends in a single false, and the dialogs it opens report their
                    // results elsewhere.
                    return permissionController.requestPermission(FeedbackFragment.this, permissionRequests)
                            .subscribeOn(AndroidSchedulers.mainThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .flatMap(response -> {
                                // Inside flatMap each response becomes one inner observable, and
                                // the branches below decide what that observable emits.
                                if (response.getAllPermissionsGranted()) {
                                    // All permissions have been granted.
                                    return Observable.just(true);
                                } else {
                                    if (response.getShouldShowRequestPermissionRationale()) {
                                        // In this case, you are able to show the request rationale,
                                        // and again ask for the permission.
                                        for (Permission permission : response.getRequestedPermissions()) {
                                            // Only the first permission flagged for a rationale
                                            // gets a dialog, and the break stops the loop after
                                            // it. The dialog and any second request run in their
                                            // own subscription, whose results and errors are
                                            // ignored, while this branch falls through to false.
                                            if (permission.getShouldShowRequestPermissionRationale()) {
                                                // Now we should ask for the rationale for this permission.
                                                onShouldShowRequestPermissionRationale(permission.getName())
                                                        .observeOn(AndroidSchedulers.mainThread())
                                                        .flatMap(shouldRequestPermissions -> {

                                                            // If the user still wants to grant the permission request it again.
                                                            if (shouldRequestPermissions) {
                                                                // A repeated request goes through the permission
                                                                // controller again, for this single permission only.
                                                                return permissionController.requestPermission(FeedbackFragment.this, permission.getName());
                                                            }
                                                            return Observable.just(false);

                                                        }).subscribe(granted -> {
                                                }, throwable -> {

                                                });

                                                break;
                                            }
                                        }

                                    } else {
                                        // No rationale can be shown: inform the user about a revoked permission.
                                        for (Permission permission : response.getRequestedPermissions()) {
                                            if (permission.getRevoked()) {
                                                // Only the first revoked permission in the list is
                                                // reported. The stream then emits false.
                                                onPermissionRevoked(permission.getName());
                                                return Observable.just(false);
                                            }
                                        }

                                    }

                                }

                                // Reached after the rationale branch and when no requested
                                // permission is flagged as revoked.
                                return Observable.just(false);
                            }).onExceptionResumeNext(objectObserver -> {
                                // Exceptions and other errors are replaced by an observable that
                                // emits false, so the widget's subscriber sees a denial rather
                                // than an error.
                                Log.e(TAG, "");
                                objectObserver.onNext(false);
                            }).onErrorResumeNext(objectObserver -> {
                                Log.e(TAG, "");
                                objectObserver.onNext(false);
                            });
                }
            });

            feedbackWidget.setFeedbackWidgetController(feedbackWidgetController);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the system's answer to the permission controller, whose requests were made with
        // this fragment.
        permissionController.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * This method is triggered whenever a permission rationale needs to be displayed.
     * It shows a dialog explaining the permission and emits whether the user wants to grant it.
     * For unknown permissions nothing is emitted.
     *
     * @param permission The String containing the permission requested.
     */
    final Observable<Boolean> onShouldShowRequestPermissionRationale(String permission) {
        switch (permission) {
            // Read and write storage share one message, and every dialog here uses the same
            // confirm and not-now buttons.
            case Manifest.permission.CAMERA:
                return permissionRationalMessage(R.string.permission_message_capture_camera_title, R.string.permission_explanation_capture_camera_message,  R.string.buttonTextConfirm, R.string.buttonTextNotNow);
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                return permissionRationalMessage(R.string.permission_message_memory_title, R.string.permission_explanation_memory_message,  R.string.buttonTextConfirm, R.string.buttonTextNotNow);
            case Manifest.permission.RECORD_AUDIO:
                return permissionRationalMessage(R.string.permission_message_audio_record_title, R.string.permission_explanation_audio_record_message,  R.string.buttonTextConfirm, R.string.buttonTextNotNow);
        }

        // Completes without emitting, so the caller's flatMap neither requests again nor emits
        // anything for such a permission.
        return Observable.empty();
    }

    /**
     * This method is called whenever a permission is no longer granted.
     * It informs the user and offers to open the app settings.
     *
     * @param permission The permission that is now revoked.
     */
    final void onPermissionRevoked(String permission) {
        // A permission outside these cases gets no dialog and no log.
        switch (permission) {
            case Manifest.permission.CAMERA:
                Log.i(TAG, "camera permission was revoked by policy.");
                permissionRevokedMessage(R.string.permission_message_capture_camera_title, R.string.permission_revoked_capture_camera_message,  R.string.buttonTextChangeSettings, R.string.buttonTextNotNow);
                break;

            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                Log.i(TAG, "storage permission was revoked by policy.");
                permissionRevokedMessage(R.string.permission_message_memory_title, R.string.permission_revoked_memory_message, R.string.buttonTextChangeSettings, R.string.buttonTextNotNow);
                break;
            case Manifest.permission.RECORD_AUDIO:
                Log.i(TAG, "record audio permission was revoked by policy.");
                permissionRevokedMessage(R.string.permission_message_audio_record_title, R.string.permission_revoked_audio_record_message, R.string.buttonTextChangeSettings, R.string.buttonTextNotNow);
                break;
        }
    }

    private Observable<Boolean> permissionRationalMessage(int title, int message, int positive, int negative) {
        // Returns the dialog observable for the caller to subscribe to, with the subscription
        // moved to the main thread.
        return new RxAlertDialog(this.getContext())
                .createDialogObservable(title, message, positive, negative)
                .subscribeOn(AndroidSchedulers.mainThread());
    }

    private void permissionRevokedMessage(int title, int message, int positive, int negative) {
        // Subscribes by itself and opens the app's settings only when the dialog emits
        // Boolean.TRUE; any other value does nothing.
        new RxAlertDialog(this.getContext())
                .createDialogObservable(title, message, positive, negative)
                .subscribeOn(AndroidSchedulers.mainThread()).subscribe(change -> {
            if (change == Boolean.TRUE)
                launchApplicationDetailsSettings();
        });
    }


    private void launchApplicationDetailsSettings() {
        final String packageName = getActivity().getPackageName();

        // The package URI names this app, so the system opens its details page, and NEW_TASK
        // starts that screen in its own task.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivity().startActivity(intent);
    }

    /*----------------------------------------------------------------------------------
         *	Feedback Widgetmethods
         *----------------------------------------------------------------------------------*/

    @Override
    public void onShowProfileForm(FeedbackWidgetController ctrl) {
        // show second screen
        scrollView.smoothScrollTo(0, ((LinearLayout)feedbackWidget.getParent()).getTop());
    }

    /**
     * Records the submit event before starting the post; a retry from the failure dialog calls
     * runHttpPostTask directly, so the event is tracked once per send.
     */
    @Override
    public void sendFeedbackWidgetHttpPost(FeedbackWidgetController ctrl) {
        // track submit event
        ctrl.trackSubmitEvent(R.string.ga_action_feedbackwidget_send_feedback);
        // run post task
        runHttpPostTask(ctrl);
    }


    /**
     * Scrolls to the widget, then posts the profile form data together with the controller's
     * bundle through a new task. On success the reply text goes to the controller; on failure a
     * retry calls this method again with the same controller, or the controller is told of the
     * error if the retry is declined.
     */
    private void runHttpPostTask(final FeedbackWidgetController feedbackWidgetController) {
        scrollView.smoothScrollTo(0, ((LinearLayout)feedbackWidget.getParent()).getTop());

        feedbackWidgetPostTask = new FeedbackWidgetPostTask(FeedbackWidgetPostType.FEEDBACK_PAGE,
                getActivity(),
                new FeedbackWidgetPostTaskCallbacks(getResources()) {

                    @Override
                    public void onFinished() {
                        // Focus moves to the focusable container, taking it away from the form's
                        // text fields, before the keyboard is hidden.
                        feedbackWidgetContainerLayout.requestFocus();
                        hideKeyboard();
                        Log.i("Feeback", "onSubmitComplete ");

                        // Reads the reply from the task held in the field, which is the latest one
                        // started.
                        feedbackWidgetController.notifyHttpSubmitComplete(feedbackWidgetPostTask.getReplyText());

                        scrollView.smoothScrollTo(0, ((LinearLayout)feedbackWidget.getParent()).getTop());

                        hideKeyboard();
                    }

                    @Override
                    public void onFailed() {
                        // The retry dialog is shown only while the fragment is added; a failure
                        // after removal is dropped and the controller is not told.
                        if (isAdded()) {
                            feedbackWidgetPostTask.showRetryDialog(new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch(which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            // A retry builds and runs a fresh task, and nothing
                                            // limits the number of retries.
                                            FeedbackFragment.this.runHttpPostTask(feedbackWidgetController);
                                            break;
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            // Declining tells the controller the submit failed;
                                            // any other button does nothing.
                                            feedbackWidgetController.notifyHttpSubmitError();
                                            break;
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onCancelled() {
                        // Do nothing
                    }
                });

        // The form's data is read at call time, so a retry sends the form's current values.
        feedbackWidgetPostTask.postFeedback(feedbackWidgetProfileForm.getData(), feedbackWidgetController.getFeedbackWidgetBundle());
    }

    /*----------------------------------------------------------------------------------
     *	GUI-Builder
     *----------------------------------------------------------------------------------*/

    protected void createHeadline(LinearLayout container, String headline){
        // The template is inflated without a parent, and the headline text first passes through
        // interceptHeadlineByTarget.
        final TextView headlineTextView = (TextView)inflater.inflate(R.layout.template_yellow_heading, null);
        if(headlineTextView != null){
            headlineTextView.setText(interceptHeadlineByTarget(headline));
            container.addView(headlineTextView);
        }
    }

    /**
     * Builds a vertical, full-width white block with a top gap; in the sidebar its left margin is
     * zero, and elsewhere it has equal left and right margins.
     */
    protected LinearLayout createLinearLayout(View parent, boolean inSidebar){
        final LinearLayout linearlayout = new LinearLayout(getActivity());
        linearlayout.setId(findUnusedId(parent));

        linearlayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int top = ((int) getActivity().getResources().getDimension(R.dimen.content_block_spacing));
        int leftright = ((int) getActivity().getResources().getDimension(R.dimen.contentFragmentMarginLeftRight));
        if (inSidebar) {
            params.setMargins(0, top, leftright, 0);
        } else {
            params.setMargins(leftright, top, leftright, 0);
        }

        linearlayout.setLayoutParams(params);
        linearlayout.setBackgroundColor(getResources().getColor(R.color.ffh_white));

        return linearlayout;
    }

    protected LinearLayout createWebViewWrapper(View parent, boolean inSidebar){
        final LinearLayout linearlayout = new LinearLayout(getActivity());
        linearlayout.setId(findUnusedId(parent));

        linearlayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Both values are zero, so either branch gives zero margins; the spacing comes from the
        // padding the caller sets.
        int top = 0;
        int leftright = 0;
        if (inSidebar) {
            params.setMargins(0, top, leftright, 0);
        } else {
            params.setMargins(leftright, top, leftright, 0);
        }

        linearlayout.setLayoutParams(params);
        linearlayout.setBackgroundColor(getResources().getColor(R.color.ffh_white));

        return linearlayout;
    }

    /**
     * Reports a phone-call action to the tracker; both call buttons call this before dialing.
     */
    public void trackOnPhoneCall(int actionResource){
        GlobalTracker.gaTrackOnPhoneCall(getActivity(), actionResource);
    }


    @Override
    public String getProgressText() {
        // Fixed text, not taken from a string resource.
        return "Kontaktformular wird geladen...";
    }
}
