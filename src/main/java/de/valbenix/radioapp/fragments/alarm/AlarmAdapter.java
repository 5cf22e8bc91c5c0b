/*
 * Builds one list row per alarm, showing the alarm time in hours and minutes, a summary of its
 * days and the name of its channel. Rows handed back by the list are reused. Each row's delete
 * button and on/off switch carry the row index as a tag and share the click listener passed in by
 * the owner, which reads the tag to find the alarm. A flag set through changeMode decides whether
 * a row shows the edit controls or the switch. The flag takes effect only on the next getView, so
 * callers must refresh the list after changing it.
 */
package de.valbenix.radioapp.fragments.alarm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.model.radio.channel.ChannelController;
import de.valbenix.radioapp.model.radio.channel.ChannelVO;
import de.valbenix.radioapp.util.FontUtil;
import de.valbenix.radioapp.view.EasySwitcher;

import java.text.SimpleDateFormat;
import java.util.List;

import model.alarm.db.AlarmVO;

public class AlarmAdapter extends ArrayAdapter<AlarmVO>{

	private Context	context = null;
	/**
	 * getView reads rows from this same list reference, so changes made to the list appear after
	 * the list is refreshed.
	 */
	private List<AlarmVO> items = null;
	
	private View.OnClickListener onClickListener = null;
	

	private boolean showEditButtons = false;
	
	private final static int rowLayoutId = R.layout.fragment_wecker_list_item;
	/**
	 * Static, so all adapter instances share one typeface, and each new adapter overwrites it.
	 */
	private static Typeface verdana;
	
	public AlarmAdapter(Context context, List<AlarmVO> alarms, View.OnClickListener onClickListener) {
		super(context, rowLayoutId, alarms);
	
		this.context = context;
		this.items = alarms;
		this.onClickListener = onClickListener;
		
		verdana = FontUtil.getRobotoFont(context);
	}

	@SuppressLint("InlinedApi")
	@Override
	public View getView(int index, View rowView, ViewGroup parent) {
		AlarmVO alarm = items.get(index);
		
		// A recycled row is reused as it is. Every view in it is set again below, so nothing from
		// the alarm it showed before is left over.
		if (rowView == null) {
			//get the rowLayoutId and inflate it
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			// Inflating with a null parent ignores the root layout parameters. The cast requires
			// the adapter's context to be an Activity.
			rowView = inflater.inflate(rowLayoutId,null);
		}
		
        if (Build.VERSION.SDK_INT >= 11) {
            // setLayerType is only available from API level 11; from that level on, each row is
            // drawn with a software layer.
            rowView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
		
        View dividerView = rowView.findViewById(R.id.fragment_wecker_list_item_divider);
        // Only the last row hides its divider: with three alarms, rows 0 and 1 show it and row 2
        // does not.
        if (index < items.size() - 1){
        	dividerView.setVisibility(View.VISIBLE);
        } else {
        	dividerView.setVisibility(View.GONE);
        }
        
		initTimeOverview(rowView, alarm);
		
		initButtons(rowView, index, alarm);
		
		initDayOverview(rowView, alarm);
		
		initChannelOverview(rowView, alarm);
		
		return rowView;
	}
	
	/**
	 * Only changes the flag; rows pick it up the next time the list calls getView, for example
	 * after notifyDataSetChanged. Any mode other than ACTIVATE_ALARMS or EDIT leaves the flag as
	 * it is.
	 */
	public void changeMode(AlarmFragment.Mode mode) {
		switch (mode) {
		case ACTIVATE_ALARMS:
			hideEditButtons();
			break;
		case EDIT:
			showEditButtons();
			break;
		default:
			break;
		}
	}

	private void initTimeOverview(View rowView, final AlarmVO alarm) {
        TextView textView = (TextView)rowView.findViewById(R.id.fragment_wecker_row_time_overview);
        textView.setText(formatTime(alarm));
		
	}
	
	
	private void initButtons(View rowView, final int index, AlarmVO alarm){
        ImageView deleteButton = (ImageView) rowView.findViewById(R.id.fragment_wecker_row_delete);
        // The tag holds the row position so the shared listener can tell which alarm was clicked.
        // It is set on every bind because rows are recycled.
        deleteButton.setTag(index);
        deleteButton.setOnClickListener(this.onClickListener);
        
        View arrow = rowView.findViewById(R.id.fragment_wecker_row_arrow);
        
        EasySwitcher activeStateButton = (EasySwitcher) rowView.findViewById(R.id.fragment_wecker_row_easySwitcher);
        activeStateButton.setTag(index);
        activeStateButton.setOnClickListener(this.onClickListener);
        activeStateButton.setIsEnabled(alarm.isActive());
        
        // The two modes never overlap: browsing shows only the switch, while editing shows the
        // delete button and the arrow instead.
        if(!showEditButtons){
        	deleteButton.setVisibility(View.GONE);
        	arrow.setVisibility(View.GONE);
        	activeStateButton.setVisibility(View.VISIBLE);
        }
        else {
        	deleteButton.setVisibility(View.VISIBLE);
        	arrow.setVisibility(View.VISIBLE);
        	activeStateButton.setVisibility(View.GONE);
        }
	}
	
	private void hideEditButtons() {
		showEditButtons = false;
	}

	private void showEditButtons() {
		showEditButtons = true;
	}
	
	
	private void initDayOverview(View rowView, AlarmVO alarm) {
		TextView textView = (TextView)rowView.findViewById(R.id.fragment_wecker_row_days);

		textView.setTypeface(verdana);
        textView.setText(formatDays(rowView.getContext(), alarm));
	}
	
	private void initChannelOverview(View rowView, AlarmVO alarm) {
	    TextView channelTextView = (TextView) rowView.findViewById(R.id.fragment_wecker_row_channel);
	    // The last channel whose id equals the alarm's channel sets the text; with no match the
	    // text stays empty.
	    channelTextView.setText("");
	    List<ChannelVO> channelList = ChannelController.getInstance().getChannelList();
	    for (ChannelVO channel : channelList) {
	        if(channel.getChannelId().equals(alarm.getChannel())) {
	            channelTextView.setText(channel.getChannelName());
	        }
	    }
    }
	
	
	private String formatTime(AlarmVO alarm) {
		String time = "";
		if (alarm != null) {
			// HH uses a 24-hour clock, so an alarm at 7:30 in the evening shows as 19:30. A new
			// formatter is created on each call and uses the device's default time zone.
			SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
			time = timeFormat.format(alarm.getTime());
		}
		return time;
	}
	
	private String formatDays(Context context, AlarmVO alarm) {
		String days = "";
		// When Monday to Friday are all set, there are two shared labels: the weekday label if
		// neither weekend day is set, and the every-day label if both are. Any other mix, such as
		// Monday to Friday plus only Saturday, falls through to the list of short day names.
		boolean isWeekDays = alarm.isMonday() && alarm.isTuesday() && alarm.isWednesday() 
				&& alarm.isThursday() && alarm.isFriday();
		
		if (isWeekDays && !alarm.isSaturday() && !alarm.isSunday()) {			
			days = context.getString(R.string.alarm_on_week_days);
		}
		else if (isWeekDays && alarm.isSaturday() && alarm.isSunday()) {
			days = context.getString(R.string.alarm_on_all_days);
		}
		else {
			// Days are appended in order starting from Monday, so Monday and Wednesday give the
			// two short names joined by a comma and a space. With no day set, the result is empty.
			if (alarm.isMonday()) {
				days = appendShortDayText(days, context, R.string.alarm_day_short_monday);
			}
			if (alarm.isTuesday()) {
				days = appendShortDayText(days, context, R.string.alarm_day_short_tuesday);
			}
			if (alarm.isWednesday()) {
				days = appendShortDayText(days, context, R.string.alarm_day_short_wednesday);
			}
			if (alarm.isThursday()) {
				days = appendShortDayText(days, context, R.string.alarm_day_short_thursday);
			}
			if (alarm.isFriday()) {
				days = appendShortDayText(days, context, R.string.alarm_day_short_friday);
			}
			if (alarm.isSaturday()) {
				days = appendShortDayText(days, context, R.string.alarm_day_short_saturday);
			}
			if (alarm.isSunday()) {
				days = appendShortDayText(days, context, R.string.alarm_day_short_sunday);
			}
		}
		return days;
	}

	private String appendShortDayText(String text, Context context, int resourceId) {
		return appendComma(text) + context.getString(resourceId);
	}
	
	/**
	 * A separator is added only when some text is already there, so the first day has no leading
	 * comma.
	 */
	private String appendComma(String text) {
		if (text.length() > 0) {
			text = text + ", ";
		}
		return text;
	}
}
