/*
 * Drives a retained menu-bar fragment that switches between a maximized and a minimized title bar,
 * and shows a breadcrumb path, a back button and an options panel filled by the attached content
 * fragment. The flags isMinimized, isOptionIconVisible and isBreadCrumbVisible outlive view
 * recreation. onResume replays them onto freshly inflated views, and onSaveInstanceState refreshes
 * them from the current views. onCreateView must run before setOnClickListener, which first looks
 * up several wrapper views that the back-button, logo and option-icon animations use later.
 * attachFragment records the content fragment's configuration provider, and showOptionView puts
 * that provider's view into the option container with an expand or collapse animation and a
 * lightbox fade. Behaviour differs between phone portrait, phone landscape and tablet, which are
 * read from resources on each call.
 */
package de.valbenix.radioapp.fragments;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.IMainActivity;
import de.valbenix.radioapp.fragments.tile.TileManager;
import de.valbenix.radioapp.model.breadcrumb.BreadCrumbItemVO;
import de.valbenix.radioapp.util.AnimationUtil;
import de.valbenix.radioapp.util.Log;
import de.valbenix.radioapp.util.OnGlobalLayoutUtil;
import de.valbenix.radioapp.util.SimpleAnimationListener;
import de.valbenix.radioapp.view.BreadCrumbView;
import de.valbenix.radioapp.view.interfaces.ISupportsConfigurationView;

import java.util.List;

/**
 * Fragment for the menu bar, its breadcrumb and the option view
 */
public class MenuFragment extends Fragment implements IMenuFragment {

  /**
   * True when the last fragment passed to attachFragment implements ISupportsConfigurationView. It
   * gates the options panel animations, the final visibility of its scroll view and the lightbox
   * fade-in.
   */
  private boolean supportsConfiguration;

  /**
   * Configuration provider of the attached fragment, or null. attachFragment replaces it only when
   * the new value differs by equals.
   */
  private ISupportsConfigurationView supportsConfigurationView = null;

  /**
   * Assigned in setOnClickListener rather than onCreateView. slideLogo hides it on every call.
   */
  private View ffhTitleLogo;

  private View titleLogoWrapper;

  /**
   * True between a minimize call and maximizeMenubar. Because the instance is retained, it
   * survives rotation, and onResume re-applies it without animation.
   */
  private boolean isMinimized = false;
  /**
   * Snapshot of the options scroll view's visibility, taken at the start of each showOptionView
   * call.
   */
  private boolean isOptionShown = false;

  private Button navigationButton;

  private RelativeLayout optionContainer;

  /**
   * Root view inflated in onCreateView. Most findViewById lookups in this class go through it.
   */
  private View view;

  private ScrollView optionContainerScrollView;

  private View radioWrapperLayout;
  private View breadCrumbDivider;

  private TextView navigationLabelTextView;
  private TextView radioLabelTextView;
  private TextView optionLabelTextView;
  private TextView menuBackButtonTextView;

  /**
   * Breadcrumb items copied from the view in onSaveInstanceState and handed back to the recreated
   * view in onResume.
   */
  private List<BreadCrumbItemVO> items;
  private BreadCrumbView breadCrumb;

  private View optionsWrapperLayout;
  /**
   * Desired state of the options icon. It is recorded even while the maximized bar defers showing
   * the icon, and slideLogo reads it to choose the logo's anchor.
   */
  private boolean isOptionIconVisible = false;
  /**
   * Set by showBreadCrumb and cleared by hideBreadCrumb(listener); onResume shows the breadcrumb
   * again when it is true.
   */
  private boolean isBreadCrumbVisible = false;

  private View menuWrapper;
  private View menuWrapperBackButton;
  private View menuWrapperBackButtonPlaceholder;

  private View backButton;

  /**
   * Lives in the activity layout, not in this fragment's view, so both fade methods look it up
   * again whenever it is still null.
   */
  private View lightBoxOverlay;

  private ImageView titleLogoImageView;

  private RelativeLayout outerMenuWrapper;

  /**
   * Horizontal padding of the maximized bar. The minimized bar uses the
   * contentFragmentMarginLeftRight dimension instead.
   */
  private int tilePadding;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Keeps fields such as isMinimized and items across configuration changes, while onCreateView
    // still runs again and refreshes every view reference.
    setRetainInstance(true);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    view = inflater.inflate(R.layout.fragment_menu, container, false);

    optionContainer = (RelativeLayout) view.findViewById(R.id.optionContainer);
    optionContainerScrollView = (ScrollView) view.findViewById(R.id.sv_optionContainer);
    breadCrumbDivider = view.findViewById(R.id.breadCrumb_divider);
    breadCrumb = (BreadCrumbView) view.findViewById(R.id.breadCrumb);
    radioLabelTextView = (TextView) view.findViewById(R.id.radioButtonLabel);
    menuWrapper = view.findViewById(R.id.menuWrapperLayout);
    navigationButton = (Button) view.findViewById(R.id.navigationButton);
    navigationLabelTextView = (TextView) view.findViewById(R.id.navigationLabel);
    menuWrapperBackButtonPlaceholder = view.findViewById(R.id.menuWrapperBackPlaceholder);
    // Looked up on the activity, so it is null if the overlay is not in the activity's layout at
    // this point.
    lightBoxOverlay = getActivity().findViewById(R.id.lightboxOverlay);
    titleLogoImageView = (ImageView) view.findViewById(R.id.ffhTitleLogoIcon);
    optionLabelTextView = (TextView) view.findViewById(R.id.radioOptionsLabel);
    menuBackButtonTextView = (TextView) view.findViewById(R.id.fragment_menu_b_backButton_text);
    outerMenuWrapper = (RelativeLayout) view.findViewById(R.id.fragment_menu);

    // The hosting activity must implement IMainActivity, otherwise this cast throws a
    // ClassCastException.
    IMainActivity mainActivity = (IMainActivity) getActivity();

    breadCrumb.setMainActivity(mainActivity);

    TileManager tl = new TileManager();
    tilePadding = tl.getTilePadding(getActivity());

    if (outerMenuWrapper != null) {
      outerMenuWrapper.setPadding(tilePadding, 0, tilePadding, 0);
    }
    // Re-applies the remembered icon state to the new views through the public Boolean overload,
    // which animates. The optionsWrapperLayout null checks matter here, because that field is
    // still null until setOnClickListener runs.
    setOptionIconVisible(isOptionIconVisible);

    return view;
  }

  @Override public void onResume() {
    // Freshly inflated views do not reflect a minimized state, so it is replayed here with
    // zero-length animations.
    if (isMinimized) {
      minimizeMenubarWithoutAnimation();
    }

    // Restores the breadcrumb items saved before the views were destroyed.
    if (items != null) {
      breadCrumb.setItems(items);
    }

    // showBreadCrumb also minimizes the menu bar, so a visible breadcrumb always brings back the
    // minimized layout.
    if (isBreadCrumbVisible) {
      showBreadCrumb();
    }

    super.onResume();
  }

  /**
   *  Bind onClickListeners to all buttons
   */
  public void setOnClickListener(View.OnClickListener onClickListener) {
    // One listener serves every button, wrapper and placeholder. Several fields used by later
    // animations are first assigned in this method, so it has to be called before hideBackButton,
    // showOptionIcon, slideLogo or the maximize and minimize methods.
    menuWrapper.setOnClickListener(onClickListener);
    navigationButton.setOnClickListener(onClickListener);

    radioWrapperLayout = view.findViewById(R.id.radioWrapperLayout);
    radioWrapperLayout.setOnClickListener(onClickListener);

    View radioButton = view.findViewById(R.id.radioButton);
    radioButton.setOnClickListener(onClickListener);

    View radioButtonOptions = view.findViewById(R.id.radioButtonOptions);
    radioButtonOptions.setOnClickListener(onClickListener);

    ffhTitleLogo = view.findViewById(R.id.ffhTitleLogo);
    ffhTitleLogo.setOnClickListener(onClickListener);

    titleLogoWrapper = view.findViewById(R.id.fragment_menu_rl_ffhTitleLogoWrapper);
    titleLogoWrapper.setOnClickListener(onClickListener);
    // The touch listener only swaps the logo drawable and returns false, so the click listener set
    // just above still receives the click.
    titleLogoWrapper.setOnTouchListener(logoTouchListener);

    menuWrapperBackButton = view.findViewById(R.id.menuWrapperBack);
    menuWrapperBackButton.setOnClickListener(onClickListener);

    optionsWrapperLayout = view.findViewById(R.id.optionWrapperLayout);
    optionsWrapperLayout.setOnClickListener(onClickListener);

    backButton = view.findViewById(R.id.fragment_menu_b_backButton);
    backButton.setOnClickListener(onClickListener);

    // Same id as menuWrapperBackButtonPlaceholder, so the placeholder that slides in with the back
    // button also forwards clicks.
    View menuPlaceHolder = view.findViewById(R.id.menuWrapperBackPlaceholder);
    menuPlaceHolder.setOnClickListener(onClickListener);
  }

  public void hideBackButton() {
    // The button is set to GONE only when the fade ends, so it still counts as VISIBLE while
    // fading out.
    if (menuWrapperBackButton.getVisibility() != View.VISIBLE) {
      return;
    }

    Animation animationFadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_small_backbutton);
    animationFadeOut.setAnimationListener(new SimpleAnimationListener() {
      @Override public void onAnimationEnd(Animation animation) {
        menuWrapperBackButton.setVisibility(View.GONE);
        menuBackButtonTextView.setVisibility(View.GONE);
      }
    });
    menuWrapperBackButton.startAnimation(animationFadeOut);
    // The placeholder slides out at the same time as the button fades.
    AnimationUtil.slideOut(menuWrapperBackButtonPlaceholder, null);
  }

  /**
   * Same steps as hideBackButton, using the fade_out_backbutton animation resource.
   */
  @Override public void hideBigBackButton() {
    if (menuWrapperBackButton.getVisibility() != View.VISIBLE) {
      return;
    }

    Animation animationFadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_backbutton);
    animationFadeOut.setAnimationListener(new SimpleAnimationListener() {
      @Override public void onAnimationEnd(Animation animation) {
        menuWrapperBackButton.setVisibility(View.GONE);
        menuBackButtonTextView.setVisibility(View.GONE);
      }
    });
    menuWrapperBackButton.startAnimation(animationFadeOut);
    AnimationUtil.slideOut(menuWrapperBackButtonPlaceholder, null);
  }

  public void showBackButton(boolean animate) {
    // Returns early when the button is already visible, which keeps repeated minimize calls from
    // restarting the fade.
    if (menuWrapperBackButton.getVisibility() == View.VISIBLE) {
      return;
    }

    menuWrapperBackButton.setVisibility(View.VISIBLE);
    // The small variant hides the text label completely, while showBigBackButton keeps its space
    // with INVISIBLE.
    menuBackButtonTextView.setVisibility(View.GONE);

    if (animate) {
      Animation animationFadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_small_backbutton);
      menuWrapperBackButton.startAnimation(animationFadeIn);
      AnimationUtil.slideIn(menuWrapperBackButtonPlaceholder, null);
    } else {
      // Without a fade, a phone in portrait still applies set_minimize to the button, the same
      // animation showOptionView applies to the options wrapper on a minimized phone-portrait bar.
      boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
      boolean isTablet = getResources().getBoolean(R.bool.isTablet);

      if (isPortrait && !isTablet) {
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.set_minimize);
        menuWrapperBackButton.startAnimation(animation);
      }

      menuWrapperBackButtonPlaceholder.setVisibility(View.VISIBLE);
    }
  }

  @Override public void showBigBackButton(boolean animate) {
    if (menuWrapperBackButton.getVisibility() == View.VISIBLE) {
      return;
    }

    menuWrapperBackButton.setVisibility(View.VISIBLE);
    menuBackButtonTextView.setVisibility(View.INVISIBLE);

    if (animate) {
      Animation animationFadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_backbutton);
      menuWrapperBackButton.startAnimation(animationFadeIn);
      AnimationUtil.slideIn(menuWrapperBackButtonPlaceholder, null);
    } else {
      menuWrapperBackButtonPlaceholder.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Maximize the menu bar
   */
  @Override public void maximizeMenubar() {
    maximizeMenubar(null);
  }

  /**
   * Padding is reset on every call, even when the bar is already maximized and the method returns
   * next. On phone portrait the listener is attached to the maximize_logo animation. In every
   * other case it is called at once with a null Animation, so listeners must accept null.
   */
  @Override public void maximizeMenubar(Animation.AnimationListener listener) {
    if (outerMenuWrapper != null) {
      outerMenuWrapper.setPadding(tilePadding, 0, tilePadding, 0);
    }

    if (!isMinimized) {
      return;
    }

    isMinimized = false;

    // isMinimized is already false here, so slideLogo translates the logo from its offset back to
    // 0 and then removes the LEFT_OF rule.
    hideBackButton();
    slideLogo(true);

    boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    boolean isTablet = getResources().getBoolean(R.bool.isTablet);

    // Phone portrait gets labels and the icon animation, phone landscape gets neither, and a
    // tablet gets labels but no icon animation.
    if (!isLandscape || isTablet) {
      changeVisibilityOfMenubarIconLabels(View.VISIBLE);
    }

    if (!isLandscape && !isTablet) {
      Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.maximize_logo);
      animation.setAnimationListener(listener);
      animateTitleBarIcons(animation);
    } else {
      if (listener != null) {
        listener.onAnimationEnd(null);
      }
    }
  }

  /**
   * Minimize the menu bar
   */
  @Override public void minimizeMenubar() {
    // Padding switches to the minimized margin on every call. The rest is skipped only when the
    // bar is already minimized and the back button is on screen, so a call with the back button
    // hidden runs the whole sequence again.
    if (outerMenuWrapper != null) {
      int paddingMinimized = getResources().getDimensionPixelSize(R.dimen.contentFragmentMarginLeftRight);
      outerMenuWrapper.setPadding(paddingMinimized, 0, paddingMinimized, 0);
    }

    if (isMinimized && menuWrapperBackButton.isShown()) {
      return;
    }

    isMinimized = true;

    // The back button appears only while the activity's main menu is closed.
    boolean menuHidden = !((IMainActivity) getActivity()).isMenuOpen();
    if (menuHidden) {
      showBackButton(true);
    }

    // isMinimized is already true, so slideLogo translates the logo from 0 to its computed offset.
    slideLogo(true);

    boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    boolean isTablet = getResources().getBoolean(R.bool.isTablet);

    if (!isLandscape || isTablet) {
      changeVisibilityOfMenubarIconLabels(View.GONE);
    }

    if (!isLandscape && !isTablet) {
      Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.minimize_logo);
      // Once the icons have shrunk, the scroll view is laid out again and the option icon state is
      // applied, which the maximized bar had deferred.
      animation.setAnimationListener(new SimpleAnimationListener() {
        @Override public void onAnimationEnd(Animation animation) {
          optionContainerScrollView.requestLayout();
          setOptionIconVisible(isOptionIconVisible);
        }
      });

      animateTitleBarIcons(animation);
    } else {
      setOptionIconVisible(isOptionIconVisible);
    }
  }

  /**
   * Same sequence as minimizeMenubar, but the back button, logo and icon animations take no
   * visible time. onResume calls this to restore the minimized state.
   */
  public void minimizeMenubarWithoutAnimation() {
    if (outerMenuWrapper != null) {
      int paddingMinimized = getResources().getDimensionPixelSize(R.dimen.contentFragmentMarginLeftRight);
      outerMenuWrapper.setPadding(paddingMinimized, 0, paddingMinimized, 0);
    }

    if (isMinimized && menuWrapperBackButton.isShown()) {
      return;
    }

    isMinimized = true;

    boolean menuHidden = !((IMainActivity) getActivity()).isMenuOpen();
    if (menuHidden) {
      showBackButton(false);
    }

    slideLogo(false);

    boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    boolean isTablet = getResources().getBoolean(R.bool.isTablet);

    if (!isLandscape || isTablet) {
      changeVisibilityOfMenubarIconLabels(View.GONE);
    }

    if (!isLandscape && !isTablet) {
      Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.minimize_logo);
      // A zero duration keeps the animation's final transformation while its end listener still
      // runs.
      animation.setDuration(0);
      animation.setAnimationListener(new SimpleAnimationListener() {
        @Override public void onAnimationEnd(Animation animation) {
          optionContainerScrollView.requestLayout();
          setOptionIconVisible(isOptionIconVisible);
        }
      });

      animateTitleBarIcons(animation);
    } else {
      setOptionIconVisible(isOptionIconVisible);
    }
  }

  /**
   * INVISIBLE and GONE both collapse the four labels; any other value leaves them unchanged.
   */
  private void changeVisibilityOfMenubarIconLabels(int visibility) {
    switch (visibility) {
      case View.VISIBLE:
        AnimationUtil.expand(radioLabelTextView, null);
        AnimationUtil.expand(navigationLabelTextView, null);
        AnimationUtil.expand(optionLabelTextView, null);
        AnimationUtil.expand(menuBackButtonTextView, null);
        break;
      case View.INVISIBLE:
      case View.GONE:
        AnimationUtil.collapse(radioLabelTextView, null);
        AnimationUtil.collapse(navigationLabelTextView, null);
        AnimationUtil.collapse(optionLabelTextView, null);
        AnimationUtil.collapse(menuBackButtonTextView, null);
        break;
    }
  }

  /**
   * One Animation instance drives all three wrappers, so they share its timing and its single
   * listener.
   */
  private void animateTitleBarIcons(Animation animation) {
    radioWrapperLayout.startAnimation(animation);
    optionsWrapperLayout.startAnimation(animation);
    menuWrapper.startAnimation(animation);
  }

  /**
   * show BreadCrumbPath
   */
  @Override public void showBreadCrumb() {
    showBreadCrumb(null);
  }

  /**
   * On the early path the listener is still called, with a null Animation, so callers always get
   * an end callback.
   */
  @Override public void showBreadCrumb(Animation.AnimationListener listener) {
    // nothing to animate if the breadcrumb is already shown on a minimized menu bar
    if (breadCrumb.isShown() && isMinimized) {
      if (listener != null) {
        listener.onAnimationEnd(null);
      }
      return;
    }

    isBreadCrumbVisible = true;

    // Showing the breadcrumb always minimizes the bar first.
    minimizeMenubar();

    showBreadCrumb(View.VISIBLE, listener);
  }

  /**
   * Does nothing, and leaves isBreadCrumbVisible unchanged, when the breadcrumb is not on screen.
   */
  @Override public void hideBreadCrumb() {
    if (breadCrumb.isShown()) {
      hideBreadCrumb(null);
    }
  }

  /**
   * Clears the flag unconditionally but animates, and calls the listener, only when the breadcrumb
   * is currently shown.
   */
  @Override public void hideBreadCrumb(Animation.AnimationListener listener) {
    isBreadCrumbVisible = false;
    if (breadCrumb.isShown()) {
      showBreadCrumb(View.GONE, listener);
    }
  }

  @Override public void makeAllBreadcrumbsClickable() {
    Log.i("TEST", getClass().getSimpleName() + " makeAllBreadcrumbsClickable");
    breadCrumb.setAllBreadcrumbsClickable(true);
  }

  /**
   * Add Breadcrumb element
   *
   * @param breadCrumbItemVO the value object holding the breadcrumb item
   */
  @Override
  public void addItemToBreadCrumb(BreadCrumbItemVO breadCrumbItemVO) {
    // Every breadcrumb change goes to the view. The items field is only the snapshot refreshed in
    // onSaveInstanceState.
    breadCrumb.addItemToBreadCrumb(breadCrumbItemVO);
  }

  /**
   * Add Breadcrumb element
   *
   * @param activityName the name of the new breadcrumb
   */
  @Override
  public void addItemToBreadCrumb(String activityName) {
    breadCrumb.addItemToBreadCrumb(activityName);
  }

  @Override public void addItemToBreadCrumb(@StringRes int activityNameId) {
    breadCrumb.addItemToBreadCrumb(activityNameId);
  }

  @Override public void clearBreadCrumb() {
    breadCrumb.clearBreadCrumb();
  }

  @Override
  public void addBreadCrumbList(List<BreadCrumbItemVO> list) {
    breadCrumb.addBreadCrumbList(list);
  }

  /**
   * Starts the expand or collapse, then sets the target visibility at once. getVisibility
   * therefore reports the target value while the animation is still running, and the divider
   * follows the same value.
   */
  private void showBreadCrumb(int visibility, Animation.AnimationListener listener) {
    if (breadCrumb != null) {
      switch (visibility) {
        case View.VISIBLE:
          AnimationUtil.newExpand(breadCrumb, listener);
          break;
        case View.INVISIBLE:
        case View.GONE:
          AnimationUtil.newCollapse(breadCrumb, listener);
          break;
      }

      breadCrumb.setVisibility(visibility);

      if (breadCrumbDivider != null) {
        breadCrumbDivider.setVisibility(visibility);
      }
    }
  }

  /**
   * Show button for option view
   */
  @Override public void showOptionIcon() {
    showOptionIcon(View.VISIBLE);
  }

  /**
   * Hide button for option view
   */
  @Override public void hideOptionIcon() {
    showOptionIcon(View.GONE);
  }

  /**
   * The flag is always stored, but while the bar is maximized a show request changes no view. The
   * icon then appears when a later minimize calls setOptionIconVisible. Hiding takes effect
   * immediately.
   */
  private void showOptionIcon(int visibility) {
    isOptionIconVisible = visibility == View.VISIBLE;

    if (isMinimized || visibility != View.VISIBLE) {
      view.findViewById(R.id.radioButtonOptions).setVisibility(visibility);
      optionsWrapperLayout.setVisibility(visibility);
    }
  }

  /**
   * isVisible must not be null, since unboxing null throws a NullPointerException.
   */
  @Override public void setOptionIconVisible(Boolean isVisible) {
    setOptionIconVisible(isVisible, true);
  }

  /**
   * Acts only when minimized or hiding. On a tablet, showing with animation sets both views
   * INVISIBLE, fades them from alpha 0 to 1 over 300 ms, and makes them VISIBLE at the end. With
   * useAnimation false the fade runs from 1 to 1, so only the 300 ms delay remains. On a phone the
   * visibility is set directly.
   */
  private void setOptionIconVisible(final boolean isVisible, boolean useAnimation) {
    isOptionIconVisible = isVisible;

    if (isMinimized || !isOptionIconVisible) {
      final View radioButtonOptions = view.findViewById(R.id.radioButtonOptions);
      if (isVisible) {
        // reset the visibility to invisible
        radioButtonOptions.setVisibility(View.INVISIBLE);
        if (optionsWrapperLayout != null) {
          optionsWrapperLayout.setVisibility(View.INVISIBLE);
        }
      }

      // fade the icon in on tablets only
      if (getResources().getBoolean(R.bool.isTablet)) {
        float startAlpha = 0.0f;
        if (!useAnimation) {
          startAlpha = 1.0f;
        }

        // A single AlphaAnimation is attached to both views, and its end listener sets the
        // visibility of both.
        final AlphaAnimation alphaAnimation = new AlphaAnimation(startAlpha, 1.0f);
        alphaAnimation.setDuration(300);
        alphaAnimation.setAnimationListener(new SimpleAnimationListener() {
          @Override public void onAnimationEnd(Animation animation) {
            radioButtonOptions.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            if (optionsWrapperLayout != null) {
              optionsWrapperLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }
          }
        });

        if (optionsWrapperLayout != null) {
          optionsWrapperLayout.setAnimation(alphaAnimation);
        }

        if (radioButtonOptions != null) {
          radioButtonOptions.setAnimation(alphaAnimation);
        }

        // Starting the animation explicitly is needed because setAnimation only attaches it to the
        // views.
        alphaAnimation.start();
      } else {
        radioButtonOptions.setVisibility(isVisible ? View.VISIBLE : View.GONE);

        if (optionsWrapperLayout != null) {
          optionsWrapperLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
      }
    }
  }

  /**
   * Set a view as option view
   *
   * @param view the new option view
   */
  @Override public void replaceOptionView(View view) {
    // Null is ignored. Clearing the container first keeps exactly one option view in it, sized to
    // full width and its own height.
    if (view == null) {
      return;
    }

    if (optionContainer != null) {
      optionContainer.removeAllViews();
      LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
      view.setLayoutParams(layoutParams);

      optionContainer.addView(view);
    }
  }

  /**
   * The id of the current option view
   *
   * @return The id of the current option view
   */
  public int getOptionViewFragmentId() {
    // The container's tag must be set to a decimal integer string, otherwise parsing throws.
    // Returns 0 only when the container was not found.
    if (optionContainer != null) {
      return Integer.valueOf(optionContainer.getTag().toString());
    } else {
      return 0;
    }
  }

  /**
   * The scroll view counts as open only while it is VISIBLE; without a scroll view this returns
   * false.
   */
  @Override public Boolean isOptionViewOpen() {
    return optionContainerScrollView != null && optionContainerScrollView.getVisibility() == View.VISIBLE;
  }

  /**
   * Show the option view
   */
  @Override public void showOptionView() {
    showOptionView(View.VISIBLE);
  }

  /**
   * Hide the option view
   */
  @Override public void hideOptionView() {
    showOptionView(View.GONE);
  }

  /**
   * Attach the interface on a fragment
   *
   * @param fragmentView the fragmentView which will be attached
   */
  @Override public void attachFragment(Fragment fragmentView) {
    // Example: after a fragment implementing ISupportsConfigurationView, attaching a plain
    // fragment gives a null local provider. equals(null) on the old provider yields false, so
    // hasChanged is true, the field becomes null, and the icon is hidden because
    // supportsConfiguration is false.
    supportsConfiguration = fragmentView instanceof ISupportsConfigurationView;

    ISupportsConfigurationView supportsConfigurationView = null;
    if (supportsConfiguration) {
      supportsConfigurationView = (ISupportsConfigurationView) fragmentView;
    }

    boolean hasChanged = true;
    if (this.supportsConfigurationView != null) {
      hasChanged = !this.supportsConfigurationView.equals(supportsConfigurationView);
    }

    if (hasChanged) {
      this.supportsConfigurationView = supportsConfigurationView;
    }

    // use the fragment's option icon visibility if there is one, otherwise whether it supports configuration
    boolean optionVisible = this.supportsConfigurationView != null ? this.supportsConfigurationView.isOptionIconVisible() : supportsConfiguration;
    // Without animation, so on tablets the icon keeps alpha 1 during the 300 ms before its final
    // visibility is set.
    setOptionIconVisible(optionVisible, false);

    // The logo's LEFT_OF anchor depends on the icon state, so a minimized bar re-slides its logo
    // only when the provider changed.
    if (isMinimized() && hasChanged) {
      updateSlideLogo();
    }
  }

  /**
   * attachFragment runs in full before the options panel is optionally opened.
   */
  @Override public void attachFragment(Fragment fragmentView, boolean isOptionViewVisible) {
    attachFragment(fragmentView);
    if (isOptionViewVisible) {
      showOptionView();
    }
  }

  /**
   * A null isOptionViewVisible throws a NullPointerException when unboxed.
   */
  @Override public void setOptionViewVisible(Boolean isOptionViewVisible) {
    showOptionView(isOptionViewVisible ? View.VISIBLE : View.GONE);
  }

  /**
   * Animates the options panel toward visibility and keeps the gear icon and the lightbox in step
   * with it. Without a configuration-capable fragment, only the gear icon changes; the scroll view
   * and the lightbox stay as they are.
   */
  private void showOptionView(final int visibility) {
    Button radioButtonOptions = (Button) view.findViewById(R.id.radioButtonOptions);

    if (optionContainerScrollView != null) {
      isOptionShown = optionContainerScrollView.getVisibility() == View.VISIBLE;
      if (visibility == View.VISIBLE) {
        // When a provider exists, the panel is forced closed and isOptionShown is set to false, so
        // an open request always runs a fresh expand with a newly fetched configuration view.
        if (supportsConfigurationView != null) {
          optionContainerScrollView.setVisibility(View.GONE);
          isOptionShown = false;

          try {
            // The local variable shadows the root view field only inside this try block.
            View view = supportsConfigurationView.getConfigurationView();

            optionContainerScrollView.clearAnimation();
            replaceOptionView(view);
          } catch (Exception ex) {
            Log.e(ex);
            return;
          }
        }

        // On the open path, the pressed gear background is set only after the configuration view
        // was placed. If getConfigurationView throws, the method has already returned and the icon
        // and lightbox are untouched.
        radioButtonOptions.setBackgroundResource(R.drawable.icon_zahnrad_pressed);
      } else {
        radioButtonOptions.setBackgroundResource(R.drawable.icon_zahnrad);
      }

      boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
      boolean isTablet = getResources().getBoolean(R.bool.isTablet);

      // On a minimized phone-portrait bar, the options wrapper gets the same set_minimize
      // animation as the icons.
      if (isMinimized && !isLandscape && !isTablet) {
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.set_minimize);
        optionsWrapperLayout.startAnimation(animation);
      }

      // The lightbox fades in when the expand starts and fades out when the collapse ends. At the
      // end the scroll view takes the requested visibility only if configuration is supported, and
      // is GONE otherwise.
      SimpleAnimationListener optionListener = new SimpleAnimationListener() {
        @Override public void onAnimationStart(Animation animation) {
          if (visibility == View.VISIBLE) {
            fadeInLightbox();
          }
        }

        @Override public void onAnimationEnd(Animation animation) {
          optionContainerScrollView.setVisibility(supportsConfiguration ? visibility : View.GONE);

          if (visibility == View.GONE) {
            fadeOutLightbox();
          }
        }
      };

      if (supportsConfiguration) {
        if (visibility == View.VISIBLE && !isOptionShown) {
          optionContainerScrollView.setVisibility(View.GONE);

          AnimationUtil.newExpand(optionContainerScrollView, optionListener);
        } else if (visibility == View.GONE && isOptionShown) {
          optionContainerScrollView.clearAnimation();
          AnimationUtil.newCollapse(optionContainerScrollView, optionListener);
        } else {
          // Reached when no transition is needed, for example hiding an already closed panel, so
          // only a lingering lightbox fades out.
          fadeOutLightbox();
        }
      }
    }
  }

  /**
   * Measures the fragment_menu view at its current exact width with an unspecified height, so the
   * result is its natural content height. Example: a menu measuring 120 px plus a visible 40 px
   * breadcrumb outside the menu bar gives 160. Returns 0 while no activity is attached.
   */
  @Override public int getMenuHeight() {
    FragmentActivity activity = getActivity();

    int height = 0;
    if (activity != null) {


      View viewById = activity.findViewById(R.id.fragment_menu);
      viewById.measure(View.MeasureSpec.makeMeasureSpec(viewById.getWidth(), View.MeasureSpec.EXACTLY),
          View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
      height = viewById.getMeasuredHeight();

      // if there is a breadCrumb which is shown and not inside the menu then add needed breadCrumb height
      if (breadCrumb.getVisibility() == View.VISIBLE && !activity.getResources().getBoolean(R.bool.isInsideMenuBar)) {
        breadCrumb.measure(View.MeasureSpec.makeMeasureSpec(viewById.getWidth(), View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        height += breadCrumb.getMeasuredHeight();
      }
    }

    return height;
  }

  /**
   * Nothing is written to the bundle. The retained instance keeps the icon state and breadcrumb
   * items in fields instead. isShown is true only if every ancestor is visible too.
   */
  @Override public void onSaveInstanceState(@NonNull Bundle outState) {
    isOptionIconVisible = view.findViewById(R.id.radioButtonOptions).isShown();

    if (breadCrumb != null) {
      items = breadCrumb.getItems();
    }

    super.onSaveInstanceState(outState);
  }

  /**
   * Shows the menu button as active
   */
  public void setMenuButtonActive() {
    // Pressed background and active text colour; the InActive methods restore the normal pair.
    navigationButton.setBackgroundResource(R.drawable.ic_menu_pressed);
    navigationLabelTextView.setTextColor(getResources().getColor(R.color.toolbar_text_active));
  }

  public void setMenuButtonInActive() {
    navigationButton.setBackgroundResource(R.drawable.ic_menu);
    navigationLabelTextView.setTextColor(getResources().getColor(R.color.toolbar_text));
  }

  public void setRadioButtonActive() {
    View radioButtonView = view.findViewById(R.id.radioButton);
    radioButtonView.setBackgroundResource(R.drawable.ic_menu_radio_pressed);
    radioLabelTextView.setTextColor(getResources().getColor(R.color.toolbar_text_active));
  }

  public void setRadioButtonInActive() {
    View radioButtonView = view.findViewById(R.id.radioButton);
    radioButtonView.setBackgroundResource(R.drawable.ic_menu_radio);
    radioLabelTextView.setTextColor(getResources().getColor(R.color.toolbar_text));
  }

  /**
   * isShown also requires every ancestor to be visible, so a visible breadcrumb inside a hidden
   * parent reports false.
   */
  @Override public boolean isBreadCrumbShown() {
    if (breadCrumb != null) {
      return breadCrumb.isShown();
    }

    return false;
  }

  /**
   * Moves the logo between its maximized position and its place beside the option or radio
   * placeholder, reading isMinimized to pick the direction. Phone portrait only swaps the logo
   * drawable and does not translate.
   */
  private void slideLogo(final boolean animate) {
    // hide the animated logo immediately
    ffhTitleLogo.setVisibility(View.INVISIBLE);

    boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    boolean isTablet = getResources().getBoolean(R.bool.isTablet);

    if (isPortrait && !isTablet) {
      titleLogoImageView.setImageResource(isMinimized() ? R.drawable.logo_main_title : R.drawable.ic_main_logo_big);

      return;
    }

    final View logoIcon = view.findViewById(R.id.fragment_menu_rl_ffhTitleLogoWrapperIcon);
    final View optionWrapperPlaceHolder = view.findViewById(R.id.optionWrapperLayoutPlaceholder);

    // getRelativeLeft returns 0 before layout, which is what the retry below relies on.
    final int logoLeft = getRelativeLeft(logoIcon);

    int optionIconLeft = getRelativeLeft(optionWrapperPlaceHolder);
    if (optionIconLeft == 0) {
      if (optionWrapperPlaceHolder.getVisibility() == View.GONE) {
        // use invisible because we need the position
        optionWrapperPlaceHolder.setVisibility(View.INVISIBLE);
      }

      // retry once the placeholder has been laid out
      final ViewTreeObserver vto = optionWrapperPlaceHolder.getViewTreeObserver();
      // The listener removes itself before calling slideLogo again, so each layout pass triggers
      // at most one retry from this registration.
      if (vto.isAlive()) {
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override public void onGlobalLayout() {
            OnGlobalLayoutUtil.removeOnGlobalLayoutListener(optionWrapperPlaceHolder, this);

            slideLogo(animate);
          }
        });
      }

      return;
    }

    // Example: placeholder left 600, logo left 200, logo width 150 and placeholder width 80 give
    // 600 - 200 - 150 = 250 with the icon visible. With the icon hidden, 400 - (150 - 80) = 330,
    // since the icon's space is not reserved.
    int logoX = optionIconLeft - logoLeft;

    if (isOptionIconVisible) {
      logoX -= logoIcon.getWidth();
    } else {
      logoX -= logoIcon.getWidth() - optionWrapperPlaceHolder.getWidth();
    }

    // Minimizing moves from 0 to logoX and maximizing from logoX back to 0. setFillAfter keeps the
    // end offset applied once the animation stops.
    TranslateAnimation translateAnimation = new TranslateAnimation(isMinimized ? 0 : logoX,
        isMinimized ? logoX : 0, 0, 0);
    // A zero duration still runs the end listener, which sets the layout rule.
    translateAnimation.setDuration(animate ? 300 : 0);
    translateAnimation.setFillAfter(true);
    translateAnimation.setAnimationListener(new SimpleAnimationListener() {
      @Override public void onAnimationEnd(Animation animation) {
        // Minimized: the wrapper is anchored left of the option placeholder, or of the radio
        // placeholder when the icon is hidden. Maximized: the rule is removed with removeRule from
        // API 17 on, and by adding it with anchor 0 on older versions.
        if (isMinimized) {
          ((RelativeLayout.LayoutParams) titleLogoWrapper.getLayoutParams()).addRule(
              RelativeLayout.LEFT_OF, isOptionIconVisible ? R.id.optionWrapperLayoutPlaceholder : R.id.radioWrapperLayoutPlaceHolder);
        } else {
          if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            ((RelativeLayout.LayoutParams) titleLogoWrapper.getLayoutParams()).removeRule(
                RelativeLayout.LEFT_OF);
          } else {
            ((RelativeLayout.LayoutParams) titleLogoWrapper.getLayoutParams()).addRule(
                RelativeLayout.LEFT_OF, 0);
          }
        }
      }
    });

    logoIcon.startAnimation(translateAnimation);
  }

  /**
   * Re-slides an already minimized logo when the attached fragment changes. It starts from the
   * wrapper's offset relative to the logo and ends just left of the placeholder for the current
   * icon state. Example: placeholder left 600, logo left 200 and logo width 150 give an end offset
   * of 250.
   */
  private void updateSlideLogo() {
    boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    boolean isTablet = getResources().getBoolean(R.bool.isTablet);

    if (isPortrait && !isTablet) {
      return;
    }

    final View logoIcon = view.findViewById(R.id.fragment_menu_rl_ffhTitleLogoWrapperIcon);
    final View optionWrapperPlaceHolder1 = view.findViewById(R.id.optionWrapperLayoutPlaceholder);

    View placeHolder = optionWrapperPlaceHolder1;
    if (!isOptionIconVisible) {
      placeHolder = view.findViewById(R.id.radioWrapperLayoutPlaceHolder);
    }

    int transitionWidth = (getRelativeLeft(placeHolder) - getRelativeLeft(logoIcon)) - logoIcon.getWidth();

    TranslateAnimation translateAnimation = new TranslateAnimation(
        getRelativeLeft(titleLogoWrapper) - getRelativeLeft(logoIcon), transitionWidth, 0, 0);
    translateAnimation.setDuration(300);
    translateAnimation.setFillAfter(true);
    translateAnimation.setAnimationListener(new SimpleAnimationListener() {
      @Override public void onAnimationEnd(Animation animation) {
        ((RelativeLayout.LayoutParams) titleLogoWrapper.getLayoutParams()).addRule(RelativeLayout.LEFT_OF,
            isOptionIconVisible ? R.id.optionWrapperLayoutPlaceholder
                : R.id.radioWrapperLayoutPlaceHolder);
      }
    });

    logoIcon.startAnimation(translateAnimation);
  }

  /**
   * Sums getLeft up the parent chain until the parent is the root view, which gives the view's x
   * position in root coordinates. Every ancestor on the way must be a View.
   */
  private int getRelativeLeft(View myView) {
    if (myView.getParent() == myView.getRootView()) {
      return myView.getLeft();
    } else {
      return myView.getLeft() + getRelativeLeft((View) myView.getParent());
    }
  }

  /**
   * Show the lightbox overlay
   */
  private void fadeInLightbox() {
    // Fades in only when the overlay is not already VISIBLE and the attached fragment supports
    // configuration.
    if (lightBoxOverlay == null) {
      lightBoxOverlay = getActivity().findViewById(R.id.lightboxOverlay);
    }

    if (lightBoxOverlay == null) {
      return;
    }

    if (lightBoxOverlay.getVisibility() != View.VISIBLE && supportsConfiguration) {
      lightBoxOverlay.clearAnimation();
      Animation fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_lightbox);
      lightBoxOverlay.setVisibility(View.VISIBLE);
      lightBoxOverlay.startAnimation(fadeInAnimation);
    }
  }

  /**
   * Hide the lightbox overlay
   */
  private void fadeOutLightbox() {
    // Fades out only an overlay that is on screen, and sets it to GONE when the fade ends.
    if (lightBoxOverlay == null) {
      lightBoxOverlay = getActivity().findViewById(R.id.lightboxOverlay);
    }

    if (lightBoxOverlay == null) {
      return;
    }

    if (lightBoxOverlay.isShown()) {
      lightBoxOverlay.clearAnimation();

      Animation fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_lightbox);
      fadeOutAnimation.setAnimationListener(new SimpleAnimationListener() {
        @Override public void onAnimationEnd(Animation animation) {
          lightBoxOverlay.setVisibility(View.GONE);
        }
      });

      lightBoxOverlay.startAnimation(fadeOutAnimation);
    }
  }

  /**
   * Active only while the back button is shown. Pressing shows the small logo, and releasing or
   * cancelling restores the big logo on a maximized phone in portrait and the title logo
   * otherwise. It returns false so the click still reaches the click listener.
   */
  private View.OnTouchListener logoTouchListener = new View.OnTouchListener() {
    @Override public boolean onTouch(View view, MotionEvent event) {
      if (!menuWrapperBackButton.isShown()) {
        return false;
      }

      boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
      boolean isTablet = getResources().getBoolean(R.bool.isTablet);

      boolean bigLogo = isPortrait && !isTablet && !isMinimized();

      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          titleLogoImageView.setImageResource(R.drawable.ic_main_logo_small);

          break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
          int drawableId = bigLogo == false ? R.drawable.logo_main_title : R.drawable.ic_main_logo_big;
          titleLogoImageView.setImageResource(drawableId);

          break;
      }

      return false;
    }
  };

  @Override public boolean isMinimized() {
    return isMinimized;
  }

  /**
   * Closes the panel immediately, without animation, and leaves the lightbox and the gear icon
   * untouched.
   */
  @Override public void clearOptionView() {
    if (optionContainer != null) {
      optionContainerScrollView.setVisibility(View.GONE);
      optionContainer.removeAllViews();
    }
  }
}
