/*
 * Shows the news overview screen. On each start it downloads a NewsOverviewVO in the background,
 * stores it with setData and then builds the sections from it: top news, audio news, sport, the
 * hessen pager and, once the content animation has finished, the magazine. On a tablet in
 * landscape the audio, sport and regional boxes go into a sidebar instead of being built inline.
 * The audio player wrapper is registered with the activity as a listener on resume, and removed on
 * pause and whenever it is rebuilt. All view references are dropped in onDestroyView.
 */
package de.valbenix.radioapp.fragments.news;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.IFragmentController;
import de.valbenix.radioapp.IMainActivity;
import de.valbenix.radioapp.advertisement.AdController;
import de.valbenix.radioapp.advertisement.banner.BannerFrameView;
import de.valbenix.radioapp.article.RegioAdapter;
import de.valbenix.radioapp.fragments.IMenuFragment;
import de.valbenix.radioapp.model.news.NewsItemVO;
import de.valbenix.radioapp.model.news.NewsOverviewVO;
import de.valbenix.radioapp.model.news.NewsToHearItemVO;
import de.valbenix.radioapp.model.news.dao.NewsOverviewDAO;
import de.valbenix.radioapp.network.AsyncDownloadTask;
import de.valbenix.radioapp.network.IAsyncDownloadTaskCallbacks;
import de.valbenix.radioapp.tracking.GlobalTracker;
import de.valbenix.radioapp.util.FontUtil;
import de.valbenix.radioapp.util.SmartLink;
import de.valbenix.radioapp.util.TargetUtil;
import de.valbenix.radioapp.util.view.SpannableHelper;
import de.valbenix.radioapp.view.MediaPlayerWrapper;
import de.valbenix.radioapp.view.pager.InfinitePagerAdapter;
import de.valbenix.radioapp.view.pager.PagerContainer;

import java.util.List;

public class TopMeldungenFragment extends BaseNewsFragment<NewsOverviewVO> implements MediaPlayerWrapper.MediaPlayerWrapperListener {

    /**
     * Section containers, looked up in onCreateView and set to null in onDestroyView, so they only
     * hold views between those two calls.
     */
    private RelativeLayout topmeldungen, newsAnhoeren, sport, magazin;
    private ViewGroup hessen;
    /**
     * Built in initNewsAnhoeren only when audio news exists and the target is not Harmony;
     * otherwise it stays null and every player step is skipped.
     */
    private MediaPlayerWrapper mediaPlayerWrapper;

    /**
     * The content container stays hidden while loadView shows the loading screen, until
     * startContentAnimation switches between them.
     */
    private View globalContainer = null;
    private View loadView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The breadcrumb is cleared and refilled on every start, so the news label never appears
        // twice.
        if (getActivity() instanceof IMainActivity) {
            IMainActivity iActivity = (IMainActivity) getActivity();
            IMenuFragment menu = iActivity.getMenu();
            if (menu != null) {
                menu.clearBreadCrumb();
                menu.addItemToBreadCrumb(getString(R.string.breadcrumb_label_news));
                menu.showBreadCrumb();
            }
        }
        // Data is fetched again on every start; the result arrives later through
        // DownloadNewsOverviewCallbacks.updateGuiForData.
        loadData();
        AdController.getInstance().preloadBackNavigationAd(getActivity(), R.string.ad_nachrichten_topnews);
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        // onPause removes this listener, so it is added back here; nothing is added when no player
        // has been built yet.
        if (mediaPlayerWrapper != null && activity instanceof IMainActivity) {
            ((IMainActivity) activity).addListener(mediaPlayerWrapper);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mediaPlayerWrapper != null) {
            // Playback stops as soon as the fragment pauses. The wrapper itself is kept, so
            // onResume can register it again.
            mediaPlayerWrapper.destroyPlayer();
            if (getActivity() instanceof IMainActivity) {
                ((IMainActivity) getActivity()).removeListener(mediaPlayerWrapper);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_news_topmeldungen, null);
        this.inflater = inflater;
        this.globalContainer = view.findViewById(R.id.fragment_news_topmeldungen_sv_globalContainer);
        // The content stays GONE until updateGui has filled it and the animation reveals it.
        this.globalContainer.setVisibility(View.GONE);
        this.loadView = view.findViewById(R.id.fragment_news_topmeldungen_sw_loadingScreen);

        topmeldungen = (RelativeLayout) globalContainer.findViewById(R.id.topmeldungen);
        newsAnhoeren = (RelativeLayout) globalContainer.findViewById(R.id.news_anhoeren);
        sport = (RelativeLayout) globalContainer.findViewById(R.id.sport);
        hessen = (ViewGroup) globalContainer.findViewById(R.id.hessen);
        magazin = (RelativeLayout) globalContainer.findViewById(R.id.magazin);

        // Seitliches Swipen deaktivieren
        if (getActivity() instanceof IMainActivity) {
            ((IMainActivity) getActivity()).disableNavigationSwipe(true);
        }

        // This returns at once when no data is held yet; the download callback calls it again once
        // data arrives.
        updateGui();

        // Tracking
        GlobalTracker.gaTrackScreen(getActivity(), R.string.ga_screen_news_topnews);
        GlobalTracker.szmTrackEvent(getActivity(), R.string.ga_screen_news_topnews);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mediaPlayerWrapper != null) {
            mediaPlayerWrapper.destroyPlayer();
            mediaPlayerWrapper = null;
        }

        if (topmeldungen != null) {
            topmeldungen.removeAllViews();
            topmeldungen = null;
        }

        if (newsAnhoeren != null) {
            newsAnhoeren.removeAllViews();
            newsAnhoeren = null;
        }

        if (sport != null) {
            sport.removeAllViews();
            sport = null;
        }

        if (hessen != null) {
            hessen.removeAllViews();
            hessen = null;
        }

        if (magazin != null) {
            magazin.removeAllViews();
            magazin = null;
        }

        // The container's children are removed and the field cleared only when it is a
        // LinearLayout.
        if (globalContainer != null) {
            if (globalContainer instanceof LinearLayout) {
                ((LinearLayout) globalContainer).removeAllViews();
                globalContainer = null;
            }
        }

        if (loadView != null) {
            loadView = null;
        }
    }

    private void loadData() {
        DownloadNewsOverviewCallbacks downloadNewsOverviewCallbacks = new DownloadNewsOverviewCallbacks();
        new AsyncDownloadTask<>(getActivity(), downloadNewsOverviewCallbacks).execute();
    }

    @Override
    protected void updateGui() {
        // Without data there is nothing to build. This also guards the getData() calls in every
        // init method below.
        if (getData() == null) {
            return;
        }

        // Advertisement
        BannerFrameView bannerFrameView = (BannerFrameView) view.findViewById(R.id.banner_frame_view1);
        if(bannerFrameView != null) {
            bannerFrameView.setAdvertisementCategory(R.string.ad_nachrichten_topnews);
            bannerFrameView.load(getActivity(), false);
        }

        // Moved from GONE to INVISIBLE before the sections are filled; startContentAnimation then
        // takes it and the loading view.
        globalContainer.setVisibility(View.INVISIBLE);

        if(getActivity() != null) {

            initTopmeldungen();

            // Tablet landscape: the audio box is added to the sidebar only when audio news exists,
            // so it holds either three boxes or two. Sport, hessen and audio are then not built
            // inline.
            if(getActivity().getResources().getBoolean(R.bool.isTablet) && getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                boolean hasNewsToHear = getData().getNewsToHear() != null;

                if (hasNewsToHear) {
                    createSidebar(NewsSidebarView.Boxes.AUDIONEWS, NewsSidebarView.Boxes.SPORTNEWS, NewsSidebarView.Boxes.REGIONEWS);
                } else {
                    createSidebar(NewsSidebarView.Boxes.SPORTNEWS, NewsSidebarView.Boxes.REGIONEWS);
                }
            }

            // Kein Tablet im Querformat
            else {
                initNewsAnhoeren();
                initSport();
                initHessen();
            }

            // After this animation, onFinishedContentAnimation builds the magazine section.
            startContentAnimation(globalContainer, loadView);
        }
    }

    @Override
    protected String getImageFolder() {
        return "news";
    }

    @Override
    protected void onFinishedContentAnimation() {
        // The animation can end after the fragment is detached, and getResources() and the
        // activity would then be missing.
        super.onFinishedContentAnimation();
        if (!isAdded()) {
            return;
        }
        initMagazin();

        BannerFrameView bannerFrameView = (BannerFrameView) view.findViewById(R.id.banner_frame_view1);
        if(bannerFrameView != null) {
            bannerFrameView.updateAutomaticVisibility(true);
        }
    }

    @Override
    protected void initData() {}

    /**
     * The top news section is built in both layouts, because it is not part of the sidebar.
     */
    private void initTopmeldungen() {
        ((TextView) topmeldungen.findViewById(R.id.topmeldungen_title)).setText(getResources().getString(R.string.nachrichten_topmeldungen_title));

        LinearLayout topmeldungenWrapper = (LinearLayout) topmeldungen.findViewById(R.id.topmeldungenWrapper);
        topmeldungenWrapper.removeAllViews();
        displayNews(topmeldungenWrapper, getData().getTopnews());
    }

    private void initNewsAnhoeren() {
        NewsToHearItemVO newsToHear = getData().getNewsToHear();
        // Hidden when there is no audio item or when TargetUtil.isHarmony() is true.
        if (newsToHear == null || TargetUtil.isHarmony()) {
            newsAnhoeren.setVisibility(View.GONE);
        } else {
            // updateGui can run more than once, for example after a reload. The old player is
            // destroyed and unregistered first, so only one stays attached to the activity.
            if (mediaPlayerWrapper != null) {
                mediaPlayerWrapper.destroyPlayer();
                if (getActivity() instanceof IMainActivity) {
                    ((IMainActivity) getActivity()).removeListener(mediaPlayerWrapper);
                }
            }
            if (getActivity() instanceof IMainActivity) {
                IMainActivity listener = (IMainActivity) getActivity();
                // The listener array holds the activity and this fragment, so starting playback
                // reaches both, including onStartPlaybackCallback below.
                mediaPlayerWrapper = new MediaPlayerWrapper(inflater, getActivity(), newsToHear.getSource(), R.string.ga_screen_news_topnews, new MediaPlayerWrapper.MediaPlayerWrapperListener[]{listener, this});
                listener.addListener(mediaPlayerWrapper);
            } else {
                mediaPlayerWrapper = new MediaPlayerWrapper(inflater, getActivity(), newsToHear.getSource(), R.string.ga_screen_news_topnews, new MediaPlayerWrapper.MediaPlayerWrapperListener[]{this});
            }

            String anhoerenTitle = getResources().getString(R.string.nachrichten_topmeldungen_news_anhoeren_title);
            String anhoerenHeadline = getResources().getString(R.string.news_anhoeren_headline);

            ((TextView) newsAnhoeren.findViewById(R.id.news_anhoeren_title)).setText(anhoerenTitle);

            String text = newsToHear.getText();
            // The date goes after the headline in parentheses; a date of X gives the suffix "
            // (X)".
            View audio = mediaPlayerWrapper.createView(anhoerenHeadline, " (" + newsToHear.getDate() + ")", text, R.layout.layout2_news_zum_anhoeren);

            LinearLayout wrapper = (LinearLayout) newsAnhoeren.findViewById(R.id.news_anhoeren_wrapper);
            wrapper.removeAllViews();
            wrapper.addView(audio);
            newsAnhoeren.setVisibility(View.VISIBLE);
        }
    }

    private void initSport() {
        ((TextView) sport.findViewById(R.id.sport_title)).setText(getResources().getString(R.string.nachrichten_topmeldungen_sport_title));

        // The title row opens the sport page through a SmartLink; layouts without this row get no
        // click handler.
        View sportTitleWrapper = sport.findViewById(R.id.sportTitleWrapper);
        if (sportTitleWrapper != null) {
            sportTitleWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSportFragment();
                }
            });
        }

        LinearLayout sportWrapper = (LinearLayout) sport.findViewById(R.id.sportWrapper);
        sportWrapper.removeAllViews();
        // Phone or portrait layouts list the sport items with displayNews; tablet landscape uses
        // the preview rows built below.
        List<NewsItemVO> sportnews = getData().getSportnews();

        if (getActivity().getResources().getBoolean(R.bool.isTablet) && getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            createTabletLandscapeAdditionalContent(sportnews, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT), sportWrapper);
        } else {
            displayNews(sportWrapper, sportnews);
        }
    }

    private void initHessen() {
        final PagerContainer pager = (PagerContainer) hessen.findViewById(R.id.pager_container_topmeldungen);
        pager.setBackgroundResource(R.color.transparent);
        pager.setTrackingAction(R.string.ga_action_slider_regio);
        pager.setTrackingLabel(R.string.ga_label_slider_regio);
        pager.setScreenTrackingName(R.string.ga_screen_news_topnews);

        ViewPager pagerItem = pager.getViewPager();
        // The pager width is the display width minus the side margin on both sides, e.g. 1080 px
        // minus 2 × 24 px gives 1032 px.
        int width = getActivity().getWindowManager().getDefaultDisplay().getWidth() - getResources().getDimensionPixelSize(R.dimen.contentFragmentMarginLeftRight) * 2;
        pagerItem.getLayoutParams().width = width;

        RegioAdapter regioAdapter = new RegioAdapter(getData().getRegionews());
        regioAdapter.setClickHandler(regioClickHandler);
        // InfinitePagerAdapter wraps the regional adapter, and getRealCount below reads the number
        // of actual items from it for the indicators.
        InfinitePagerAdapter adapter = new InfinitePagerAdapter(regioAdapter);
        pagerItem.setAdapter(adapter);
        // Two off-screen pages are kept on each side. With clipping off, neighbouring pages can
        // draw beyond the narrowed pager width.
        pagerItem.setOffscreenPageLimit(2);
        pagerItem.setPageMargin(15);
        pagerItem.setClipChildren(false);

        ViewGroup paginaContainer = (ViewGroup) hessen.findViewById(R.id.paginaContainer);
        // Indicators are cleared before they are added, so repeated updates do not stack them.
        paginaContainer.removeAllViews();
        pager.setPaginaContainer(paginaContainer);

        int count = adapter.getRealCount();
        // One indicator per real item, with the first one selected; 4 regional items give 4 dots,
        // and an empty list gives none.
        for (int i = 0; i < count; i++) {
            ImageView pagina = new ImageView(getActivity());
            pagina.setImageResource(R.drawable.slider_page_indicator);
            pagina.setBackgroundResource(R.drawable.pagina_border);
            if (i == 0) {
                pagina.setSelected(true);
            }
            paginaContainer.addView(pagina);
        }
    }

    private void initMagazin() {
        // Runs only after the content animation, so the magazine appears after the other sections.
        List<NewsItemVO> magazinList = getData().getMagazin();

        TextView headline = (TextView) magazin.findViewById(R.id.magazin_title);
        View titleWrapper = magazin.findViewById(R.id.magazinTitleWrapper);

        LinearLayout magazinWrapper = (LinearLayout) magazin.findViewById(R.id.magazinWrapper);
        magazinWrapper.removeAllViews();

        // The section shows only for a non-null, non-empty list and a target that is not Harmony;
        // otherwise the title and list are hidden.
        boolean showMagazin = magazinList != null && !magazinList.isEmpty() && !TargetUtil.isHarmony();

        if (showMagazin) {
            headline.setText(getResources().getString(R.string.nachrichten_topmeldungen_magazin_title));
            headline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Open fragment by name
                    if (getActivity() instanceof IMainActivity) {
                        IFragmentController controller = getFragmentController();

                        if (controller != null) {
                            // Opens the magazine fragment by the name "magazin"; this does nothing
                            // when there is no controller.
                            controller.createFragmentByName("magazin", null, true);
                        }
                    }
                }
            });

            // The extra true argument is the only difference from the other displayNews calls in
            // this fragment.
            displayNews(magazinWrapper, magazinList, true);

            titleWrapper.setVisibility(View.VISIBLE);
            magazinWrapper.setVisibility(View.VISIBLE);
        } else {
            titleWrapper.setVisibility(View.GONE);
            magazinWrapper.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one preview row per item. The same params object is set on every row, and an empty
     * list adds nothing.
     */
    private void createTabletLandscapeAdditionalContent(List<NewsItemVO> items, ViewGroup.LayoutParams params, ViewGroup wrapper) {
        for (int i = 0; i < items.size(); i++) {
            final NewsItemVO item = items.get(i);
            View preview = inflater.inflate(R.layout.layout_list_preview, null);

            // Keine Trennlinie ueber dem ersten Eintrag
            if (i == 0) {
                // Only the first row loses its dotted separator, so the list starts without a line
                // above it.
                preview.findViewById(R.id.dottedLine).setVisibility(View.GONE);
            }

            TextView headline = (TextView) preview.findViewById(R.id.layout2_headline);
            headline.setText(Html.fromHtml(item.getHeadline()));
            TextView teaser = (TextView) preview.findViewById(R.id.layout2_teasertext);
            // The teaser HTML is rendered and then passed through SpannableHelper.trim before it
            // is shown.
            teaser.setText(SpannableHelper.trim(Html.fromHtml(item.getTeasertext())));
            // The image is loaded asynchronously into the row's image view, with "BIG" passed as
            // the variant key.
            loadImageAsync(preview, R.id.layout2_image, item.getImage(), "BIG");

            headline.setTypeface(FontUtil.getRobotoBoldFont(getActivity()));
            teaser.setTypeface(FontUtil.getRobotoFont(getActivity()));

            preview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is final, so each listener opens the article it was built for.
                    openArticle(item.getCategory(), item.getId());
                }
            });

            preview.setLayoutParams(params);
            wrapper.addView(preview);
        }
    }

    @Override
    public void openArticle(String category, int articleId) {
        // Article clicks from this screen's lists are sent to openNewsArticle.
        openNewsArticle(category, articleId);
    }

    private void openSportFragment() {
        IFragmentController controller = getFragmentController();
        if (controller != null) {
            // The sport page is reached by the SmartLink page ID "sport"; nothing happens without
            // a controller.
            SmartLink smartLink = new SmartLink.Builder().setPageID("sport").build();
            controller.openSmartLink(smartLink);
        }
    }

    @Override
    public void onStartPlaybackCallback(MediaPlayerWrapper wrapper) {
        // Only playback start is tracked, and the finish callback below is empty.
        GlobalTracker.gaTrackEvent(getActivity(), R.string.ga_category_audio, R.string.ga_action_app, "Nachrichten zum Anh\u00f6ren");
    }

    @Override
    public void onFinishedPlaybackCallback(MediaPlayerWrapper wrapper) {}

    /**
     * Links the background download to this fragment: loadDataInBackground fetches, then
     * updateGuiForData stores the result and redraws, and onFailed shows the error page.
     */
    private class DownloadNewsOverviewCallbacks implements IAsyncDownloadTaskCallbacks<Void, NewsOverviewVO> {

        @Override
        public void onFailed() {
            displayErrorPage();
        }

        @Override
        public NewsOverviewVO loadDataInBackground(boolean isCancelled, Void... params) {
            // The cancel flag is passed to the DAO. Its getDataWithTopics result is handed on to
            // updateGuiForData.
            NewsOverviewDAO newsOverviewDAO = new NewsOverviewDAO(getActivity(), false, isCancelled);
            return newsOverviewDAO.getDataWithTopics();
        }

        @Override
        public void updateGuiForData(NewsOverviewVO newsOverview) {
            // A null result or a detached fragment is ignored. The view check skips the redraw
            // when the download ends after the view was destroyed, but the data is still stored
            // for the next onCreateView.
            if (newsOverview != null && isAdded()) {
                setData(newsOverview);
                if (getView() != null) {
                    updateGui();
                }
            }
        }

        @Override
        public String getProgressText() {
            // Returning null gives no progress text for this download.
            return null;
        }
    }
}
