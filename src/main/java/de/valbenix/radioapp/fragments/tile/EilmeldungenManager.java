/*
 * Shows a paging ticker of breaking-news messages inside a container view that the caller passes
 * in. A fetch call checks whether the tile content holds an active newsticker entry and downloads
 * its messages in an AsyncDownloadTask. On a non-null result it builds a pager with an infinite
 * adapter and registers a one-shot global layout listener. That layout pass measures the
 * container, makes it visible, starts the auto-advance timer and reports the height to the layout
 * listener. The timer, pager, adapter, data and first-layout flag are shared state that the stop,
 * reinit and onDestroyView calls reset or reuse.
 */
package de.valbenix.radioapp.fragments.tile;

import android.os.Build;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.model.eilmeldungen.EilmeldungenVO;
import de.valbenix.radioapp.model.eilmeldungen.dao.EilmeldungenDAO;
import de.valbenix.radioapp.model.tiles.IContentVO;
import de.valbenix.radioapp.model.tiles.NewsTickerContentVO;
import de.valbenix.radioapp.model.tiles.TilesContentHashMap;
import de.valbenix.radioapp.network.AsyncDownloadTask;
import de.valbenix.radioapp.network.IAsyncDownloadTaskCallbacks;
import de.valbenix.radioapp.util.Log;
import de.valbenix.radioapp.util.OnGlobalLayoutUtil;
import de.valbenix.radioapp.view.pager.InfinitePagerAdapter;
import de.valbenix.radioapp.view.pager.InfiniteViewPager;
import de.valbenix.radioapp.view.pager.PagerContainer;

import java.util.ArrayList;

public class EilmeldungenManager {
    private String TAG = EilmeldungenManager.class.getSimpleName();
    /**
     * When true, fetching skips the download and interceptDebugMode supplies two fixed messages
     * instead of the missing data.
     */
    private boolean DEBUG = false;

    private ViewGroup eilmeldungenContainer;

    private int tilePadding;
    private int eilmeldungenHeight;

    private EilmeldungenPagerAdapter eilmeldungenPagerAdapter;
    private EilmeldungenVO eilmeldungenData;

    /**
     * Non-null only while a ticker is running; start and stop use null to mean "not running".
     */
    private CountDownTimer countdowntimer;
    private InfiniteViewPager infinityViewPager;

    private OnEilmeldungenLayoutListener onEilmeldungenLayoutListener;

    /**
     * Set by each slider init so that only the first layout pass after it reveals the container
     * and starts the timer.
     */
    private boolean isFirstLayouting;

    private EilmeldungenPagerAdapter.OnEilmeldungClickListener onEilmeldungenClickListener;

    public interface OnEilmeldungenLayoutListener {
        void onEilmeldungenLayout(int height);
    }

    public EilmeldungenManager(ViewGroup eilmeldungenContainer) {
        this.eilmeldungenContainer = eilmeldungenContainer;
    }

    public int getTilePadding() {
        return tilePadding;
    }

    public void setTilePadding(int tilePadding) {
        this.tilePadding = tilePadding;
    }

    public int getEilmeldungenHeight() {
        return eilmeldungenHeight;
    }

    public void setEilmeldungenHeight(int eilmeldungenHeight) {
        this.eilmeldungenHeight = eilmeldungenHeight;
    }

    public OnEilmeldungenLayoutListener getOnEilmeldungenLayoutListener() {
        return onEilmeldungenLayoutListener;
    }

    public void setOnEilmeldungenLayoutListener(OnEilmeldungenLayoutListener onEilmeldungenLayoutListener) {
        this.onEilmeldungenLayoutListener = onEilmeldungenLayoutListener;
    }

    /**
     * Does nothing while a timer exists, so repeated layout passes or calls never stack several
     * timers.
     */
    public void startEilmeldungenTicker() {
        if (countdowntimer == null) {
            createCountdownTicker();
        }
    }

    /**
     * Needs the adapter built by initEilmeldungenSlider and more than one message; a single
     * message never pages.
     */
    private void createCountdownTicker() {
        if (eilmeldungenPagerAdapter == null) {
            return;
        }
        EilmeldungenVO eilmeldungenVO = this.eilmeldungenPagerAdapter.getData();
        if (countdowntimer == null && eilmeldungenVO != null && eilmeldungenVO.getMessages() != null && eilmeldungenVO.getMessages().size() > 1) {
            // 8000 ms total with 4000 ms ticks; onFinish restarts the same timer, so paging
            // repeats until stopEilmeldungenTicker or onDestroyView cancels it.
            countdowntimer = new CountDownTimer(8000, 4000) {
                boolean firstRun = true;

                @Override
                public void onTick(long millisUntilFinished) {
                    // The first tick is swallowed so the first message stays on screen before the
                    // first page turn. firstRun belongs to this timer object and is not reset by
                    // start(), so every later tick advances the pager.
                    if (!firstRun) {
                        if (infinityViewPager == null) {
                            // do nothing
                        } else {
                            infinityViewPager.pageToNextItem();
                        }
                    }
                    firstRun = false;
                }

                @Override
                public void onFinish() {
                    start();
                }

            };

            countdowntimer.start();
        }


    }

    /**
     * Clearing the field lets a later startEilmeldungenTicker create a fresh timer.
     */
    public void stopEilmeldungenTicker() {
        if (countdowntimer != null) {
            countdowntimer.cancel();
            countdowntimer = null;
        }
    }

    /**
     * A missing map or missing "newsticker" key only logs; the container's visibility is left as
     * it is.
     */
    public void fetchNewsTickerIfContainActive(Fragment fragment, TilesContentHashMap<String, IContentVO> contentVOMap) {
        if (contentVOMap == null || !contentVOMap.containsKey("newsticker")) {
            Log.d("Newsticker", "no newsticker found");
            return;
        }
        IContentVO iContentVO = contentVOMap.get("newsticker");
        fetchNewsTickerIfActive(fragment, iContentVO);
    }

    /**
     * Any value that is not a NewsTickerContentVO, null included, is ignored.
     */
    public void fetchNewsTickerIfActive(Fragment fragment, IContentVO genericContentVo) {
        if (genericContentVo == null || !(genericContentVo instanceof NewsTickerContentVO)) {
            return;
        }
        NewsTickerContentVO newsTickerContentVO = (NewsTickerContentVO) genericContentVo;
        fetchNewsTickerIfActive(fragment, newsTickerContentVO);
    }

    /**
     * There are three paths: in DEBUG mode it loads null so the debug messages are substituted; an
     * active ticker downloads; an inactive ticker hides the container and stops the timer. Outside
     * DEBUG the argument must be non-null.
     */
    public void fetchNewsTickerIfActive(Fragment fragment, NewsTickerContentVO newsTickerContentVO) {
        if (DEBUG) {
            onEilmeldungenLoaded(null);
        } else if (newsTickerContentVO.isActive()) {
            new AsyncDownloadTask<>(fragment.getActivity(), new EilmeldungCallback(fragment))
                    .execute(new EilmeldungenDAO[]{new EilmeldungenDAO(fragment.getActivity(), false)});
        } else {
            hideContainer();
            stopEilmeldungenTicker();
        }
    }

    /**
     * Keeps the fragment so the result, which arrives after the download, can be dropped if the
     * fragment is no longer added.
     */
    private class EilmeldungCallback implements IAsyncDownloadTaskCallbacks<EilmeldungenDAO, EilmeldungenVO> {
        private Fragment fragmentContext;

        public EilmeldungCallback(Fragment current) {
            this.fragmentContext = current;
        }

        @Override
        public void onFailed() {
            hideContainer();
            Log.d("Eilmeldungen", "EilmeldungCallback onFailed()");
        }

        @Override
        public EilmeldungenVO loadDataInBackground(boolean fromOffline, EilmeldungenDAO... params) {
            EilmeldungenVO result = null;
            if (params.length == 1) {
                EilmeldungenDAO dao = params[0];
                Log.d("Eilmeldungen", "EilmeldungCallback get dao");
                result = dao.getData();
            }
            return result;
        }

        @Override
        public void updateGuiForData(EilmeldungenVO data) {
            // A detached fragment's views may be gone, so the result is discarded.
            if (fragmentContext == null || !fragmentContext.isAdded()) {
                return;
            }

            onEilmeldungenLoaded(data);
        }

        @Override
        public String getProgressText() {
            return "Eilmeldungen werden geladen...";
        }
    }

    /**
     * Keeps the data so reinit can rebuild the slider later.
     */
    private void onEilmeldungenLoaded(EilmeldungenVO eilmeldungenData) {
        this.eilmeldungenData = interceptDebugMode(eilmeldungenData);
        initEilmeldungenSlider(this.eilmeldungenData);
    }

    private EilmeldungenVO interceptDebugMode(EilmeldungenVO eilmeldungen) {
        // Substitution happens only in DEBUG mode and only for null or empty data; otherwise the
        // input is returned unchanged.
        if (DEBUG && (eilmeldungen == null || eilmeldungen.getMessages() == null || eilmeldungen.getMessages().size() == 0)) {
            ArrayList<String> msg = new ArrayList<>();
            msg.add("Das ist ein test newsticker aus dem Debug Modus. config.gradle ");
            msg.add("DEBUG_NEWS_TICKER ist im config.gradle Aktiv ");
            return new EilmeldungenVO(msg, "Debug mode", "smartlink:webview-test-app");
        }

        return eilmeldungen;
    }

    private void hideContainer() {
        if (eilmeldungenContainer != null) {
            eilmeldungenContainer.setVisibility(View.GONE);
        }
    }

    /**
     * With null data, any pending layout listener is removed, the container is hidden and the
     * layout listener gets height 0.
     */
    private void initEilmeldungenSlider(EilmeldungenVO eilmeldungenData) {
        if (eilmeldungenData == null) {
            // hide container and report zero height
            OnGlobalLayoutUtil.removeOnGlobalLayoutListener(eilmeldungenContainer, onGlobalLayoutListener);
            eilmeldungenContainer.setVisibility(View.GONE);
            if (onEilmeldungenLayoutListener != null) {
                onEilmeldungenLayoutListener.onEilmeldungenLayout(0);
            }
            return;
        }
        // INVISIBLE rather than VISIBLE keeps the container in layout so it gets a measured height
        // without being shown yet; the layout listener makes it VISIBLE.
        eilmeldungenContainer.setVisibility(View.INVISIBLE);

        int margin = this.tilePadding;

        PagerContainer pagerContainer = (PagerContainer) this.eilmeldungenContainer.findViewById(R.id.pagerEilmeldungenContainer);

        if (eilmeldungenData.getLabel() != null) {
            setHeaderTextAndMargin(eilmeldungenData.getLabel(), margin);
        }

        // Without a pager container it returns while the container is still INVISIBLE and no
        // layout listener is added, so no height is reported.
        if (null == pagerContainer) {
            return;
        }
        // setLayerType only exists from API 11, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            pagerContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        this.infinityViewPager = (InfiniteViewPager) pagerContainer.getViewPager();
        // The cast requires the pager's parent to be a FrameLayout; the pager is inset
        // horizontally by tilePadding, like the header.
        FrameLayout.LayoutParams layoutParamsInfiniteViewPager = (FrameLayout.LayoutParams) this.infinityViewPager.getLayoutParams();
        layoutParamsInfiniteViewPager.setMargins(margin, 0, margin, 0);
        this.infinityViewPager.setLayoutParams(layoutParamsInfiniteViewPager);


        // A new adapter is made on each init, and the stored click listener is reapplied so a
        // listener set before the data arrived still takes effect.
        this.eilmeldungenPagerAdapter = new EilmeldungenPagerAdapter(eilmeldungenData);
        this.eilmeldungenPagerAdapter.setOnEilmeldungenClickListener(this.onEilmeldungenClickListener);
        this.infinityViewPager.setAdapter(new InfinitePagerAdapter(this.eilmeldungenPagerAdapter));
        this.infinityViewPager.setOffscreenPageLimit(1);

        // A NullPointerException from setPageMargin is logged and swallowed so the rest of the
        // setup still runs.
        try {
            this.infinityViewPager.setPageMargin(15);
        } catch (NullPointerException e) {
            Log.e(TAG, "Catched known error for Viewpager");
        }

        // With clipping off, neighbouring pages can draw outside the pager bounds; with swiping
        // off, only the timer changes pages.
        this.infinityViewPager.setClipChildren(false);

        this.infinityViewPager.setSwipeable(false);

        // The flag is set before the listener is added, and the listener is removed before it is
        // re-added, so exactly one registration waits for the next layout.
        isFirstLayouting = true;
        removeOnGlobalLayoutListener();
        addOnGlobalLayoutListener();
    }

    /**
     * After onDestroyView the stored data is null, so reinit then hides the container and reports
     * height 0.
     */
    public void reinit() {
        initEilmeldungenSlider(this.eilmeldungenData);
    }

    public void removeOnGlobalLayoutListener() {
        ViewTreeObserver.OnGlobalLayoutListener listener = onGlobalLayoutListener;
        if (listener != null && this.eilmeldungenContainer != null) {
            OnGlobalLayoutUtil.removeOnGlobalLayoutListener( this.eilmeldungenContainer, listener);
        }
    }

    public void addOnGlobalLayoutListener() {
        ViewTreeObserver.OnGlobalLayoutListener listener = onGlobalLayoutListener;
        if (listener != null && this.eilmeldungenContainer != null) {
            ViewTreeObserver viewTreeObserver = this.eilmeldungenContainer.getViewTreeObserver();
            // Adding a listener to a dead observer throws, so a dead one is skipped.
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.addOnGlobalLayoutListener(listener);
            }
        }
    }

    /**
     * One-shot listener: it removes itself at the end, so each slider init yields a single height
     * report.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (eilmeldungenContainer == null) {
                return;
            }

            // Measured container height plus tile padding, if visible at all
            int eilmeldungenHeight = eilmeldungenContainer.getHeight();
            // For example, a measured height of 120 with padding 16 reports 136, while a height of
            // 0 stays 0 so a collapsed container adds no padding.
            if (eilmeldungenHeight > 0) eilmeldungenHeight += tilePadding;

            if (isFirstLayouting) {
                // Clears any animation left on the container before it is shown and the ticker
                // starts.
                eilmeldungenContainer.clearAnimation();
                startEilmeldungenTicker();
                eilmeldungenContainer.setVisibility(View.VISIBLE);
                isFirstLayouting = false;
            }

            // update
            EilmeldungenManager.this.eilmeldungenHeight = eilmeldungenHeight;

            if (onEilmeldungenLayoutListener != null) {
                onEilmeldungenLayoutListener.onEilmeldungenLayout(eilmeldungenHeight);
            }

            // Remove listener
            OnGlobalLayoutUtil.removeOnGlobalLayoutListener(eilmeldungenContainer, this);
        }
    };

    /**
     * The cast requires the header's parent to be a LinearLayout; a missing header view is
     * skipped.
     */
    private void setHeaderTextAndMargin(String label, int margin) {
        TextView headerView = (TextView) this.eilmeldungenContainer.findViewById(R.id.eilmeldungenHeader);
        if (headerView != null) {
            headerView.setText(label);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) headerView.getLayoutParams();
            layoutParams.setMargins(margin, 0, margin, 0);
            headerView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Cancels the ticker, drops the pager's page views and forgets the data, so a later reinit
     * shows nothing.
     */
    public void onDestroyView() {
        if (countdowntimer != null) {
            countdowntimer.cancel();
            countdowntimer = null;
        }

        if (infinityViewPager != null) {
            infinityViewPager.removeAllViews();
        }

        eilmeldungenData = null;
    }

    public EilmeldungenPagerAdapter.OnEilmeldungClickListener getOnEilmeldungenClickListener() {
        return onEilmeldungenClickListener;
    }

    /**
     * Also forwards the listener to the current adapter; the pages read it at click time, so pages
     * already built use the new listener too.
     */
    public void setOnEilmeldungenClickListener(EilmeldungenPagerAdapter.OnEilmeldungClickListener onEilmeldungenClickListener) {
        this.onEilmeldungenClickListener = onEilmeldungenClickListener;
        if (this.eilmeldungenPagerAdapter != null) {
            eilmeldungenPagerAdapter.setOnEilmeldungenClickListener(onEilmeldungenClickListener);
        }
    }
}
