package de.valbenix.radioapp.fragments.news;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.IFragmentController;
import de.valbenix.radioapp.IMainActivity;
import de.valbenix.radioapp.model.IContentStatusListener;
import de.valbenix.radioapp.model.news.NewsItemVO;
import de.valbenix.radioapp.model.news.NewsOverviewVO;
import de.valbenix.radioapp.model.news.NewsToHearItemVO;
import de.valbenix.radioapp.model.news.RegioNewsItemVO;
import de.valbenix.radioapp.model.news.dao.NewsOverviewDAO;
import de.valbenix.radioapp.network.AsyncDownloadTask;
import de.valbenix.radioapp.network.DownloadImageAsyncHelper;
import de.valbenix.radioapp.network.IAsyncDownloadTaskCallbacks;
import de.valbenix.radioapp.tracking.GlobalTracker;
import de.valbenix.radioapp.util.FontUtil;
import de.valbenix.radioapp.util.Log;
import de.valbenix.radioapp.util.SmartLink;
import de.valbenix.radioapp.util.view.ContentBlockSpacingUtil;
import de.valbenix.radioapp.util.view.SpannableHelper;
import de.valbenix.radioapp.view.BaseSidebarView;
import de.valbenix.radioapp.view.MediaPlayerWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * Implements a sidebar box with all news-boxes (if any)
 */
public class NewsSidebarView extends BaseSidebarView {

  /**
   * Static String used to identify this class for logging.
   */
  private static final String TAG = "NewsSidebarView";

  /** Defines the availably boxes which can be displayed */
  public static enum Boxes {
    /**
     * Each constant is a single distinct bit. NONE is 0x1 rather than 0, so it appears in a
     * decoded set only when that bit is set, never for a mask of 0.
     */
    NONE(0x1), // do not display anything
    AUDIONEWS(0x2), // audio news
    TOPNEWS(0x4), // top news
    SPORTNEWS(0x8), // sport news
    REGIONEWS(0x10), // regio news
    REGIONEWSTITLES(0x20);  // regio news titles only

    private final long boxFlagValue;

    private Boxes(long boxFlagValue) {
      this.boxFlagValue = boxFlagValue;
    }

    /**
     * Returns the box-flag value
     * @return
     */
    public long getBoxFlagValue() {
      return boxFlagValue;
    }

    /**
     * Returns a set of all enum-flags being contained in the passed parameter statusValue.
     * @param statusValue The status value to check for enum-flags
     * @return The generated enum-flag-set
     */
    public static EnumSet<Boxes> getBoxFlags(long statusValue) {
      EnumSet<Boxes> boxFlags = EnumSet.noneOf(Boxes.class);
      for (Boxes state : Boxes.values()) {
        long flagValue = state.getBoxFlagValue();
        // With single-bit flags this is a plain bit test. For example, 0x6 yields AUDIONEWS and
        // TOPNEWS, and 0 yields an empty set.
        if ((flagValue & statusValue) == flagValue) {
          boxFlags.add(state);
        }
      }
      return boxFlags;
    }

    /**
     * Returns a status value being calculated by all box flags of the passed enum-flag-set.
     * @param boxFlags The enum-flag-set to get the status value by.
     * @return The calculated status value
     */
    public static long getStatusValue(Set<Boxes> boxFlags) {
      // Starts at 0, so an empty set gives 0. The result decodes through getBoxFlags back to the
      // same set, e.g. {NONE} gives 1 and back.
      long statusValue = 0;
      for (Boxes flag : boxFlags) {
        statusValue |= flag.getBoxFlagValue();
      }
      return statusValue;
    }
  }

  /** Defines the current presented news-overview data-object */
  private NewsOverviewVO mNewsOverviewVo;

  /**
   * List of MediaPlayerWrapper which are registered and need to be detached later
   */
  private List<MediaPlayerWrapper> registeredMediaPlayerWrapper = new ArrayList<>();
  protected Typeface grotesk;
  protected Typeface verdana;
  protected Typeface verdanaBold;

  /** Set to true if showing on hessen-fragment (no space on top of regio-titles box) */
  private boolean noRegioBoxesTitlesTopMargin;

  private IContentStatusListener listener;

  /**
   * Same setup as the constructor below, but without a content status listener.
   */
  private NewsSidebarView(Context context, AttributeSet attrs, boolean noRegioBoxesTitlesTopMargin) {
    super(context, attrs);
    this.noRegioBoxesTitlesTopMargin = noRegioBoxesTitlesTopMargin;
    setOrientation(LinearLayout.VERTICAL);
    if(!isInEditMode()) {
      grotesk = FontUtil.getGroteskFont(getContext());
      verdana = FontUtil.getRobotoFont(getContext());
      verdanaBold = FontUtil.getRobotoBoldFont(getContext());
      initData();
    }
  }

  private NewsSidebarView(Context context, AttributeSet attrs, boolean noRegioBoxesTitlesTopMargin, IContentStatusListener listener) {
    super(context, attrs);
    this.noRegioBoxesTitlesTopMargin = noRegioBoxesTitlesTopMargin;
    this.listener = listener;
    setOrientation(LinearLayout.VERTICAL);
    // In the layout editor preview, fonts and the download are skipped. Otherwise constructing the
    // view starts the news download right away through initData.
    if(!isInEditMode()) {
      grotesk = FontUtil.getGroteskFont(getContext());
      verdana = FontUtil.getRobotoFont(getContext());
      verdanaBold = FontUtil.getRobotoBoldFont(getContext());
      initData();
    }
  }

  /**
   * Creates and returns a newsSidebarView by the passed parameters.
   * @param anchorView
   * @param context
   * @param fragment
   *          The fragment instance where this sidebar is used on.
   * @param boxes The boxes flag information which register should be shown.
   * @return The newly created sidebar instance.
   */
  public static NewsSidebarView createSidebar(View anchorView, Context context, Fragment fragment, Boxes... boxes) {
    return createSidebar(anchorView, context, fragment, null, boxes);
  }

  /**
   * Creates and returns a newsSidebarView by the passed parameters.
   * @param anchorView
   * @param context
   * @param fragment
   *          The fragment instance where this sidebar is used on.
   * @param listener
   * @param boxes The boxes flag information which register should be shown.
   * @return The newly created sidebar instance.
   */
  public static NewsSidebarView createSidebar(View anchorView, Context context, Fragment fragment, IContentStatusListener listener, Boxes... boxes) {

    // Copying the varargs into an EnumSet drops duplicates, so passing TOPNEWS twice still shows
    // one top-news box. Passing no boxes gives a mask of 0, and no box is added.
    EnumSet<Boxes> aBoxes = EnumSet.noneOf(Boxes.class);
    aBoxes.addAll(new ArrayList<>(Arrays.asList(boxes)));

    // construct element
    boolean flag = fragment instanceof HessenFragment;
    // The HessenFragment check only decides whether the region chooser gets a top margin.
    NewsSidebarView lNSV = new NewsSidebarView(context, null, flag, listener);
    // Stores the box selection as a bit mask that updateGui decodes later. For example, TOPNEWS
    // and SPORTNEWS give 0x4 | 0x8 = 12.
    lNSV.setTag(Boxes.getStatusValue(aBoxes));
    // attach fragment
    lNSV.attachFragment(fragment);
    return lNSV;
  }

  /**
   * Attaches all media player wrapper contained in {@link #registeredMediaPlayerWrapper} to the
   * passed activity radioListener.
   *
   * @param fragmentActivity
   */
  public void attachMediaPlayers(FragmentActivity fragmentActivity) {
    Log.e(TAG, "detach radioListener from activity: " + (fragmentActivity == null ? "null" : fragmentActivity.getClass().getSimpleName()));
    // Activities that do not implement IMainActivity, and a null activity, are ignored and nothing
    // is attached.
    if (fragmentActivity instanceof IMainActivity) {
      for (MediaPlayerWrapper mediaPlayerWrapper : registeredMediaPlayerWrapper) {
        attachMediaPlayerWrapper((IMainActivity) fragmentActivity, mediaPlayerWrapper);
      }
    }
  }

  /**
   * Method for attaching the given media player wrapper to the passed main-activity radioListener.
   * @param mainActivity
   * @param mediaPlayerWrapper
   */
  private void attachMediaPlayerWrapper(IMainActivity mainActivity, MediaPlayerWrapper mediaPlayerWrapper) {
    Log.i(TAG, "attach MediaPlayerWrapper radioListener: " + mediaPlayerWrapper.hashCode());
    if(mainActivity != null) {
      mainActivity.addListener(mediaPlayerWrapper);
    }
  }

  /**
   * Detaches all media player wrapper contained in {@link #registeredMediaPlayerWrapper} from the
   * passed activity radioListener and call the destroyPlayer().
   *
   * @param fragmentActivity
   */
  public void detachMediaPlayers(FragmentActivity fragmentActivity) {
    // A non-IMainActivity or null activity leaves all wrappers untouched, including not destroying
    // them.
    if (fragmentActivity instanceof IMainActivity) {
      for (MediaPlayerWrapper mediaPlayerWrapper : registeredMediaPlayerWrapper) {
        Log.i(TAG, "detach MediaPlayerWrapper radioListener: " + mediaPlayerWrapper.hashCode());
        // destroyPlayer before detach
        mediaPlayerWrapper.destroyPlayer();
        ((IMainActivity) fragmentActivity).removeListener(mediaPlayerWrapper);
      }
    }
  }

  @Override
  protected void initData() {
    new AsyncDownloadTask<Void, Void, NewsOverviewVO>(getContext(), new DownloadNewsOverviewCallbacks()).execute();
  }

  /**
   * Downloads data asynchronized.
   *
   */
  private class DownloadNewsOverviewCallbacks implements IAsyncDownloadTaskCallbacks<Void, NewsOverviewVO> {

    @Override
    public NewsOverviewVO loadDataInBackground(boolean forceReload, Void... voids) {
      // forceReload is passed straight to the DAO.
      NewsOverviewDAO mNewsOverviewDAO = new NewsOverviewDAO(getContext(), false, forceReload);
      return mNewsOverviewDAO.getDataWithTopics();
    }

    @Override
    public void updateGuiForData(NewsOverviewVO data) {
      // A null result is ignored, keeping any earlier data and views.
      if (data != null) {
        mNewsOverviewVo = data;
        updateGui();
      }
    }

    @Override
    public String getProgressText() {
      return null;
    }

    @Override
    public void onFailed() {
    }
  }

  /**
   * Creates and adds all necessary View elements of the news-boxes to this sidebar.
   */
  @Override
  protected void updateGui() {
    // Nothing is built until data has arrived.
    if (mNewsOverviewVo == null) return;

    // The tag holds the Long from getStatusValue and is read back through its string form as an
    // int. That works because all six flags together only reach 0x3F (63). The tag must be set
    // before the download result arrives, otherwise getTag() is null here.
    EnumSet<Boxes> aBoxes = Boxes.getBoxFlags(Integer.valueOf(getTag().toString()).intValue());

    // Views are appended without removing earlier ones, so each call adds a further set of boxes.
    // The boxes appear in the order of these checks.
    if (aBoxes.contains(Boxes.AUDIONEWS)) {
      NewsBox anhoerenBox = new NewsAnhoerenBox();
      View anhoerenView = anhoerenBox.getNewsBox(getContext(), getInflater(), mNewsOverviewVo);
      addView(anhoerenView);
    }

    if (aBoxes.contains(Boxes.TOPNEWS)) {
      NewsBox topBox = new TopmeldungenBox();
      View topView = topBox.getNewsBox(getContext(), getInflater(), mNewsOverviewVo);
      addView(topView);
    }

    if (aBoxes.contains(Boxes.SPORTNEWS)) {
      NewsBox sportBox = new SportBox();
      View sportView = sportBox.getNewsBox(getContext(), getInflater(), mNewsOverviewVo);
      addView(sportView);
    }

    if (aBoxes.contains(Boxes.REGIONEWS)) {
      createRegioBoxes();
    }

    if (aBoxes.contains(Boxes.REGIONEWSTITLES)) {
      createRegioBoxesTitles();
    }

    // Runs after all selected boxes were added, also when the mask selected none. Neither onFailed
    // nor a null download result calls updateGui, so the listener is not notified in those cases.
    if(listener != null) {
      listener.onContentLoaded();
    }
  }

  /**
   * Creates and adds a list of news-boxes to this sidebar, one box for each regio being in the data.
   */
  protected void createRegioBoxes() {
    LayoutParams params;
    List<RegioNewsItemVO> newsItems;
    int padding;
    View itemView;

    // create an own news-box for each regio news-item
    newsItems = mNewsOverviewVo.getRegionews();
    int newsItemCount = newsItems.size();
    int idx = 1;

    padding = ContentBlockSpacingUtil.getContentBlockSpacing(getContext());

    for (final RegioNewsItemVO newsItem : newsItems) {

      params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

      // The last region box gets no bottom margin, all others are spaced by the content block
      // spacing. With three regions, the first two get the padding below them. An empty region
      // list adds nothing.
      if (idx == newsItemCount) {
        params.setMargins(0, 0, 0, 0);
      } else {
        // set the margin only for previous elements
        params.setMargins(0, 0, 0, padding);
      }

      idx++;

      String title = newsItem.getDisplayName();

      // add headline and teasertext
      final String hl = newsItem.getNewsItem().getHeadline();
      final String hlt = newsItem.getNewsItem().getTeasertext();

      TextView txtItem;
      itemView = getInflater().inflate(R.layout.layout_list_preview_pager, null);

      // set title
      txtItem = (TextView) itemView.findViewById(R.id.baseTitle);
      txtItem.setText(interceptHeadlineByTarget(title));

      // set headline and teasertext
      txtItem = (TextView) itemView.findViewById(R.id.layout2_headline);
      txtItem.setText(Html.fromHtml(hl));

      txtItem = (TextView) itemView.findViewById(R.id.layout2_teasertext);
      txtItem.setText(SpannableHelper.trim(Html.fromHtml(hlt)));

      // load image
      DownloadImageAsyncHelper.loadImageAsync(getContext(), itemView, R.id.layout2_image, newsItem.getNewsItem().getImage(), "MEDIUM");

      // set click listener
      itemView.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          // The click is ignored while getInflater() returns null.
          if (getInflater() != null) {
            openHessenArticle(newsItem.getNewsItem().getCategory(), newsItem.getNewsItem().getId());
          }

        }
      });

      itemView.setLayoutParams(params);
      addView(itemView);
    }
  }

  /**
   * Creates and adds a region chooser list to this sidebar, one entry for each regio being in the data.
   */
  protected void createRegioBoxesTitles() {
    LayoutParams params;
    int padding;


    params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    padding = ContentBlockSpacingUtil.getContentBlockSpacing(getContext());
    // The top margin is dropped when the sidebar was created for a HessenFragment.
    params.setMargins(0, noRegioBoxesTitlesTopMargin ? 0 : padding, 0, 0);


    String title = getContext().getString(R.string.nachrichten_region_waehlen_title);
    View itemView;

    TextView regionTitle;
    itemView = getInflater().inflate(R.layout.layout_region_chooser, null);

    // set title
    regionTitle = (TextView) itemView.findViewById(R.id.baseTitle);
    regionTitle.setText(interceptHeadlineByTarget(title));

    // List adapter for ListView. We pass the regio news items to the adapter, which builds one row per item.
    RegioTitleAdapter adapter = new RegioTitleAdapter(getContext(), R.layout.layout_region_chooser_item, mNewsOverviewVo.getRegionews());
    ListView regionList = (ListView) itemView.findViewById(R.id.lv_region_chooser);
    regionList.setAdapter(adapter);
    // this listener does not open another article. It opens the fragment named by the selected item's category.
    regionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // get selected item from the list
        RegioNewsItemVO regionews = (RegioNewsItemVO) parent.getAdapter().getItem(position);

        // Only an IMainActivity context can open the fragment; with any other context the click
        // does nothing.
        if (getContext() instanceof IMainActivity) {
          final IMainActivity iMainActivity = (IMainActivity) getContext();
          String targetNews = regionews.getNewsItem().getCategory();
           // Create the fragment
          IFragmentController fC = iMainActivity.getFragmentController();
          if (fC != null) {
            fC.createFragmentByName(targetNews, null, true);
          }
        }
      }
    });

    // Runs after setAdapter so the rows to size from are available.
    setListViewHeightBasedOnChildren(regionList);
    itemView.setLayoutParams(params);
    addView(itemView);
  }

  @Nullable
  public IFragmentController getFragmentController() {
    // Returns null when the context is not an IMainActivity, and callers then skip navigation.
    if (getContext() instanceof IMainActivity) {
      final IMainActivity iMainActivity = (IMainActivity) getContext();
      return iMainActivity.getFragmentController();
    }
    return null;
  }

  /**
   * Opens the article under the "hessen" page ID; openNewsArticle differs only in using "news".
   */
  protected void openHessenArticle(String category, int articleId) {
    IFragmentController fC = getFragmentController();
    if (fC != null) {
      fC.openSmartLink(new SmartLink.Builder()
          .setPageID("hessen")
          .setCategory(category)
          .setArticleID(articleId)
          .build());
    }
  }

  protected void openNewsArticle(String category, int articleId) {
    IFragmentController fC = getFragmentController();
    if (fC != null) {
      fC.openSmartLink(new SmartLink.Builder()
          .setPageID("news")
          .setCategory(category)
          .setArticleID(articleId)
          .build());
    }
  }

  /* ************************************************************************ */
  /* INNER CLASSES */
  /* ************************************************************************ */

  /**
   * Base-Class for managing all possible news-view-boxes within this sidebar-view.
   */
  private abstract class NewsBox {
    /** Name of the fragment opened by clicking the box title, or null */
    protected String fragmentID = null;

    /**
     * Create a common box view container with the content received from abstract method {@link #createBoxContent(android.content.Context,
     * LayoutInflater, NewsOverviewVO, android.widget.LinearLayout)}.
     *
     * @param context
     * @param inflater
     * @param newsOverviewVo
     * @return The created box-view including its content
     */
    public View getNewsBox(Context context, LayoutInflater inflater, NewsOverviewVO newsOverviewVo) {
      return getNewsBox(context, inflater, newsOverviewVo, getBoxTitle());
    }

    /**
     * Create a common box view container with the content received from abstract method {@link #createBoxContent(android.content.Context,
     * LayoutInflater, NewsOverviewVO, android.widget.LinearLayout)}.
     *
     * @param context
     * @param inflater
     * @param newsOverviewVo
     * @param title
     * @return The view created including its content.
     */
    public View getNewsBox(Context context, LayoutInflater inflater, NewsOverviewVO newsOverviewVo, String title) {
      View parentLayout;
      TextView textView;
      LinearLayout contentWrapperLayout;

      // create default box-layout
      parentLayout = inflater.inflate(R.layout.layout_sidebar_contentbox, null);

      // set title
      textView = (TextView) parentLayout.findViewById(R.id.sidebar_content_title);
      textView.setText(title);

      // create content
      contentWrapperLayout = (LinearLayout) parentLayout.findViewById(R.id.sidebar_content_wrapper);
      // Subclasses set fragmentID inside createBoxContent, so the content must be built before the
      // fragmentID check below. Swapping the two steps would leave every box without its title
      // arrow and click handler.
      createBoxContent(context, inflater, newsOverviewVo, contentWrapperLayout);

      if (fragmentID != null) {
        // ...and add arrow click-listener
        parentLayout.findViewById(R.id.sidebar_content_arrow).setVisibility(View.VISIBLE);
        parentLayout.findViewById(R.id.sidebar_content_title_wrapper).setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {

            if (getContext() instanceof IMainActivity) {
              final IMainActivity iMainActivity = (IMainActivity) getContext();
              // Create the fragment
              IFragmentController fC = iMainActivity.getFragmentController();
              if (fC != null) {
                fC.createFragmentByName(fragmentID, null, true);
              }
            }
          }
        });
      }

      return parentLayout;
    }

    protected abstract String getBoxTitle();

    /**
     * Abstract method for creating box-content. For managing the content, it gets passed a layout-container to add all necessary view-elements.
     *
     * @param context
     * @param inflater
     * @param newsOverviewVO
     * @param layoutContainerToAddView
     *         The layout-box to add all views which should be contained by this box.
     */
    protected abstract void createBoxContent(Context context, LayoutInflater inflater, NewsOverviewVO newsOverviewVO, LinearLayout
        layoutContainerToAddView);
  }

  /**
   * Implementation of {@link NewsBox} for displaying top-news.
   */
  private class TopmeldungenBox extends NewsBox {

    @Override
    protected String getBoxTitle() {
      return getResources().getString(R.string.nachrichten_topmeldungen_title);
    }

    @Override
    protected void createBoxContent(Context context, LayoutInflater inflater, NewsOverviewVO newsOverviewVO, LinearLayout layoutContainerToAddView) {
      displayNewsTabletLandscape(layoutContainerToAddView, newsOverviewVO.getTopnews());
      // Makes the box title open the "topnews" fragment; it is read only after this method
      // returns.
      this.fragmentID = "topnews";
    }
  }


  /**
   * Implementation of box for displaying sport news.
   */
  private class SportBox extends NewsBox {

    @Override
    protected void createBoxContent(Context context, LayoutInflater inflater, NewsOverviewVO newsOverviewVO, LinearLayout layoutContainerToAddView) {
      displayNewsTabletLandscape(layoutContainerToAddView, newsOverviewVO.getSportnews());
      // Makes the box title open the "sport" fragment.
      fragmentID = "sport";
    }

    @Override
    protected String getBoxTitle() {
      return getResources().getString(R.string.nachrichten_topmeldungen_sport_title);
    }
  }

  /**
   * Displays the first of the passed {@link de.valbenix.radioapp.model.news.NewsItemVO}s in a linear container.
   *
   * @param mLayoutContainer
   *         Layout container where all child-views should be added to.
   * @param mObjectToShow
   *         The news-items to display.
   */
  private void displayNewsTabletLandscape(LinearLayout mLayoutContainer, final List<NewsItemVO> mObjectToShow) {
    LayoutParams mListItemLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    mListItemLayoutParams.setMargins(0, 0, 0, 0);

    View mListItem;
    View mListItemLine;
    for (int idx = 0; idx < mObjectToShow.size(); idx++) {

      // Only the first news item is shown, and an empty list adds nothing.
      if (idx == 1) break;

      final NewsItemVO item = mObjectToShow.get(idx);
      mListItem = getInflater().inflate(R.layout.layout_list_preview, null);

      mListItemLine = mListItem.findViewById(R.id.dottedLine);
      if (idx == 0) {
        mListItemLine.setVisibility(View.GONE);
      } else {
        mListItemLine.setVisibility(View.GONE);
      }

      TextView headline = (TextView) mListItem.findViewById(R.id.layout2_headline);
      headline.setText(Html.fromHtml(item.getHeadline()));
      TextView teasertext = (TextView) mListItem.findViewById(R.id.layout2_teasertext);
      teasertext.setTypeface(verdana);
      teasertext.setText(SpannableHelper.trim(Html.fromHtml(item.getTeasertext())));
      // teaser text is limited to four lines
      teasertext.setMaxLines(4);
      DownloadImageAsyncHelper.loadImageAsync(getContext(), mListItem, R.id.layout2_image, item.getImage(), "BIG");

      headline.setTypeface(verdanaBold);
      teasertext.setTypeface(verdana);

      mListItem.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          // Clicks are ignored while no fragment is attached.
          if (getFragment() != null) {
            openNewsArticle(item.getCategory(), item.getId());
          }

        }
      });

      mListItem.setLayoutParams(mListItemLayoutParams);
      mLayoutContainer.addView(mListItem);
    }
  }

  /**
   * Adapter listing the display names of the regio news.
   */
  private class RegioTitleAdapter extends ArrayAdapter<RegioNewsItemVO> {
    private int mTextViewResourceId;
    private int listSize; //is used to hide the divider for the last item

    /**
     * Adapter with no data.
     *
     * @param context Context
     * @param textViewResourceId the resource Id of the layout containing a TextView we want to populate with the data of the collection
     */
    public RegioTitleAdapter(Context context, int textViewResourceId) {
      super(context, textViewResourceId);
      this.mTextViewResourceId = textViewResourceId;
    }

    public RegioTitleAdapter(Context context, int textViewResourceId, List<RegioNewsItemVO> regioData) {
      super(context, textViewResourceId, regioData);
      // listSize is fixed at construction and marks the last row of the list passed here. The
      // constructor without data leaves it at 0, so no divider is ever hidden.
      this.listSize = regioData.size();
      this.mTextViewResourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      if (convertView == null) {
        LayoutInflater vi = LayoutInflater.from(getContext());
        convertView = vi.inflate(mTextViewResourceId, null);
      }
      if (position == listSize - 1) {
        // no divider for last -> hide
        View mListItemLine = convertView.findViewById(R.id.dottedLine);
        if (mListItemLine != null) mListItemLine.setVisibility(View.INVISIBLE);
      }

      RegioNewsItemVO item = getItem(position);
      if (item != null) {
        // fill data
        TextView tt = (TextView) convertView.findViewById(R.id.tv_region_chooser_regionName);
        if (tt != null) {
          tt.setText(item.getDisplayName());
        }
      }
      return convertView;

    }
  }

  /**
   * Implementation of {@link NewsBox} for displaying audio news.
   */
  private class NewsAnhoerenBox extends NewsBox {
    @Override
    protected String getBoxTitle() {
      return getResources().getString(R.string.nachrichten_topmeldungen_news_anhoeren_title);
    }

    /**
     * This box never sets fragmentID, so it shows no arrow and its title is not clickable.
     */
    @Override
    protected void createBoxContent(Context context, LayoutInflater inflater, NewsOverviewVO newsOverviewVO, LinearLayout layoutContainerToAddView) {
      if (newsOverviewVO != null) {
        // add anhoeren view if there is something to hear
        NewsToHearItemVO newsToHear = newsOverviewVO.getNewsToHear();
        MediaPlayerWrapper.MediaPlayerWrapperListener ga = new MediaPlayerWrapper.MediaPlayerWrapperListener() {
          @Override
          public void onStartPlaybackCallback(MediaPlayerWrapper vo) {
            // Counts each playback start as a tracking event; the end of playback is not tracked.
            GlobalTracker.gaTrackEvent(context,  R.string.ga_category_audio, R.string.ga_action_app, "Nachrichten zum Anh\u00f6ren");
          }

          @Override
          public void onFinishedPlaybackCallback(MediaPlayerWrapper vo) {
          }
        };
        // Without an audio item the box keeps its title but gets no content.
        if (newsToHear != null) {
          final View anhoerenLayout;
          final MediaPlayerWrapper mediaPlayerWrapper;
          // Only wrappers created with an IMainActivity context go into
          // registeredMediaPlayerWrapper. Only these are attached again by attachMediaPlayers and
          // destroyed by detachMediaPlayers.
          if (context instanceof IMainActivity) {
            IMainActivity mainActivity = (IMainActivity) context;
            mediaPlayerWrapper = new MediaPlayerWrapper(inflater, context, newsToHear.getSource(),
                R.string.ga_screen_news_topnews, new MediaPlayerWrapper.MediaPlayerWrapperListener[]{mainActivity, ga});
            Log.i(TAG, "Create MediaPlayerWrapper with radioListener: " + mediaPlayerWrapper.hashCode());
            // register the media player so it can be attached and detached later
            attachMediaPlayerWrapper(mainActivity, mediaPlayerWrapper);
            registeredMediaPlayerWrapper.add(mediaPlayerWrapper);
          } else {
            // Without an IMainActivity the wrapper reports only to the tracking listener, and
            // nothing here destroys it later.
            mediaPlayerWrapper = new MediaPlayerWrapper(inflater, context, newsToHear.getSource(),
                R.string.ga_screen_news_topnews, new MediaPlayerWrapper.MediaPlayerWrapperListener[]{ga});
          }
          String title = getResources().getString(R.string.news_anhoeren_headline);
          // Wraps the date in parentheses, so a date "x" is shown as "(x)".
          String date = "(" + newsToHear.getDate() + ")";

          String text = newsToHear.getText();
          anhoerenLayout = mediaPlayerWrapper.createView(title, date, text, R.layout.layout2_news_zum_anhoeren_sidebar);
          layoutContainerToAddView.addView(anhoerenLayout);
        } // done with audionews element
      }
    }
  }
}
