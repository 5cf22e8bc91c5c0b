/*
 * Shows speed-camera reports: onStart launches an AsyncDownloadTask whose DownloadTask callbacks
 * store the downloaded list in blitzer and call init, or show the error page. init builds the call
 * button, one block per region of reports and a banner, then starts the BaseFragment content
 * animation; when it ends, onFinishedContentAnimation adds a sidebar (tablet landscape) or a
 * traffic tile grid and reveals the banners gathered in bannersLoaderSet. onCreateView wires a
 * FeedbackWidget, profile form and FeedbackWidgetController together, and the fragment, as
 * controller client, scrolls to the widget and posts feedback with a retry dialog on failure.
 * Widget permission requests go through the injected PermissionController.
 */
package de.valbenix.radioapp.fragments.verkehr;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.gd.permission.interfaces.PermissionController;
import de.gd.permission.model.Permission;
import de.valbenix.radioapp.IMainActivity;
import de.valbenix.radioapp.ITargetFactory;
import de.valbenix.radioapp.ITargetHandler;
import de.valbenix.radioapp.advertisement.AdController;
import de.valbenix.radioapp.advertisement.banner.BannerFrameView;
import de.valbenix.radioapp.components.profileform.FeedbackWidgetProfileForm;
import de.valbenix.radioapp.components.profileform.FeedbackWidgetProfileFormConfiguration;
import de.valbenix.radioapp.controller.FeedbackWidgetController;
import de.valbenix.radioapp.controller.interfaces.IFeedbackWidgetControllerClient;
import de.valbenix.radioapp.fragments.BaseFragment;
import de.valbenix.radioapp.fragments.IMenuFragment;
import de.valbenix.radioapp.fragments.service.VerkehrsSidebarView;
import de.valbenix.radioapp.internal.dagger.component.ActivityComponent;
import de.valbenix.radioapp.manager.VoiceRecorder;
import de.valbenix.radioapp.model.ListVO;
import de.valbenix.radioapp.model.blitzer.BlitzerVO;
import de.valbenix.radioapp.model.blitzer.dao.BlitzerDAO;
import de.valbenix.radioapp.network.AsyncDownloadTask;
import de.valbenix.radioapp.network.IAsyncDownloadTaskCallbacks;
import de.valbenix.radioapp.network.feedbackwidget.FeedbackWidgetPostTask;
import de.valbenix.radioapp.network.feedbackwidget.FeedbackWidgetPostTaskCallbacks;
import de.valbenix.radioapp.network.feedbackwidget.FeedbackWidgetPostType;
import de.valbenix.radioapp.permission.PermissionHelper;
import de.valbenix.radioapp.tracking.GlobalTracker;
import de.valbenix.radioapp.util.Log;
import de.valbenix.radioapp.view.textview.VerdanaTextView;
import de.valbenix.radioapp.view.tile.TrafficTileGridView;
import de.valbenix.radioapp.widgets.feedback.FeedbackWidget;
import de.valbenix.radioapp.widgets.feedback.PermissionDelegate;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

/**
 * As the controller's client, the fragment receives onShowProfileForm and
 * sendFeedbackWidgetHttpPost callbacks from the FeedbackWidgetController built in onCreateView.
 */
public class BlitzerFragment extends BaseFragment implements IFeedbackWidgetControllerClient {

    final String TAG = BlitzerFragment.class.getSimpleName();

    /**
     * Set in onAttach and cleared in onDetach; the download callbacks, init and the list builders
     * use it as their context, so it is null while the fragment is detached.
     */
    private FragmentActivity fragmentActivity;

    /**
     * Read from the isTablet resource in onCreate; passed to BlitzerDAO and to initCallButton,
     * where true hides the call button.
     */
    private boolean isTablet = false;

    /**
     * Stays null until a download delivers non-null data; init does nothing while it is null, and
     * onDestroy resets it.
     */
    private ListVO<BlitzerVO> blitzer = null;

    private View view;

    @Inject
    protected PermissionController permissionController;

    /**
     * The view that is kept invisible during loading and animated in; loadView is the loading
     * screen it replaces.
     */
    private View globalContainer = null;
    private View loadView = null;

    /**
     * Banners loaded by init whose visibility is applied only after the content animation ends;
     * emptied at the start of init and after that update.
     */
    private Set<BannerFrameView> bannersLoaderSet = new HashSet<>();

    /**
     * After the base injection, inject(this) fills permissionController through
     * BlitzerFragment_MembersInjector.
     */
    protected void injectFragment(ActivityComponent activityComponent) {
        super.injectFragment(activityComponent);
        activityComponent.inject(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a FragmentActivity, otherwise this cast throws ClassCastException.
        fragmentActivity = (FragmentActivity) activity;
        // A new helper per attach; the permission delegate uses it for the rationale and
        // revoked-permission prompts.
        permissionHelper = new PermissionHelper(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        fragmentActivity = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The retained instance survives configuration changes, so blitzer and the other fields
        // persist while the view is rebuilt through onCreateView.
        setRetainInstance(true);

        isTablet = getResources().getBoolean(R.bool.isTablet);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The host activity must implement IMainActivity; a null menu skips breadcrumbs.
        IMenuFragment menu = ((IMainActivity)getActivity()).getMenu();
        if (menu != null) {
            // Clearing first keeps breadcrumbs from earlier screens out of the trail before this
            // screen's items are added.
            menu.clearBreadCrumb();
            addBreadcrumbs(menu);
            menu.showBreadCrumb();
        }
    }

    private void addBreadcrumbs(IMenuFragment menu){
        ITargetHandler ith = getTargetHandler();
        // Without a target handler no items are added, yet the caller still shows the breadcrumb
        // bar.
        if(ith != null){

            menu.addItemToBreadCrumb(ITargetFactory.Instance.get().constructSpeedCamBreadcrumbRootItem(getResources()));
            menu.addItemToBreadCrumb(R.string.breadcrumb_label_blitzer);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // A fresh download starts on every onStart, so returning to the screen reloads the list;
        // the result arrives in DownloadTask.updateGuiForData or onFailed.
        AsyncDownloadTask<Void, Void, ListVO<BlitzerVO>> task = new AsyncDownloadTask<Void,Void,ListVO<BlitzerVO>>(fragmentActivity, new DownloadTask());
        task.execute();

        AdController.getInstance().preloadBackNavigationAd(getActivity(), R.string.ad_speed_cam);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        blitzer = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_verkehr_blitzer, container, false);

        this.inflater = inflater;


        // Select view to be animated by startContentAnimation()
        View tmpView = view.findViewById(R.id.verkehr_blitzer_globalContainer_wrapper);
        // The wrapper id is looked up first and the scroll container is the fallback, so either
        // layout variant yields an animated view.
        if(tmpView != null){
            globalContainer = tmpView;
        }else{
            globalContainer = view.findViewById(R.id.verkehr_blitzer_globalContainer);
        }
        // Hidden until data is loaded and init starts the content animation.
        globalContainer.setVisibility(View.INVISIBLE);




        // The same scroll container is kept for scrolling to the feedback widget.
        scrollView = (ScrollView)view.findViewById(R.id.verkehr_blitzer_globalContainer);

        makeViewGroupsHeightMatchParent(globalContainer);
        loadView = view.findViewById(R.id.fragment_verkehr_blitzer_sw_loadingScreen);
        // The loading screen stays visible until startContentAnimation swaps it for the content.
        loadView.setVisibility(View.VISIBLE);

        // Looked up inside globalContainer; it receives focus after a feedback post finishes.
        feedbackWidgetContainerLayout = (LinearLayout) globalContainer.findViewById(R.id.feedback_widget_outter_container);

        feedbackFormContainer = (FrameLayout) view.findViewById(R.id.feedback_form_container);
        feedbackWidget = (FeedbackWidget) view.findViewById(R.id.feedback_widget);
        View blitzerCallWrapper = (View) view.findViewById(R.id.blitzerCallWrapper);

        ITargetHandler ith = getTargetHandler();
        // With no target handler, or one without blitzer feedback controls, the form, the widget
        // and the call wrapper are hidden; the widget is still configured below.
        if(ith == null || !ith.hasBlitzerFeedbackControls()) {
            // hide form for submitting feedback
            feedbackFormContainer.setVisibility(View.GONE);
            feedbackWidget.setVisibility(View.GONE);

            blitzerCallWrapper.setVisibility(View.GONE);
        }

        // A voice recorder is attached only when the feedback_widget_has_voice_recorder resource
        // flag is true.
        if(getResources().getBoolean(R.bool.feedback_widget_has_voice_recorder)) feedbackWidget.setVoiceRecorder(new VoiceRecorder());

        feedbackWidget.setDebug(Log.DEBUG);

        // The form and controller reference each other: the form is built first, the controller
        // gets it with this fragment as client, then the form receives the controller.
        feedbackWidgetProfileForm = new FeedbackWidgetProfileForm(inflater, FeedbackWidgetProfileFormConfiguration.constructBlitzerPageConfiguration());
        feedbackFormContainer.addView(feedbackWidgetProfileForm.getView());

        feedbackWidgetController = new FeedbackWidgetController(getActivity(), this, feedbackWidgetProfileForm);
        feedbackWidgetProfileForm.setController(feedbackWidgetController);

        // The delegate answers grant checks directly from permissionController and turns a
        // permission request into an Observable emitting true only when every requested permission
        // is granted.
        feedbackWidget.setPermissionDelegate(new PermissionDelegate() {
            @Override
            public boolean arePermissionGranted(String... permissions) {
                return permissionController.granted(permissions);
            }

            @Override
            public Observable<Boolean> requestPermission(String... permissions) {
                return permissionController.requestPermission(BlitzerFragment.this, permissions)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMap(response -> {
                            // Three outcomes follow: all granted emits true, a pending rationale
                            // shows an explanation prompt, anything else checks for revoked
                            // permissions; the last two emit false.
                            if (response.getAllPermissionsGranted()) {
                                return Observable.just(true);
                            } else if (response.getShouldShowRequestPermissionRationale()) {
                                // Only the first permission flagged for a rationale is handled,
                                // and only while a context is available.
                                for (Permission permission : response.getRequestedPermissions()) {
                                    if (permission.getShouldShowRequestPermissionRationale()) {
                                        if (getContext() != null) {
                                            // If the user agrees in the rationale prompt, that
                                            // single permission is requested again; this chain is
                                            // subscribed separately, so its outcome never reaches
                                            // the widget's observable.
                                            permissionHelper
                                                    .onShouldShowRequestPermissionRationale(getContext(), permission.getName())
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .flatMap(open -> {
                                                        if (open) {
                                                            return permissionController
                                                                    .requestPermission(BlitzerFragment.this, permission.getName());
                                                        } else {
                                                            return Observable.just(false);
                                                        }
                                                    })
                                                    .subscribe(o -> {
                                                    }, e -> {
                                                    });
                                            // The widget gets false at once, without waiting for
                                            // the rationale prompt.
                                            return Observable.just(false);
                                        }
                                    }
                                }
                                return Observable.just(false);
                            } else {
                                // For the first revoked permission the helper shows its
                                // revoked-permission notice; false is emitted either way.
                                for (Permission permission : response.getRequestedPermissions()) {
                                    if (permission.getRevoked() && getContext() != null) {
                                        permissionHelper.onPermissionRevoked(getContext(), permission.getName());
                                        return Observable.just(false);
                                    }
                                }
                                return Observable.just(false);
                            }
                        })
                        .onExceptionResumeNext(observer -> {
                            Log.e(TAG, "");
                            observer.onNext(false);
                        })
                        .onErrorResumeNext(observer -> {
                            Log.e(TAG, "");
                            observer.onNext(false);
                        });
            }
        });

        // The controller is handed to the widget after the permission delegate, so permission
        // checks are ready for it.
        feedbackWidget.setFeedbackWidgetController(feedbackWidgetController);

        // The screen is tracked on every view creation, including rebuilds after rotation.
        GlobalTracker.gaTrackScreen(getActivity(), R.string.ga_screen_speed_camera);
        GlobalTracker.szmTrackEvent(getActivity(), R.string.ga_screen_speed_camera);
        
        return view;
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the grant results lets permissionController answer the Observable returned by
        // requestPermission.
        permissionController.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Requires downloaded data and an attached fragment; otherwise it returns after only emptying
     * bannersLoaderSet, so banners from an earlier run are not revealed later.
     */
    private void init(){

        bannersLoaderSet.clear();

        if(blitzer == null || !isAdded()){
            Log.e("BlitzerFragment", "SKIP INIT");
            return;
        }
        Log.e("BlitzerFragment", "INIT");
        // Hidden again because init can run more than once while the view exists, each time a new
        // download completes.
        globalContainer.setVisibility(View.INVISIBLE);

        initCallButton(fragmentActivity, view, isTablet);

        initBlitzerList(fragmentActivity, inflater, view);

        // The banner is optional in the layout; it loads now and is revealed only after the
        // animation ends.
        BannerFrameView bannerFrameView = (BannerFrameView)globalContainer.findViewById(R.id.banner_frame_view1);
        if(bannerFrameView != null){
            bannerFrameView.setAdvertisementCategory(R.string.ad_speed_cam);
            bannerFrameView.load(fragmentActivity, false);
            bannersLoaderSet.add(bannerFrameView);
        }

        // Animate the content view; the superclass (BaseFragment) handles the animation
        startContentAnimation(globalContainer, loadView);
    }

    /**
     * The button gets a dialer click listener only when it exists, the target handler enables call
     * controls and the device is not a tablet; in every other case it is hidden.
     */
    public void initCallButton(final Activity ctx, View view, boolean isTablet) {
        View call = (View) view.findViewById(R.id.blitzerCallWrapper);

        ITargetHandler ith = getTargetHandler();

        if(call != null && ith != null && ith.hasBlitzerCallButtonControls()) {
            // Read once and captured by the listener.
            final String CAM_NUMBER = ctx.getResources().getString(R.string.blitzer_callNumber);

            if(!isTablet) {
                call.setOnClickListener(listener -> {
                    GlobalTracker.gaTrackOnPhoneCall(ctx, R.string.ga_action_feedbackwidget_send_blitzer);
                    
                    // ACTION_DIAL opens the dialer prefilled with the number from tel: plus the
                    // number string; the user places the call.
                    Intent i = new Intent(android.content.Intent.ACTION_DIAL);
                    i.setData(Uri.parse("tel:"+CAM_NUMBER));
                    ctx.startActivity(i);
                });
            } else if(call != null) {
                call.setVisibility(View.GONE);
            }
        } else if(call != null) {
            call.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStartContentAnimation() {
        // Emptying the sidebar container before each animation keeps a repeated init from stacking
        // a second sidebar on the first.
        LinearLayout secondContent = (LinearLayout) view.findViewById(R.id.secondContentWrapper);
        if(secondContent != null) {
            secondContent.removeAllViews();
        }

        super.onStartContentAnimation();
    }

    /**
     * Called when the content animation finished.
     */
    protected void onFinishedContentAnimation(){
        super.onFinishedContentAnimation();

        Log.e(BlitzerFragment.class.getSimpleName(), "onAnimationEnd");
        
        // The animation can end after the fragment is detached, when getActivity would be null.
        if(!isAdded()){
            Log.e(BlitzerFragment.class.getSimpleName(), "onAnimationEnd - not added");
            return;
        }
        
        // Tablet in landscape gets the sidebar; everything else gets the traffic tile grid. The
        // resource flag and orientation are read now, not taken from isTablet.
        if(getActivity().getResources().getBoolean(R.bool.isTablet) && getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // create sidebar
            LinearLayout secondContent = (LinearLayout) view.findViewById(R.id.secondContentWrapper);
            secondContent.setVisibility(View.VISIBLE);

            createSidebar(secondContent, getActivity(), this);
        }else {
            // create traffic tile view
            RelativeLayout vkwrapper = (RelativeLayout) view.findViewById(R.id.staupilotVerkehrKachelWrapper);
            // Removing from the last index down keeps the remaining indices valid, and clearing
            // old grids keeps a repeated animation from adding a second grid.
            for(int c = vkwrapper.getChildCount() - 1; c >= 0; c--) {
                if(vkwrapper.getChildAt(c) instanceof TrafficTileGridView) vkwrapper.removeViewAt(c);
            }
            vkwrapper.addView(createVerkehrKachelView(fragmentActivity));
        }

        // Banners collected by init are revealed now, then the set is emptied so they are not
        // updated again.
        for(BannerFrameView bannerFrameView : bannersLoaderSet) bannerFrameView.updateAutomaticVisibility(true);
        bannersLoaderSet.clear();
    }

    public View createVerkehrKachelView(Activity act) {
        // A new grid with every tile initialized on each call.
        TrafficTileGridView vkgrid = new TrafficTileGridView(act);
        vkgrid.initAllTiles();

        return vkgrid;
    }

    private void createSidebar(ViewGroup container, Context ctx, Fragment fragment) {
        // The sidebar receives these five boxes: speed cams, congestion pilot, parking garages,
        // school closures and flight schedule.
        VerkehrsSidebarView.createSidebar(container, ctx, fragment, true,
                VerkehrsSidebarView.Boxes.STAUCAMS,
                VerkehrsSidebarView.Boxes.STAUPILOT,
                VerkehrsSidebarView.Boxes.PARKHAEUSER,
                VerkehrsSidebarView.Boxes.SCHULAUSFAELLE,
                VerkehrsSidebarView.Boxes.FLUGPLAN
        );
    }

    /**
     * FeedbackForm related members
     */
    private FrameLayout feedbackFormContainer;
    private FeedbackWidgetProfileForm feedbackWidgetProfileForm;
    private FeedbackWidgetController feedbackWidgetController;
    private LayoutInflater inflater;
    ScrollView scrollView;

    /**
     * Replaced on every onAttach.
     */
    PermissionHelper permissionHelper;

    FeedbackWidget feedbackWidget;
    LinearLayout feedbackWidgetContainerLayout;

    @Override
    public void onShowProfileForm(FeedbackWidgetController feedbackWidgetController) {
        // The scroll is posted so it runs after layout; the target is the widget's top plus its
        // parent's top, e.g. a parent at 800 px and the widget at 120 px scroll to 920. The parent
        // must be a LinearLayout.
        scrollView.post(() -> scrollView.smoothScrollTo(0, feedbackWidget.getTop() + ((LinearLayout)feedbackWidget.getParent()).getTop() ));

    }

    @Override
    public void sendFeedbackWidgetHttpPost(FeedbackWidgetController controller) {
        // The submit event is tracked before the post starts, including cases where it later
        // fails.
        controller.trackSubmitEvent(R.string.ga_action_feedbackwidget_send_blitzer);
        runHttpPostTask(controller);
    }

    /**
     * Holds the task of the latest post; the callbacks read the reply text from it and show the
     * retry dialog on it, and each retry replaces it.
     */
    FeedbackWidgetPostTask feedbackWidgetPostTask;

    /**
     * Scrolls to the widget, builds a BLITZER_PAGE post task with its callbacks, then posts the
     * form data together with the controller's bundle.
     */
    final void runHttpPostTask(FeedbackWidgetController controller) {

        scrollView.post(() -> scrollView.smoothScrollTo(0, feedbackWidget.getTop() + ((LinearLayout)feedbackWidget.getParent()).getTop() ));

        feedbackWidgetPostTask = new FeedbackWidgetPostTask(FeedbackWidgetPostType.BLITZER_PAGE, getActivity(), new FeedbackWidgetPostTaskCallbacks(getResources()) {

            @Override
            public void onFinished() {
                hideKeyboard();

                Log.i("Feeback", "onSubmitComplete ");

                // Focus moves to the outer container before the controller gets the reply text and
                // the view scrolls to the widget's parent.
                feedbackWidgetContainerLayout.requestFocus();

                controller.notifyHttpSubmitComplete(feedbackWidgetPostTask.getReplyText());

                scrollView.smoothScrollTo(0, ((LinearLayout)feedbackWidget.getParent()).getTop());

                hideKeyboard();
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onFailed() {
                // The retry dialog appears only while attached: the negative button reports the
                // error to the controller, the positive one starts a new post with the same
                // controller, and other buttons do nothing.
                if(isAdded()){
                    feedbackWidgetPostTask.showRetryDialog((dialog, which) -> {

                        switch(which){

                            case DialogInterface.BUTTON_NEGATIVE:
                                controller.notifyHttpSubmitError();
                                break;

                            case DialogInterface.BUTTON_POSITIVE:
                                runHttpPostTask(controller);
                                break;
                        }
                    });
                }
            }
        });

        feedbackWidgetPostTask.postFeedback(feedbackWidgetProfileForm.getData(), controller.getFeedbackWidgetBundle());
    }


    /**
     * blitzer holds one entry per region, each holding reports; the wrapper is emptied first, so
     * calling this again replaces the previous list instead of appending to it.
     */
    private void initBlitzerList(Context context, LayoutInflater inflater, View view) {
        Log.e(TAG, "initBlitzerList");

        LinearLayout blitzerMeldungenWrapper = (LinearLayout) view.findViewById(R.id.blitzerLocationWrapper);
        blitzerMeldungenWrapper.removeAllViews();

        // j is the region count; only the last region, i == j-1, loses its top and bottom padding,
        // e.g. with 2 regions only index 1.
        int j = blitzer.size();
        for(int i=0; i < blitzer.size(); i++) {
            BlitzerVO bliz = blitzer.get(i);

            // Inflated without a parent, so the location view's own layout parameters from XML are
            // not applied here.
            View hessenblitzerLocation = inflater.inflate(R.layout.fragment_verkehr_blitzer_location, null);
            if(i==j-1) hessenblitzerLocation.setPadding(hessenblitzerLocation.getPaddingLeft(), 0, hessenblitzerLocation.getPaddingRight(), 0);

            LinearLayout hessenblitzerItemWrapper = (LinearLayout) hessenblitzerLocation.findViewById(R.id.hessenblitzerItemWrapper);

            TextView hessenblitzerHeadline = (TextView)hessenblitzerLocation.findViewById(R.id.hessenblitzerHeadline);
            // The region name passes through interceptHeadlineByTarget before it is shown.
            hessenblitzerHeadline.setText(interceptHeadlineByTarget(bliz.getRegion()));

            for(int k=0; k < bliz.size(); k++) {
                View hessenblitzerItem = inflater.inflate(R.layout.verkehr_blitzer_item, null);
                // Each report fills the width with a 1 px bottom margin that separates consecutive
                // reports.
                ViewGroup.LayoutParams lparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
             ((LinearLayout.LayoutParams) lparams).setMargins(0, 0, 0, 1);
                hessenblitzerItem.setLayoutParams(lparams);


                TextView blitzerTitle = (TextView)hessenblitzerItem.findViewById(R.id.blitzerTitle);
                blitzerTitle.setText(bliz.get(k).getHeadline());

                TextView blitzerContent = (TextView)hessenblitzerItem.findViewById(R.id.blitzerContent);
                blitzerContent.setText(bliz.get(k).getBody());

                hessenblitzerItemWrapper.addView(hessenblitzerItem);

                // The dotted separator is hidden on the last report of a region, e.g. index 2 of
                // 3.
                if(k==bliz.size()-1) hessenblitzerItem.findViewById(R.id.dottedLine).setVisibility(View.GONE);
            }

            blitzerMeldungenWrapper.addView(hessenblitzerLocation);
        }

        // An empty list gets a single placeholder block instead.
        if(blitzer.size()==0) showNoReportsAvailable(context);
    }

    /**
     * Reuses the region block layout with a fixed title and a padded content area holding a single
     * explanatory text.
     */
    private void showNoReportsAvailable(Context context) {
        Log.e("BlitzerFragment", "showNoReportsAvailable");
    LinearLayout blitzerMeldungenWrapper = (LinearLayout) view.findViewById(R.id.blitzerLocationWrapper);

    View hessenblitzerLocation = inflater.inflate(R.layout.fragment_verkehr_blitzer_location, null);
        hessenblitzerLocation.setPadding(hessenblitzerLocation.getPaddingLeft(), 0, hessenblitzerLocation.getPaddingRight(), 0);
        TextView hessenblitzerHeadline = (TextView)hessenblitzerLocation.findViewById(R.id.hessenblitzerHeadline);
        hessenblitzerHeadline.setText(getResources().getString(R.string.blitzer_keine_meldungen_title));

        LinearLayout llContent = (LinearLayout) hessenblitzerLocation.findViewById(R.id.hessenblitzerItemWrapper);
        int p = (int) getResources().getDimension(R.dimen.listTitlebar_yellow_paddingLeftRight);
        llContent.setPadding(p, p, p, p);

        TextView tv = new VerdanaTextView(fragmentActivity);
        tv.setText(getResources().getString(R.string.blitzer_keine_meldungen_content));
        // The size is already in pixels from getDimensionPixelSize, so COMPLEX_UNIT_PX keeps it
        // from being scaled again.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size));
        tv.setTextColor(getResources().getColor(R.color.text_dark_grey));
        llContent.addView(tv);

        blitzerMeldungenWrapper.addView(hessenblitzerLocation);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Callbacks for the AsyncDownloadTask started in onStart: one method loads the list, the
     * others deliver it or report failure.
     */
    private class DownloadTask implements IAsyncDownloadTaskCallbacks<Void, ListVO<BlitzerVO>> {
        @Override
        public ListVO<BlitzerVO> loadDataInBackground(boolean forceRefresh, Void... params) {
            Log.e(BlitzerFragment.class.getSimpleName(), "TASK LOADING DATA");
            // A new DAO built with the tablet flag and the host activity supplies the list;
            // forceRefresh is not passed on.
            return new BlitzerDAO(isTablet, fragmentActivity).getData();
        }

        @Override
        public void updateGuiForData(ListVO<BlitzerVO> data){
            // A result that arrives after detach is dropped, and blitzer keeps its previous value.
            if(!isAdded()){
                Log.e(BlitzerFragment.class.getSimpleName(), "NOT ADDED");
                return;
            }

            // Non-null data replaces blitzer and rebuilds the screen; null data shows the error
            // page.
            if(data != null){
                Log.e(BlitzerFragment.class.getSimpleName(), "TASK SETTING DATA");
                blitzer = data;
                init();
            }else{
                displayErrorPage();
            }
        }

        @Override
        public void onFailed() {
            displayErrorPage();
        }

        @Override
        public String getProgressText() {
            return "Blitzer werden geladen";
        }
    }
}
