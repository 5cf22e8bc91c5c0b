/*
 * Shows a studio webcam screen: one large primary webcam image with show and moderator details, a
 * row of smaller tiles for the other cams, two navigation buttons, social media and a banner ad.
 * onStart sets the breadcrumb and calls refresh. refresh runs an AsyncDownloadTask whose callbacks
 * load a StudioVO through StudioDAO. updateGuiForData stores the studio and its webcams and calls
 * init to rebuild every view from that data. Clicking a tile writes its index into
 * primaryImageIndex, then fades out, scrolls to the top and refreshes again, so that index is
 * state shared by the click handler, the DAO and the layout code.
 */
package de.valbenix.radioapp.fragments.onair;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.IFragmentController;
import de.valbenix.radioapp.ITargetHandler;
import de.valbenix.radioapp.MainActivity;
import de.valbenix.radioapp.advertisement.AdController;
import de.valbenix.radioapp.advertisement.banner.BannerFrameView;
import de.valbenix.radioapp.fragments.BaseFragment;
import de.valbenix.radioapp.fragments.MenuFragment;
import de.valbenix.radioapp.model.webcams.SongVO;
import de.valbenix.radioapp.model.webcams.StudioVO;
import de.valbenix.radioapp.model.webcams.WebcamVO;
import de.valbenix.radioapp.model.webcams.dao.StudioDAO;
import de.valbenix.radioapp.network.AsyncDownloadTask;
import de.valbenix.radioapp.network.IAsyncDownloadTaskCallbacks;
import de.valbenix.radioapp.tracking.GlobalTracker;
import de.valbenix.radioapp.util.AnimationUtil;
import de.valbenix.radioapp.util.FontUtil;
import de.valbenix.radioapp.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WebcamsFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "WebcamsFragment";
    /**
     * These tags are compared in onClick with the clicked view's tag, to tell a webcam tile click
     * from a navigation button click.
     */
    private final String LOG_TAG = "WEBCAMS";
    private final String BUTTON_TAG = "button";
    private final String IMAGE_TAG = "image";
    /**
     * These fonts come from FontUtil (Roboto, Roboto bold and Grotesk) on each non-null download
     * result; they stay null until the first one arrives.
     */
    private Typeface verdana;
    private Typeface verdanaBold;
    private Typeface grotesk;
    /**
     * Position in webcams of the cam shown large; it starts at 0, is changed only by a tile click,
     * and is passed to StudioDAO on every load.
     */
    private int primaryImageIndex = 0;

    private View parentView;
    private View loadView;
    private View globalContainer;
    private ScrollView mainScrollView;

    private StudioVO studio;
    private List<WebcamVO> webcams;
    /**
     * Collects every ImageView filled by init, so clearWebcamsView can drop their drawables before
     * the next rebuild.
     */
    private ArrayList<ImageView> imageViews = new ArrayList<ImageView>();

    private LayoutInflater inflater;

    private MainActivity activity;
    private boolean isTablet;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host is cast to MainActivity, so attaching this fragment to any other activity
        // throws a ClassCastException here.
        this.activity = (MainActivity) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is retained across configuration changes, so studio, webcams and
        // primaryImageIndex survive a rotation while onCreateView builds fresh views.
        setRetainInstance(true);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The breadcrumb is cleared before the two entries are added, so each start shows exactly
        // this path and not repeated entries.
        MenuFragment menu = ((MainActivity) getActivity()).getMenu();
        if (menu != null) {
            menu.clearBreadCrumb();
            menu.addItemToBreadCrumb(R.string.breadcrumb_label_inside);
            menu.addItemToBreadCrumb(R.string.breadcrumb_label_webcam);
            menu.showBreadCrumb();
        }

        // Data is reloaded on every start, including a return to this screen.
        refresh();
        AdController.getInstance().preloadBackNavigationAd(getActivity(), R.string.ad_webcam);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        studio = null;
        webcams = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // The layout is inflated with no parent, so its root gets no layout params; init handles
        // that null case when it forces the full height.
        parentView = inflater.inflate(R.layout.fragment_webcams, null);
        isTablet = getResources().getBoolean(R.bool.isTablet);

        try{
            loadView  = parentView.findViewById(R.id.fragment_webcams_loadingScreen);
        }catch (ClassCastException e) {
            Log.e(TAG, "ClassCastException: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Unknwon Exception: " + e.getMessage());
        }

        globalContainer = parentView.findViewById(R.id.fragmentWebcamsWrapper);
        mainScrollView = (ScrollView)parentView.findViewById(R.id.webcamMainScrollview);

        // On first creation studio is still null and init only hides the container; after a
        // rotation the retained data is rendered at once.
        init();
        GlobalTracker.gaTrackScreen(getActivity(),R.string.ga_screen_webcams);

        return parentView;
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        inflater = null;
        parentView = null;
    }

    private void init() {
        // The container stays hidden until startContentAnimation is handed it and the loading view
        // at the end of a full init.
        globalContainer.setVisibility(View.INVISIBLE);

        // load without data
        if (studio == null || webcams == null) {
            return;
        }

        final TextView alternativeText = ((TextView)parentView.findViewById(R.id.webcamsAreCurrentlyNotAvailable_TV));
        // Old tiles and image references are removed first, so a repeated init after a refresh
        // does not add duplicate tiles.
        clearWebcamsView();
        ITargetHandler targetHandler = getTargetHandler();
        // With no target handler, or when the studio hides its webcams, the notice text replaces
        // the details and initMainWebcam(false) keeps only the main title, hiding the image and
        // the refresh button.
        if (targetHandler == null || studio.isWebcamHide()) {
            // hide webcam detail screen
            alternativeText.setVisibility(View.VISIBLE);
            View webCamMainDescriptionContainer = parentView.findViewById(R.id.webcamMainDescriptionContainer);
            if (webCamMainDescriptionContainer != null) {
                webCamMainDescriptionContainer.setVisibility(View.GONE);
            }
            initMainWebcam(false);
        } else {
            alternativeText.setVisibility(View.GONE);
            // In night mode, from the studio or forced by the target handler, only the main image
            // is built and the tiles are left out.
            initWebcamTiles(studio.isWebcamNightMode() || targetHandler.isForceWebcamNightmode());
        }

        initButtons();
        initSocialMedia();

        // Params are null when the view was inflated without a parent, so a new MATCH_PARENT pair
        // is made; otherwise only the height is changed.
        ViewGroup.LayoutParams params = globalContainer.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        globalContainer.setLayoutParams(params);

        BannerFrameView bannerFrameView = ((BannerFrameView)parentView.findViewById(R.id.banner_frame_view1));
        if(bannerFrameView != null){
            bannerFrameView.setAdvertisementCategory(R.string.ad_webcam);
            bannerFrameView.load(getActivity(),false);
        }

        startContentAnimation(globalContainer, loadView);
    }

    @Override
    protected void onFinishedContentAnimation() {
        super.onFinishedContentAnimation();

        // The animation can end after the fragment was removed, when parentView may already be
        // gone.
        if (!isAdded()){
            return;
        }
        BannerFrameView bannerFrameView = ((BannerFrameView)parentView.findViewById(R.id.banner_frame_view1));
        if(bannerFrameView != null){
            bannerFrameView.updateAutomaticVisibility(true);
        }
    }

    private void initWebcamTiles(final boolean disableThumbs) {
        // An empty list builds nothing, not even the main image.
        if (webcams == null || webcams.size() == 0) {
            return;
        }
        initMainWebcam(true);

        if (disableThumbs) {
            return;
        }

        // get layouts
        final LinearLayout secondaryWrapper = (LinearLayout) parentView.findViewById(R.id.webcamSecondaryWrapper);
        boolean isFirst = true;

        for (int i = 0; i < webcams.size(); i++) {
            if (primaryImageIndex == i) {
                continue; // large image (current displayed image)
            }

            // A tile is last if it is the final cam, or the second to last when the final one is
            // primary; with four cams and primary 3, the tile for index 2 is last.
            final boolean isLast = (i == webcams.size() - 1 || (i == webcams.size() - 2 && primaryImageIndex == i + 1));

            // inflate
            final View currView = inflater.inflate(R.layout.fragment_webcams_secondary_webcam_tile, secondaryWrapper, false);

            // LayoutParam
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.5f);
            // Each tile side gets half the block spacing, so two neighbouring tiles together leave
            // one full spacing between them.
            int contentBlockSpacing = (int) (getResources().getDimension(R.dimen.content_block_spacing) / 2);
            // Here the tiles sit one above the other: the first gets bottom spacing and the last
            // top spacing; a single tile gets both. In the other branch the row runs sideways and
            // only the inner sides get spacing, so a single tile gets none.
            if (isTablet && isLandscape()) {
                int leftMargin = 0;
                int topMargin = 0;
                int rightMargin = 0;
                int bottomMargin = 0;
                topMargin = isLast ? contentBlockSpacing : 0;
                bottomMargin = isFirst ? contentBlockSpacing : 0;
                params.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
            } else {
                int leftMargin = 0;
                int topMargin = 0;
                int rightMargin = 0;
                int bottomMargin = 0;
                leftMargin = isFirst ? 0: contentBlockSpacing;
                rightMargin = isLast ? 0 : contentBlockSpacing;
                params.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
            }
            currView.setLayoutParams(params);

            // title
            final TextView title = (TextView) currView.findViewById(R.id.webcamHeaderTitle_TV);
            title.setText(interceptHeadlineByTarget(webcams.get(i).getTitle()));
            title.setTypeface(grotesk);

            // image
            final ImageView image = (ImageView) currView.findViewById(R.id.webcamImage_IV);
            loadImageAsync(image, webcams.get(i).getPrevImageName(), R.drawable.placeholder_webcam_small);
            // The webcam index is stored as an Integer tag, which onClick reads back to choose the
            // new primary cam.
            image.setTag(i);
            imageViews.add(image);

            RelativeLayout webcamContent = (RelativeLayout) currView.findViewById(R.id.webcamContent);
            // The listener sits on the tile content, not the image, so onClick has to look up the
            // image inside the clicked view.
            webcamContent.setOnClickListener(this);

            secondaryWrapper.addView(currView);

            // next item
            isFirst = false;
        }
    }

    private void initMainWebcam(final boolean mainContentVisibility) {
        // An index past the end of the list, for example after a reload that returned fewer cams,
        // leaves the main area unchanged.
        if (primaryImageIndex > webcams.size() - 1) {
            return;
        }
        // title
        final TextView title = (TextView) parentView.findViewById(R.id.webcamMainTitle_TV);
        title.setText(interceptHeadlineByTarget(studio.getWebcamAtIndex(primaryImageIndex).getTitle()));
        title.setTypeface(grotesk);

        // image
        final ImageView image = (ImageView) parentView.findViewById(R.id.webcamMainImage_IV);
        if (mainContentVisibility) {
            loadImageAsync(image,webcams.get(primaryImageIndex).getHugeImageName(), R.drawable.placeholder_webcam);
            imageViews.add(image);
            // Moderator, show and song details are filled only when the main image is shown.
            initShowInfo();
        } else {
            image.setVisibility(View.GONE);
        }

        // refresh button
        final ImageView refresh = (ImageView) parentView.findViewById(R.id.webcamMainRefresh_IV);
        if (mainContentVisibility) {
            refresh.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fadeOutAndRefresh();
                }
            });
        } else {
            refresh.setVisibility(View.GONE);
        }
    }

    private void initShowInfo() {
        // moderator
        final TextView moderator = (TextView) parentView.findViewById(R.id.webcamModeratorName_TV);
        moderator.setText(studio.getModeratorName());
        moderator.setTypeface(verdanaBold);

        // show
        final TextView show = (TextView) parentView.findViewById(R.id.webcamShowName_TV);
        show.setText(studio.getSendung());

        // song information (tablet only)
        if (isTablet) {

            // Artist and song views are filled only on tablets.
            SongVO songInfo = studio.getSong();

            // artist
            final TextView artist = (TextView) parentView.findViewById(R.id.webcamArtistName_TV);
            artist.setText(songInfo.getArtist());
            artist.setTypeface(verdanaBold);

            // song
            final TextView song = (TextView) parentView.findViewById(R.id.webcamSongName_TV);
            song.setText(songInfo.getTitle());
        }
    }

    private void initButtons() {
        // buttons
        RelativeLayout buttonStudiomail = (RelativeLayout) parentView.findViewById(R.id.webcamsButtonStudiomail);
        TextView studiomailLabel = (TextView) parentView.findViewById(R.id.webcamsButtonStudiomail_TV);

        RelativeLayout buttonPlaylist = (RelativeLayout) parentView.findViewById(R.id.webcamsButtonPlaylist);
        TextView playlistLabel = (TextView) parentView.findViewById(R.id.webcamsButtonPlaylist_TV);

        if (isTablet && isLandscape()) {
            // tablet landscape
            TextView textField = (TextView) parentView.findViewById(R.id.webcamButtonGroupTitle_TV);
            textField.setTypeface(grotesk);

            // The label is lowercased with German rules, then only its first character goes
            // through interceptHeadlineByTarget and the rest is appended unchanged: "STUDIOMAIL"
            // becomes interceptHeadlineByTarget("s") + "tudiomail".
            String data = studiomailLabel.getText().toString();
            data = data.toLowerCase(Locale.GERMAN);
            data = interceptHeadlineByTarget(data.substring(0, 1)) + data.substring(1, data.length());
            studiomailLabel.setText(data);
            studiomailLabel.setTypeface(verdanaBold);

            data = playlistLabel.getText().toString();
            data = data.toLowerCase(Locale.GERMAN);
            data = interceptHeadlineByTarget(data.substring(0, 1)) + data.substring(1, data.length());
            playlistLabel.setText(data);
            playlistLabel.setTypeface(verdanaBold);
        } else {
            studiomailLabel.setTypeface(grotesk);
            playlistLabel.setTypeface(grotesk);
        }
        buttonStudiomail.setOnClickListener(this);
        buttonPlaylist.setOnClickListener(this);
    }

    private void fadeOutAndRefresh() {
        // The refresh waits until the fade-out ends, so the old content is never swapped while it
        // is still visible.
        Animation.AnimationListener endListener = new Animation.AnimationListener() {
            public void onAnimationEnd(final Animation animation) {
                // after fade out of old content, scroll view to top
                if (mainScrollView != null) {
                    // The scroll view is hidden and sent to the top; updateGuiForData shows it
                    // again only when data arrives.
                    mainScrollView.setVisibility(View.GONE);
                    mainScrollView.smoothScrollTo(0, 0);
                    mainScrollView.fullScroll(View.FOCUS_UP);
                }

                //refresh webcamera data and display
                refresh();
            }

            public void onAnimationStart(final Animation animation) {
            }

            public void onAnimationRepeat(final Animation animation) {
            }
        };
        AnimationUtil.fadeOutContent(getActivity(), globalContainer, endListener,true);
    }

    private void refresh() {
        GlobalTracker.szmTrackEvent(getActivity(),R.string.ga_screen_webcams);
        // Each call starts a new download task, and the result comes back through
        // DownloadFilesTaskCallbacks.
        new AsyncDownloadTask<>(getActivity(), new DownloadFilesTaskCallbacks()).execute();
    }

    private class DownloadFilesTaskCallbacks implements IAsyncDownloadTaskCallbacks<Void, StudioVO> {

        @Override
        public StudioVO loadDataInBackground(boolean releaseCache, Void... params) {
            // The DAO is given the current primaryImageIndex and the tablet flag along with the
            // activity.
            return new StudioDAO(getActivity(), isTablet, primaryImageIndex).getData();
        }

        @Override
        public void onFailed() {
            displayErrorPage();
        }

        @Override
        public void updateGuiForData(StudioVO data) {
            // A result can arrive after the fragment was detached or its view destroyed; then it
            // is dropped.
            if (!isAdded() || parentView == null){
                return;
            }

            if (data != null) {
                verdana = FontUtil.getRobotoFont(getActivity());
                verdanaBold = FontUtil.getRobotoBoldFont(getActivity());
                grotesk = FontUtil.getGroteskFont(getActivity());

                // The studio is stored before init, since init reads studio and webcams and does
                // nothing while either is null.
                WebcamsFragment.this.studio = data;
                webcams = studio.getWebcams();
                if (mainScrollView != null) {
                    mainScrollView.setVisibility(View.VISIBLE);
                }
                init();
            } else {
                // A null result shows the same error page as a failed download.
                displayErrorPage();
            }
        }

        @Override
        public String getProgressText() {
            return null;
        }
    }

    private void clearWebcamsView() {

        for (ImageView iv : imageViews) {
            // Resource id 0 clears the drawable, so the old bitmaps are not held by views about to
            // be rebuilt.
            iv.setImageResource(0);
        }
        LinearLayout wrapper = ((LinearLayout) parentView.findViewById(R.id.webcamSecondaryWrapper));
        wrapper.removeAllViews();
        imageViews.clear();
    }

    public void onClick(final View view) {
        // image click (exchange primary image)
        if (view.getTag() != null && view.getTag().toString().equals(IMAGE_TAG)) {
            Log.d(LOG_TAG, "switch image");

            // get index of new primary image
            View iv = view.findViewById(R.id.webcamImage_IV);

            // The tile's Integer tag becomes the new primary index, and the reload then places
            // that cam in the large view.
            primaryImageIndex = (Integer)((ImageView)iv).getTag();
            fadeOutAndRefresh();
        } else if (view.getTag() != null && view.getTag().toString().equals(BUTTON_TAG)) {

            // button click (navigate to new fragment)
            IFragmentController fragmentController = getFragmentController();

            if (fragmentController != null) {
                // The button is chosen by view id; an unknown id under the button tag does
                // nothing.
                switch (view.getId()) {
                    case R.id.webcamsButtonStudiomail:
                        fragmentController.createFragmentByName("feedback", null, true);
                        break;
                    case R.id.webcamsButtonPlaylist:
                        fragmentController.createFragmentByName("playlist", null, true);
                        break;
                }
            }
        }
    }

    private void initSocialMedia() {
        // No social media is shown before data arrives or while the studio hides its webcams.
        if (studio == null || studio.isWebcamHide()) {
            return;
        }

        FrameLayout socialMediaContainer = (FrameLayout) parentView.findViewById(R.id.social_media_container);
        // The container and the studio's social data go to the two-argument overload, which builds
        // the social media block.
        initSocialMedia(socialMediaContainer, studio.getSocial());
    }

}
