/*
 * Shows a popup overlay that steps through the help screens of a category, or through single push
 * or SpritSpion screens built on the spot. Screens are chosen through HelpConfiguration, then
 * filled with text and image contents, with buttons set by the screen's Mode. A screen may also
 * get a copy of its target view, placed over the real one, and a highlighter image. Clicks from
 * the buttons, the content area and the target copy all reach onClick, which tells them apart by
 * view tag. The popup is created lazily on the first screen and dismissed when the fade-out ends.
 */
package de.valbenix.radioapp.help;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.IMenuBar;
import de.valbenix.radioapp.configuration.HelpConfiguration;
import de.valbenix.radioapp.help.model.ContentVO;
import de.valbenix.radioapp.help.model.HelpScreenCategoryVO;
import de.valbenix.radioapp.help.model.HelpScreenVO;
import de.valbenix.radioapp.help.model.ImageVO;
import de.valbenix.radioapp.help.model.TargetVO;
import de.valbenix.radioapp.help.model.TextVO;
import de.valbenix.radioapp.util.FontUtil;
import de.valbenix.radioapp.util.Log;

import java.util.ArrayList;

public class HelpManager implements View.OnClickListener {

    /**
     * Selects which button is shown, and whether a tap on the content area advances (OK and NEXT)
     * or closes (CLOSE); YES_NO disables content taps.
     */
    public static enum Mode {
        OK, NEXT, YES_NO, CLOSE
    }

    private static final String OBJECT_TAG_HIGHLIGHTED_OBJECT = "highlightedObject";
    private static final String OBJECT_TAG_YES = "yes";
    private static final String OBJECT_TAG_NO = "no";
    public static final String KEY_SHOW_HELP = "showHelp";
    /**
     * -1 means before the first screen; showNextHelpScreen increments before reading, so the first
     * call shows index 0.
     */
    private int currentHelpScreensIndex;

    private Activity activity;

    private HelpScreenVO currentHelpScreen;
    private HelpScreenCategoryVO helpScreenCategory;

    /**
     * When set, screens already recorded are shown again, except those marked
     * show-only-first-time.
     */
    private boolean forceShowHelp;
    private boolean isVisible;

    private HelpConfiguration helpConfig;
    private AlphaAnimation fadeOutAnimation;
    private AlphaAnimation fadeInAnimation;
    private RelativeLayout helpOverlay;
    private RelativeLayout helpOverlayAnimationWrapper;
    private LinearLayout contentContainer;
    /**
     * Copy of the target view inflated from its layout and placed over the real view; null when
     * the screen has no target.
     */
    private View currentOverlayTargetView;
    private View layout;
    private RelativeLayout helpOverlayWrapper;
    private PopupWindow popup;
    private ImageView targetHighlighter;

    /**
     * initLayout must run before initViews, because the views are looked up inside the inflated
     * layout; the popup itself is not created until a screen is shown.
     */
    public HelpManager(Activity pActivity, boolean pForceHelp,
            HelpScreenCategoryVO pCategory) {
        activity = pActivity;
        isVisible = false;
        helpScreenCategory = pCategory;

        helpConfig = new HelpConfiguration();
        currentHelpScreensIndex = -1;
        forceShowHelp = pForceHelp;

        initLayout();
        initViews();
        initAnimations();
    }

    /**
     * Force defaults to false and is overridden only by a KEY_SHOW_HELP entry in a restored state
     * bundle.
     */
    public HelpManager(Activity pActivity, Bundle pSavedInstanceState,
            HelpScreenCategoryVO pCategory) {
        this(pActivity, false, pCategory);
        if (pSavedInstanceState != null) {
            forceShowHelp = pSavedInstanceState.getBoolean(KEY_SHOW_HELP,
                    false);
        }
    }

    /**
     * Display.getSize is missing on old platforms, which then throw NoSuchMethodError; the
     * deprecated width and height getters fill the point instead.
     */
    private static Point getDisplaySize(final Display display) {
        final Point point = new Point();
        try {
            display.getSize(point);
        } catch (NoSuchMethodError ignore) { // Older device
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        return point;
    }

    /**
     * Checks if the help for the provided help screen has to be shown.
     * 
     * @param pHelpScreen
     *            the help screen which has to be checked.
     * @return true if the help for the provided help screen has to be shown.
     *         False otherwise.
     */
    private boolean hasToShowHelpOverlay(HelpScreenVO pHelpScreen) {
        // The result is whatever HelpConfiguration returns for this category and page; true means
        // the screen is shown.
        boolean seenHelp = helpConfig.getShowHelpForPage(
                helpScreenCategory.getCategory(), pHelpScreen.getPage());
        return seenHelp;
    }

    /**
     * Marks the page through setHasNotSeenHelpForPage and persists it at once with store(), so a
     * later skip check in showNextHelpScreen sees it.
     */
    private void saveHasSeenHelpScreen(HelpScreenVO pHelpScreen) {
        helpConfig.setHasNotSeenHelpForPage(helpScreenCategory.getCategory(),
                pHelpScreen.getPage());
        helpConfig.store();
    }

    /**
     * isVisible is set only when the delayed runnable runs, 100 ms later, and that runnable starts
     * the sequence at the current index.
     */
    public void showOverlay() {
        if (!isVisible) {
            Handler h = new Handler();
            h.postDelayed(new Runnable() {

                @Override
                public void run() {
                    isVisible = true;
                    showNextHelpScreen();
                }
            }, 100);
        }
    }

    /**
     * The fade-out's end listener does the actual cleanup and popup dismissal; the index reset
     * lets a later showOverlay start again from the first screen.
     */
    public void hideOverlay() {
        if (isVisible) {
            helpOverlayAnimationWrapper.startAnimation(fadeOutAnimation);
        }
        currentHelpScreensIndex = -1;
        isVisible = false;
    }

    /**
     * Records the current screen before hiding, so it is treated as seen on later checks.
     */
    public void hideOverlay(boolean pHasSeen) {
        if (currentHelpScreen != null) {
            saveHasSeenHelpScreen(currentHelpScreen);
        }
        hideOverlay();
    }

    /**
     * Shows the next help screen
     */
    private void showNextHelpScreen() {
        // Returns without hiding when the category was cleared by clearHelpScreens.
        if (helpScreenCategory == null) {
            return;
        }
        // The outgoing screen is recorded and its copy and contents removed before the next one is
        // built.
        if (currentHelpScreen != null) {
            saveHasSeenHelpScreen(currentHelpScreen);
            resetView();
        }

        // Example with three screens: index goes -1 to 0, 1, 2; the fourth call makes it 3, which
        // is not below 3, so the overlay hides.
        currentHelpScreensIndex++;
        if (currentHelpScreensIndex < helpScreenCategory
                .getAmountOfHelpScreens()) {
            currentHelpScreen = helpScreenCategory
                    .getHelpScreenAtIndex(currentHelpScreensIndex);
            // Skip if the help screen doesn't have to be shown, unless
            // help is forced and the screen isn't limited to the first
            // time.
            if (!hasToShowHelpOverlay(currentHelpScreen)
                    && (!forceShowHelp || currentHelpScreen
                            .isShowOnlyFirstTime())) {
                // Recursion skips any number of consecutive unshown screens; each recursive call
                // records the skipped screen through the branch at the top.
                showNextHelpScreen();
            } else {
                if (popup == null) {
                    createPopup();
                }

                if (currentHelpScreen.hasTarget()) {
                    // The content stays hidden until the delayed runnable in initTarget has
                    // positioned the target copy, then shows it.
                    helpOverlayWrapper.setVisibility(View.INVISIBLE);
                }

                initButtons(currentHelpScreen);
                initContents();
                initTarget();
            }
        } else {
            hideOverlay(true);
        }
    }

    /**
     * Only TextVO and ImageVO contents produce views; any other ContentVO subtype is passed over.
     */
    private void initContents() {
        ArrayList<ContentVO> contents = currentHelpScreen.getContents();
        setContentContainerPosition(currentHelpScreen.hasTarget());
        for (ContentVO content : contents) {
            if (content instanceof TextVO) {
                TextVO textContent = (TextVO) content;
                View view = LayoutInflater.from(activity).inflate(
                        R.layout.include_help_overlay_text, null);

                TextView text = (TextView) view
                        .findViewById(R.id.helpOverlayHelpText);
                text.setText(textContent.getText());
                text.setTypeface(FontUtil.getNoteworthyFont(activity),
                        Typeface.BOLD);

            contentContainer.addView(view);
            } else if (content instanceof ImageVO) {
                ImageVO imageViewContent = (ImageVO) content;
                View view = LayoutInflater.from(activity).inflate(
                        R.layout.include_help_overlay_image, null);

                ImageView imageView = (ImageView) view
                        .findViewById(R.id.helpOverlayImage);
                imageView.setImageResource(imageViewContent.getResID());

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView
                        .getLayoutParams();
                // The weight shares the image row's width with its siblings in the inflated
                // LinearLayout.
                params.weight = imageViewContent.getWeight();
                imageView.setLayoutParams(params);
                ((LinearLayout) view).setGravity(imageViewContent
                        .getParsedGravity());

                contentContainer.addView(view);
            }
        }
    }

	private void initTarget() {
        if (currentHelpScreen.hasTarget()) {
            // All three must hold; only then are the 5 px adjustments and the minimize animation
            // used below.
            boolean menuIsHidden = isTargetInMenu() && isSmartphonePortrait()
                    && isMenuMinimized();
            final boolean isMenuHidden = menuIsHidden;

            final TargetVO target = currentHelpScreen.getTarget();
            int coordinates[] = { 0, 0 };

            // Resolves the highlighter drawable by its resource name at run time; getIdentifier
            // yields 0 when no drawable has that name.
            int ressourcesID = activity.getResources().getIdentifier(
                    target.getHighlighterName(), "drawable",
                    activity.getPackageName());
            Log.d("Help", "ID: " + ressourcesID);

            targetHighlighter.setImageResource(ressourcesID);

            // Screen position of the live view; it serves as the first guess for the copy's
            // margins before layout.
            target.getView().getLocationOnScreen(coordinates);

            int layoutId = target.getLayoutID();

            ViewGroup emptyLayout = (ViewGroup) LayoutInflater.from(activity)
                    .inflate(layoutId, null);

            // Copy of the target view taken from a fresh inflation of its layout
            currentOverlayTargetView = emptyLayout.findViewById(target.getView()
                    .getId());

            if (currentOverlayTargetView != null) {
                // Kept invisible until the delayed runnable has corrected its position.
                currentOverlayTargetView.setVisibility(View.INVISIBLE);
                RelativeLayout.LayoutParams paramsTarget = new RelativeLayout.LayoutParams(
                        target.getView().getWidth(), target.getView()
                                .getHeight());
                paramsTarget.setMargins(coordinates[0], coordinates[1], 0, 0);
                currentOverlayTargetView.setLayoutParams(paramsTarget);

                // Removing the view before adding it to the help overlay
                ViewGroup parent = ((ViewGroup) currentOverlayTargetView
                        .getParent());
                // A freshly inflated view still belongs to its inflated parent and must be
                // detached before it can be added to the overlay.
                parent.removeView(currentOverlayTargetView);

                helpOverlayAnimationWrapper.addView(currentOverlayTargetView);
                currentOverlayTargetView.setTag(OBJECT_TAG_HIGHLIGHTED_OBJECT);
                // Tapping the copy goes to onClick, which hides the overlay and clicks the real
                // view.
                currentOverlayTargetView.setOnClickListener(this);

                if (currentOverlayTargetView instanceof Button) {
                    // -1 means no alternative drawable; otherwise the copy's button background is
                    // replaced.
                    if (-1 != target.getTargetDrawable()) {
                        ((Button) currentOverlayTargetView)
                                .setBackgroundResource(target
                                        .getTargetDrawable());
                    }
                }
            }

            RelativeLayout.LayoutParams paramsHighlighter = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            int highlighterMagicNumberX = 0;
            Drawable highlighterImage = targetHighlighter.getDrawable();

            TargetVO.ETargetHighlighter highlighter = target.getHighlighter();

            // Example: with the target at x 100 and 50 wide, the base is 100 + 50/2.5 = 120; for
            // LEFT with a highlighter 70 wide the shift is 70/1.4 = 50, giving a left margin of
            // 70.
            if (highlighter == TargetVO.ETargetHighlighter.LEFT) {
                highlighterMagicNumberX = (int) (highlighterImage
                        .getMinimumWidth() / 1.4);
            } else if (highlighter == TargetVO.ETargetHighlighter.RIGHT_HEAVY) {
                highlighterMagicNumberX = 0;
            } else if (highlighter == TargetVO.ETargetHighlighter.RIGHT_LIGHT) {
                highlighterMagicNumberX = highlighterImage.getMinimumWidth() / 8;
            }

            paramsHighlighter.setMargins(
                    (int) (coordinates[0] + target.getView().getWidth() / 2.5)
                            - highlighterMagicNumberX,
                    coordinates[1] + (isMenuHidden ? 0 : 10), 0, 0);
            targetHighlighter.setLayoutParams(paramsHighlighter);

            Handler h = new Handler();
            // Runs after layout, so both the real view and the copy report their final screen
            // positions.
            h.postDelayed(new Runnable() {

                @Override
                public void run() {
                    int iconCoordinates[] = { 0, 0 };
                    int overlayCoordinates[] = { 0, 0 };

                    target.getView().getLocationOnScreen(iconCoordinates);
                    if (currentOverlayTargetView != null) {
                        currentOverlayTargetView
                                .getLocationOnScreen(overlayCoordinates);
                    }

                    // The difference is where the copy landed compared with the real view, caused
                    // by the popup's own offset.
                    int offsetX = overlayCoordinates[0] - iconCoordinates[0];
                    int offsetY = overlayCoordinates[1] - iconCoordinates[1];

                    int highlighterPosX = overlayCoordinates[0] - offsetX;
                    // Example: the icon at y 200 and the copy laid out at 250 give an offset of
                    // 50, so the margin becomes 150 and the copy moves up onto the icon. The x
                    // value reduces to the icon's own screen x.
                    int highlighterPosY = iconCoordinates[1] - offsetY;

                    RelativeLayout.LayoutParams paramsTarget = new RelativeLayout.LayoutParams(
                            target.getView().getWidth(), target.getView()
                                    .getHeight());
                    paramsTarget.setMargins(highlighterPosX
                            - (isMenuHidden ? 5 : 0), highlighterPosY
                            - (isMenuHidden ? 5 : 0), 0, 0);
                    Log.d("Help", "posX: " + highlighterPosX + " posY: "
                            + highlighterPosY);
                    if (currentOverlayTargetView != null) {
                        currentOverlayTargetView.setLayoutParams(paramsTarget);
                    }

                    Animation a;
                    // When minimized, the minimize animation runs on both the highlighter and the
                    // copy; otherwise only the copy fades from half to full opacity over 200 ms
                    // and keeps the end state.
                    if (isMenuHidden) {
                        a = AnimationUtils.loadAnimation(activity,
                                R.anim.minimize_logo);
                        targetHighlighter.startAnimation(a);
                    } else {
                        a = new AlphaAnimation(0.5f, 1.0f);
                        a.setDuration(200);
                        a.setFillAfter(true);
                    }
                    if (currentOverlayTargetView != null) {
                        currentOverlayTargetView.startAnimation(a);
                        currentOverlayTargetView.setVisibility(View.VISIBLE);
                    }

                    targetHighlighter.setVisibility(View.VISIBLE);
                    helpOverlayWrapper.setVisibility(View.VISIBLE);
                }
            }, 100);

        } else {
            Log.d("Help", "No target");
            // Removes the highlighter from layout so that a highlighter from an earlier screen is
            // not left showing.
            targetHighlighter.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        ViewGroup viewContent = (ViewGroup) layout;
        helpOverlay = (RelativeLayout) viewContent
                .findViewById(R.id.includeHelpOverlay);

        helpOverlayAnimationWrapper = (RelativeLayout) viewContent
                .findViewById(R.id.helpOverlayAnimationWrapper);
        contentContainer = (LinearLayout) viewContent
                .findViewById(R.id.helpOverlayContentContainer);
        targetHighlighter = (ImageView) viewContent
                .findViewById(R.id.helpOverlayTargetHighlighter);
        helpOverlayWrapper = (RelativeLayout) viewContent
                .findViewById(R.id.helpOverlayContentWrapper);

    }

    /**
     * The top margin comes from one of two dimension resources, depending on whether a target is
     * present; the scroll reset starts each screen's text at its top.
     */
    private void setContentContainerPosition(boolean pHasTarget) {
        ScrollView sv = (ScrollView) helpOverlay
                .findViewById(R.id.helpOverlayScrollView);

        int marginTopId = pHasTarget ? R.dimen.help_text_wrapper_margin_top
                : R.dimen.help_text_wrapper_margin_top_no_target;

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) sv
                .getLayoutParams();
        layoutParams.topMargin = (int) activity.getResources().getDimension(
                marginTopId);

        sv.setLayoutParams(layoutParams);
        sv.scrollTo(0, 0);

    }

    /**
     * Buttons not matching the mode lose their tag and listener as well as being hidden, so an
     * invisible button cannot trigger onClick.
     */
    private void initButtons(HelpScreenVO pCurrentHelpScreen) {
        Mode mode = pCurrentHelpScreen.getMode();

        ImageView imgvClose = (ImageView) helpOverlay
                .findViewById(R.id.helpOverlayCloseButton);
        initButton(mode, Mode.CLOSE, imgvClose);

        ImageView imgvOk = (ImageView) helpOverlay
                .findViewById(R.id.helpOverlayOkButton);
        initButton(mode, Mode.OK, imgvOk);

        ImageView imgvNext = (ImageView) helpOverlay
                .findViewById(R.id.helpOverlayNextButton);
        initButton(mode, Mode.NEXT, imgvNext);

        boolean yes_no = mode == Mode.YES_NO;
        LinearLayout yesNoLayout = (LinearLayout) helpOverlay
                .findViewById(R.id.helpOverlayYesNoButtonWrapper);
        ImageView imgvYes = (ImageView) helpOverlay
                .findViewById(R.id.helpOverlayYesButton);
        ImageView imgvNo = (ImageView) helpOverlay
                .findViewById(R.id.helpOverlayNoButton);
        yesNoLayout.setVisibility(yes_no ? View.VISIBLE : View.INVISIBLE);
        // The yes and no buttons carry string tags rather than Mode values, so onClick handles
        // them in its string branch.
        imgvYes.setTag(yes_no ? OBJECT_TAG_YES : null);
        imgvYes.setOnClickListener(yes_no ? this : null);

        imgvNo.setTag(yes_no ? OBJECT_TAG_NO : null);
        imgvNo.setOnClickListener(yes_no ? this : null);
    }

    /**
     * Called once per Mode button, so the content-area settings at the bottom are written three
     * times with the same result.
     */
    private void initButton(Mode pMode, Mode pShowModus, ImageView pButton) {
        boolean showButton = pMode == pShowModus;

        pButton.setVisibility(showButton ? View.VISIBLE : View.INVISIBLE);
        pButton.setTag(showButton ? pShowModus : null);
        pButton.setOnClickListener(showButton ? this : null);

        if (pMode != Mode.YES_NO) {
            helpOverlayWrapper.setOnClickListener(this);
            contentContainer.setOnClickListener(this);
            // OK maps to NEXT here, so in OK and NEXT modes a tap anywhere on the content
            // advances, and in CLOSE mode it closes.
            Mode tag = pMode != Mode.CLOSE ? Mode.NEXT : Mode.CLOSE;
            contentContainer.setTag(tag);
            helpOverlayWrapper.setTag(tag);
        } else {
            helpOverlayWrapper.setOnClickListener(null);
            contentContainer.setOnClickListener(null);
        }
    }

    private void initAnimations() {
        // The fade-in lasts 500 ms and the fade-out 600 ms; both keep their final alpha because
        // fill-after is set.
        fadeInAnimation = new AlphaAnimation(0, 1);
        fadeOutAnimation = new AlphaAnimation(1, 0);

        fadeInAnimation.setDuration(500);
        fadeInAnimation.setFillAfter(true);

        fadeOutAnimation.setDuration(600);
        fadeOutAnimation.setFillAfter(true);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Runs only after the fade-out, so the content stays visible while fading; then
                // the copy and contents are removed and the popup, if one was shown, dismissed.
                resetView();
                if (popup != null) {
                    popup.dismiss();
                    popup = null;
                }
                helpOverlay.clearAnimation();
            }
        });

    }

    private void initLayout() {
        layout = LayoutInflater.from(activity).inflate(
                R.layout.include_help_overlay, null);

    }

    /**
     * The popup covers the display below the content root's top edge. Example: a 1920 px display
     * with the content starting at 75 gives a height of 1845, shown at y 75.
     */
    private void createPopup() {
        View rootview = activity.getWindow().findViewById(
                android.R.id.content);
        int top = rootview.getTop();
        Point p = getDisplaySize(activity
                .getWindowManager().getDefaultDisplay());

        int width = p.x;
        int height = p.y - top;

        // Focusable, so the popup takes input while shown.
        popup = new PopupWindow(layout, width, height, true);

        try {
            // A RuntimeException from showing the popup is printed and swallowed, and the fade-in
            // is started regardless.
            popup.showAtLocation(layout, Gravity.NO_GRAVITY, 0, top);
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }

        helpOverlayAnimationWrapper.startAnimation(fadeInAnimation);
    }

    /**
     * A null listener is passed over silently, for example on help screens whose decidable was
     * never set.
     */
    private void notificateIHelpDecidable(IHelpDecidable pListener,
            boolean pDecision, HelpConfiguration.EHelpPage pPage) {
        if (pListener != null) {
            pListener.helpDecision(pDecision, pPage);
        }
    }

    /**
     * Safe to call with nothing shown: both steps check for null first.
     */
    private void resetView() {
        if (currentOverlayTargetView != null) {
            ViewGroup parent = ((ViewGroup) currentOverlayTargetView
                    .getParent());
            parent.removeView(currentOverlayTargetView);
            currentOverlayTargetView = null;
        }
        if (contentContainer != null) {
            contentContainer.removeAllViews();
        }
    }

    /**
     * Nulling the category makes later showNextHelpScreen calls return at once, until a new
     * HelpManager is built.
     */
    public void clearHelpScreens() {
        hideOverlay();
        if (helpOverlayWrapper != null && contentContainer != null) {
            contentContainer.setTag(null);
            contentContainer.setOnClickListener(null);

            helpOverlayWrapper.setTag(null);
            helpOverlayWrapper.setOnClickListener(null);
        }
        helpScreenCategory = null;
        currentHelpScreen = null;
        currentHelpScreensIndex = -1;
    }

    /**
     * Needs a view with id menuFragment in the activity whenever the current screen has a target,
     * since its result is searched for the target's id.
     */
    private boolean isTargetInMenu() {
        ViewGroup subMenu = (ViewGroup) activity
                .findViewById(R.id.menuFragment);

        View v = null;
        if (currentHelpScreen != null && currentHelpScreen.hasTarget()) {
            v = subMenu.findViewById(currentHelpScreen.getTarget().getView()
                    .getId());
        }

        return v != null;
    }

    private boolean isSmartphonePortrait() {
        // A device is treated as a smartphone when the isTablet bool resource is false.
        boolean isPortrait = !activity.getResources().getBoolean(
                R.bool.isTablet)
                && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        return isPortrait;
    }

    public boolean isVisible() {
        return isVisible;
    }

    /**
     * Moves only on a real change. After showOverlay the flag is set at once here, although the
     * screen itself appears 100 ms later.
     */
    public void setVisible(boolean pIsVisible) {
        if (pIsVisible && !this.isVisible) {
            showOverlay();
        } else if (!pIsVisible && this.isVisible) {
            hideOverlay();
        }

        this.isVisible = pIsVisible;
    }

    @Override
    public void onClick(View v) {
        // Mode tags come from buttons and the content area; any other tag is compared as a string,
        // so each view routed here must carry a non-null tag.
        if (v.getTag() instanceof Mode) {
            Mode m = (Mode) v.getTag();
            if (m != null) {
                if (m == Mode.OK || m == Mode.NEXT) {
                    showNextHelpScreen();
                } else if (m == Mode.CLOSE) {
                    hideOverlay(true);

                }
            }
        } else {
            String tag = v.getTag().toString();
            if (tag.equals(OBJECT_TAG_HIGHLIGHTED_OBJECT)) {
                // The overlay is hidden and recorded before the real target is clicked, so the
                // real target's click action runs with the help already dismissed.
                hideOverlay(true);

                // Perform click on highlighted object
                if (currentHelpScreen != null
                        && currentHelpScreen.getTarget() != null) {
                    currentHelpScreen.getTarget().getView().performClick();
                }
            } else if (tag.equals(OBJECT_TAG_YES)) {
                // The listener receives the decision and the screen's page, then the sequence
                // moves on as after any other screen.
                notificateIHelpDecidable(currentHelpScreen.getDecidable(), true,
                        currentHelpScreen.getPage());

                showNextHelpScreen();
            } else if (tag.equals(OBJECT_TAG_NO)) {
                notificateIHelpDecidable(currentHelpScreen.getDecidable(),
                        false, currentHelpScreen.getPage());

                showNextHelpScreen();
            }
        }
    }

    /**
     * Builds a single CLOSE screen with one text and shows it directly; this bypasses the
     * category, its index and the seen check.
     */
    public void showSpritSpionOverlay(Context pContext) {
        HelpScreenVO spritSpionHelpScreen = new HelpScreenVO();
        spritSpionHelpScreen.setMode(Mode.CLOSE);
        ArrayList<ContentVO> spritSpionContent = new ArrayList<ContentVO>();
        TextVO spritSpionText = new TextVO(pContext.getResources().getString(
                R.string.help_spritspion));
        spritSpionContent.add(spritSpionText);
        spritSpionHelpScreen.setContens(spritSpionContent);

        currentHelpScreen = spritSpionHelpScreen;

        if (popup == null) {
            createPopup();
        }
        initButtons(spritSpionHelpScreen);
        initContents();
        initTarget();

        isVisible = true;
        // A tap on the popup layout hides the overlay without recording any page as seen.
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideOverlay();
            }
        });
    }

    public void showPushOverlay(Context pContext, IHelpDecidable pDecidable) {
        ArrayList<ContentVO> contents = new ArrayList<ContentVO>();
        ImageVO pushImage = new ImageVO();
        pushImage.setResID(R.drawable.help_icon_notification);

        TypedValue outValue = new TypedValue();
        // The weight is stored as a float dimension resource, so TypedValue is used to read its
        // raw value.
        pContext.getResources().getValue(R.dimen.help_dimen_image_weight_push,
                outValue, true);

        float f = outValue.getFloat();
        pushImage.setWeight(f);
        pushImage.setGravity(ImageVO.EGravity.CENTER);

        TextVO pushText = new TextVO(pContext.getResources().getString(
                R.string.help_home_push_notifications));

        contents.add(pushImage);
        contents.add(pushText);

        HelpScreenVO hs = new HelpScreenVO();
        hs.setMode(Mode.YES_NO);
        // Setting the page lets the decidable listener know which question was answered.
        hs.setPage(HelpConfiguration.EHelpPage.PUSH);
        hs.setContens(contents);
        hs.setDecidable(pDecidable);
        currentHelpScreen = hs;

        if (popup == null) {
            createPopup();
        }
        initButtons(hs);
        initContents();
        initTarget();
        isVisible = true;
    }

    /**
     * False unless the activity implements IMenuBar and currently has a menu.
     */
    private boolean isMenuMinimized() {
        boolean isMenuMinimized = false;
        if (activity instanceof IMenuBar) {
            IMenuBar menuBar = (IMenuBar) activity;
            if (menuBar.getMenu() != null) {
                isMenuMinimized = menuBar.getMenu().isMinimized();
            }
        }
        return isMenuMinimized;
    }
}
