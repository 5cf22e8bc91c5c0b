/*
 * Turns a page name into a support fragment with its argument Bundle and hands it, wrapped in
 * FragmentCreateOptions, to the inherited createFragment. The name comes from the build options
 * unless a SmartLink is present, in which case the link's page id, article id, category, page
 * parameter and external URL take over. Some names perform an action instead, such as exiting,
 * opening an external URL, radio settings or home editing, and return without creating anything.
 * When a settings link targets the class already shown in the content container, the options menu
 * is toggled instead of stacking a second instance. initTileFragment seeds the start screen with a
 * TileFragment while the fragment manager holds fewer than two fragments.
 */
package de.valbenix.radioapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.article.ArticleArgumentsBuilder;
import de.valbenix.radioapp.article.ArticleFragment;
import de.valbenix.radioapp.fragments.IMenuFragment;
import de.valbenix.radioapp.fragments.WebViewFragment;
import de.valbenix.radioapp.fragments.alarm.AlarmFragment;
import de.valbenix.radioapp.fragments.augenzeugen.AugenzeugenFragment;
import de.valbenix.radioapp.fragments.benachrichtigungen.EnhancedPushNotificationMockFragment;
import de.valbenix.radioapp.fragments.benachrichtigungen.NotificationSettingsFragment;
import de.valbenix.radioapp.fragments.entertainment.PodcastDetailFragment;
import de.valbenix.radioapp.fragments.entertainment.PodcastsFragment;
import de.valbenix.radioapp.fragments.feedback.FeedbackFragment;
import de.valbenix.radioapp.fragments.help.HelpOverviewFragment;
import de.valbenix.radioapp.fragments.horoskop.HoroscopeTypes;
import de.valbenix.radioapp.fragments.impressum.ImpressumFragment;
import de.valbenix.radioapp.fragments.music.HitWuenschenFragment;
import de.valbenix.radioapp.fragments.music.PlaylistFragment;
import de.valbenix.radioapp.fragments.music.Top40Fragment;
import de.valbenix.radioapp.fragments.news.HessenFragment;
import de.valbenix.radioapp.fragments.news.RegioOverviewFragment;
import de.valbenix.radioapp.fragments.news.SportFragment;
import de.valbenix.radioapp.fragments.news.TopMeldungenFragment;
import de.valbenix.radioapp.fragments.onair.MorningshowFragment;
import de.valbenix.radioapp.fragments.onair.WebcamsFragment;
import de.valbenix.radioapp.fragments.profile.ProfileFragment;
import de.valbenix.radioapp.fragments.service.FlugplanFragment;
import de.valbenix.radioapp.fragments.service.ParkhausFragment;
import de.valbenix.radioapp.fragments.service.SchulausfaelleFragment;
import de.valbenix.radioapp.fragments.service.SpritspionFragment;
import de.valbenix.radioapp.fragments.service.StaucamFragment;
import de.valbenix.radioapp.fragments.service.StaupilotFragment;
import de.valbenix.radioapp.fragments.service.VerkehrFragment;
import de.valbenix.radioapp.fragments.service.WetterFragment;
import de.valbenix.radioapp.fragments.tile.TileFragment;
import de.valbenix.radioapp.fragments.topics.MagazinFragment;
import de.valbenix.radioapp.fragments.topics.TopicsFragment;
import de.valbenix.radioapp.fragments.verkehr.BlitzerFragment;
import de.valbenix.radioapp.fragments.vtipps.VTippsFragment;
import de.valbenix.radioapp.util.Log;
import de.valbenix.radioapp.util.OpenLinkUtil;
import de.valbenix.radioapp.util.SmartLink;

/**
 * Controller that dispatches page names to fragments; it relies on BaseFragmentController for menu
 * access, fragment creation and backstack tags.
 */
public class FragmentControllerImplementation extends BaseFragmentController implements FfhFragmentConstants {

    /**
     * Log tag used by every Log call in this class except the exit branch, which logs under its
     * own tag.
     */
    private final static String TAG = "FragmentController";

    /**
     * Creates the TileFragment and prepares the menu, but only while the fragment manager holds
     * zero or one fragment; with two or more fragments the call does nothing, so it can be called
     * repeatedly without stacking tiles.
     */
    @Override
    public void initTileFragment() {
        BaseMainActivity activity = getActivity();
        // Without an activity there is no fragment manager to inspect, so the method returns
        // silently.
        if (activity == null) {
            return;
        }
        if (activity.getSupportFragmentManager().getFragments().size() < 2) {
            // Clearing and then hiding the breadcrumb happens before creation, so the tile screen
            // starts with an empty, invisible trail.
            getMenu().clearBreadCrumb();
            getMenu().hideBreadCrumb();
            FragmentCreateOptions options = new FragmentCreateOptions();
            options.setFragment(new TileFragment());
            options.setFragmentName(TileFragment.FRAGMENT_NAME);
            // Unlike openFragment, which sets this flag to true, the tile fragment is created even
            // if one is already active.
            options.setDoNotOpenAgainIfAlreadyActive(false);
            createFragment(options);
            // The option icon is hidden after createFragment returns, so the tile screen ends up
            // without it.
            getMenu().hideOptionIcon();
        }
    }

    /**
     * Opens the correct fragment. The logic is split into:
     * 1) detect fragment type by name
     * 2) prepare arguments
     * 3) create correct options arguments (fragment, arguments etc.)
     * 4) create fragment
     *
     * @param options of the fragment
     * @param animated whether the fragment is added with an animation
     */
    @Override
    public void openFragment(IFragmentController.IFragmentBuildOptions options, boolean animated) {
        // 1) detect fragment type and build correct options object

        if (options == null) {
            // A null options object is logged as an error and ignored; nothing is opened.
            Log.e(TAG, "no fragmentBuildOptions");
            return;
        }
        // Stays null unless step 3 finds a fragment; the final block only calls createFragment
        // when this was filled in.
        FragmentCreateOptions fragmentCreateOptions = null;
        BaseMainActivity activity = getActivity();
        if (activity == null) {
            // Step 2 needs the activity's fragment manager, and several branches need it for
            // strings, so the method stops here without one.
            Log.e(TAG, "no context");
            return;
        }

        // These two flags are only set by the "settings" branch. showConfigMenu is passed on to
        // the create options, and showOptionsMenu enables the toggle check in step 2.
        boolean showConfigMenu = false;
        String fragmentName = options.getName();
        Fragment fragment = null;
        // The caller's Bundle is reused and extended by most branches; a null Bundle is replaced
        // below so the branches can always put values into it.
        Bundle args = options.getArguments();
        SmartLink smartLink = options.getSmartLink();
        String category = null;
        // articleId, category, pagePaPa and urlExternal stay null unless a SmartLink supplies
        // them, so the article-detail branches below are only reached through a SmartLink.
        Integer articleId = null;
        String pagePaPa = null;
        String urlExternal = null;
        boolean showOptionsMenu = false;

        if (args == null) {
            args = new Bundle();
        }
        if (smartLink != null) {
            // The SmartLink's page id replaces the name from the options, so a link always decides
            // which branch runs.
            fragmentName = smartLink.getPageID();
            articleId = smartLink.getArticleIDInteger();
            category = smartLink.getCategory();
            pagePaPa = smartLink.getPageIdParameter();
            urlExternal = smartLink.getExternUrlWithProtocol();
        }
        Log.i(TAG, "openFragment name = " + fragmentName);
        // "news" needs both a category and an article id. If either is missing, no other branch
        // matches "news", the final else logs it as unknown, and nothing is opened.
        if (fragmentName.equalsIgnoreCase("news") && category != null && articleId != null) {
            fragment = new ArticleFragment();
            ArticleArgumentsBuilder.with(activity)
                    .setCategory(category)
                    .setArticleId(articleId)
                    .setNewsArticle(true)
                    .addNewsArticleArgumentsByCategory()
                    .appendTo(args);
        } else if (fragmentName.equalsIgnoreCase("topnews")) {
            if (articleId != null) {
                fragment = new ArticleFragment();
                // The article's category is the page name as given, for example "topnews", rather
                // than the SmartLink category that the news and hessen branches use.
                ArticleArgumentsBuilder.with(activity)
                        .setCategory(fragmentName)
                        .setArticleId(articleId)
                        .setNewsArticle(true)
                        .addNewsArticleArgumentsByCategory()
                        .appendTo(args);
            } else {
                fragment = new TopMeldungenFragment();
            }
        } else if (fragmentName.equalsIgnoreCase("weather")) {
            fragment = new WetterFragment();
        } else if (fragmentName.equalsIgnoreCase("hessen")) {
            if (articleId != null) {
                fragment = new ArticleFragment();
                // Like "news", this uses the SmartLink's category rather than the page name, so
                // the category can be null when the link carries only an article id.
                ArticleArgumentsBuilder.with(activity)
                        .setCategory(category)
                        .setArticleId(articleId)
                        .setNewsArticle(true)
                        .addNewsArticleArgumentsByCategory()
                        .appendTo(args);
            } else {
                fragment = new HessenFragment();
            }
        } else if (fragmentName.equalsIgnoreCase("verkehr")) {
            fragment = new VerkehrFragment();
        } else if (fragmentName.equalsIgnoreCase("traffic")) {
            fragment = new StaupilotFragment();
        } else if (fragmentName.equalsIgnoreCase("morningshow")) {
            if (articleId != null) {
                fragment = new ArticleFragment();
                // The "more topics" title is a formatted resource string filled with the localized
                // morningshow label, for example the more-topics pattern applied to that label.
                String moreTopicsTitle = activity.getString(R.string.topics_more_topics, activity.getString(R.string.topic_category_morningshow));
                // Morningshow articles are configured explicitly (topic titles, tracking, ad key,
                // two breadcrumb levels) rather than through addNewsArticleArgumentsByCategory.
                ArticleArgumentsBuilder.with(activity)
                        .setCategory(fragmentName)
                        .setArticleId(articleId)
                        .setTopicTitle(R.string.topic_category_morningshow)
                        .setAdditionalTopicTitle(moreTopicsTitle)
                        .setScreenName(R.string.ga_screen_morningshow_detail)
                        .setTrackingName(R.string.ga_screen_morningshow_detail)
                        .setAdTracking(R.string.ad_morningshow)
                        .setFirstBreadCrumbLabel(R.string.breadcrumb_label_inside)
                        .setSecondBreadCrumbLabel(R.string.breadcrumb_label_morningshow)
                        .setSecondBreadCrumbPageId("morningshow")
                        .appendTo(args);
            } else {
                fragment = new MorningshowFragment();
            }
        } else if (fragmentName.equalsIgnoreCase("astro")) {
            // "astro" and "astro_heute" both open the DAY horoscope; the other astro_ names each
            // select their own HoroscopeTypes value.
            fragment = createHoroskopFragment(HoroscopeTypes.DAY, args);
        } else if (fragmentName.equalsIgnoreCase("astro_heute")) {
            fragment = createHoroskopFragment(HoroscopeTypes.DAY, args);
        } else if (fragmentName.equalsIgnoreCase("astro_woche")) {
            fragment = createHoroskopFragment(HoroscopeTypes.WEEK, args);
        } else if (fragmentName.equalsIgnoreCase("astro_monat")) {
            fragment = createHoroskopFragment(HoroscopeTypes.MONTH, args);
        } else if (fragmentName.equalsIgnoreCase("astro_jahr")) {
            fragment = createHoroskopFragment(HoroscopeTypes.YEAR, args);
        } else if (fragmentName.equalsIgnoreCase("astro_erotik")) {
            fragment = createHoroskopFragment(HoroscopeTypes.EROTIC, args);
        } else if (fragmentName.equalsIgnoreCase("hitnews")) {
            // The shared builder holds the values that both hitnews screens use. Only the article
            // id and the screen and tracking names differ between the article and the topic list.
            boolean hasArticle = (articleId != null);
            String moreTopicsTitle = activity.getString(R.string.topics_more_topics, activity.getString(R.string.topic_category_hitnews));
            ArticleArgumentsBuilder defaultValueBuilder = ArticleArgumentsBuilder.with(activity)
                    .setCategory("hitnews")
                    .setTopicTitle(R.string.topics_hitnews_title)
                    .setAdditionalTopicTitle(moreTopicsTitle)
                    .setAdTracking(R.string.ad_hitnews)
                    .setFirstBreadCrumbLabel(R.string.breadcrumb_label_music)
                    .setSecondBreadCrumbLabel(R.string.breadcrumb_label_hitnews)
                    .setSecondBreadCrumbPageId("hitnews");
            if (hasArticle) {
                fragment = new ArticleFragment();
                defaultValueBuilder
                        .setArticleId(articleId)
                        .setScreenName(R.string.ga_screen_hit_news_detail)
                        .setTrackingName(R.string.ga_screen_hit_news_detail);
            } else {
                fragment = new TopicsFragment();
                defaultValueBuilder
                        .setScreenName(R.string.ga_screen_hit_news)
                        .setTrackingName(R.string.ga_screen_hit_news);
            }
            // appendTo runs after the if/else, so both the ArticleFragment and the TopicsFragment
            // receive the shared values plus their branch-specific ones.
            defaultValueBuilder.appendTo(args);
        } else if (fragmentName.equalsIgnoreCase("augenzeugen")) {
            fragment = new AugenzeugenFragment();
        } else if (fragmentName.equalsIgnoreCase("magazin")) {
            if (articleId != null) {
                fragment = new ArticleFragment();
                // Magazin passes the raw page name, not a resource string, both as the format
                // argument and as the topic title. A name like "Magazin" therefore appears with
                // exactly the casing the link used.
                String moreTopicsTitle = activity.getString(R.string.topics_more_topics, fragmentName);
                ArticleArgumentsBuilder.with(activity)
                        .setCategory(fragmentName)
                        .setArticleId(articleId)
                        .setTopicTitle(fragmentName)
                        .setAdditionalTopicTitle(moreTopicsTitle)
                        .setScreenName(R.string.ga_screen_news_magazin_detail)
                        .setTrackingName(R.string.ga_screen_news_magazin_detail)
                        .setAdTracking(R.string.ad_nachrichten_magazin)
                        .setFirstBreadCrumbLabel(R.string.breadcrumb_label_news)
                        .setFirstBreadCrumbPageId("topnews")
                        .setSecondBreadCrumbLabel(R.string.breadcrumb_label_topic_magazin)
                        .setSecondBreadCrumbPageId("magazin")
                        .appendTo(args);
            } else {
                fragment = new MagazinFragment();
            }
        } else if (fragmentName.equalsIgnoreCase("sport")) {
            if (articleId != null) {
                fragment = new ArticleFragment();
                ArticleArgumentsBuilder.with(activity)
                        .setCategory(fragmentName)
                        .setArticleId(articleId)
                        .setNewsArticle(true)
                        .addNewsArticleArgumentsByCategory()
                        .appendTo(args);
            } else {
                fragment = new SportFragment();
            }
        } else if (fragmentName.equalsIgnoreCase("alert")) {
            fragment = new AlarmFragment();
        } else if (fragmentName.equalsIgnoreCase("playlist")) {
            fragment = new PlaylistFragment();
        } else if (fragmentName.equalsIgnoreCase("top40")) {
            fragment = new Top40Fragment();
        } else if (fragmentName.equalsIgnoreCase("webcams")) {
            fragment = new WebcamsFragment();
        } else if (fragmentName.equalsIgnoreCase("podcasts")) {
            if (articleId != null) {
                fragment = new PodcastDetailFragment();
                // Podcast detail receives only the article id under "ARTICLE_ID", without the
                // ArticleArgumentsBuilder.
                args.putInt("ARTICLE_ID", articleId);
            } else {
                fragment = new PodcastsFragment();
            }
        } else if (fragmentName.equalsIgnoreCase("blitzer")) {
            fragment = new BlitzerFragment();
        } else if (fragmentName.equalsIgnoreCase("schulausfaelle")) {
            fragment = new SchulausfaelleFragment();
        } else if (fragmentName.equalsIgnoreCase("cctvcameras")) {
            fragment = new StaucamFragment();
        } else if (fragmentName.equalsIgnoreCase("flightdata")) {
            fragment = new FlugplanFragment();
        } else if (fragmentName.equalsIgnoreCase("parking")) {
            fragment = new ParkhausFragment();
        } else if (fragmentName.equalsIgnoreCase("fuelspy")) {
            fragment = new SpritspionFragment();
        } else if (fragmentName.equalsIgnoreCase("wunschhit")) {
            fragment = new HitWuenschenFragment();
        } else if (fragmentName.equalsIgnoreCase("osthessen")) {
            // The five regional branches from here on discard any incoming arguments and start
            // from a fresh Bundle that holds only CATEGORY.
            args = new Bundle();
            args.putString("CATEGORY", "osthessen");
            fragment = new RegioOverviewFragment();
        } else if (fragmentName.equalsIgnoreCase("suedhessen")) {
            args = new Bundle();
            args.putString("CATEGORY", "suedhessen");
            fragment = new RegioOverviewFragment();
        } else if (fragmentName.equalsIgnoreCase("mittelhessen")) {
            args = new Bundle();
            args.putString("CATEGORY", "mittelhessen");
            fragment = new RegioOverviewFragment();
        } else if (fragmentName.equalsIgnoreCase("wiesbaden")) {
            args = new Bundle();
            args.putString("CATEGORY", "wiesbaden");
            fragment = new RegioOverviewFragment();
        } else if (fragmentName.equalsIgnoreCase("rheinmain")) {
            args = new Bundle();
            args.putString("CATEGORY", "rheinmain");
            fragment = new RegioOverviewFragment();
        } else if (fragmentName.equalsIgnoreCase("nordhessen")) {
            // Unlike the five regional branches above, "nordhessen" keeps the incoming args and
            // adds CATEGORY to them.
            args.putString("CATEGORY", "nordhessen");
            fragment = new RegioOverviewFragment();
        } else if (fragmentName.equalsIgnoreCase("feedback")) {
            fragment = new FeedbackFragment();
        } else if (fragmentName.equalsIgnoreCase("webview")) {
            fragment = new WebViewFragment();
        } else if (fragmentName.equalsIgnoreCase("vtipps")) {
            fragment = new VTippsFragment();
            // An article id is stored only when a category is also present. An id without a
            // category, for example, leaves the Bundle unchanged.
            if (category != null) {
                args.putString("CATEGORY", category);
                if (articleId != null) {
                    args.putInt("ARTICLE_ID", articleId);
                }
            }
        } else if (fragmentName.equalsIgnoreCase("settings")) {
            // Without a page parameter only showOptionsMenu is set. Because fragment stays null,
            // neither step 2 nor step 3 acts, and the call has no visible effect here.
            if (pagePaPa == null) {
                showOptionsMenu = true;
            } else {
                if (pagePaPa.equalsIgnoreCase("webradio")) {
                    // Radio settings are handled by the activity itself, so the method returns
                    // before any fragment logic.
                    activity.openRadioSettings();
                    return;
                } else if (pagePaPa.equalsIgnoreCase("weather")) {
                    fragment = new WetterFragment();
                    // Settings pages that map to a fragment set both flags. If that fragment class
                    // is already shown, step 2 toggles the options menu; otherwise step 3 opens it
                    // with the config menu enabled.
                    showConfigMenu = true;
                    showOptionsMenu = true;
                } else if (pagePaPa.equalsIgnoreCase("traffic")) {
                    fragment = new StaupilotFragment();
                    showConfigMenu = true;
                    showOptionsMenu = true;
                } else if (pagePaPa.equalsIgnoreCase("parking")) {
                    fragment = new ParkhausFragment();
                    showConfigMenu = true;
                    showOptionsMenu = true;
                } else if (pagePaPa.equalsIgnoreCase("astro")) {
                    fragment = createHoroskopFragment(HoroscopeTypes.DAY, args);
                    showConfigMenu = true;
                    showOptionsMenu = true;
                } else if (pagePaPa.equalsIgnoreCase("astro_heute")) {
                    fragment = createHoroskopFragment(HoroscopeTypes.DAY, args);
                    showConfigMenu = true;
                    showOptionsMenu = true;
                } else if (pagePaPa.equalsIgnoreCase("augenzeugen")) {
                    // An "augenzeugen" settings parameter returns immediately and opens nothing.
                    return;
                } else if (pagePaPa.equalsIgnoreCase("reset-homepage")) {
                    // Resetting the home screen is delegated to the inherited method, which also
                    // ends this call.
                    openAndResetHome();
                    return;
                } else if (pagePaPa.equalsIgnoreCase("imprint")) {
                    fragment = new ImpressumFragment();
                    showConfigMenu = true;
                    showOptionsMenu = true;
                } else if (pagePaPa.equalsIgnoreCase("profile")) {
                    fragment = new ProfileFragment();
                    // Profile sets only showOptionsMenu, so if it is opened in step 3 it has no
                    // config menu, unlike the entries above.
                    showOptionsMenu = true;
                } else {
                    // An unrecognized settings parameter leaves fragment null, which behaves like
                    // the null-parameter case.
                    showOptionsMenu = true;
                }
            }

        } else if (fragmentName.equalsIgnoreCase("impress")) {
            fragment = new ImpressumFragment();
        } else if (fragmentName.equalsIgnoreCase("imprint")) {
            fragment = new ImpressumFragment();
        } else if (fragmentName.equalsIgnoreCase("help")) {
            fragment = new HelpOverviewFragment();
        } else if (fragmentName.equalsIgnoreCase("notification-settings")) {
            fragment = new NotificationSettingsFragment();
        } else if (fragmentName.equalsIgnoreCase("profile-settings")) {
            fragment = new ProfileFragment();
        } else if (fragmentName.equalsIgnoreCase("exit")) {
            if (activity != null) {
                Log.d("FragmentBuilder", "exit");
                // The activity null check here always passes, because a null activity already
                // returned earlier.
                activity.exit();
            }
            return;
        } else if (fragmentName.equalsIgnoreCase("tilesconfig")) {
            // Home editing is delegated to the inherited method; no fragment is built here.
            openAndEditHome();
            return;
        } else if (fragmentName.startsWith("topic-")) {
            // startsWith is case-sensitive, unlike the equalsIgnoreCase checks above. replace
            // removes every occurrence of "topic-", so "topic-abc" yields the category "abc".
            addArgumentsFromMenu(fragmentName, args);
            args.putString("CATEGORY", fragmentName.replace("topic-", ""));
            args.putBoolean("TOPIC_UNKOWN_PAGE", true);
            if (articleId != null) {
                fragment = new ArticleFragment();
                // For an unknown topic only the article id is added by the builder; CATEGORY and
                // TOPIC_UNKOWN_PAGE are already in args from the lines above.
                ArticleArgumentsBuilder.with(activity)
                        .setArticleId(articleId)
                        .appendTo(args);
            } else {
                fragment = new TopicsFragment();
            }

        } else if (fragmentName.startsWith("webview-")) {
            // Works like the "topic-" branch: menu arguments are added first, then the prefix is
            // stripped to form CATEGORY, for example "webview-abc" gives "abc".
            fragment = new WebViewFragment();
            addArgumentsFromMenu(fragmentName, args);
            args.putString("CATEGORY", fragmentName.replace("webview-", ""));
        } else if (fragmentName.equalsIgnoreCase("extern")) {
            // An "extern" page without an external URL simply returns; in either case no fragment
            // is created.
            if (urlExternal != null) {
                OpenLinkUtil.open(activity, urlExternal, true);
            }
            return;
        } else if (fragmentName.equals("notification-mock")) {
            // This branch matches case-sensitively with equals, so "Notification-Mock" would reach
            // the unknown-name branch.
            fragment = new EnhancedPushNotificationMockFragment();
        } else {
            // fragment stays null, so steps 2 and 3 skip creation and the call only leaves this
            // log entry.
            Log.e(TAG, "Unknown Fragment Name: " + fragmentName);
        }

        // 2) check if currentFragment is in the state so that options-menu should be showed
        //    if options menu is closed then open the menu else close
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // The fragment currently shown in the content container is the comparison target for the
        // options-menu toggle.
        Fragment currentFragment = fragmentManager.findFragmentById(R.id.contentFragment);
        // Only an exact class match counts, with no subclass matching. For example, a settings
        // link with parameter "weather" while a WetterFragment is shown toggles the menu instead
        // of pushing a second WetterFragment.
        if (showOptionsMenu && currentFragment != null && fragment != null && currentFragment.getClass() == fragment.getClass()) {
            IMenuFragment menuFragment = activity.getMenu();
            FragmentActivity currentActivity = currentFragment.getActivity();
            // Without a menu fragment, or when the current fragment's activity is not a
            // BaseMainActivity, control falls through and step 3 opens the new fragment normally.
            if (menuFragment == null || !(currentActivity instanceof BaseMainActivity)) {
                // do nothing
            } else {
                showOptionsMenu((BaseMainActivity) currentActivity, menuFragment, currentFragment);
                return;
            }
        }

        // 3) build the option object for fragment and then create fragment
        if (fragment != null) {
            Log.i(TAG, "openFragment class=" + fragment.getClass().getSimpleName() + " / name = " + fragmentName);
            // Arguments are attached only here, after every branch, so all puts in the branches
            // above must happen before this line to reach the fragment.
            fragment.setArguments(args);

            fragmentCreateOptions = new FragmentCreateOptions();
            fragmentCreateOptions.setFragment(fragment);
            // Every fragment opened through openFragment goes onto the backstack, unlike the tile
            // fragment, which leaves this flag at its default.
            fragmentCreateOptions.setAddToBackStack(true);
            fragmentCreateOptions.setShowConfigMenu(showConfigMenu);
        }
        if (fragmentCreateOptions != null) {
            fragmentCreateOptions.setAnimation(animated);
            // Here the flag is always true, so createFragment is told not to reopen an already
            // active page. initTileFragment passes false instead.
            fragmentCreateOptions.setDoNotOpenAgainIfAlreadyActive(true);
            // The tag is derived from the finished options and the SmartLink, so the options must
            // be fully filled in before this call.
            fragmentCreateOptions.setBackstackTag(createUniqueBackstackTag(fragmentCreateOptions, smartLink));
            createFragment(fragmentCreateOptions);
        }
    }

    /**
     * When the option view is already open, this only closes the sliding menu if the left menu is
     * showing. Otherwise it rebuilds the option view for currentFragment and opens the sliding
     * menu.
     */
    private void showOptionsMenu(BaseMainActivity activity, IMenuFragment menuFragment, Fragment currentFragment) {
        Log.d(TAG, "show action menu");
        if (menuFragment.isOptionViewOpen()) {
            if (activity.isShowLeftMenu()) {
                activity.toggleSlidingMenu();
            }
        } else {
            // Hiding and clearing before attachFragment ensures that content from a previously
            // attached fragment does not remain in the option view.
            menuFragment.hideOptionView();
            menuFragment.clearOptionView();
            menuFragment.attachFragment(currentFragment);
            menuFragment.setOptionViewVisible(true);
            // The option view is made visible before the toggle, so it is ready when the sliding
            // menu opens.
            activity.toggleSlidingMenu();
        }
    }
}
