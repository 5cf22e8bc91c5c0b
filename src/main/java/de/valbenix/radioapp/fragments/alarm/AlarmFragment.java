/*
 * Lists the stored alarms and lets the user add, edit, delete and switch them on or off. Every
 * change goes through the AlarmController and then updateGuiAlarms, which reloads the alarms,
 * builds a fresh adapter and resets the title and click handling for the current mode. Adding and
 * editing open an AlarmDetailFragment that replaces this fragment on the back stack and receives
 * the alarm and the mode ordinal as arguments. The save listener built in onCreateView maps a mode
 * to addAlarm, deleteAlarm or editAlarm. On the first visit with no alarms, a default alarm is
 * created automatically; after that, an empty list shows a hint that starts adding an alarm.
 */
package de.valbenix.radioapp.fragments.alarm;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.IMainActivity;
import de.valbenix.radioapp.advertisement.AdController;
import de.valbenix.radioapp.advertisement.banner.BannerFrameView;
import de.valbenix.radioapp.configuration.AlarmConfiguration;
import de.valbenix.radioapp.controller.AlarmController;
import de.valbenix.radioapp.fragments.IMenuFragment;
import de.valbenix.radioapp.tracking.GlobalTracker;
import de.valbenix.radioapp.util.AnimationUtil;
import de.valbenix.radioapp.util.Log;
import de.valbenix.radioapp.util.TargetUtil;
import de.valbenix.radioapp.view.EasySwitcher;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import model.alarm.db.AlarmVO;

public class AlarmFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	
	private static final String TAG = AlarmFragment.class.getSimpleName();

	private FragmentActivity activity = null;
	private Context context = null;
	
	private ListView list = null;
	private List<AlarmVO> alarms = null;
    private AlarmAdapter adapter = null;

	private OnSaveClickListener onSaveClickListener = null;
	
	/**
	 * Toggled by tapping the title. It decides whether tapping an item opens the editor and which
	 * controls the rows show.
	 */
	private boolean inEditingMode = false;
	/**
	 * The hint for an empty list. It is looked up in updateGuiAlarms, so it stays null until that
	 * method has run with a list present.
	 */
	private View advice = null;
	
	private AlarmController alarmController = null;
	
	private View parentView;

	/**
	 * Protected, so a subclass can supply its own detail screen or default alarm.
	 */
	protected AlarmDetailFragment constructDetailFragment() {
		return new AlarmDetailFragment();
	}

	protected AlarmVO createNewAlarm() {
		AlarmVO newAlarm = new AlarmVO();
		Calendar calendar = Calendar.getInstance();
		// Seeding the calendar with Date(0) fixes the date part near the epoch and leaves
		// milliseconds at zero, so only the 07:30:00 local time carries meaning.
		calendar.setTime(new Date(0));
		calendar.set(Calendar.HOUR_OF_DAY,  7);
		calendar.set(Calendar.MINUTE,  30);
		calendar.set(Calendar.SECOND,  0);
		newAlarm.setTime(calendar.getTime());
		newAlarm.setChannel(getString(R.string.alarm_default_channel_id));
		// Monday is always set. On the isPlanet target the other six days are set too, which the
		// adapter shows as the every-day label.
		newAlarm.setMonday(true);
		
		if (TargetUtil.isPlanet()) {
			// alarm on all days
			newAlarm.setThursday(true);
			newAlarm.setWednesday(true);
			newAlarm.setTuesday(true);
			newAlarm.setFriday(true);
			newAlarm.setSaturday(true);
			newAlarm.setSunday(true);
		}
		
		return newAlarm;
	}

	@Override
	public void onStart() {
		super.onStart();

		if(getActivity() instanceof IMainActivity){
			IMainActivity mainActivity = (IMainActivity) getActivity();
			IMenuFragment menu = mainActivity.getMenu();
			if(menu != null) {
				menu.clearBreadCrumb();
				menu.addItemToBreadCrumb(R.string.breadcrumb_label_alert);
				menu.showBreadCrumb();
			}
		}
		AdController.getInstance().preloadBackNavigationAd(getActivity(), R.string.ad_wecker);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		alarmController = new AlarmController(inflater.getContext().getApplicationContext());
		onSaveClickListener = new OnSaveClickListener() {
			@Override
			public void onClick(AlarmVO alarm, Mode mode) {
				switch (mode) {
				case ADD:
					addAlarm(alarm);
					break;
				case DELETE:
					deleteAlarm(alarm);
					break;
				case EDIT:
					editAlarm(alarm);
					break;
				default:
					break;
				}
			}
		};

		context = getActivity();
		activity = getActivity();

		// Inflated without a parent, so init assigns match-parent layout parameters itself.
		parentView = inflater.inflate(R.layout.fragment_wecker, null);
		list = (ListView) parentView.findViewById(R.id.fragment_wecker_content_listView);
		// Item taps start disabled and are enabled only in editing mode by updateUItoMode; long
		// presses open the editor in either mode.
		list.setOnItemClickListener(null);
		list.setOnItemLongClickListener(this);
		ImageView iv = (ImageView) parentView.findViewById(R.id.baseArrow);
		iv.setOnClickListener(this);
		
		inEditingMode = false;
		
		// init creates the adapter through updateGuiAlarms, and updateUItoMode relies on that
		// adapter.
		init();
		updateUItoMode();
		
		GlobalTracker.gaTrackScreen(getActivity(), R.string.ga_screen_alarm);
		GlobalTracker.szmTrackEvent(getActivity(), R.string.ga_screen_alarm);
		
		return parentView;
	}


    private void init() {
	    updateGuiAlarms();

		TextView tv = (TextView) parentView.findViewById(R.id.baseTitle);
		tv.setOnClickListener(this);
		
		
		final View titleWrapper = parentView.findViewById(R.id.wecker_base_title_wrapper);

		ViewGroup.LayoutParams layoutParams = parentView.getLayoutParams();
		if (layoutParams == null) {
			layoutParams = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.MATCH_PARENT);
		} else {
			layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		}
		parentView.setLayoutParams(layoutParams);
		
		loadBanners();
        
        // The title, the list and the empty hint are revealed when the slide-in animation starts;
        // the banners appear only after it ends.
        AnimationUtil.slideInContent(getActivity(), parentView, new Animation.AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {
            	titleWrapper.setVisibility(View.VISIBLE);
            	list.setVisibility(View.VISIBLE);
        		AlarmConfiguration config = new AlarmConfiguration();
        		// The hint appears only for an empty list when an alarm has been set before. On
        		// the first visit, updateGuiAlarms has already added the default alarm.
        		if (alarms.size() == 0 && config.getHasSetAlarm()) {
        			advice.setVisibility(View.VISIBLE);
        		}			
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
                
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                // The animation can finish after the fragment has been detached; returning early
                // avoids working with the banners of a removed screen.
                if (isAdded() == false) {
                    return;
                }
                showBanners();
            }
        });
    }
    
    protected void loadBanners() {
	    BannerFrameView bannerView1 = (BannerFrameView) parentView.findViewById(R.id.banner_frame_view1);    
	    if (bannerView1 != null) {
	    	bannerView1.setAdvertisementCategory(R.string.ad_wecker);
	    	bannerView1.load(context, false);
	    }
	}
	
	protected void showBanners() {
	    BannerFrameView bannerView1 = (BannerFrameView) parentView.findViewById(R.id.banner_frame_view1);    
	    if (bannerView1 != null) {
	        bannerView1.updateAutomaticVisibility(true);
	    }
	}

	private void updateGuiAlarms() {
		Log.e(TAG, "updateGuiAlarms");
		// Reloads from the controller on every call, so the list matches storage after each
		// insert, update or delete.
		this.alarms = alarmController.getAlarms();
		
		AlarmConfiguration config = new AlarmConfiguration();
		
		// Before onCreateView has set the list, the method only reloads the alarms.
		if (list != null && alarms != null) {		
			advice = parentView.findViewById(R.id.fragment_wecker_rl_add_alarm_wrapper);
			
			Log.d(TAG, "alarms.size() == 0 && config.getHasSetAlarm()" + (alarms.size() == 0 && config.getHasSetAlarm()));
			// First visit with no alarms: the default alarm is inserted and the flag is stored, so
			// later empty lists show the hint instead. addAlarm calls back into this method, which
			// builds an adapter for the list of one alarm; this outer call then builds the adapter
			// again.
			if (alarms.size() == 0 && !config.getHasSetAlarm()) {
				this.addAlarm(createNewAlarm());
				config.setHasSetAlarm(true);
				config.store();
				
			} else if (alarms.size() == 0 && config.getHasSetAlarm()) {
				advice.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						startAddAlarmMode();						
					}
				});
			} else {
				advice.setVisibility(View.GONE);
				advice.setOnClickListener(null);
			}
			// A new adapter is built each time and starts in browse mode; updateUItoMode then
			// switches it back to edit mode if the fragment is in editing mode.
			adapter = new AlarmAdapter(context, alarms, this);
			list.setAdapter(adapter);
			adapter.changeMode(Mode.ACTIVATE_ALARMS);
			updateUItoMode();
			list.invalidate();
			
		}
	}
	
	private void addAlarm(AlarmVO alarm) {
		Log.e(TAG, "###### ADD ALARM " + alarm);
		alarmController.insert(alarm);
		updateGuiAlarms();
	}
	
	private void editAlarm(AlarmVO alarm) {
		Log.e(TAG, "###### UPDATE ALARM " + alarm);
		alarmController.update(alarm);
		updateGuiAlarms();
	}
	
	private void deleteAlarm(AlarmVO alarm) {
		Log.e(TAG, "###### DELETE ALARM " + alarm);
		alarmController.delete(alarm);
		updateGuiAlarms();
		
		AlarmConfiguration config = new AlarmConfiguration();
		// Checked here because updateGuiAlarms only ever hides the hint; this shows it once the
		// last alarm has been deleted.
		if (alarms.size() == 0 && config.getHasSetAlarm()) {
			advice.setVisibility(View.VISIBLE);
		}			
	}

	private void startAddAlarmMode() {
		startAlarmConfigFragment(createNewAlarm(), onSaveClickListener, Mode.ADD);
	}
	
	private void startEditAlarmMode(int index) {
		startAlarmConfigFragment(alarms.get(index), onSaveClickListener, Mode.EDIT);
	}

	private void startDeleteAlarmMode(int index) {
		Log.i(TAG, "startDeleteAlarmMode: DELETE POS " + index);
		// Skips tags from rows whose position no longer matches an alarm.
		if(index < alarms.size()) {
			AlarmVO alarm = alarms.get(index);
			Log.i(TAG, "startDeleteAlarmMode: DELETE POS " + alarm);
			deleteAlarm(alarm);
		}
	}
	
	private void changeActiveStatus(int index) {
	    if(index < alarms.size()) {
		    AlarmVO alarm = alarms.get(index);
		    // Flips the state and stores it through editAlarm, which also reloads the list. Only
		    // switching an alarm on is tracked as an event.
		    alarm.setActive(alarm.isActive() == false);
		    editAlarm(alarm);
		    if (alarm.isActive()) { // ga event
		    	GlobalTracker.gaTrackEvent(getActivity(), R.string.ga_category_alarm, R.string.ga_action_set);
		    }
		}
	}

	private void startAlarmConfigFragment(AlarmVO alarm, OnSaveClickListener listener, Mode mode) {
		AlarmDetailFragment alarmConfigFragment = constructDetailFragment();

		Bundle bundle = new Bundle();
		bundle.putParcelable("alarm", alarm);
		// The mode is passed as its ordinal, so reordering the Mode constants changes what the
		// detail fragment receives.
		bundle.putInt("mode", mode.ordinal());

		alarmConfigFragment.setArguments(bundle);
		
		FragmentManager fragmentManager = activity.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// Replaces this fragment in the content container and adds the change to the back stack,
		// so pressing back returns to the list.
		fragmentTransaction.replace(R.id.contentFragment, alarmConfigFragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}
	
	private void updateUItoMode() {
		TextView tv = (TextView) parentView.findViewById(R.id.baseTitle);
		if(inEditingMode) {
			tv.setText(getResources().getString(R.string.fragment_wecker_fertig));
			list.setOnItemClickListener(this);
			adapter.changeMode(Mode.EDIT);
			adapter.notifyDataSetChanged();
		}
		else {
			// Outside editing mode, the title is the fragment_wecker_leer text when there are no
			// alarms and the fragment_wecker_bearbeiten text otherwise.
			if(alarms == null || alarms.size() == 0){
				tv.setText(getResources().getString(R.string.fragment_wecker_leer));
			}
			else {
			    tv.setText(getResources().getString(R.string.fragment_wecker_bearbeiten));
			}
			list.setOnItemClickListener(null);
			adapter.changeMode(Mode.ACTIVATE_ALARMS);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.baseTitle:
			inEditingMode = ! inEditingMode;
			updateUItoMode();
			break;
		case R.id.baseArrow:			
			startAddAlarmMode();
			break;
		case R.id.fragment_wecker_row_delete:
			// Rows store their position as an Integer tag, which is read back here through its
			// string form.
			startDeleteAlarmMode( Integer.parseInt(v.getTag().toString()) );
			break;
		case R.id.fragment_wecker_row_easySwitcher:
		    ((EasySwitcher)v).pushButton();
			changeActiveStatus(Integer.parseInt(v.getTag().toString()));
			break;
		default:

			break;
		}
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		startEditAlarmMode(index);
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int index, long id) {
		startEditAlarmMode(index);
		return true;
	}
	
	/**
	 * ADD, DELETE and EDIT are handled by the save listener; the adapter's changeMode acts only on
	 * ACTIVATE_ALARMS and EDIT.
	 */
	public static enum Mode {
		ADD,
		DELETE,
		EDIT,
		ACTIVATE_ALARMS
	}

	/**
	 * Receives an alarm together with the action to take; the implementation in onCreateView maps
	 * each mode to a controller call.
	 */
	public interface OnSaveClickListener {
		public void onClick(AlarmVO alarm, Mode mode);
	}

}
