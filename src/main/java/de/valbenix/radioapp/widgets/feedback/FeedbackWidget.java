/*
 * Implements a chat-like input widget where the user either types a message or holds a button to
 * record a voice note, sends it, and sees the reply in a bubble. One integer, viewState, drives
 * the widget. setViewState calls onViewStateChanged only on a real change, and that method
 * dispatches on the old state to a per-state handler that shows, hides, enables and animates the
 * child views for the new state. Focus, text, keyboard and touch listeners move the state forward.
 * Submissions go to an IFeedbackWidgetController together with submitListener, whose callbacks
 * lead through transmitting to a feedback state or back to normal. When a voice recorder is set, a
 * PermissionDelegate must also be set before the first button press, since onStartRecording uses
 * it without a check.
 */
package de.valbenix.radioapp.widgets.feedback;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import de.valbenix.radioapp.feedbackwidget.R;
import de.valbenix.radioapp.manager.SoundManager;
import de.valbenix.radioapp.widgets.ToolTipToast;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Feedback Widget
 */
public class FeedbackWidget extends FrameLayout {
    private final static String TAG = FeedbackWidget.class.getSimpleName();

    /**
     * Values of viewState. onViewStateChanged handles transitions by old state, and pairs marked
     * invalid there still change the field but touch no views. The two wait and two feedback
     * variants share a handler as old states but differ as targets; for example, only the voice
     * wait shows the recorded time and mic.
     */
    private final static int VIEW_STATE_NORMAL                             = 0;
    private final static int VIEW_STATE_EDIT_TEXT_FOCUS                    = 1;
    private final static int VIEW_STATE_EDIT_TEXT_CONTAIN_CONTENT          = 2;
    private final static int VIEW_STATE_RECORDING                          = 3;
    private final static int VIEW_STATE_WAIT_FOR_START_TRANSMITTING        = 4;
    private final static int VIEW_STATE_WAIT_FOR_START_TRANSMITTING_VOICE  = 5;
    private final static int VIEW_STATE_TRANSMITTING                       = 6;
    private final static int VIEW_STATE_FEEDBACK                           = 7;
    private final static int VIEW_STATE_FEEDBACK_VOICE                     = 8;

    /**
     * Stored under SUBMIT_BUNDLE_KEY__TYPE in the Bundle passed to the controller.
     * submitListener.onSubmitComplete reads the same key back from its result bundle to choose
     * between the text and voice feedback states.
     */
    public  final static int SUBMIT_TYPE_TEXT                = 1;
    public  final static int SUBMIT_TYPE_VOICE               = 2;

    /**
     * For text the data value is the trimmed message; for voice it is the recorder's Uri converted
     * to a string.
     */
    public  final static String SUBMIT_BUNDLE_KEY__TYPE      = "feedback_type";
    public  final static String SUBMIT_BUNDLE_KEY__DATA      = "feedback_data";

    /**
     * Drawable state sets handed to buttonImageView.setImageState so the button's drawable can
     * change its look by state. The empty set selects the default look used in the normal and
     * plain focus states.
     */
    private final int[] BUTTON_STATE_NORMAL                       = new int[] {};
    private final int[] BUTTON_STATE_CONTAIN_TEXT                 = new int[] {R.attr.state_contain_text};
    private final int[] BUTTON_STATE_VOICE_RECORDING              = new int[] {R.attr.state_voice_recording};

    /**
     * Millisecond timings: 300 for the margin expand and collapse, 700 before the first keyboard
     * check after focus, and 300 for scroll helper height changes.
     */
    private final int ANIMATION_EXPAND_DURATION                   = 300;
    private final int ANIMATION_SCROLL_HELPER_EXPAND_START_OFFSET = 700;
    private final int ANIMATION_SCROLL_HELPER_EXPAND_DURATION     = 300;

    /**
     * Inflated into this widget unless the widget_layout attribute names another layout. Any
     * replacement must provide the ids looked up in initUiReferences, and at least the wrapper and
     * the button, which are used without null checks.
     */
    private final int DEFAULT_LAYOUT                              = R.layout.feedback_widget;

    // UI elements
    private String inputHintText;
    private int widgetLayout                                      = DEFAULT_LAYOUT;
    /**
     * Right-hand drawable of the swipe hint, put back whenever the hint is reset after the voice
     * wait state removed it.
     */
    private int swipeToCancelDrawableRightResourceId;

    private View progressBar;
    private TextView feedbackBubbleTextView;
    private View feedbackBubbleWrapper;
    private FeedbackWidgetEditText editText;
    private TextView timeTextView;
    private TextView userInputBubbleTextView;
    private TextView userInputBubbleTimeTextView;
    private View userInputBubbleTimeMicView;
    private View userInputBubbleWrapper;
    private TextView swipeToCancelTextView;
    private ImageView buttonImageView;
    private View widgetWrapper;
    private View scrollHelper;

    /**
     * Change this only through setViewState, so that the matching view updates run.
     */
    private int viewState                                         = VIEW_STATE_NORMAL;
    /**
     * A press on the button shorter than this many seconds discards the recording instead of
     * submitting it. With 2, a 1999 ms hold is discarded and a 2000 ms hold is sent.
     */
    private int minimumRecordingTimeInSeconds                     = 2;
    /**
     * Nearest ScrollView ancestor, cached by the callers of getParentScrollView and returned by it
     * afterwards, so the tree walk only repeats until one is found.
     */
    private ScrollView parentScrollView;
    /**
     * Created on the main looper at the first recorder start and reused afterwards. It runs
     * recordTickerRunnable once per second.
     */
    private Handler recordingLengthHandler;
    /**
     * Set when recording starts, then overwritten as scratch by getFormatedRecordedTime with each
     * duration.
     */
    private Date recordedDate;
    private SimpleDateFormat timeSimpleDateFormat;
    private GestureDetector gestureDetector;
    private PermissionDelegate permissionDelegate;

    /**
     * Refreshed on every global layout by keyboardIsVisibleGlobalLayoutListener. The delayed
     * scroll in startScrollFocusAnimation waits until this becomes true.
     */
    private boolean isKeyboardVisible                             = false;
    /**
     * Resting left and right margin of the wrapper, read from the layout in init. Collapsing
     * animates back to this value; expanding animates to 0.
     */
    private int offsetMargin;
    private boolean debug;
    /**
     * Carries the tooltip choice from onAbortRecoding to resetViewToNormalAfterAbortRecording.
     * That method runs inside setViewState and cannot receive it as an argument.
     */
    private boolean showInfoTooltipOnAbortRecording;
    /**
     * Set by the focus listener when focus changes during the waiting, transmitting, text-content
     * or recording states. When true, reaching normal or a feedback state from transmission also
     * collapses the widget.
     */
    private boolean collapseWidgetOnFeedback;
    /**
     * Set true by a button ACTION_DOWN and set false by the next ACTION_DOWN seen by the
     * ScrollView locking listener. The gesture listener uses it to tell a tap on the button from a
     * tap elsewhere.
     */
    private boolean startedTouchFromButton;

    /**
     * Latest long-press tooltip, kept so it can be cancelled before a new one is shown or when the
     * button is pressed again.
     */
    private Toast infoToast;

    private IFeedbackWidgetController feedbackWidgetController;
    private IFeedbackVoiceRecorder voiceRecorder;

    /**
     * All three constructors end in init. Only the XML ones pass attributes, so the code-only
     * constructor always uses the default layout and no custom hint.
     */
    public FeedbackWidget(Context context) {
        super(context);
        init(context, null, 0);
    }

    public FeedbackWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public FeedbackWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Attributes are parsed before inflation because they can replace the layout, and a resource
     * id of 0 falls back to the default. View references are resolved right after inflation,
     * before the EditText and button listeners that need them are attached.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        parseAttributes(context, attrs, defStyle);
        if(widgetLayout == 0){
            widgetLayout = DEFAULT_LAYOUT;
        }

        // Inflate layout
        inflate(context, widgetLayout, this);
        // FOCUS_BEFORE_DESCENDANTS lets this widget take focus ahead of its EditText, so the
        // requestFocus in resetViewToNormalAfterAbortRecording puts focus on the widget itself.
        setFocusable(true);
        setFocusableInTouchMode(true);
        setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
        initUiReferences();
        initEditText();

        if(swipeToCancelTextView != null){
            swipeToCancelDrawableRightResourceId = R.drawable.ic_arrow_left_grey_large;
            swipeToCancelTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, swipeToCancelDrawableRightResourceId, 0);
        }
        buttonImageView.setOnTouchListener(buttonTouchListener);
        // The cast requires the wrapper's parent to be a RelativeLayout. Its left margin at this
        // moment becomes the collapsed inset for every later margin animation.
        offsetMargin = ((RelativeLayout.LayoutParams)widgetWrapper.getLayoutParams()).leftMargin;

        gestureDetector = new GestureDetector(context, tapGestureListener);

        // isInEditMode is true inside the layout editor, where the sound manager is skipped.
        if (!isInEditMode()) {
            SoundManager.getInstance().preloadSounds(context);
        }
    }

    /**
     * Without attributes, as from the code constructor, the fields keep their defaults. The
     * TypedArray is recycled in finally, so it is released even when a read throws.
     */
    private void parseAttributes(Context context, AttributeSet attrs, int defStyle) {
        if (attrs == null) {
            return;
        }

        // Load attributes
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FeedbackWidget);

        try {
            inputHintText = a.getString(R.styleable.FeedbackWidget_inputHint);
            widgetLayout = a.getResourceId(R.styleable.FeedbackWidget_widget_layout, DEFAULT_LAYOUT);
        } catch (Exception ex) {
            logError(Log.getStackTraceString(ex));
        } finally {
            a.recycle();
        }
    }

    /**
     * Each lookup returns null if a custom layout lacks that id. Most later uses go through
     * null-checked helpers, but the wrapper, button and some text views are dereferenced directly.
     */
    private void initUiReferences() {
        widgetWrapper = findViewById(R.id.feedback_widget_wrapper);
        editText = (FeedbackWidgetEditText)findViewById(R.id.feedback_widget_editText);
        timeTextView = (TextView) findViewById(R.id.feedback_widget_time_textView);
        swipeToCancelTextView = (TextView) findViewById(R.id.feedback_widget_voice_swipe_to_abort_textView);
        buttonImageView = (ImageView) findViewById(R.id.feedback_widget_button);
        userInputBubbleWrapper = findViewById(R.id.feedback_widget_user_input_bubble_wrapper);
        userInputBubbleTextView = (TextView) findViewById(R.id.feedback_widget_user_input_bubble_textView);
        userInputBubbleTimeTextView = (TextView) findViewById(R.id.feedback_widget_user_input_bubble_time_textView);
        userInputBubbleTimeMicView = findViewById(R.id.feedback_widget_user_input_bubble_time_mic);
        progressBar = findViewById(R.id.feedback_widget_progressBar);
        feedbackBubbleWrapper = findViewById(R.id.feedback_widget_feedback_bubble_wrapper);
        feedbackBubbleTextView = (TextView) findViewById(R.id.feedback_widget_feedback_bubble_textView);
        scrollHelper = findViewById(R.id.feedback_widget_scroll_helper);
    }

    /**
     * Wires the focus, keyboard-dismiss and text listeners that drive the edit states. Nothing is
     * wired when the layout has no EditText.
     */
    private void initEditText(){
        if(editText != null) {
            if(inputHintText != null){
                editText.setHint(inputHintText);
            }
            editText.setOnFocusChangeListener(editTextFocusListener);
            editText.setOnKeyboardDisappearListener(onDisappearKeyboardClickListener);
            editText.addTextChangedListener(editTextWatcher);
        }
    }

    /**
     * Sounds are loaded again here because onDetachedFromWindow unloads them, so a widget that is
     * detached and attached again still has them. Keyboard tracking only runs while attached.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isInEditMode()) {
            SoundManager.getInstance().preloadSounds(getContext());
        }

        getViewTreeObserver().addOnGlobalLayoutListener(keyboardIsVisibleGlobalLayoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!isInEditMode()) {
            SoundManager.getInstance().unloadSounds();
        }

        removeOnGlobalLayoutListener(this, keyboardIsVisibleGlobalLayoutListener);
    }

    /**
     * A request for the current state is ignored, so no handler runs twice. The field is updated
     * before the handler runs, so handlers see the new viewState;
     * bindOrRemoveScrollViewTouchListener relies on this.
     */
    private void setViewState(int viewState){
        if(this.viewState != viewState){
            int oldViewState = this.viewState;
            this.viewState = viewState;
            onViewStateChanged(oldViewState, viewState);
        }
    }

    /**
     * Dispatches first on the old state, then each handler switches on the new state. Old states
     * without a case, such as any value outside 0 to 8, cause no view changes.
     */
    private void onViewStateChanged(int oldViewState, int newViewState){
        // Start animations or refresh view elements

        log("onViewStateChanged " + getStatusLogText(oldViewState) + " -> " + getStatusLogText(newViewState));
        switch (oldViewState){
            case VIEW_STATE_NORMAL:
                onViewStateChangedFromNormalState(newViewState);
                break;

            case VIEW_STATE_EDIT_TEXT_FOCUS:
                onViewStateChangedFromEditTextHasFocusState(newViewState);
                break;

            case VIEW_STATE_EDIT_TEXT_CONTAIN_CONTENT:
                onViewStateChangedFromEditTextHasContainTextState(newViewState);
                break;

            case VIEW_STATE_RECORDING:
                onViewStateChangedFromRecordingState(newViewState);
                break;

            case VIEW_STATE_WAIT_FOR_START_TRANSMITTING:
            case VIEW_STATE_WAIT_FOR_START_TRANSMITTING_VOICE:
                onViewStateChangedFromWaitToTransmitting(newViewState);
                break;

            case VIEW_STATE_TRANSMITTING:
                onViewStateChangedFromTransmitting(newViewState);
                break;

            case VIEW_STATE_FEEDBACK:
            case VIEW_STATE_FEEDBACK_VOICE:
                onViewStateChangedFromFeedback(newViewState);
                break;
        }
    }

    /**
     * From normal, only focus and recording have effects. Entering focus binds the ScrollView
     * lock, because viewState already reads EDIT_TEXT_FOCUS when this runs.
     */
    private void onViewStateChangedFromNormalState(int newViewState){
        switch (newViewState){
            case VIEW_STATE_EDIT_TEXT_FOCUS:
                bindOrRemoveScrollViewTouchListener();
                break;

            case VIEW_STATE_EDIT_TEXT_CONTAIN_CONTENT:
                // invalid state change!
                break;

            case VIEW_STATE_RECORDING:
                // Change button state / hide edittext / hide bubbles / show recording infos
                setButtonState(BUTTON_STATE_VOICE_RECORDING);
                setViewVisibilityNullable(editText, View.GONE);
                hideBubbles();
                showRecordingViews();
                break;

            case VIEW_STATE_WAIT_FOR_START_TRANSMITTING:
                // invalid state change!
                break;

            case VIEW_STATE_WAIT_FOR_START_TRANSMITTING_VOICE:
                // invalid state change!
                break;

            case VIEW_STATE_TRANSMITTING:
                // invalid state change!
                break;

            case VIEW_STATE_FEEDBACK:
                // invalid state change!
                break;

            case VIEW_STATE_FEEDBACK_VOICE:
                // invalid state change!
                break;
        }
    }

    /**
     * There is no case for going back to normal. The collapse and helper reset for that move are
     * done by editTextFocusListener itself.
     */
    private void onViewStateChangedFromEditTextHasFocusState(int newViewState){
        switch (newViewState){
            // Typing the first non-blank character switches the button to its send look.
            case VIEW_STATE_EDIT_TEXT_CONTAIN_CONTENT:
                setButtonState(BUTTON_STATE_CONTAIN_TEXT);
                break;

            case VIEW_STATE_RECORDING:
                // Change button state / hide edittext / show recording infos
                setButtonState(BUTTON_STATE_VOICE_RECORDING);
                setViewVisibilityNullable(editText, View.GONE);
                showRecordingViews();
                break;

            case VIEW_STATE_FEEDBACK:
                // invalid state change!
                break;

            case VIEW_STATE_FEEDBACK_VOICE:
                // invalid state change!
                break;
        }
    }

    /**
     * Reached by deleting all text, which goes back to focus, or by submitting, which goes to the
     * text wait state.
     */
    private void onViewStateChangedFromEditTextHasContainTextState(int newViewState){
        switch (newViewState){
            case VIEW_STATE_NORMAL:
                // invalid state change!
                break;

            case VIEW_STATE_EDIT_TEXT_FOCUS:
                setButtonState(BUTTON_STATE_NORMAL);
                break;

            case VIEW_STATE_RECORDING:
                // invalid state change!
                break;

            case VIEW_STATE_WAIT_FOR_START_TRANSMITTING:
                // remove old reply bubble / disable editText / collapse widget / hide mic and time / hide button
                clearReplyBubble();
                if(editText != null){
                    editText.setEnabled(false);
                }
                // Collapsing here means the widget is already narrow when transmission begins.
                startEditTextFocusAnimation(false);
                setViewVisibilityNullable(userInputBubbleTimeMicView, View.GONE);
                setViewVisibilityNullable(userInputBubbleTimeTextView, View.GONE);
                setViewVisibilityNullable(buttonImageView, View.INVISIBLE);
                break;

            case VIEW_STATE_WAIT_FOR_START_TRANSMITTING_VOICE:
                // invalid state change!
                break;

            case VIEW_STATE_TRANSMITTING:
                // invalid state change!
                break;

            case VIEW_STATE_FEEDBACK:
                // invalid state change!
                break;

            case VIEW_STATE_FEEDBACK_VOICE:
                // invalid state change!
                break;
        }
    }

    /**
     * A recording ends either by abort, which goes to normal, or by a release after the minimum
     * time, which goes to the voice wait state.
     */
    private void onViewStateChangedFromRecordingState(int newViewState){
        switch (newViewState){
            case VIEW_STATE_NORMAL:
                resetViewToNormalAfterAbortRecording();
                break;

            case VIEW_STATE_EDIT_TEXT_FOCUS:
                // invalid state change!
                break;

            case VIEW_STATE_EDIT_TEXT_CONTAIN_CONTENT:
                // invalid state change!
                break;

            case VIEW_STATE_WAIT_FOR_START_TRANSMITTING:
                // invalid state change!
                break;

            case VIEW_STATE_WAIT_FOR_START_TRANSMITTING_VOICE:
                // remove old reply bubble / show voice text in bubble and abort hint / show recorded time and mic / hide and disable microphone button
                clearReplyBubble();
                startEditTextFocusAnimation(false);
                // The same string fills the user bubble and replaces the swipe hint, whose arrow
                // is removed. Both are restored when the state later returns to normal or
                // feedback.
                String voiceText = getContext().getString(R.string.feedback_widget_voice_text);
                if(userInputBubbleTextView != null) {
                    userInputBubbleTextView.setText(voiceText);
                }
                if(swipeToCancelTextView != null) {
                    swipeToCancelTextView.setText(voiceText);
                    swipeToCancelTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                setViewVisibilityNullable(userInputBubbleTimeTextView, View.VISIBLE);
                setViewVisibilityNullable(userInputBubbleTimeMicView, View.VISIBLE);
                setViewVisibilityNullable(buttonImageView, View.INVISIBLE);
                // Disabling as well as hiding keeps the button from handling touches until the
                // transmitting handler enables it again.
                if(buttonImageView != null){
                    buttonImageView.setEnabled(false);
                }
                break;

            case VIEW_STATE_TRANSMITTING:
                // invalid state change!
                break;

            case VIEW_STATE_FEEDBACK:
                // invalid state change!
                break;

            case VIEW_STATE_FEEDBACK_VOICE:
                // invalid state change!
                break;
        }
    }

    /**
     * Runs when a recording is aborted. Focus is cleared and the keyboard hidden before
     * requestFocus, so focus ends on the widget. The ScrollView lock is removed. The closing
     * scroll animation shrinks the helper and, for a too-short press, shows the long-press tooltip
     * 200 ms after it finishes.
     */
    private void resetViewToNormalAfterAbortRecording(){
        log("resetViewToNormalAfterAbortRecording");
        // Abort Recording state --> Normal state
        // reset edittext / show button / hide recording views / clear bubbles / hide loading / collapse widget
        if(editText != null){
            editText.setEnabled(true);
            editText.setText("");
        }
        clearFocusAndHideKeyBoard();
        removeParentScrollViewTouchListener();
        requestFocus();
        setViewVisibilityNullable(editText, View.VISIBLE);
        setViewVisibilityNullable(buttonImageView, View.VISIBLE);
        if(buttonImageView != null){
            buttonImageView.setEnabled(true);
        }
        buttonImageView.setImageState(BUTTON_STATE_NORMAL, false);
        hideRecordingViews();
        if(swipeToCancelTextView != null) {
            swipeToCancelTextView.setText(R.string.feedback_widget_swipe_to_cancel);
            swipeToCancelTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, swipeToCancelDrawableRightResourceId, 0);
        }
        clearBubbles();
        setViewVisibilityNullable(progressBar, View.GONE);
        startEditTextFocusAnimation(false);
        startScrollFocusAnimation(false, showInfoTooltipOnAbortRecording);
    }

    /**
     * The old state is either wait variant. The normal and feedback targets reuse the transmitting
     * handler, so an error or reply that arrives before onStartTransmitting still resets the views
     * the same way.
     */
    private void onViewStateChangedFromWaitToTransmitting(int newViewState){
        switch (newViewState){
            case VIEW_STATE_NORMAL:
                onViewStateChangedFromTransmitting(newViewState);
                break;

            case VIEW_STATE_EDIT_TEXT_FOCUS:
                // invalid state change!
                break;

            case VIEW_STATE_EDIT_TEXT_CONTAIN_CONTENT:
                // invalid state change!
                break;

            case VIEW_STATE_RECORDING:
                // invalid state change!
                break;

            case VIEW_STATE_WAIT_FOR_START_TRANSMITTING:
                // invalid state change!
                break;

            case VIEW_STATE_WAIT_FOR_START_TRANSMITTING_VOICE:
                // invalid state change!
                break;

            case VIEW_STATE_TRANSMITTING:
                // show user input bubble / show loading indicator
                setViewVisibilityNullable(userInputBubbleWrapper, View.VISIBLE);
                setViewVisibilityNullable(progressBar, View.VISIBLE);
                break;

            case VIEW_STATE_FEEDBACK:
            case VIEW_STATE_FEEDBACK_VOICE:
                onViewStateChangedFromTransmitting(newViewState);
                break;
        }
    }

    /**
     * Normal, reached after a submit error, empties both bubbles. The feedback targets keep the
     * user bubble and show the reply bubble that onSubmitComplete filled. In all three cases the
     * widget collapses only if collapseWidgetOnFeedback was set.
     */
    private void onViewStateChangedFromTransmitting(int newViewState){
        switch (newViewState){
            case VIEW_STATE_NORMAL:
                // reset edittext / show button / hide recording views / clear bubbles / hide loading
                if(editText != null){
                    editText.setEnabled(true);
                    editText.setText("");
                }
                setViewVisibilityNullable(editText, View.VISIBLE);
                setViewVisibilityNullable(buttonImageView, View.VISIBLE);
                if(buttonImageView != null){
                    buttonImageView.setEnabled(true);
                }
                hideRecordingViews();
                if(swipeToCancelTextView != null) {
                    swipeToCancelTextView.setText(R.string.feedback_widget_swipe_to_cancel);
                    swipeToCancelTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, swipeToCancelDrawableRightResourceId, 0);
                }
                clearBubbles();
                setViewVisibilityNullable(progressBar, View.GONE);
                setButtonState(BUTTON_STATE_NORMAL);
                if(collapseWidgetOnFeedback){
                    startEditTextFocusAnimation(false);
                }
                break;

            case VIEW_STATE_EDIT_TEXT_FOCUS:
                // invalid state change!
                break;

            case VIEW_STATE_EDIT_TEXT_CONTAIN_CONTENT:
                // invalid state change!
                break;

            case VIEW_STATE_RECORDING:
                // invalid state change!
                break;

            case VIEW_STATE_WAIT_FOR_START_TRANSMITTING:
                // invalid state change!
                break;

            case VIEW_STATE_WAIT_FOR_START_TRANSMITTING_VOICE:
                // invalid state change!
                break;

            case VIEW_STATE_TRANSMITTING:
                // invalid state change!
                break;

            case VIEW_STATE_FEEDBACK:
                // reset edittext / show button / hide recording views / hide loading / show reply
                if(editText != null){
                    editText.setEnabled(true);
                    editText.setText("");
                }
                buttonImageView.setImageState(BUTTON_STATE_NORMAL, false);
                setViewVisibilityNullable(editText, View.VISIBLE);
                setViewVisibilityNullable(buttonImageView, View.VISIBLE);
                if(buttonImageView != null){
                    buttonImageView.setEnabled(true);
                }
                hideRecordingViews();
                if(swipeToCancelTextView != null) {
                    swipeToCancelTextView.setText(R.string.feedback_widget_swipe_to_cancel);
                    swipeToCancelTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, swipeToCancelDrawableRightResourceId, 0);
                }
                setViewVisibilityNullable(feedbackBubbleWrapper, View.VISIBLE);
                setViewVisibilityNullable(progressBar, View.GONE);
                if(collapseWidgetOnFeedback){
                    startEditTextFocusAnimation(false);
                }
                break;

            case VIEW_STATE_FEEDBACK_VOICE:
                // reset edittext / show button / hide recording views / hide loading / show reply
                if(editText != null){
                    editText.setEnabled(true);
                    editText.setText("");
                }
                buttonImageView.setImageState(BUTTON_STATE_NORMAL, false);
                setViewVisibilityNullable(editText, View.VISIBLE);
                setViewVisibilityNullable(buttonImageView, View.VISIBLE);
                if(buttonImageView != null){
                    buttonImageView.setEnabled(true);
                }
                hideRecordingViews();
                if(swipeToCancelTextView != null) {
                    swipeToCancelTextView.setText(R.string.feedback_widget_swipe_to_cancel);
                    swipeToCancelTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, swipeToCancelDrawableRightResourceId, 0);
                }
                setViewVisibilityNullable(feedbackBubbleWrapper, View.VISIBLE);
                setViewVisibilityNullable(progressBar, View.GONE);
                if(collapseWidgetOnFeedback){
                    startEditTextFocusAnimation(false);
                }
                break;
        }
    }

    /**
     * While a reply is shown, focusing clears the bubbles in the focus listener. Starting a
     * recording only hides them, so their text survives while they are invisible.
     */
    private void onViewStateChangedFromFeedback(int newViewState){
        switch (newViewState){
            // A feedback state going straight to normal needs no view changes.
            case VIEW_STATE_NORMAL:
                break;

            case VIEW_STATE_EDIT_TEXT_FOCUS:
                bindOrRemoveScrollViewTouchListener();
                break;

            case VIEW_STATE_EDIT_TEXT_CONTAIN_CONTENT:
                // invalid state change!
                break;

            case VIEW_STATE_RECORDING:
                // hide bubbles / change button state / hide editText / show recording infos
                hideBubbles();
                setButtonState(BUTTON_STATE_VOICE_RECORDING);
                setViewVisibilityNullable(editText, View.GONE);
                showRecordingViews();
                break;

            case VIEW_STATE_WAIT_FOR_START_TRANSMITTING:
                // invalid state change!
                break;

            case VIEW_STATE_WAIT_FOR_START_TRANSMITTING_VOICE:
                // invalid state change!
                break;

            case VIEW_STATE_TRANSMITTING:
                // invalid state change!
                break;

            case VIEW_STATE_FEEDBACK:
                // invalid state change!
                break;

            case VIEW_STATE_FEEDBACK_VOICE:
                // invalid state change!
                break;

        }
    }

    /**
     * Sets proper layouts for recording view states (Time tracker, voice text)*
     */
    private void showRecordingViews(){
        // Both labels restart at 0:00. The first real value arrives from updateRecordedTime when
        // the recorder reports onStart.
        setViewVisibilityNullable(timeTextView, View.VISIBLE);
        setViewVisibilityNullable(swipeToCancelTextView, View.VISIBLE);
        recordedDate = new Date();
        userInputBubbleTimeTextView.setText("0:00");
        timeTextView.setText("0:00");
    }

    /**
     * Hides proper layouts for recording view states (Time tracker, voice text)*
     */
    private void hideRecordingViews(){
        setViewVisibilityNullable(timeTextView, View.GONE);
        setViewVisibilityNullable(swipeToCancelTextView, View.GONE);
    }

    /**
     * Helper method that does not crash if the view is null
     * @param view
     * @param visibility
     */
    private void setViewVisibilityNullable(View view, int visibility){
        if(view != null){
            view.setVisibility(visibility);
        }
    }

    /**
     * Helper method that does not crash if the button is null
     * @param resStateSet
     */
    private void setButtonState(int[] resStateSet){
        if(buttonImageView != null){
            buttonImageView.setImageState(resStateSet, false);
        }
    }

    /**
     * Animates the opening and closing animation when stating and exiting the text input
     * @param expand
     */
    private void startEditTextFocusAnimation(final boolean expand){
        // Animates from the current left margin, so a reversal part way through starts from where
        // the last animation left off, and both sides get the same value. Example: with
        // offsetMargin 48, expanding runs 48 to 0 over 300 ms and collapsing runs 0 to 48.
        final RelativeLayout.LayoutParams widgetWrapperLayoutParams = (RelativeLayout.LayoutParams)widgetWrapper.getLayoutParams();

        // Prepare animator
        ValueAnimator animator = ValueAnimator.ofInt(widgetWrapperLayoutParams.leftMargin, expand ? 0 : offsetMargin);
        // Set update listener
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int animatedValue = (int) valueAnimator.getAnimatedValue();
                widgetWrapperLayoutParams.leftMargin = animatedValue;
                widgetWrapperLayoutParams.rightMargin = animatedValue;
                widgetWrapper.setLayoutParams(widgetWrapperLayoutParams);
            }
        });
        // Set duration
        animator.setDuration(ANIMATION_EXPAND_DURATION);
        // Execute animation
        animator.start();
    }

    /**
     * Starts scroll animation on focus/unfocus the EditText
     * @param expand : flag indicating if expanding ot not
     * @param showVoiceButtonInfoText : flag indicating if information tooltip about voice microphone button should be shown
     */
    private void startScrollFocusAnimation(final boolean expand, final boolean showVoiceButtonInfoText){
        // On expand, the helper is reset. After 700 ms a runnable then polls every 100 ms until
        // the keyboard is reported visible, and then moves the widget's bottom to the ScrollView's
        // bottom. On collapse, the helper shrinks to 0 and the optional tooltip follows 200 ms
        // after the shrink ends.
        log("startScrollFocusAnimation hasFocus = " + expand + " / showVoiceButtonInfoText = " + showVoiceButtonInfoText);
        if(expand){
            // Reset helper height
            animateScrollHelperHeight(0);

            parentScrollView = getParentScrollView();
            if(parentScrollView != null){
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Check if keyboard is visible first
                        if(isKeyboardVisible){
                            final int scrollViewHeight = parentScrollView.getHeight();
                            int topToScrollview = getTopToScrollview();
                            // maxScroll is the scroll offset that lines the widget's bottom up
                            // with the viewport's bottom. Example: top 900, height 400 and
                            // viewport 1000 give 300, so the view scrolls to y 300. With top 200
                            // the result is -400, and the helper's minimum height is animated to
                            // 400 instead of scrolling.
                            int maxScroll = topToScrollview + FeedbackWidget.this.getHeight() - scrollViewHeight;
                            if(maxScroll < 0){
                                animateScrollHelperHeight(-1 * maxScroll);
                            } else {
                                parentScrollView.smoothScrollTo(0, maxScroll);
                            }
                            if(showVoiceButtonInfoText) {
                                showVoiceButtonInfoText();
                            }
                        } else {
                            // The keyboard is not reported yet, so the same runnable posts itself
                            // again after 100 ms.
                            postDelayed(this, 100);
                        }
                    }
                }, ANIMATION_SCROLL_HELPER_EXPAND_START_OFFSET);
            }
        } else {
            // The end callback also runs at once when the helper is already at 0, so the tooltip
            // still appears 200 ms later.
            animateScrollHelperHeight(0, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    log("startScrollFocusAnimation, animationEnd");
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(showVoiceButtonInfoText) {
                                showVoiceButtonInfoText();
                            }
                        }
                    }, 200);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }
    }

    /**
     * Adds getTop of this view and of each ancestor View, up to but not including the first
     * ScrollView, giving the widget's top inside the ScrollView's content. It stops early at the
     * root or a null parent. Example: top 40 inside a layout whose top is 600 gives 640.
     */
    public int getTopToScrollview() {
        int top = 0;
        ViewParent v = this;
        while (true) {
            if ((v instanceof ScrollView) || v == null || v == this.getRootView()) {
                break;
            }
            if (v instanceof View) {
                top += ((View) v).getTop();
            }
            v = v.getParent();
        }

        return top;
    }

    /**
     * Helper Method for animating scroll helper view height and set helper height it after scrolling
     * @param height
     */
    private void animateScrollHelperHeight(int height){
        animateScrollHelperHeight(height, null);
    }

    /**
     * Helper Method for animating scroll helper view height and set helper height it after scrolling
     * @param height
     * @param animatorListener
     */
    private void animateScrollHelperHeight(int height, Animator.AnimatorListener animatorListener){
        // Without a helper view the call does nothing, and the listener is not notified either.
        if(scrollHelper == null){
            return;
        }
        final int currentHeight = scrollHelper.getHeight();

        // When the helper is already at the target, no animator is created and the listener's
        // onAnimationEnd is called immediately with a null Animator, so listeners must not rely on
        // that argument.
        if(currentHeight == height){
            if(animatorListener != null) {
                animatorListener.onAnimationEnd(null);
            }
            return;
        }

        // Prepare animator
        ValueAnimator heightAnimator = ValueAnimator.ofInt(currentHeight, height);

        // Set update listener
        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (int) animation.getAnimatedValue();
                scrollHelper.setMinimumHeight(animatedValue);
            }
        });

        if(animatorListener != null) {
            heightAnimator.addListener(animatorListener);
        }

        // Set duration
        heightAnimator.setDuration(ANIMATION_SCROLL_HELPER_EXPAND_DURATION);
        // Execute animation
        heightAnimator.start();
    }

    /**
     * Shows voice input button tooltip (Information about long pressing)
     */
    private void showVoiceButtonInfoText(){
        // Only one tooltip is kept: any earlier one is cancelled first, so tooltips do not queue
        // up.
        if (infoToast != null) {
            infoToast.cancel();
        }
        infoToast = ToolTipToast.makeToolTip(getContext(), R.layout.toast_layout, buttonImageView);
        infoToast.show();
    }

    /**
     * Hides keyboard and clears editText focus at the same time
     */
    private void clearFocusAndHideKeyBoard(){
        // clear edittext from focus and hide keyboard
        editText.clearFocus();
        hideKeyboard();
    }

    /**
     * Hides soft keyboard
     */
    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    /**
     * Clears and hide user bubbles
     */
    private void clearBubbles(){
        // Both bubbles lose their text and become GONE, together with the voice time and mic
        // markers.
        userInputBubbleTextView.setText("");
        setViewVisibilityNullable(userInputBubbleWrapper, View.GONE);
        setViewVisibilityNullable(userInputBubbleTimeTextView, View.GONE);
        setViewVisibilityNullable(userInputBubbleTimeMicView, View.GONE);
        feedbackBubbleTextView.setText("");
        setViewVisibilityNullable(feedbackBubbleWrapper, View.GONE);
    }

    /**
     * Clears and hide reply bubble
     */
    private void clearReplyBubble(){
        // Used when a new submission starts, so the previous reply is not shown beside it.
        feedbackBubbleTextView.setText("");
        setViewVisibilityNullable(feedbackBubbleWrapper, View.GONE);
    }

    /**
     * Hides all bubbles
     */
    private void hideBubbles(){
        // INVISIBLE keeps each bubble's space and text. A bubble that is already GONE stays GONE,
        // so it takes no layout space.
        if(userInputBubbleWrapper != null && userInputBubbleWrapper.getVisibility() != View.GONE) {
            userInputBubbleWrapper.setVisibility(View.INVISIBLE);
        }
        if(feedbackBubbleWrapper != null && feedbackBubbleWrapper.getVisibility() != View.GONE) {
            feedbackBubbleWrapper.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Retrieves parent ScrollView
     * @return
     */
    @Nullable
    protected synchronized ScrollView getParentScrollView() {
        // Returns the cached ScrollView if one is set. A fresh search result is not stored here;
        // callers assign it to parentScrollView themselves.
        if(parentScrollView != null){
            return parentScrollView;
        }
        return searchParentScrollView(this);
    }

    /**
     * Recursive search for scroll View parent
     * @param v : Start view
     * @return : ScrollView parent
     */
    @Nullable
    private ScrollView searchParentScrollView(@NonNull View v){
        // Walks the parents recursively and returns the first ScrollView. Reaching the root view,
        // a null parent or a parent that is not a View gives null.
        ViewParent parent = v.getParent();
        if(parent == null){
            return null;
        } else if(parent instanceof ScrollView){
            return (ScrollView)parent;
        } else {
            if(v.getRootView() == parent){
                return null;
            } else if(parent instanceof View){
                return searchParentScrollView((View) parent);
            } else {
                return null;
            }
        }
    }

    /**
     * Helper method that binds or removes scroll View touch listener depending on the view state
     */
    private void bindOrRemoveScrollViewTouchListener(){
        // Runs after viewState is updated, so the lock is bound on entering the focus state and
        // removed otherwise.
        if(viewState == VIEW_STATE_EDIT_TEXT_FOCUS){
            bindParentScrollViewTouchListener();
        } else {
            removeParentScrollViewTouchListener();
        }
    }

    /**
     * Performs click event on button tap
     */
    private void onSingleButtonTap(){
        // Called for a confirmed tap that started on the button. Only the text-content state leads
        // to a submission, which sends the trimmed EditText text.
        if(viewState != VIEW_STATE_EDIT_TEXT_CONTAIN_CONTENT) {
            containVoiceRecorder();
        } else {
            onSubmitText(editText.getText().toString().trim());
        }
    }

    /**
     * Post debugging method
     * @param event : Motion event
     * @return
     */
    public String getMotionEventDebug(MotionEvent event){
        return " x=" + event.getX() + " / y=" + event.getY() + " / downtime=" + event.getDownTime();
    }

    /*******************************************************************************************
     *  Local members
     *******************************************************************************************/

    private void log(String message){
        // Informational logs appear only when debug is enabled through setDebug.
        if(debug) {
            Log.i(TAG, message);
        }
    }

    private void logError(String message){
        if(debug) {
            Log.e(TAG, message);
        }
    }

    /**
     * Locks scroll view and prevents any touch events on it while widget has focus
     */
    private void bindParentScrollViewTouchListener(){
        // Caches the ScrollView it finds, so removeParentScrollViewTouchListener later detaches
        // from the same instance.
        parentScrollView = getParentScrollView();
        if(parentScrollView != null) {
            parentScrollView.setOnTouchListener(lockingTouchListener);
        }
    }

    /**
     * Removes locking listener on Scrollview when widget has fucus
     */
    private void removeParentScrollViewTouchListener(){
        // Does nothing if no ScrollView was ever found. Otherwise it replaces the ScrollView's
        // touch listener with null.
        if(parentScrollView != null) {
            parentScrollView.setOnTouchListener(null);
        }
    }

    /**
     * Starts audio capture
     */
    public void onStartRecording(){
        // When both permissions are granted, a recorder is required: the labels reset, the state
        // moves to recording and the recorder starts. Otherwise the permissions are requested, and
        // the response is only checked for errors, so recording begins on a later press.
        if(permissionDelegate.arePermissionGranted(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (voiceRecorder == null) {
                throw new RuntimeException("No Voice recorder!");
            }

            userInputBubbleTimeTextView.setText("0:00");
            timeTextView.setText("0:00");
            recordedDate = new Date();
            updateRecordedTime();

            setViewState(VIEW_STATE_RECORDING);

            // play in feedback for recording
            SoundManager.getInstance().playSound(getContext(), R.raw.feedback_ok);
            // The listener is attached before startRecording, so it is in place when the recorder
            // reports that it has started.
            voiceRecorder.setVoiceRecorderListener(voiceRecorderListener);
            voiceRecorder.startRecording();
        } else {
            permissionDelegate.requestPermission(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {}, error -> {
                        Log.e(TAG, "", error);
                    });
        }
    }

    /**
     * Stops audio capture and submits it
     */
    private void onStopRecording(){
        // Stops the recorder, plays the confirmation sound and submits whatever Uri getData
        // returns. A null Uri is handled inside onSubmitVoice.
        if(voiceRecorder != null) {
            voiceRecorder.stopRecording();
            // play out feedback for recording
            SoundManager.getInstance().playSound(getContext(), R.raw.feedback_ok);

            onSubmitVoice(voiceRecorder.getData());
        }
    }

    /**
     * Stops audio capture and ignores it
     * @param showInfoTooltipOnAbortRecording
     */
    private void onAbortRecoding(boolean showInfoTooltipOnAbortRecording){
        // Stored before setViewState, because the reset that call triggers reads this field.
        // Without a recorder nothing changes, not even the state.
        this.showInfoTooltipOnAbortRecording = showInfoTooltipOnAbortRecording;
        if(voiceRecorder != null) {
            voiceRecorder.abortRecording();
            setViewState(VIEW_STATE_NORMAL);
            // play out feedback for recording
            SoundManager.getInstance().playSound(getContext(), R.raw.feedback_no);
        }
    }

    /**
     * Updates recorded time
     */
    private void updateRecordedTime(){
        // Shows the recorder's own reported duration, not the time since recordedDate, in both the
        // live timer and the user bubble.
        if(voiceRecorder != null) {
            String formatedRecordedTime = getFormatedRecordedTime(voiceRecorder.getRecordingDuration());

            if (timeTextView != null) {
                timeTextView.setText(formatedRecordedTime);
                userInputBubbleTimeTextView.setText(formatedRecordedTime);
            }
        }
    }

    /**
     * The formatter is created once, on first use, and set to UTC so that no time-zone offset
     * enters the printed seconds.
     */
    private String getFormatedRecordedTime(long millisRecordingTime){
        if(timeSimpleDateFormat == null) {
            timeSimpleDateFormat = new SimpleDateFormat(":ss");
            timeSimpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        if(recordedDate == null) {
            recordedDate = new Date();
        }
        // recordedDate is reused as scratch. It is set to the duration as if that were an epoch
        // instant, and only its second field is printed in UTC after the total minutes. For
        // example, 75000 ms gives "1:15".
        recordedDate.setTime(millisRecordingTime);
        return (millisRecordingTime / 60000) + timeSimpleDateFormat.format(recordedDate);
    }

    /**
     * The bubble is filled and the state moved to wait before focus is cleared. As a result the
     * focus listener takes its wait branch, sets collapseWidgetOnFeedback and does not treat the
     * loss of focus as a return to normal. Without a controller, the text stays shown and the
     * widget stays waiting.
     */
    private void onSubmitText(String message){
        // Set user input
        userInputBubbleTextView.setText(message);
        setViewState(VIEW_STATE_WAIT_FOR_START_TRANSMITTING);
        animateScrollHelperHeight(0);
        clearFocusAndHideKeyBoard();
        if(feedbackWidgetController != null) {
            Bundle bundle = new Bundle();
            bundle.putInt(SUBMIT_BUNDLE_KEY__TYPE, SUBMIT_TYPE_TEXT);
            bundle.putString(SUBMIT_BUNDLE_KEY__DATA, message);
            feedbackWidgetController.onSubmit(bundle, submitListener);
        } else {
            if(debug) {
                logError("feedbackWidgetController is null");
            }
        }
    }

    private void onSubmitVoice(final Uri voiceUri){
        // The state switches before the Uri check, so a null Uri returns the widget to the normal
        // state with nothing submitted.
        setViewState(VIEW_STATE_WAIT_FOR_START_TRANSMITTING_VOICE);
        // Reset helper height
        animateScrollHelperHeight(0);
        clearFocusAndHideKeyBoard();

        if(voiceUri == null) {
            logError("onSubmitVoice audio uri is NULL");
            setViewState(VIEW_STATE_NORMAL);
            return;
        }

        log("onSubmitVoice uri:" + voiceUri.toString());

        // As with text, the outcome comes back only through the submitListener callbacks.
        if(feedbackWidgetController != null) {
            Bundle bundle = new Bundle();
            bundle.putInt(SUBMIT_BUNDLE_KEY__TYPE, SUBMIT_TYPE_VOICE);
            bundle.putString(SUBMIT_BUNDLE_KEY__DATA, voiceUri.toString());
            feedbackWidgetController.onSubmit(bundle, submitListener);
        } else {
            if(debug) {
                logError("feedbackWidgetController is null");
            }
        }
    }

    public IFeedbackWidgetController getFeedbackWidgetController() {
        return feedbackWidgetController;
    }

    public void setFeedbackWidgetController(IFeedbackWidgetController feedbackWidgetController) {
        this.feedbackWidgetController = feedbackWidgetController;
    }

    public IFeedbackVoiceRecorder getVoiceRecorder() {
        return voiceRecorder;
    }

    public void setVoiceRecorder(IFeedbackVoiceRecorder voiceRecorder) {
        this.voiceRecorder = voiceRecorder;
    }

    /**
     * The button starts a recording on press only when this returns true.
     */
    public boolean containVoiceRecorder() {
        return voiceRecorder != null;
    }

    public int getMinimumRecordingTimeInSeconds() {
        return minimumRecordingTimeInSeconds;
    }

    public void setMinimumRecordingTimeInSeconds(int minimumRecordingTimeInSeconds) {
        this.minimumRecordingTimeInSeconds = minimumRecordingTimeInSeconds;
    }

    /*******************************************************************************************
     *  Device OS Support Helpers
     *******************************************************************************************/

    /**
     * Compatibility Helper method for removing global layout listeners
     * @param v
     * @param listener
     */
    public static void removeOnGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener) {
        // removeGlobalOnLayoutListener is the pre-JELLY_BEAN name of the same call;
        // removeOnGlobalLayoutListener is used from that level on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        } else {
            v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * Readable state names for log lines. Unknown values are reported with their number.
     */
    public String getStatusLogText(int status){
        switch (status){
            case VIEW_STATE_NORMAL:
                return "VIEW_STATE_NORMAL";
            case VIEW_STATE_EDIT_TEXT_FOCUS:
                return "VIEW_STATE_EDIT_TEXT_FOCUS";
            case VIEW_STATE_EDIT_TEXT_CONTAIN_CONTENT:
                return "VIEW_STATE_EDIT_TEXT_CONTAIN_CONTENT";
            case VIEW_STATE_RECORDING:
                return "VIEW_STATE_RECORDING";
            case VIEW_STATE_WAIT_FOR_START_TRANSMITTING:
                return "VIEW_STATE_WAIT_FOR_START_TRANSMITTING";
            case VIEW_STATE_WAIT_FOR_START_TRANSMITTING_VOICE:
                return "VIEW_STATE_WAIT_FOR_START_TRANSMITTING_VOICE";
            case VIEW_STATE_TRANSMITTING:
                return "VIEW_STATE_TRANSMITTING";
            case VIEW_STATE_FEEDBACK:
                return "VIEW_STATE_FEEDBACK";
            case VIEW_STATE_FEEDBACK_VOICE:
                return "VIEW_STATE_FEEDBACK_VOICE";
        }
        return "UNKNOWN STATUS #" + status;
    }

    public void setPermissionDelegate(PermissionDelegate permissionDelegate) {
        this.permissionDelegate = permissionDelegate;
    }

    /*******************************************************************************************
     *  Touch and Gesture Listeners
     *******************************************************************************************/

    View.OnFocusChangeListener editTextFocusListener = new View.OnFocusChangeListener() {
        // In the normal, focus and feedback states, gaining focus clears the bubbles, enters
        // EDIT_TEXT_FOCUS, expands the widget and scrolls once the keyboard shows; losing focus
        // returns to normal and collapses. In busy states a focus change only adjusts the helper
        // and marks the widget to collapse when feedback arrives.
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            switch (viewState){
                case VIEW_STATE_NORMAL:
                case VIEW_STATE_EDIT_TEXT_FOCUS:
                case VIEW_STATE_FEEDBACK:
                case VIEW_STATE_FEEDBACK_VOICE:
                    // Start animation for focus / unfocus
                    if(hasFocus) {
                        clearBubbles();
                    }
                    setViewState(hasFocus ? VIEW_STATE_EDIT_TEXT_FOCUS : VIEW_STATE_NORMAL);
                    startEditTextFocusAnimation(hasFocus);
                    startScrollFocusAnimation(hasFocus, false);
                    break;

                // With no break, this case runs on into the following cases after toggling the
                // ScrollView lock. So losing focus here also shrinks the helper and sets
                // collapseWidgetOnFeedback.
                case VIEW_STATE_EDIT_TEXT_CONTAIN_CONTENT:
                    if(hasFocus){
                        bindParentScrollViewTouchListener();
                    } else {
                        removeParentScrollViewTouchListener();
                    }
                case VIEW_STATE_WAIT_FOR_START_TRANSMITTING:
                case VIEW_STATE_WAIT_FOR_START_TRANSMITTING_VOICE:
                case VIEW_STATE_TRANSMITTING:
                    // Start hide scroll helper
                    if(!hasFocus) {
                        animateScrollHelperHeight(0);
                    }
                    collapseWidgetOnFeedback = true;
                    break;

                case VIEW_STATE_RECORDING:
                    // Start collapse widget after transmitting set collapseWidgetOnFeedback = true
                    collapseWidgetOnFeedback = true;
                    break;
            }
        }
    };

    TextWatcher editTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        // Only the two edit states react, and they use the trimmed length, so spaces alone do not
        // enable sending. Resets that call setText("") in other states cause no transition.
        @Override
        public void afterTextChanged(Editable editable) {
            switch (viewState){
                case VIEW_STATE_EDIT_TEXT_FOCUS:
                    if(editable.toString().trim().length() > 0){
                        setViewState(VIEW_STATE_EDIT_TEXT_CONTAIN_CONTENT);
                    }
                    break;

                case VIEW_STATE_EDIT_TEXT_CONTAIN_CONTENT:
                    if(editable.toString().trim().length() == 0){
                        setViewState(VIEW_STATE_EDIT_TEXT_FOCUS);
                    }
                    break;
            }
        }
    };

    /**
     * Compares the visible window frame with the root height on each layout. Example: root 2000 px
     * and visible bottom 1400 leave 600 px, more than 300 (15 percent), so the keyboard counts as
     * visible.
     */
    final ViewTreeObserver.OnGlobalLayoutListener keyboardIsVisibleGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            FeedbackWidget.this.getWindowVisibleDisplayFrame(r);
            int screenHeight = FeedbackWidget.this.getRootView().getHeight();

            // r.bottom is the position above soft keypad or device button.
            // if keypad is shown, the r.bottom is smaller than that before.
            int keypadHeight = screenHeight - r.bottom;

            if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
                // keyboard is opened
                isKeyboardVisible = true;
            }
            else {
                // keyboard is closed
                isKeyboardVisible = false;
            }
        }
    };

    /**
     * While editing, it clears focus so the focus listener collapses the widget, and returns true.
     * In every other state it returns false.
     */
    FeedbackWidgetEditText.OnKeyBoardDisappearListener onDisappearKeyboardClickListener = new FeedbackWidgetEditText.OnKeyBoardDisappearListener() {
        @Override
        public boolean onKeyBoardDisappear(EditText editText) {
            switch (viewState){
                case VIEW_STATE_EDIT_TEXT_FOCUS:
                case VIEW_STATE_EDIT_TEXT_CONTAIN_CONTENT:
                    clearFocusAndHideKeyBoard();
                    return true;
            }
            return false;
        }
    };

    /**
     * Creates lock on scrollview parent scrolling make it consume all interaction from entering view to prevent scrolling when user touchs the edit text
     */
    View.OnTouchListener lockingTouchListener = new View.OnTouchListener(){
        // Attached to the parent ScrollView while editing. In the two edit states it consumes
        // every touch and passes it to gestureDetector, so the ScrollView does not scroll and a
        // tap elsewhere can end editing; in other states touches pass through.
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if(event.getAction() == MotionEvent.ACTION_DOWN){
                startedTouchFromButton = false;
            }
            switch (viewState){
                case VIEW_STATE_EDIT_TEXT_FOCUS:
                case VIEW_STATE_EDIT_TEXT_CONTAIN_CONTENT:
                    // capture all touch events to un focus the edittext when clicking outside our widget
                    gestureDetector.onTouchEvent(event);
                    return true;
                default:
                    break;
            }
            return false;
        }
    };

    /**
     *  OnTouchListener for button View, It captures all touch interactions from user over the button to start recording
     */
    View.OnTouchListener buttonTouchListener = new View.OnTouchListener() {
        // Wall-clock time of the last ACTION_DOWN, kept on this listener instance for the
        // minimum-length check on release.
        long downtime = 0;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()){
                case MotionEvent.ACTION_OUTSIDE:
                    log("Button: ACTION_OUTSIDE - " + getMotionEventDebug(event));
                    break;

                // The press starts recording unless there is text to send; in that case the
                // release submits the text instead.
                case MotionEvent.ACTION_DOWN:
                    downtime = new GregorianCalendar().getTimeInMillis();
                    log("Button: ACTION_DOWN - " + getMotionEventDebug(event));
                    startedTouchFromButton = true;

                    // lock the scrollview
                    parentScrollView = getParentScrollView();
                    if(parentScrollView != null){
                        // Stops the ScrollView from intercepting the rest of the gesture, so a
                        // swipe over the button keeps reaching this listener. The block is lifted
                        // on up or cancel.
                        parentScrollView.requestDisallowInterceptTouchEvent(true);
                    }
                    if(infoToast != null) {
                        infoToast.cancel();
                    }

                    // start recording unless the edittext contains text to submit
                    if(viewState != VIEW_STATE_EDIT_TEXT_CONTAIN_CONTENT && startedTouchFromButton && containVoiceRecorder()) {
                        onStartRecording();
                    }

                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    log("Button: ACTION_UP - " + getMotionEventDebug(event));
                    switch (viewState){
                        // Reached on release in the empty edit state only when no recorder is set,
                        // since a recorder would have moved the state to recording on press.
                        // Editing simply ends.
                        case VIEW_STATE_EDIT_TEXT_FOCUS:
                            // clear focus, hide the keyboard
                            clearFocusAndHideKeyBoard();
                            break;
                        // Text is submitted on release rather than on press, because the down case
                        // skips recording in this state.
                        case VIEW_STATE_EDIT_TEXT_CONTAIN_CONTENT:
                            onSubmitText(editText.getText().toString().trim());
                            break;
                        case VIEW_STATE_RECORDING:

                            long uptime = new GregorianCalendar().getTimeInMillis();
                            log("uptime " + uptime);
                            log("downtime " + downtime);
                            // A press shorter than minimumRecordingTimeInSeconds from ACTION_DOWN to ACTION_UP or
                            // ACTION_CANCEL counts as a tap. The recording is discarded and the
                            // long-press tooltip is shown. Longer presses stop and submit. Both
                            // times are wall-clock readings, not the event timestamps.
                            if(uptime - downtime < minimumRecordingTimeInSeconds * 1000L){ // less than the minimum recording time
                                log("Abort Recording");
                                onAbortRecoding(true);
                            } else {
                                log("Stop Recording");
                                buttonImageView.setImageState(BUTTON_STATE_NORMAL, false);
                                onStopRecording();
                            }
                            break;
                        default:
                            break;
                    }

                    // always release scrollview event locking
                    if(parentScrollView != null){
                        parentScrollView.requestDisallowInterceptTouchEvent(false);
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    // swiping left out of the button aborts the recording
                    if(viewState == VIEW_STATE_RECORDING && event.getX() < 0){
                        onAbortRecoding(false);
                    }
                    break;

                default:
                    log("Button: UNKNOWN EVENT - " + event.getAction());
                    break;
            }
            // Consuming every event keeps the whole gesture on this button.
            return true;
        }
    };

    /**
     * Gesture listener to capture single tap on buttons view that resets view state or on long press that starts audio recording
     */
    GestureDetector.SimpleOnGestureListener tapGestureListener = new GestureDetector.SimpleOnGestureListener(){
        @Override
        public void onLongPress(MotionEvent event) {
            super.onLongPress(event);
            if(startedTouchFromButton){
                containVoiceRecorder();
            }
        }

        // Receives events only through lockingTouchListener. A tap that began on the button goes
        // to onSingleButtonTap; any other tap during editing clears focus and hides the keyboard.
        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            if(startedTouchFromButton){
                onSingleButtonTap();
            } else {
                switch (viewState) {
                    case VIEW_STATE_EDIT_TEXT_FOCUS:
                    case VIEW_STATE_EDIT_TEXT_CONTAIN_CONTENT:
                        clearFocusAndHideKeyBoard();
                        break;
                }
            }
            return true;
        }
    };

    /**
     * Audio recording listener
     */
    private final VoiceRecorderListener voiceRecorderListener = new VoiceRecorderListener() {
        // Shows the current duration, then schedules the first tick one second later. The handler
        // is created once and reused by later recordings.
        @Override
        public void onStart() {
            if(debug) {
                log("voiceRecorderlistener onStart");
            }
            updateRecordedTime();

            // Prepare for ticks
            if(recordingLengthHandler == null) {
                recordingLengthHandler = new Handler(getContext().getMainLooper());
            }
            recordingLengthHandler.postDelayed(recordTickerRunnable, 1000);
        }

        // Removes pending ticks, so the timer stops together with the recording.
        @Override
        public void onStop() {
            if(debug) {
                log("voiceRecorderlistener onStop");
            }

            SoundManager.getInstance().playSound(getContext(), R.raw.feedback_ok);

            // Stop ticks
            if(recordingLengthHandler != null) {
                recordingLengthHandler.removeCallbacks(recordTickerRunnable);
            }
        }

        @Override
        public void onInfo(String message, int what, int extra) {
            if(debug) {
                logError("voiceRecorderListener onInfo:" + message);
            }
        }

        // Errors leave viewState unchanged. The user hears the failure sound, and the message
        // appears as a toast only in debug mode.
        @Override
        public void onError(String message, int what, int extra) {
            if(debug) {
                logError("voiceRecorderListener onError:" + message);
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            }
            SoundManager.getInstance().playSound(getContext(), R.raw.feedback_no);
        }
    };

    /**
     * Runner used for updating elapsed audio recording time
     */
    private final Runnable recordTickerRunnable = new Runnable() {
        // Posts itself again every 1000 ms until onStop removes it, so the label updates about
        // once per second.
        @Override
        public void run() {
            updateRecordedTime();

            // Prepare for next ticks
            recordingLengthHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Transmission callback implementation, handles error and feedback from user
     */
    private final FeedbackWidgetSubmitListener submitListener = new FeedbackWidgetSubmitListener() {
        // Signal from the controller that sending has begun. The wait handler then shows the user
        // bubble and the progress bar.
        @Override
        public void onStartTransmitting() {
            setViewState(VIEW_STATE_TRANSMITTING);
        }

        @Override
        public void onSubmitComplete(Bundle resultBundle, String reply) {
            // A null reply leaves the bubble's current text, which the wait transition already
            // cleared. The target state comes from the type in resultBundle, and a missing or
            // unknown type changes no state. For voice, the recorder is disposed after the views
            // reset.
            log("submitListener onSubmitComplete responseMessage:" + reply);

            if(reply != null) {
                // Add reply text if exists
                feedbackBubbleTextView.setText(reply);
            }

            switch (resultBundle.getInt(SUBMIT_BUNDLE_KEY__TYPE)){
                case SUBMIT_TYPE_TEXT:
                    setViewState(VIEW_STATE_FEEDBACK);
                    break;

                case SUBMIT_TYPE_VOICE:
                    setViewState(VIEW_STATE_FEEDBACK_VOICE);

                    if (voiceRecorder != null) {
                        voiceRecorder.dispose();
                    }
                    break;
            }
        }

        // Any submission error returns to normal. Through the wait or transmitting handler, that
        // empties the EditText and both bubbles.
        @Override
        public void onError(String message) {
            logError("submitListener onError:" + message);
            // Call Error View State
            setViewState(VIEW_STATE_NORMAL);
        }
    };
}
