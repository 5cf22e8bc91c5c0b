/*
 * Shows a teaser with an image and HTML text, loaded once, above a feedback widget whose profile
 * form is posted over HTTP. onCreateView builds the views, keeps the content container hidden and
 * links the form, the FeedbackWidgetController and the widget; the widget asks for permissions
 * through the injected PermissionController. onStart sets the breadcrumb, then either starts a
 * TeaserDownloadTask or reuses retained data. A successful download goes to updateGui, which fills
 * the teaser, loads the banner and starts the content animation; the banner is shown when that
 * animation ends. A submit goes through sendFeedbackWidgetHttpPost to runHttpPostTask, and a
 * failed post offers a retry.
 */
package de.valbenix.radioapp.fragments.music;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.gd.permission.interfaces.PermissionController;
import de.gd.permission.model.Permission;
import de.gd.permission.model.PermissionRequestResponse;
import de.valbenix.radioapp.IMainActivity;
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
import de.valbenix.radioapp.model.hitwuenschen.HitWuenschenContentSectionVO;
import de.valbenix.radioapp.model.hitwuenschen.HitWuenschenDAO;
import de.valbenix.radioapp.model.hitwuenschen.HitWuenschenVO;
import de.valbenix.radioapp.network.AsyncDownloadTask;
import de.valbenix.radioapp.network.DownloadImageAsyncHelper;
import de.valbenix.radioapp.network.IAsyncDownloadTaskCallbacks;
import de.valbenix.radioapp.network.feedbackwidget.FeedbackWidgetPostTask;
import de.valbenix.radioapp.network.feedbackwidget.FeedbackWidgetPostTaskCallbacks;
import de.valbenix.radioapp.network.feedbackwidget.FeedbackWidgetPostType;
import de.valbenix.radioapp.permission.PermissionHelper;
import de.valbenix.radioapp.tracking.GlobalTracker;
import de.valbenix.radioapp.util.Log;
import de.valbenix.radioapp.util.view.SpannableHelper;
import de.valbenix.radioapp.widgets.feedback.FeedbackWidget;
import de.valbenix.radioapp.widgets.feedback.PermissionDelegate;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;

import javax.inject.Inject;

public class HitWuenschenFragment extends BaseFragment implements IFeedbackWidgetControllerClient {

    public static final String TAG = "TEST";

    /**
     * Set in onAttach and cleared in onDetach; image loading and banner loading use it as their
     * context, so they need the fragment to be attached.
     */
    public Activity m_activity;
    private View view;
    private boolean isDownloadRunning;

    private View loadView;
    private TextView teaserContentTextView;
    private TextView teaserTitleTextView;
    private FeedbackWidget feedbackWidget;
    private FrameLayout feedbackFormContainer;
    private FeedbackWidgetProfileForm feedbackWidgetProfileForm;
    private FeedbackWidgetController feedbackWidgetController;
    private FeedbackWidgetPostTask feedbackWidgetPostTask;

    /**
     * Survives activity recreation because of setRetainInstance(true); while it is non-null,
     * onStart redraws from it instead of downloading again.
     */
    private HitWuenschenVO data;
    private ScrollView scrollView;
    private View layout_fragment_musik_hitwuenschen;

    /**
     * The part that the content animation reveals; it falls back to the scroll view when the
     * layout has no scrollview_wrapper.
     */
    private View globalContainer;
    /**
     * Set once displayErrorPage has replaced the view content; reset each time a new view is
     * created.
     */
    private boolean errorPageShown;

    /**
     * Null until injectFragment runs, which fills it through HitWuenschenFragment_MembersInjector;
     * the permission delegate and onRequestPermissionsResult both depend on it.
     */
    @Inject
    protected PermissionController permissionController;

    /**
     * Created anew in each onAttach with that activity; it shows the rationale dialog and the
     * revoked-permission dialog.
     */
    PermissionHelper permissionHelper;
    @Override
    protected void injectFragment(ActivityComponent activityComponent) {
        super.injectFragment(activityComponent);

        // Fills the @Inject fields of this fragment, including permissionController.
        activityComponent.inject(this);
    }

    @Override
    public void onAttach (Activity _activity) {
        super.onAttach(_activity);
        m_activity = _activity;
        permissionHelper =   new PermissionHelper(_activity);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        m_activity = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Validation errors are cleared on pause so they are not still showing when the user comes
        // back.
        if (feedbackWidgetProfileForm != null) {
            feedbackWidgetProfileForm.clearValidationErrors();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this instance, and so the downloaded data, when the activity is recreated;
        // onCreateView still runs again and rebuilds every view field.
        setRetainInstance(true);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The cast throws ClassCastException if the host activity does not implement
        // IMainActivity.
        IMainActivity mainActivity = ((IMainActivity) getActivity());
        IMenuFragment menu = mainActivity.getMenu();
        if (menu != null) {
            // Clearing first keeps a repeated onStart from adding the two labels a second time.
            menu.clearBreadCrumb();
            menu.addItemToBreadCrumb(R.string.breadcrumb_label_music);
            menu.addItemToBreadCrumb(R.string.breadcrumb_label_wunschhit);

            menu.showBreadCrumb();
        }

        // The download result comes back in TeaserDownloadTask.updateGuiForData, which calls
        // updateGui or displayErrorPage.
        if (data == null) {
            new AsyncDownloadTask<Void, Void, HitWuenschenVO>(getActivity(), new TeaserDownloadTask()).execute();
        } else {
            updateGui(data);
        }

        // Preloads the back-navigation ad under the same category string that the banner uses.
        AdController.getInstance().preloadBackNavigationAd(getActivity(), R.string.ad_hitwish_musicorder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater , ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_musik_hitwuenschen, null);

        loadView = view.findViewById(R.id.loadView);
        teaserContentTextView = (TextView)view.findViewById (R.id.teaserContentTextView);
        globalContainer = view.findViewById (R.id.scrollview_wrapper);
        scrollView = (ScrollView)view.findViewById (R.id.scrollview);
        if (globalContainer == null) {
            globalContainer = scrollView;
        }
        // Stays invisible until updateGui starts the content animation, so an empty teaser is
        // never shown.
        globalContainer.setVisibility (View.INVISIBLE);

        feedbackWidget = (FeedbackWidget) view.findViewById(R.id.feedback_widget);

        // The voice recorder is attached only when the resource flag enables it.
        if (getResources ().getBoolean (R.bool.feedback_widget_has_voice_recorder)) {
            feedbackWidget.setVoiceRecorder(new VoiceRecorder());
        }

        feedbackWidget.setDebug(Log.DEBUG);
        feedbackFormContainer = (FrameLayout) view.findViewById(R.id.feedback_form_container);

        feedbackWidgetProfileForm = new FeedbackWidgetProfileForm(inflater, FeedbackWidgetProfileFormConfiguration.constructHitWuenschenConfiguration());
        feedbackFormContainer.addView(feedbackWidgetProfileForm.getView());

        // The controller gets this fragment as its client, which is how onShowProfileForm and
        // sendFeedbackWidgetHttpPost are reached; the form and the widget are then given this same
        // controller.
        feedbackWidgetController =
                new FeedbackWidgetController(this.getActivity(),this, feedbackWidgetProfileForm);

        feedbackWidgetProfileForm.setController(feedbackWidgetController);
        feedbackWidget.setFeedbackWidgetController(feedbackWidgetController);

        feedbackWidget.setPermissionDelegate(new PermissionDelegate() {
            @Override
            public boolean arePermissionGranted(String... permissions) {
                // Reports whether every listed permission is already granted.
                return permissionController.granted(permissions);
            }

            @Override
            public Observable<Boolean> requestPermission(String... permission) {
                // Reduces the permission response to one Boolean. It is true only when all
                // permissions were granted, and false otherwise.
                return permissionController.requestPermission(HitWuenschenFragment.this, permission)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMap((Function<PermissionRequestResponse, ObservableSource<Boolean>>) response->{
                            //alle freigegeben
                            if(response.getAllPermissionsGranted()){
                                return  Observable.just(true);
                            }else {
                                //berechtigung die nachgefragt wurde
                                if(response.getShouldShowRequestPermissionRationale()){
                                // Looks for the first requested permission that wants a rationale
                                // and shows the rationale dialog for it. If the user agrees, that
                                // permission is requested again. The outer stream still emits
                                // false at once, and the follow-up request is consumed by an empty
                                // subscriber.
                                for(Permission rp:response.getRequestedPermissions()){
                                    if(rp.getShouldShowRequestPermissionRationale()){
                                        // When the fragment is detached, getContext() is null; the
                                        // dialog is then skipped, but false is still returned.
                                        if(getContext()!=null) {
                                            permissionHelper.onShouldShowRequestPermissionRationale(getContext(),rp.getName()).observeOn(AndroidSchedulers.mainThread()).flatMap((Function<Boolean, ObservableSource<?>>) shouldOpenSettings -> {
                                                if(shouldOpenSettings){
                                                    return permissionController.requestPermission(HitWuenschenFragment.this,rp.getName());
                                                }
                                                return Observable.just(false);
                                            }).subscribe(aBoolean -> {

                                            },throwable -> {

                                            });
                                        }
                                        return Observable.just(false);
                                    }
                                    }
                                }else {
                                    //revoked
                                    for(Permission rp:response.getRequestedPermissions()){
                                        if(rp.getRevoked()){
                                            if(getContext()!=null) {
                                                permissionHelper.onPermissionRevoked(getContext(),rp.getName());
                                                return Observable.just(false);
                                            }
                                        }
                                    }
                                }
                            }
                    // Reached when no requested permission matched either case.
                    return Observable.just(false);
                }).onExceptionResumeNext(new ObservableSource<Boolean>() {
                    @Override
                    public void subscribe(Observer<? super Boolean> observer) {
                        Log.e(TAG,"");
                        observer.onNext(false);
                    }
                }).onErrorResumeNext(new ObservableSource<Boolean>() {
                    @Override
                    public void subscribe(Observer<? super Boolean> observer) {
                        Log.e(TAG,"");
                        observer.onNext(false);
                    }
                });
            }
        });
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        view.setLayoutParams(layoutParams);

        getTargetHandler();
        // Screen and event tracking run each time the view is created, which includes recreation
        // after a rotation.
        GlobalTracker.gaTrackScreen (getActivity(), R.string.ga_screen_hit_wish_music_order);
        GlobalTracker.szmTrackEvent (getActivity(), R.string.ga_screen_hit_wish_music_order);

        isDownloadRunning = true;
        errorPageShown = false;

        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to the controller so that it can answer the requests it started with
        // this fragment.
        permissionController.onRequestPermissionsResult(this,requestCode,permissions,grantResults);
    }

    @Override
    protected void displayErrorPage() {
        // Uses getView(), not the field, and swaps the whole root content for the error layout;
        // nothing happens if there is no view or the root is not a ViewGroup.
        View view = getView();
        if ((view != null) && (view instanceof ViewGroup)) {
            ViewGroup root = (ViewGroup)view;
            root.removeAllViews();
            LayoutInflater.from(getActivity()).inflate(R.layout.view_error_page, root);

            errorPageShown = true;
        }
    }

    @Override
    public void onShowProfileForm(FeedbackWidgetController controller) {
        // Posting delays the scroll until after layout so that the getTop values are current. The
        // target is the widget's top plus its parent's top: with a parent at 400 and the widget at
        // 120 inside it, the view scrolls to 520.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, feedbackWidget.getTop() + ((View)(feedbackWidget.getParent())).getTop());
            }
        });
    }

    @Override
    public void sendFeedbackWidgetHttpPost(FeedbackWidgetController controller) {
        // The submit is tracked first, then each attempt, including each retry, goes through
        // runHttpPostTask.
        controller.trackSubmitEvent(R.string.ga_action_feedbackwidget_send_hit_wuenschen);
        runHttpPostTask(controller);
    }

    private void runHttpPostTask(final FeedbackWidgetController feedbackWidgetController) {
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, feedbackWidget.getTop() + ((View)(feedbackWidget.getParent())).getTop());
            }
        });

        // The field is assigned before postFeedback runs; the callbacks read it to get the reply
        // text and to show the retry dialog. A retry replaces it with a new task.
        feedbackWidgetPostTask =
                new FeedbackWidgetPostTask(FeedbackWidgetPostType.HIT_WUENSCHEN_PAGE, getActivity(), new FeedbackWidgetPostTaskCallbacks(getResources()) {
                    @Override
                    public void onFinished() {
                        HitWuenschenFragment.this.hideKeyboard();
                        Log.i("Feeback","onSubmitComplete ");
                        // Passes the server reply text on to the controller.
                        feedbackWidgetController.notifyHttpSubmitComplete(HitWuenschenFragment.this.feedbackWidgetPostTask.getReplyText());

                        HitWuenschenFragment.this.hideKeyboard();
                        // Posted on the container, so the scroll runs after the layout changes
                        // caused by the submit notification.
                        globalContainer.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.smoothScrollTo(0, feedbackWidget.getTop());
                            }
                        });
                    }

                    @Override
                    public void onFailed() {
                        // The retry dialog is shown only while the fragment is still added to an
                        // activity.
                        if (HitWuenschenFragment.this.isAdded()) {
                            HitWuenschenFragment.this.feedbackWidgetPostTask.showRetryDialog(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Positive starts a fresh post with the same controller;
                                    // negative reports the failure to the controller; any other
                                    // button does nothing.
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            runHttpPostTask (feedbackWidgetController);
                                            break;

                                        case DialogInterface.BUTTON_NEGATIVE:
                                            feedbackWidgetController.notifyHttpSubmitError();
                                            break;

                                        default:
                                            break;
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onCancelled() {
                    }
                });

        // Sends the form data together with the controller's widget bundle.
        feedbackWidgetPostTask.postFeedback(feedbackWidgetProfileForm.getData(), feedbackWidgetController.getFeedbackWidgetBundle());
    }

    private void updateGui(HitWuenschenVO _data) {
        // Stored first so that a later onStart after recreation can redraw without downloading.
        data = _data;

        ImageView teaserImage = (ImageView) view.findViewById(R.id.teaserImage);

        // On a tablet in landscape this gives BIG with the big placeholder, otherwise MEDIUM. The
        // names must match ScaledImageVO.ImageSize constants, or valueOf throws
        // IllegalArgumentException.
        String sizeName = "MEDIUM";
        int placeholderResId = R.drawable.placeholder_content_teaser_medium;
        if (isTabletAndLandscape()) {
            sizeName = "BIG";
            placeholderResId = R.drawable.placeholder_content_teaser_big;
        }

        HitWuenschenContentSectionVO sectionVO = _data.getSection0Content();
        // Section 0 content must not be null; the image loads only when the layout has a teaser
        // ImageView and the section has an image.
        if ((teaserImage != null) && (sectionVO.getImage() != null)) {
            DownloadImageAsyncHelper.loadImageAsync (m_activity, teaserImage, _data.getSection0Content().getImage(), ScaledImageVO.ImageSize.valueOf(sizeName), placeholderResId);
        }

        // The HTML is parsed into styled text, then trimmed with SpannableHelper.
        teaserContentTextView.setText (SpannableHelper.trim(Html.fromHtml (_data.getSection0Content().getContent())));
        // Banners start loading here but are made visible only in onFinishedContentAnimation.
        loadBanners();

        Log.i (TAG, "SLIDE IN");
        startContentAnimation(globalContainer, loadView);
    }

    @Override
    protected void onFinishedContentAnimation() {
        super.onFinishedContentAnimation();
        // The animation can end after the fragment has left its activity; then the banner is not
        // touched.
        if (!isAdded()) {
            return;
        }

        showBanners();

        Log.i (TAG, "SLIDE IN - END");
    }

    protected void loadBanners() {
        BannerFrameView bannerFrameView1 = (BannerFrameView) view.findViewById(R.id.banner_frame_view1);
        bannerFrameView1.setAdvertisementCategory(R.string.ad_hitwish_musicorder);
        // Loads with the same category string that onStart used for the ad preload.
        bannerFrameView1.load(m_activity, false);
    }

    protected void showBanners() {
        BannerFrameView bannerFrameView1 = (BannerFrameView) view.findViewById(R.id.banner_frame_view1);
        bannerFrameView1.updateAutomaticVisibility(true);
    }

    /**
     * Callbacks for AsyncDownloadTask: loadDataInBackground returns the teaser data or null, and
     * updateGuiForData turns that value into either the filled screen or the error page.
     */
    private class TeaserDownloadTask implements IAsyncDownloadTaskCallbacks<Void, HitWuenschenVO> {
        private boolean isDownloadRunning;

        @Override
        public String getProgressText() {
            return null;
        }

        @Override
        public void onFailed() {
            Log.i (TAG, "TeaserDownloadTask onFailed");

            displayErrorPage();
        }

        @Override
        public HitWuenschenVO loadDataInBackground(boolean isOnline, Void... params) {
            Log.i (TAG, "TeaserDownloadTask loadDataInBackground");
            Log.i (TAG, "isOnline="+isOnline);

            HitWuenschenVO HitWuenschenVO = null;
            Context context = getActivity();
            // When offline or detached, null is returned, and updateGuiForData then shows the
            // error page.
            if (isOnline && (context != null)) {
                boolean isTablet = context.getResources().getBoolean(R.bool.isTablet);
                HitWuenschenVO = new HitWuenschenDAO (context, isTablet, true).getData();
            }

            return HitWuenschenVO;
        }

        @Override
        public void updateGuiForData(HitWuenschenVO data) {
            // Results that arrive after the fragment has left its activity are dropped.
            if (HitWuenschenFragment.this.isAdded()) {
                if (data != null) {
                    Log.i (TAG, "HitWuenschenVO Data present");
                    updateGui(data);
                } else {
                    Log.i (TAG, "abortNoConnection");
                    displayErrorPage();
                }
            }

            isDownloadRunning = false;
        }
    }
}
