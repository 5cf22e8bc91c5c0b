/*
 * Manages the main activity's single content container, R.id.contentFragment. Fragments are
 * swapped into it by replace transactions, which may be pushed on the back stack and may be
 * committed only after a fade-out animation ends. The activity is held weakly and is set and
 * cleared by onCreateActivity and onDestroyActivity, so most entry points re-read it through
 * getActivity and return quietly once it is gone. Multi-step flows are chained through animation
 * listeners. Popping the back stack, resetting the menu bar (breadcrumb, option icon and view,
 * maximizing) and fading the content back in happen in the order those callbacks fire.
 */
package de.valbenix.radioapp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.article.ArticleArgumentsBuilder;
import de.valbenix.radioapp.article.ArticleFragment;
import de.valbenix.radioapp.fragments.IMenuFragment;
import de.valbenix.radioapp.fragments.horoskop.HoroscopeTypes;
import de.valbenix.radioapp.fragments.horoskop.HoroskopFragment;
import de.valbenix.radioapp.fragments.tile.BaseTileFragment;
import de.valbenix.radioapp.fragments.tile.TileFragment;
import de.valbenix.radioapp.model.breadcrumb.BreadCrumbItemVO;
import de.valbenix.radioapp.model.menu.IMenuData;
import de.valbenix.radioapp.util.AnimationUtil;
import de.valbenix.radioapp.util.Log;
import de.valbenix.radioapp.util.SimpleAnimationListener;
import de.valbenix.radioapp.util.SmartLink;
import de.valbenix.radioapp.util.WrappedAnimationListener;
import de.valbenix.radioapp.view.interfaces.ISupportsConfigurationView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * This class provides the possibility to create fragments by name
 */
public abstract class BaseFragmentController implements IFragmentController {

    protected static final String TAG = "BaseFragmentController";

    /**
     * Weak so that this controller does not by itself keep a destroyed activity reachable. It is
     * null before onCreateActivity and after onDestroyActivity.
     */
    WeakReference<BaseMainActivity> mainActivityWeakReference;


    @Override
    public void onCreateActivity(BaseMainActivity activity) {
        this.mainActivityWeakReference = new WeakReference<>(activity);
    }

    @Override
    public void onDestroyActivity() {
        mainActivityWeakReference = null;
    }

    /**
     * Returns null in two cases: no activity was ever registered, or the weakly held activity has
     * been collected.
     */
    @Nullable
    public BaseMainActivity getActivity() {
        if (mainActivityWeakReference == null) {
            return null;
        }
        return mainActivityWeakReference.get();
    }

    /**
     * Wraps the name and arguments into FragmentBuildOptions and hands them to openFragment, the
     * same path openSmartLink uses.
     */
    @Deprecated()
    @Override
    public void createFragmentByName(String fragmentName, Bundle args, boolean animated) {
        FragmentBuildOptions options = new FragmentBuildOptions();
        options.setName(fragmentName);
        options.setArguments(args);
        openFragment(options, animated);
    }

    /**
     * Requests a non-animated pop of the whole back stack and marks the tile fragment invisible on
     * its next resume. It then clears the menu breadcrumb. Once the menu bar is maximized, or at
     * once if it already was, it waits 500 ms and switches the tile fragment into edit mode unless
     * it is already there.
     */
    protected final void openAndEditHome() {
        final BaseMainActivity context = getActivity();
        if (context == null) {
            return;
        }
        // Found by the tag that createFragmentInternal passes to replace. It may be null or
        // another type, which is why the listener checks instanceof before using the cast.
        final Fragment fragment = context.getSupportFragmentManager().findFragmentByTag(TileFragment.FRAGMENT_NAME);
        final TileFragment tileFragment = ((TileFragment) fragment);

        final Animation.AnimationListener editModeListener = new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // switch to config mode
                if (fragment instanceof TileFragment) {
                    new Handler().postDelayed(() -> {
                        if (!tileFragment.isInEditMode()) {
                            tileFragment.gotoEditMode();
                        }
                    }, 500);
                }
            }
        };

        // close open hierarchy:
        clearBackStack(new SimpleAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                context.findViewById(R.id.contentFragment).setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Runs only after clearBackStack has handled the stack. clearMenuBreadcrumb calls
                // editModeListener only when a menu exists.
                clearMenuBreadcrumb(editModeListener);
            }
        }, false, true);
    }

    /**
     * With back stack entries, the steps run in this order: fade out the content, reset the menu
     * bar (maximizing it if minimized), pop every entry, then fade the content in. When that
     * fade-in ends, the sliding menu shows its content and, 500 ms later, the tile fragment is
     * attached to the menu again. With an empty back stack, only that final step runs.
     */
    protected final void openAndResetHome() {
        final BaseMainActivity activity = getActivity();

        if (activity == null) {
            return;
        }

        final Animation.AnimationListener resetHomeListener = new SimpleAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Each callback re-reads the activity because it runs after an animation, and the
                // activity may have been destroyed by then.
                final BaseMainActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.findViewById(R.id.contentFragment).setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                final BaseMainActivity activity = getActivity();

                if (activity == null) {
                    return;
                }

                final SlidingMenu slidingMenu = activity.getSlidingMenu();
                if (slidingMenu != null) {
                    slidingMenu.showContent();
                }

                final Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(TileFragment.FRAGMENT_NAME);

                if (fragment != null) {
                    // The tile fragment gets the activity's menu as its option view before it is
                    // re-attached to the menu.
                    if (fragment instanceof ISupportsConfigurationView) {
                        ((ISupportsConfigurationView) fragment).setOptionView(activity.getMenu());
                    }
                    new Handler().postDelayed(() -> {
                        IMenuFragment menu = getMenu();
                        if (menu != null) {
                            menu.attachFragment(fragment, true);
                        }
                    }, 500L);
                }
            }
        };

        if (activity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            Animation.AnimationListener clearBackStackListener = new SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // No listener and no animation here, because the fade-out already happened and
                    // the fade-in follows directly.
                    clearBackStack(null, false);
                    final BaseMainActivity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    AnimationUtil.fadeInContent(activity, activity.findViewById(R.id.contentFragment), resetHomeListener);
                }
            };

            SimpleAnimationListener menuCloseListener = new SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    final IMenuFragment menu = getMenu();

                    if (menu != null) {
                        menu.clearBreadCrumb();
                        menu.hideBreadCrumb();
                        menu.hideOptionIcon();
                        menu.hideOptionView();
                        if (menu.isMinimized()) {
                            menu.maximizeMenubar(clearBackStackListener);
                        } else {
                            // When no maximize animation is needed, the same listener is called
                            // directly, so both cases continue through one path.
                            clearBackStackListener.onAnimationEnd(animation);
                        }
                    }
                }
            };

            // Animate close
            AnimationUtil.fadeOutContent(activity, activity.findViewById(R.id.contentFragment), menuCloseListener, true);
        } else {
            // Only onAnimationEnd is invoked here, so the content view's visibility is not touched
            // in this case.
            resetHomeListener.onAnimationEnd(null);
        }
    }

    /**
     * Builds an ArticleFragment whose arguments carry the article id, the category and the news
     * flag, plus whatever addNewsArticleArgumentsByCategory derives from the category.
     */
    protected Fragment constructNewsArticleFragment(String category, int articleId) {
        Bundle b;
        Fragment fragment = new ArticleFragment();
        b = (ArticleArgumentsBuilder.with(getActivity())
                .setArticleId(articleId)
                .setCategory(category)
                .setNewsArticle(true)
                .addNewsArticleArgumentsByCategory())
                .build();
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Differs from openNewsDetailNoAnimation only in the animation flag. Both push onto the back
     * stack, so Back returns to the previous page.
     */
    public void openNewsDetailWithAnimation(String category, int id) {
        Fragment fragment = constructNewsArticleFragment(category, id);
        FragmentCreateOptions createOptions = new FragmentCreateOptions();
        createOptions.setFragment(fragment);
        createOptions.setAddToBackStack(true);
        createOptions.setAnimation(true);
        createFragment(createOptions);
    }

    public void openNewsDetailNoAnimation(String category, int id) {
        Fragment fragment = constructNewsArticleFragment(category, id);
        FragmentCreateOptions createOptions = new FragmentCreateOptions();
        createOptions.setFragment(fragment);
        createOptions.setAddToBackStack(true);
        createOptions.setAnimation(false);
        createFragment(createOptions);
    }

    @Override
    public void openSmartLink(String smartLinkString) {
        // A null string opens nothing. Any other string is parsed and passed to the SmartLink
        // overload.
        if (smartLinkString == null) {
            return;
        }
        SmartLink smartLink = SmartLink.parseString(smartLinkString);
        openSmartLink(smartLink);
    }

    @Override
    public void openSmartLink(SmartLink smartLink) {

        if (smartLink == null) {
            return;
        }

        // Only links that carry a page id open a fragment; all others are ignored without
        // feedback.
        if (smartLink.containPageID()) {
            FragmentBuildOptions buildOptions = new FragmentBuildOptions();
            buildOptions.setSmartLink(smartLink);
            openFragment(buildOptions, true);
        }
    }

    @Override
    @Deprecated()
    public void showRadioHelp() {
        BaseMainActivity activity = getActivity();
        if (activity != null) {
            activity.showRadioHelp();
        }
    }

    /**
     * Looks up the menu path for pageId in the application, which must be a BaseApplication. The
     * deepest entry supplies the titles, tracking ids and URL, and every entry of the path becomes
     * one breadcrumb.
     */
    protected void addArgumentsFromMenu(String pageId, Bundle b) {
        Context context;
        BaseMainActivity activity = getActivity();
        if (activity == null || (context = activity.getApplicationContext()) == null) {
            return;
        }
        if (b == null) {
            b = new Bundle();
        }
        BaseApplication app = (BaseApplication) context;
        List<IMenuData> menuPath = app.getMenuPath(pageId);

        String topicTitle = null;
        String topicAdditionalTitle = null;
        String advertisementCategory = null;
        String screenName = null;
        String url = null;

        ArrayList<BreadCrumbItemVO> breadCrumbs = null;
        if (menuPath != null && menuPath.size() > 0) {

            // For example, a path [Home, News, Sport] takes its titles from Sport and yields the
            // breadcrumbs Home, News, Sport in that order.
            IMenuData menuData = menuPath.get(menuPath.size() - 1);

            // use only the last entry for these data:
            topicTitle = menuData.getTopicTitle();
            topicAdditionalTitle = menuData.getAdditionalTopicsTitle();
            advertisementCategory = menuData.getAdvertisementCategory();
            screenName = menuData.getScreenName();
            url = menuData.getUrl();

            // for breadcrumbs build list of all entries:

            breadCrumbs = new ArrayList<>();
            for (int i = 0; i < menuPath.size(); i++) {
                IMenuData data = menuPath.get(i);

                BreadCrumbItemVO crumb = new BreadCrumbItemVO(data.getName());
                // A crumb links to the smart link stored in the entry's link when there is one.
                // Otherwise it links to a smart link built from the entry's id.
                if (SmartLink.containSmartLink(data.getLink())) {
                    crumb.setSmartLink(SmartLink.parseString(data.getLink()));
                } else {
                    crumb.setSmartLink(new SmartLink.Builder().setPageID(data.getId()).build());
                }
                breadCrumbs.add(crumb);
            }
        }

        // Only non-null values are written, so a key already in the bundle keeps its value when
        // the menu entry lacks that field.
        if (topicTitle != null) {
            b.putString("TOPIC_TITLE", topicTitle);
        }
        if (topicAdditionalTitle != null) {
            b.putString("TOPIC_ADDITIONAL_TITLE", topicAdditionalTitle);
        }
        if (advertisementCategory != null) {
            b.putString("AD_TRACKING_ID", advertisementCategory);
        }
        if (screenName != null) {
            b.putString("SCREEN_TRACKING_ID", screenName);
        }
        if (breadCrumbs != null) {
            b.putParcelableArrayList("BREADCRUMB_LIST", breadCrumbs);
        }
        if (url != null) {
            b.putString("URL", url);
        }
    }

    /**
     * Writes ZODIAC and TYPE (the enum's toString) straight into the caller's bundle, which then
     * becomes the fragment's arguments. The caller's bundle is therefore changed, and args must
     * not be null.
     */
    protected Fragment createHoroskopFragment(HoroscopeTypes type, Bundle args) {
        Fragment fragment;
        Bundle b;
        fragment = new HoroskopFragment();

        b = args;

        b.putString("ZODIAC", "");
        b.putString("TYPE", type.toString());
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Returns true only when all of these hold: the options ask not to reopen, the activity is
     * alive, the back stack is non-empty, and the top entry's name equals the backstack tag. In
     * that case it also shows the content instead of opening anything.
     */
    protected boolean isReloadAvoided(IFragmentController.IFragmentCreateOptions fragmentCreateOptions) {

        if (fragmentCreateOptions == null) {
            return false;
        }

        if (fragmentCreateOptions.isDoNotOpenAgainIfAlreadyActive()) {

            BaseMainActivity activity = getActivity();
            if (activity == null) {
                return false;
            }

            String backstackTag = fragmentCreateOptions.getBackstackTag();

            if (backstackTag == null) {
                // The generated tag is stored in the options, so the later addToBackStack in
                // createFragmentInternal names the new entry with it.
                fragmentCreateOptions.setBackstackTag(createUniqueBackstackTag(fragmentCreateOptions, null));
            }

            // The value is -1 when the back stack is empty.
            final int lastBackStackIndex = activity.getSupportFragmentManager().getBackStackEntryCount() - 1;
            if (lastBackStackIndex < 0) {
                Log.i(TAG, "isReloadAvoided: Back Stack is empty: backstackTag = " + backstackTag);
                return false;
            }
            Log.i(TAG, "New Fragment unique avoidReloadTag = " + fragmentCreateOptions.getBackstackTag());
            // Only the top entry is compared, so a matching entry deeper in the stack does not
            // prevent a reload.
            FragmentManager.BackStackEntry prevFragment = activity.getSupportFragmentManager().getBackStackEntryAt(lastBackStackIndex);
            String topFragmentTag = null;
            if (prevFragment != null) {
                topFragmentTag = prevFragment.getName();
            }

            if ((topFragmentTag != null && backstackTag != null) && topFragmentTag.equals(backstackTag)) {
                Log.i(TAG, "isReloadAvoided = true for fragment with tag [" + backstackTag + "] already active");
                activity.showContent();
                return true;
            } else {
                Log.i(TAG, "isReloadAvoided: false Fragment currently not active backstackTag = " + backstackTag + " / Current top = " + topFragmentTag);
            }
        }
        return false;
    }

    /**
     * create a tag to avoid reloading of identic fragments
     *
     * @param fragmentCreateOptions the fragment creation definition
     * @param optionalSmartLink     a smart link will be used to creat the unique identifier but may be null.
     * @return the tag, or null if none could be created
     */
    @NonNull
    protected String createUniqueBackstackTag(@NonNull IFragmentController.IFragmentCreateOptions fragmentCreateOptions, @Nullable SmartLink optionalSmartLink) {

        // For a fragment with arguments, the tag comes only from the smart link and stays null
        // without one. For a fragment with no or empty arguments, it is the simple class name plus
        // "_noargs", for example "ArticleFragment_noargs", which all argument-less instances of
        // that class share. Null options or a null fragment also give null.
        String backstackTag = null;

        if (fragmentCreateOptions != null && fragmentCreateOptions.getFragment() != null) {
            Fragment fragment = fragmentCreateOptions.getFragment();
            String fragmentClassName = fragment.getClass().getSimpleName();

            // do not open any fragment - that has no arguments - twice - just open the old one...
            Bundle args = fragment.getArguments();

            if (args != null && !args.isEmpty()) {
                if (optionalSmartLink != null) {
                    backstackTag = optionalSmartLink.getUniqueFragmentTag();
                }
            } else {
                backstackTag = fragmentClassName + "_noargs";
            }
        }
        return backstackTag;
    }

    @Deprecated
    @Override
    public void createFragment(final Fragment fragment, final boolean addToBackStack) {
        FragmentCreateOptions options = new FragmentCreateOptions();
        options.setFragment(fragment);
        options.setAddToBackStack(addToBackStack);
        createFragment(options);
    }

    @Override
    public void createFragment(final IFragmentController.IFragmentCreateOptions fragmentCreateOptions) {

        Log.i(TAG, "createFragment(final IFragmentCreateOptions fragmentCreateOptions)");

        // Checked here and again in createFragmentInternal, because the back stack may change
        // before the activity's showContent calls back.
        if (isReloadAvoided(fragmentCreateOptions)) {
            return;
        }

        BaseMainActivity mainActivity = getActivity();

        if (mainActivity == null) {
            Log.e(TAG, "createFragment: Activity is null");
            return;
        }

        // The transaction itself is built only inside this callback.
        mainActivity.showContent(aVoid -> createFragmentInternal(fragmentCreateOptions));
    }

    private void createFragmentInternal(IFragmentController.IFragmentCreateOptions fragmentCreateOptions) {

        Log.i(TAG, "createFragmentInternal(IFragmentCreateOptions fragmentCreateOptions)");

        if (isReloadAvoided(fragmentCreateOptions)) {
            return;
        }

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        Fragment fragment = fragmentCreateOptions.getFragment();

        if (fragment == null) {
            return;
        }

        boolean addToBackStack = fragmentCreateOptions.isAddToBackStack();
        boolean showConfigMenu = fragmentCreateOptions.isShowConfigMenu();
        boolean animate = fragmentCreateOptions.isAnimation();

        String fragmentName = fragmentCreateOptions.getFragmentName();
        String backstackTag = fragmentCreateOptions.getBackstackTag();

        // Shifts the content container down by the menu bar's height so the content starts below
        // the menu.
        if (activity instanceof IMainActivity) {
            View contentView = activity.findViewById(R.id.contentFragment);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
            // adjust top margin to menu size;
            params.topMargin = ((IMainActivity) activity).getMenu().getMenuHeight();
        }
        if (activity instanceof IMenuBar) {
            // reset menu
            IMenuFragment menu = ((IMenuBar) activity).getMenu();
            if (menu != null) {
                menu.hideOptionView();
                menu.clearOptionView();

                // The fragment is attached to the menu before the transaction that shows it is
                // even created.
                menu.attachFragment(fragment);
                if (fragment instanceof ISupportsConfigurationView) {
                    ((ISupportsConfigurationView) fragment).setOptionView(menu);
                    Bundle hargs = fragment.getArguments();
                    if (hargs == null) {
                        hargs = new Bundle();
                    }
                    // showConfig is written only for fragments that support a configuration view,
                    // keeping any arguments they already had.
                    hargs.putBoolean("showConfig", showConfigMenu);
                    fragment.setArguments(hargs);
                }
            }
        }

        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();

        Log.i(TAG, "createFragment: fragment class= " + fragment.getClass().getSimpleName() + "fragmentName = " + fragmentName + " / addToBackStack = " + addToBackStack + " / backstackTag = " + backstackTag);

        fragmentCreateOptions.getLayoutId();
        // A name makes the fragment findable later through findFragmentByTag, as the home flows do
        // with TileFragment.FRAGMENT_NAME.
        if (fragmentName != null) {
            ft.replace(R.id.contentFragment, fragment, fragmentName);
        } else {
            ft.replace(R.id.contentFragment, fragment);
        }

        if (addToBackStack) {
            // The entry is named with backstackTag, which is the value isReloadAvoided compares
            // against the top entry.
            ft.addToBackStack(backstackTag);
        } else if (fragmentCreateOptions.isDoNotOpenAgainIfAlreadyActive()) {
            Log.e(TAG, "isDoNotOpenAgainIfAlreadyActive = true makes no sense without a backstack tag");
        }

        // When animated, the commit is deferred until the fade-out of the container ends.
        if (animate) {
            startTransactionAnimation(ft, R.id.contentFragment, null);
        } else {
            failsaveCommitTransaction(ft);
        }
    }

    /**
     * commit can throw IllegalStateException, for example after the activity has saved its state.
     * The exception is logged and the transaction is dropped.
     */
    private void failsaveCommitTransaction(FragmentTransaction ft) {
        try {
            ft.commit();
        } catch (IllegalStateException e) {
            Log.e(TAG, "Failed to commit fragment in illegal state", e);
        }
    }

    @Override
    public void clearBackStack(final Animation.AnimationListener listener, final boolean reset) {
        clearBackStack(listener, reset, false);
    }

    /**
     * The invisible-on-resume flag is set even when the activity is gone. Popping up to and
     * including the first entry empties the whole back stack. With reset, the content fades out,
     * the stack is popped, the listener is told the animation ended, and the content fades in
     * again. Without reset, the stack is popped and the listener gets onAnimationEnd(null). With
     * an empty stack, only the listener is called.
     */
    private void clearBackStack(final Animation.AnimationListener listener, final boolean reset, boolean invisibleOnNextResume) {
        BaseTileFragment.setInvisibleOnNextResume(invisibleOnNextResume, "clearBackStack");

        final FragmentActivity context = getActivity();
        if (context == null) {
            return;
        }

        if (context.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            if (reset) { // animate
                WrappedAnimationListener onFinishListener = new WrappedAnimationListener(listener) {

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The pop happens before the wrapped listener runs, so the listener sees
                        // the stack already cleared.
                        context.getSupportFragmentManager().popBackStack(context.getSupportFragmentManager().getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        super.onAnimationEnd(animation);

                        AnimationUtil.fadeInContent(context, context.findViewById(R.id.contentFragment), new SimpleAnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                context.findViewById(R.id.contentFragment).setVisibility(View.VISIBLE);
                            }
                        });
                    }
                };

                // clear with animation
                AnimationUtil.fadeOutContent(context, context.findViewById(R.id.contentFragment), onFinishListener, true);
            } else {
                context.getSupportFragmentManager().popBackStack(context.getSupportFragmentManager().getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                if (listener != null) {
                    listener.onAnimationEnd(null);
                }
            }
        } else {
            // nothing in backstack; just call optional listener
            if (listener != null) {
                listener.onAnimationEnd(null);
            }
        }
    }

    /**
     * Fades out the given layout, then commits the transaction, then forwards the end event to the
     * optional listener. It does not fade the layout back in.
     */
    public void startTransactionAnimation(FragmentTransaction transaction, int layout, Animation.AnimationListener listener) {
        final FragmentActivity context = getActivity();

        if (context == null) {
            return;
        }
        AnimationUtil.fadeOutContent(context, context.findViewById(layout), new WrappedAnimationListener(listener) {

            @Override
            public void onAnimationEnd(Animation animation) {
                failsaveCommitTransaction(transaction);
                super.onAnimationEnd(animation);
            }

        });
    }

    /**
     * Resets the breadcrumb, option icon and option view. If there is no menu, the listener is
     * never called, so any work chained on it does not happen.
     */
    protected void clearMenuBreadcrumb(final Animation.AnimationListener listener) {
        final IMenuFragment menu = getMenu();
        if (menu != null) {
            menu.clearBreadCrumb();
            menu.hideBreadCrumb();
            menu.hideOptionIcon();
            menu.hideOptionView();
            if (menu.isMinimized()) {
                menu.maximizeMenubar(listener);
            } else {
                listener.onAnimationEnd(null);
            }
        }
    }

    /**
     * Null when the activity is gone, and otherwise whatever the activity returns.
     */
    public IMenuFragment getMenu() {
        BaseMainActivity activity = getActivity();
        if (activity == null) {
            return null;
        }
        return activity.getMenu();
    }
}
