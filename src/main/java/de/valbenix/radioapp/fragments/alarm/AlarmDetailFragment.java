/*
 * Shows an editor for a single alarm. It reads the alarm and an add/edit mode from the fragment
 * arguments and copies the alarm's weekdays, channel, time and volume into fields and widgets. The
 * user changes them through two collapsible lists (days and channels), hour and minute wheels, and
 * a seek bar. onCreateView must read the arguments before init(), which fills daysChecked and
 * selectedChannel, and init() must run before initUI(), whose builders read those fields. Save,
 * the title, cancel and the delete icon all go through onClick, and each path ends in
 * closeFragment, which fades the view out and pops the back stack once, guarded by
 * isClosingStarted.
 */
package de.valbenix.radioapp.fragments.alarm;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.IMainActivity;
import de.valbenix.radioapp.ITargetHandler;
import de.valbenix.radioapp.controller.AlarmController;
import de.valbenix.radioapp.fragments.IMenuFragment;
import de.valbenix.radioapp.model.radio.channel.ChannelController;
import de.valbenix.radioapp.model.radio.channel.ChannelVO;
import de.valbenix.radioapp.receiver.AlarmReceiver;
import de.valbenix.radioapp.tracking.GlobalTracker;
import de.valbenix.radioapp.util.AnimationUtil;
import de.valbenix.radioapp.util.FontUtil;
import de.valbenix.radioapp.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ReverseNumericWheelAdapter;

import model.alarm.db.AlarmVO;

/**
 * Alarm Detail Fragment
 */
public class AlarmDetailFragment extends Fragment implements OnClickListener {
    /**
     * Inclusive upper bounds for the wheel adapters, so the hour wheel has 24 items and the minute
     * wheel 60. Both initTimePicker and getTimeFromView treat a wheel's current item index as the
     * hour or minute value itself.
     */
    private static final int MAX_HOURS = 23;
    private static final int MAX_MINUTES = 59;
    private static final String TAG = "AlarmDetailFragment";
    /**
     * Tag of the "all days" row. Being negative, it can never equal a day index 0 to 6, so the
     * click listener's range check sends it to the separate all-days branch.
     */
    private final int CHECK_ALL_DAYS_TAG = -1337;
    /**
     * Filled from the arguments and written back field by field in saveState before being
     * inserted, updated or deleted.
     */
    private AlarmVO alarmVO = null;
    /**
     * Stays null if the passed mode matches neither ordinal; saveState then takes the update
     * branch, because it only tests for ADD.
     */
    private AlarmFragment.Mode mode = null;
    private View parentView = null;
    private Context context = null;
    private Typeface verdana = null;
    private Typeface verdanaBold = null;
    private Typeface grotesk = null;
    private TextView titleAction = null;
    private TextView timeOverview = null;
    private TextView dayOverview = null;
    private LinearLayout dayPickerContainer;
    private LinearLayout channelPickerContainer;
    private TextView detailChannelLabel;
    private TextView detailChannelLabelDetail;
    private TextView detailsDayListIdentifier;
    private WheelView hours;
    private WheelView minutes;
    private SeekBar volumeBar = null;
    private Button cancel = null;
    private Button save = null;
    /**
     * Index 0 is Monday through index 6 Sunday, as read in init and written back in
     * setDaysFromView; each day row carries the same index as its tag.
     */
    private boolean[] daysChecked;
    /**
     * Check-mark views of every channel row, collected so a channel click can hide all marks
     * before showing the one for the new selection.
     */
    private List<View> channelSelectedViews;
    private ImageView channelArrowRight;
    private ImageView daysArrowRight;
    /**
     * True only when all seven days are set; unchecking any day clears it, and only the all-days
     * row can set it again.
     */
    private boolean checkAllDays = true;
    /**
     * Channel id of the chosen channel, matched against the channel rows' tags; the empty string
     * means no channel, which saveState rejects with a toast.
     */
    private String selectedChannel = "";
    private String selectedChannelName = "";
    private AlarmController alarmController;
    private LayoutInflater inflater;
    /** map that keeps assignment of lable and it's arrow component**/
    private Map<Object,ImageView> arrowMap = new ConcurrentHashMap<Object, ImageView>();
    /** lock that indicates if closing of the fragment has started */
    private boolean isClosingStarted;
    
    /**
     * Runs on every start, so the breadcrumb is cleared before the single entry is added and never
     * accumulates; the cast requires the host activity to implement IMainActivity.
     */
    @Override
    public void onStart() {
        super.onStart();
        // update breadcrumb
        IMenuFragment menu = ((IMainActivity) getActivity()).getMenu();
        if (menu != null) {
            menu.clearBreadCrumb();
            menu.addItemToBreadCrumb("WECKER");
            menu.showBreadCrumb();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The controller is built from the application context, not the activity.
        alarmController = new AlarmController(inflater.getContext().getApplicationContext());
        // Inflated without a parent, so the root's layout parameters from the XML are not applied
        // here.
        parentView = inflater.inflate(R.layout.fragment_wecker_detail, null);
        // Kept because initDayPicker and initChannelPicker inflate their rows later with this
        // inflater.
        this.inflater = inflater;
        // Parameter from Activity
        Bundle args = getArguments();
        // The alarm and mode are read only when an alarm was passed; otherwise alarmVO stays null
        // and the widgets fall back to defaults, such as the current time on the wheels.
        if (args.containsKey("alarm")) {
            // Alarm-Object from Bundle
            alarmVO = (AlarmVO) args.getParcelable("alarm");
            // Mode from Bundle
            int dataMode = args.getInt("mode");
            // The mode arrives as an enum ordinal int and is mapped back by comparing against both
            // ordinals.
            int MODE_ADD = AlarmFragment.Mode.ADD.ordinal();
            int MODE_EDIT = AlarmFragment.Mode.EDIT.ordinal();
            if (dataMode == MODE_ADD) {
                mode = AlarmFragment.Mode.ADD;
            } else if (dataMode == MODE_EDIT) {
                mode = AlarmFragment.Mode.EDIT;
            }
            Log.i("TEST", getClass().getSimpleName() + " MODE: " + mode);
            // Looked up here because init() writes the matched channel name into
            // detailChannelLabelDetail before initUI runs; initChannelPicker looks
            // detailChannelLabel up again inside its container.
            detailChannelLabel = (TextView) parentView.findViewById(R.id.fragment_wecker_detail_channel_label);
            detailChannelLabelDetail = (TextView) parentView.findViewById(R.id.fragment_wecker_detail_channel_detail);
            updateUItoAlarm();
        }

        /* init components */
        init();
        // Must follow init(), since the UI builders read daysChecked, checkAllDays,
        // selectedChannel and the typefaces that init() sets.
        initUI();
        
        GlobalTracker.szmTrackEvent(getActivity(), R.string.ga_screen_alarm);

        return parentView;
    }

    private void updateUItoAlarm() {
        
    }

    private void init() {
        // setLayerType exists only from API level 11, hence the version check before switching the
        // whole view to a software layer.
        if (Build.VERSION.SDK_INT >= 11) {
            parentView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        context = getActivity();
        verdana = FontUtil.getRobotoFont(context);
        verdanaBold = FontUtil.getRobotoBoldFont(context);
        grotesk = FontUtil.getGroteskFont(context);

        // Always seven entries; without an alarm all stay false, so no day and no all-days mark is
        // shown.
        daysChecked = new boolean[7];
        if (alarmVO != null) {
            daysChecked[0] = alarmVO.isMonday();
            daysChecked[1] = alarmVO.isTuesday();
            daysChecked[2] = alarmVO.isWednesday();
            daysChecked[3] = alarmVO.isThursday();
            daysChecked[4] = alarmVO.isFriday();
            daysChecked[5] = alarmVO.isSaturday();
            daysChecked[6] = alarmVO.isSunday();
            if (alarmVO.getChannel() != null) {
                selectedChannel = alarmVO.getChannel();
                if (selectedChannel != null) {
                    // only the first channel of the list is compared here
                    Iterator<ChannelVO> channelIterator = ChannelController.getInstance().getChannelList().iterator();
                    if (channelIterator.hasNext()) {
                        ChannelVO cvo = channelIterator.next();
                        if (selectedChannel.equals(cvo.getChannelId())) {
                            selectedChannelName = cvo.getChannelName();
                            // This label can be overwritten by initChannelPicker, which writes the
                            // name of any channel row whose id matches selectedChannel.
                            detailChannelLabelDetail.setText(selectedChannelName);
                        }
                    }
                }
            }
        }


        // Example: an alarm set Monday to Friday has daysChecked[5] false, so the loop stops there
        // and checkAllDays becomes false; it stays true only when all seven are set.
        for (boolean b : daysChecked) {
            if (!b) {
                checkAllDays = false;
                break;
            }
        }
    }

    /**
     * Initializes the UI
     * 
     */
    private void initUI() {
        // Order matters: initDayOverview and initChannelPicker register the label-to-arrow pairs
        // that applySelectionLabelStyle needs, and initChannelPicker sets channelPickerContainer
        // before initDayPicker's listener can use it.
        hideUnusedElements();
        initTitle();
        initTimeOverview();
        initDayOverview();
        initButtons();
        initChannel();
        initChannelPicker();
        initDayPicker();
        initVolumeBar();
        initWheelView();
        // The cast is redundant; the divider is forced visible regardless of its layout state.
        View listItemDivider = (View) parentView.findViewById(R.id.fragment_wecker_list_item_divider);
        listItemDivider.setVisibility(View.VISIBLE);
    }

    /**
     * Initializes the fragment title
     * 
     */
    private void initTitle() {
        // The title works as a second save button, because onClick sends baseTitle to saveState
        // just like the save button.
        titleAction = (TextView) parentView.findViewById(R.id.baseTitle);
        titleAction.setTypeface(grotesk);
        titleAction.setText(getResources().getString(R.string.fragment_wecker_fertig));
        titleAction.setOnClickListener(this);
    }

    /**
     * Initializes the time overview
     * 
     */
    private void initTimeOverview() {
        timeOverview = (TextView) parentView.findViewById(R.id.fragment_wecker_row_time_overview);
        if (alarmVO != null) {
            // Formats in 24-hour form with leading zeros, so an alarm at 6:05 shows "06:05".
            String time = new SimpleDateFormat("HH:mm", Locale.GERMAN).format(alarmVO.getTime()).toString();
            timeOverview.setText(time);
        }
        // Tapping the delete icon reaches deleteState through onClick.
        ImageView deleteIcon = (ImageView) parentView.findViewById(R.id.fragment_wecker_row_delete);
        deleteIcon.setOnClickListener(this);
    }

    /**
     * Initializes the day overview
     * 
     */
    private void initDayOverview() {
    	//keeps first label
    	detailsDayListIdentifier =  (TextView) parentView.findViewById(R.id.fragment_wecker_details_day_list_identifier);
    	detailsDayListIdentifier.setTypeface(verdanaBold);
        daysArrowRight = (ImageView) parentView.findViewById(R.id.fragment_wecker_row_days_arrow_right);
        // The map is keyed by the label view itself, so applySelectionLabelStyle finds the arrow
        // from the label it is given; a repeated put for the same label just replaces the entry.
        arrowMap.put(detailsDayListIdentifier, daysArrowRight);
        
        // This method runs again after every day-row click, so the views are found again and the
        // summary text is rebuilt from daysChecked each time.
        dayOverview = (TextView) parentView.findViewById(R.id.fragment_wecker_row_days);
        // Builds a comma-separated list in Monday-to-Sunday order, adding ", " only when text
        // already exists. For example, with only indexes 1 and 3 set, the result is the short
        // Tuesday name, ", ", then the short Thursday name; with no day set it stays empty.
        String data = "";
        if (daysChecked[0]) {
            data += getString(R.string.alarm_day_short_monday);
        }
        if (daysChecked[1]) {
            if (data.length() > 0)
                data += ", ";
            data += getString(R.string.alarm_day_short_tuesday);
        }
        if (daysChecked[2]) {
            if (data.length() > 0)
                data += ", ";
            data += getString(R.string.alarm_day_short_wednesday);
        }
        if (daysChecked[3]) {
            if (data.length() > 0)
                data += ", ";
            data += getString(R.string.alarm_day_short_thursday);
        }
        if (daysChecked[4]) {
            if (data.length() > 0)
                data += ", ";
            data += getString(R.string.alarm_day_short_friday);
        }
        if (daysChecked[5]) {
            if (data.length() > 0)
                data += ", ";
            data += getString(R.string.alarm_day_short_saturday);
        }
        if (daysChecked[6]) {
            if (data.length() > 0)
                data += ", ";
            data += getString(R.string.alarm_day_short_sunday);
        }
        dayOverview.setText(data);
        dayOverview.setTypeface(verdana);
        
    	// The same summary also goes into the title of the day list.
    	final TextView detailDayListTitle = (TextView) parentView.findViewById(R.id.fragment_wecker_details_day_list_title);
        detailDayListTitle.setText(data);
        detailDayListTitle.setTypeface(verdana);
    }

    /**
     * Initializes Cancel- and Save-Button
     * 
     */
    private void initButtons() {
        cancel = (Button) parentView.findViewById(R.id.fragment_wecker_row_cancelButton);
        cancel.setTypeface(grotesk);
        cancel.setOnClickListener(this);
        
        save = (Button) parentView.findViewById(R.id.fragment_wecker_row_saveButton);
        save.setTypeface(grotesk);
        save.setOnClickListener(this);
    }

    /**
     * Initializes Selected Channel
     * 
     */
    private void initChannel() {
        // This local TextView shadows the field selectedChannel; the field is not touched here.
        // The first channel whose id equals the alarm's channel sets the text, and if none matches
        // the text is left as it is.
        TextView selectedChannel = (TextView) parentView.findViewById(R.id.fragment_wecker_row_channel);
        List<ChannelVO> channels = ChannelController.getInstance().getChannelList();
        if (channels != null) {
            for (ChannelVO channelVO : channels) {
                if (alarmVO != null && channelVO.getChannelId().equals(alarmVO.getChannel())) {
                    selectedChannel.setText(channelVO.getChannelName());
                    break;
                }
            }
        }
    }

    /**
     * initializes DayPicker
     * 
     */
    private void initDayPicker() {
        // Holds the all-days row and one row per weekday; its visibility is toggled by the label
        // row below.
        final LinearLayout container = (LinearLayout) parentView.findViewById(R.id.fragment_wecker_row_day_container);

        // load day-list
        RelativeLayout dayContainer = (RelativeLayout) parentView.findViewById(R.id.fragment_wecker_row_day_label_container);
        dayContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the day list closes the channel list and resets the channel label's
                // style, so only one list is open at a time.
                if (container.getVisibility() == LinearLayout.GONE) {
                    container.setVisibility(LinearLayout.VISIBLE);
                    // close potential channel-picker view
                    if (channelPickerContainer != null) {
                        channelPickerContainer.setVisibility(LinearLayout.GONE);
                        applySelectionLabelStyle(detailChannelLabel, false);
                    }
                } else {
                    container.setVisibility(LinearLayout.GONE);
                }
                // Styled after the toggle, so the label reflects the list's final visibility.
                applySelectionLabelStyle(detailsDayListIdentifier, container.getVisibility() == LinearLayout.VISIBLE);

            }
        });

        // One row is built per entry, and its index is used both as the row tag and as the index
        // into daysChecked, so the array must not have more than seven entries.
        String[] days = getResources().getStringArray(R.array.days_week);


        OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tags are strings such as "3" or "-1337", set in createDayView, and are parsed
                // back to ints here.
                int dayIndex = Integer.parseInt(v.getTag().toString());

                // A day row flips its own flag and mark. Unchecking a day also removes the
                // all-days mark and flag, while checking the last unchecked day does not set
                // checkAllDays.
                if ((daysChecked.length > dayIndex) && (dayIndex >= 0)) {
                    daysChecked[dayIndex] = !daysChecked[dayIndex];
                    toggleDayViewState(daysChecked[dayIndex], "" + dayIndex);
                    if (!daysChecked[dayIndex]) {
                        toggleDayViewState(false, "" + CHECK_ALL_DAYS_TAG);
                        checkAllDays = false;
                    }
                } else if (dayIndex == CHECK_ALL_DAYS_TAG) {
                    checkAllDays = !checkAllDays;
                    if (checkAllDays) {
                        for (int i = 0; i < daysChecked.length; i++) {
                            daysChecked[i] = true;
                            toggleDayViewState(true, "" + i);
                        }
                    }
                    toggleDayViewState(checkAllDays, "" + CHECK_ALL_DAYS_TAG);
                }

                /* update label */
                initDayOverview();
                return;
            }
        };

        /* create select all days button */
        LinearLayout checkAll = createDayView(CHECK_ALL_DAYS_TAG, getString(R.string.alarm_all_days), checkAllDays, l);
        container.addView(checkAll);

        /* create day-selection list */
        for (int i = 0; i < days.length; i++) {
            LinearLayout row = createDayView(i, days[i], daysChecked[i], l);
            container.addView(row);
        }

        // Stored so the channel list's header listener can collapse this list when the channel
        // list opens.
        dayPickerContainer = container;
    }

    /**
     * create day selection view
     * 
     * @param tag
     *            - associated tag, which is -1337 in case of state check for all days otherwise it is day index
     * @param title
     *            - title to display
     * @param checked
     *            - status of view
     * @param l
     *            - show click event listener
     * @return view day row view
     */
    private LinearLayout createDayView(int tag, String title, boolean checked, OnClickListener l) {
        // The tag is stored as a string, so toggleDayViewState must also look it up by string.
        LinearLayout row = (LinearLayout) inflater.inflate(R.layout.wecker_detail_item_row, null);
        row.setTag("" + tag);

        TextView c = (TextView) row.findViewById(R.id.alarm_day_row_label);
        c.setText(title);

        ImageView checkView = (ImageView) row.findViewById(R.id.alarm_day_row_check);
        // Only an initial checked state is applied here; later changes go through
        // toggleDayViewState.
        if (checked) {
            checkView.setVisibility(View.VISIBLE);
        }

        row.setOnClickListener(l);

        return row;
    }

    /**
     * toggles state of given day view
     * 
     * @param checked
     *            - show or hide checkmark
     * @param tag
     *            - tag to find day view
     */
    private void toggleDayViewState(boolean checked, Object tag) {
        // findViewWithTag compares with equals, so the string tag passed here matches the string
        // set in createDayView, whereas an Integer would not.
        if (parentView != null) {
            View rootView = parentView.findViewWithTag(tag);
            if (rootView != null) {
                View checkView = (View) rootView.findViewById(R.id.alarm_day_row_check);
                if (checkView != null) {
                	// INVISIBLE keeps the check mark's space, so the row layout does not shift
                	// when toggled.
                	checkView.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
                }
            }
        }
    }

    
    /**
     * Sets the colour, rewrites the text and swaps the arrow for an expanded or collapsed list.
     * Expanded text goes through the target handler's interceptor; collapsed text keeps its first
     * character and lowercases the rest with the German locale, so "SENDER" becomes "Sender".
     */
    synchronized private void applySelectionLabelStyle(TextView selectionLabel, boolean isExpanded) {
    	selectionLabel.setTextColor(getResources().getColor(isExpanded ? R.color.wecker_selectionlist_title_selected : R.color.wecker_selectionlist_title));
    	
    	// Empty text is skipped because charAt(0) would throw on it.
    	String selectionLabelText =  new String(selectionLabel.getText().toString());
    	if (!selectionLabelText.isEmpty()) {
	    	if (isExpanded)
				selectionLabel.setText(interceptHeadlineByTarget(selectionLabelText));
			else
				selectionLabel.setText(selectionLabelText.charAt(0) + selectionLabelText.substring(1,  selectionLabelText.length()).toLowerCase(Locale.GERMAN));
    	}
    	// A missing arrow means the label was never registered in arrowMap by initDayOverview or
    	// initChannelPicker.
    	ImageView arrow = arrowMap.get(selectionLabel);
		if (arrow != null) {
			if (isExpanded)
				arrow.setImageResource(R.drawable.ic_arrow_down_grey_small);
			else
				arrow.setImageResource(R.drawable.ic_arrow_right_grey_small);	
		} else {
			Log.w("TEST", "Could not find arrow component");
		}
    }

    /**
     * init ChannelPicker
     * 
     */
    private void initChannelPicker() {
        final LinearLayout container = (LinearLayout) parentView.findViewById(R.id.fragment_wecker_row_channel_container);
        RelativeLayout channelLabelContainer = (RelativeLayout) parentView.findViewById(R.id.fragment_wecker_row_channel_label_container);
        // Looked up again within the label container and registered with its arrow so
        // applySelectionLabelStyle can style it.
        detailChannelLabel = (TextView) channelLabelContainer.findViewById(R.id.fragment_wecker_detail_channel_label);
        detailChannelLabel.setTypeface(verdanaBold);
        channelArrowRight = (ImageView) parentView.findViewById(R.id.fragment_wecker_row_channel_arrow_right);
        arrowMap.put(detailChannelLabel, channelArrowRight);
        channelLabelContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the day list: opening this list collapses the day list and resets that
                // label's style.
                if (container.getVisibility() == LinearLayout.GONE) {
                    container.setVisibility(LinearLayout.VISIBLE);
                    if (dayPickerContainer != null) {
                        dayPickerContainer.setVisibility(LinearLayout.GONE);
                        applySelectionLabelStyle(detailsDayListIdentifier, false);
                    }
                } else {
                    container.setVisibility(LinearLayout.GONE);
                }
                applySelectionLabelStyle(detailChannelLabel, container.getVisibility() == LinearLayout.VISIBLE);

            }
        });

        // One row is built for each channel in this list, and its channel id becomes the row tag.
        List<ChannelVO> channels = ChannelController.getInstance().getChannelList();
        OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() != null) {
                    String channel = v.getTag().toString();

                    // A different channel becomes the selection, its name fills the detail label
                    // and the list collapses. Tapping the channel that is already selected clears
                    // the selection to the empty string instead.
                    if ((channel == null) || (selectedChannel == null) || (!selectedChannel.equals(channel))) {
                        selectedChannel = channel;

                        // If no channel has the id, the detail label keeps its previous name.
                        for (ChannelVO channelVO : ChannelController.getInstance().getChannelList()) {
                            if (selectedChannel.equals(channelVO.getChannelId())) {
                                selectedChannelName = channelVO.getChannelName();
                                detailChannelLabelDetail.setText(selectedChannelName);
                                break;
                            }
                        }
                        channelPickerContainer.setVisibility(View.GONE);
                        applySelectionLabelStyle(detailChannelLabel, false);
                    } else {
                        selectedChannel = "";
                        selectedChannelName = "";
                    }
                    // All marks are hidden first and only the tapped row's mark is shown again if
                    // it is now selected. For example, tapping the selected row a second time
                    // leaves every mark hidden.
                    if (channelSelectedViews != null) {
                        for (View view : channelSelectedViews) {
                            view.setVisibility(View.INVISIBLE);
                        }
                    }
                    if (v.getTag().equals(selectedChannel)) {
                        v.findViewById(R.id.alarm_day_row_check).setVisibility(View.VISIBLE);
                    } else {
                        v.findViewById(R.id.alarm_day_row_check).setVisibility(View.INVISIBLE);
                    }

                }
            }
        };

        channelSelectedViews = new ArrayList<View>();
        for (int i = 0; i < channels.size(); i++) {
            ChannelVO channel = channels.get(i);

            LinearLayout row = (LinearLayout) inflater.inflate(R.layout.wecker_detail_item_row, null);
            row.setTag("" + channel.getChannelId());

            TextView c = (TextView) row.findViewById(R.id.alarm_day_row_label);
            c.setText(channel.getChannelName());
            
            ImageView check = (ImageView) row.findViewById(R.id.alarm_day_row_check);
            channelSelectedViews.add(check);

            // Compared case-insensitively here, while the click listener uses exact equals.
            if (channel.getChannelId().equalsIgnoreCase(selectedChannel)) {
                check.setVisibility(View.VISIBLE);
                detailChannelLabelDetail.setText(channel.getChannelName());
            }

            row.setOnClickListener(l);

            container.addView(row);
        }
        channelPickerContainer = container;
    }

    /**
     * initializes VolumeBar
     * 
     */
    private void initVolumeBar() {
        TextView volumeHeader = (TextView) parentView.findViewById(R.id.fragment_wecker_detail_volumeBar_label);
        volumeHeader.setTypeface(verdanaBold);

        volumeBar = (SeekBar) parentView.findViewById(R.id.fragment_wecker_detail_volumeBar);
        if (alarmVO != null) {
            // The seek bar's progress holds the alarm volume directly, and getVolumeFromView
            // returns it unchanged on save.
            volumeBar.setProgress(alarmVO.getVolume());
        }
    }

    /**
     * hides unnecessary elements from the alarm list
     * 
     */
    private void hideUnusedElements() {
        View baseArrow = parentView.findViewById(R.id.baseArrow);
        baseArrow.setVisibility(View.INVISIBLE);
        View reservedWrapper = parentView.findViewById(R.id.fragment_wecker_row_arrow);
        reservedWrapper.setVisibility(View.INVISIBLE);
    }

    /**
     * initialize the WheelView (Time Picker)
     */
    private void initWheelView() {
        // Stops the surrounding scroll view from intercepting the gesture while a wheel is
        // dragged. Returning false lets the wheel still handle the event itself.
        OnTouchListener list = new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ScrollView svWecker = (ScrollView) parentView.findViewById(R.id.sv_wecker);
                svWecker.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        };

        hours = (WheelView) parentView.findViewById(R.id.fragment_wecker_row_time_picker_hours);
        ReverseNumericWheelAdapter num1 = new ReverseNumericWheelAdapter(verdana, context, 0, MAX_HOURS);
        hours.setViewAdapter(num1);
        hours.setOnTouchListener(list);

        // View Numeric Wheel View Adapter for Minutes
        minutes = (WheelView) parentView.findViewById(R.id.fragment_wecker_row_time_picker_minutes);
        ReverseNumericWheelAdapter num2 = new ReverseNumericWheelAdapter(verdana, context, 0, MAX_MINUTES);
        minutes.setViewAdapter(num2);
        minutes.setOnTouchListener(list);
        
        // Runs after both adapters are set, so the current items fall within their 0 to 23 and 0
        // to 59 ranges.
        initTimePicker(hours, minutes);
    }

    /**
     * initialize TimePicker
     * 
     * @param h
     *            hour-view
     * @param m
     *            minute-view
     */
    private void initTimePicker(WheelView h, WheelView m) {
        // Without an alarm time the wheels start at the current time.
        Date time = null;
        if (alarmVO != null && alarmVO.getTime() != null) {
            time = alarmVO.getTime();
        } else {
            time = new Date();
        }
        Calendar now = Calendar.getInstance();
        now.setTime(time);
        // HOUR_OF_DAY is 0 to 23, so 18:45 selects hour item 18 and minute item 45.
        h.setCurrentItem(now.get(Calendar.HOUR_OF_DAY));
        m.setCurrentItem(now.get(Calendar.MINUTE));
    }

    /**
     * saving the state of the alarm if user has set it
     * 
     */
    private void saveState() {
        Log.e(TAG, "SAVE STATE: MODE = " + mode);
        // Ignores further taps once closing has begun, so the alarm is not saved twice during the
        // fade-out.
        if (isClosingStarted) {
            return;
        }
        // At least one weekday must be set; otherwise a toast is shown and nothing is written.
        boolean daysSet = false;
        for (boolean day : daysChecked) {
            if (day) {
                daysSet = true;
                break;
            }
        }

        // check if user has selected day and/or channel
        if (!daysSet) {
            Toast.makeText(context, R.string.alarm_toast_select_day, Toast.LENGTH_SHORT).show();
            return;
        }
        if (selectedChannel.equals("")) {
            Toast.makeText(context, R.string.alarm_toast_select_channel, Toast.LENGTH_SHORT).show();
            return;
        }

        // setup configuration

        // add selected time
        alarmVO.setTime(getTimeFromView());
        // add selected alarm-volume
        alarmVO.setVolume(getVolumeFromView());
        // add selected channel
        alarmVO.setChannel(selectedChannel);
        // activate overall alarm
        alarmVO.setActive(true);

        // Days are copied last, after the time, volume, channel and active flag, and just before
        // the alarm is stored.
        setDaysFromView();
        //google-analytics
        GlobalTracker.gaTrackEvent(getActivity(), R.string.ga_category_alarm, R.string.ga_action_set);
        
        // check mode for AddMode
        if (mode == AlarmFragment.Mode.ADD) {
            Log.e(TAG, getClass().getSimpleName() + " INSERT");
            alarmController.insert(alarmVO);
        } else {
            Log.e(TAG, getClass().getSimpleName() + " UPDATE");
            alarmController.update(alarmVO);
        }
        
        closeFragment();
    }

    /**
     * remove current alarm-state from db
     * 
     */
    private void deleteState() {
        // The same guard as in saveState keeps a delete from running once closing has started.
        if (isClosingStarted) {
            return;
        }
        alarmController.delete(alarmVO);
        closeFragment();
    }

    /**
     * closes the alarm fragment
     * 
     */
    private void cancelState() {
        // No guard is needed here, because closeFragment checks the flag itself.
        closeFragment();
    }
    
    /**
     * closes fragments and returns back to last
     * fragment
     */
    private void closeFragment() {
        // The flag is set before the fade-out starts. Later calls after that are ignored, so the
        // back stack is popped once.
        if (!isClosingStarted) {
            // Set before the fade starts, so a second call during the animation skips this block
            // and the back stack is popped only once.
            isClosingStarted = true;
            AnimationUtil.fadeOutContent(context, parentView, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                    isClosingStarted = true;
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    // The view is hidden before popping the back stack, so it does not reappear
                    // after the fade ends.
                    parentView.setVisibility(View.GONE);
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });
        }
        return;
    }

    /** Helper Methods **/

    /**
     * get current time from view
     * 
     * @return time as java.util.Date
     */
    private Date getTimeFromView() {
        // Starts from epoch zero in the device time zone, then sets only the hour and minute, so
        // the date part carries no meaning. For example, hour item 7 and minute item 30 give 07:30
        // local time on the epoch's calendar day.
        Calendar now = Calendar.getInstance();
        now.setTime(new Date(0));
        now.set(Calendar.HOUR_OF_DAY, hours.getCurrentItem());
        now.set(Calendar.MINUTE, minutes.getCurrentItem());
        return now.getTime();
    }

    /**
     * extract out of days-Array and set the days on AlarmVO
     * 
     */
    private void setDaysFromView() {
        // Always true, since init allocates seven entries.
        if (daysChecked.length == 7) {
            alarmVO.setMonday(daysChecked[0]);
            alarmVO.setTuesday(daysChecked[1]);
            alarmVO.setWednesday(daysChecked[2]);
            alarmVO.setThursday(daysChecked[3]);
            alarmVO.setFriday(daysChecked[4]);
            alarmVO.setSaturday(daysChecked[5]);
            alarmVO.setSunday(daysChecked[6]);
        }
    }

    /**
     * extract out of volume Bar and return the current volume
     * 
     * @return volume
     */
    private int getVolumeFromView() {
        // Falls back to 0 when the seek bar was never looked up.
        return (volumeBar != null) ? volumeBar.getProgress() : 0;
    }
    
    @Override
    public void onClick(View v) {
    	// The save button and the title both save; the delete icon deletes and the cancel button
    	// only closes.
    	switch (v.getId()) {
    		case R.id.fragment_wecker_row_saveButton:
    		case R.id.baseTitle:
    			saveState();
    			break;
    		case R.id.fragment_wecker_row_cancelButton:
    			cancelState();
    			break;
    		case R.id.fragment_wecker_row_delete:
    			deleteState();
    			break;
    	}
    }
    
    public ITargetHandler getTargetHandler() {
		// Fetched once and cached in the field; it stays null when the activity is not an
		// IMainActivity, and the lookup is then tried again on the next call.
		if (targetHandler == null && getActivity() instanceof IMainActivity) {
			targetHandler = ((IMainActivity) getActivity()).getTargetHandler();
		}
		return targetHandler;
	}
    
    ITargetHandler targetHandler;

	/**
	 * Used when a list expands: the handler may rewrite the headline, and without a handler the
	 * text is kept unchanged.
	 */
	protected String interceptHeadlineByTarget(String headlineText) {
		ITargetHandler targetHandler = getTargetHandler();
		if (targetHandler != null)
			return targetHandler.interceptHeadline(headlineText);
		else
			return headlineText;
	}

	/**
	 * Each of these two methods returns a constant from AlarmReceiver.
	 */
	protected Class getAlarmReceiverClass() {
		return AlarmReceiver.class;
	}

    protected String getAlarmReceiverAction() {
        return AlarmReceiver.ALARM_ACTION;
    }
}
