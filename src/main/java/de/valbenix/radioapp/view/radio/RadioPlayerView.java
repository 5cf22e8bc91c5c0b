/*
 * Builds the radio player panel in code by inflating one layout and wiring its fonts, channel
 * covers, option and buy panels and a sleep timer. The current channel arrives through a flowable
 * that is subscribed while the view is attached, and song metadata is pushed in through
 * updateSongInfo, which stores the song's share and shop links in string fields. The option and
 * buy panels share one animation-listener field, so that collapsing one panel and then expanding
 * the other runs as a chain. Checkbox and volume changes are written straight to the stored
 * configuration and settings.
 */
package de.valbenix.radioapp.view.radio;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import de.ellefen.app.android.radio.R;
import de.ralnelin.android.appstore.internal.glide.AppGlide;
import de.valbenix.radioapp.IMainActivity;
import de.valbenix.radioapp.configuration.RadioConfiguration;
import de.valbenix.radioapp.model.radio.channel.ChannelController;
import de.valbenix.radioapp.model.radio.channel.ChannelVO;
import de.valbenix.radioapp.model.radio.player.songinfo.SongInfo;
import de.valbenix.radioapp.network.DownloadImageAsyncHelper;
import de.valbenix.radioapp.settings.Settings;
import de.valbenix.radioapp.tracking.GlobalTracker;
import de.valbenix.radioapp.util.AnimationUtil;
import de.valbenix.radioapp.util.FontUtil;
import de.valbenix.radioapp.util.Log;
import de.valbenix.radioapp.util.SimpleAnimationListener;
import de.valbenix.radioapp.util.SleeptimerHelper;
import de.valbenix.radioapp.view.textview.scrolltextview.LazyUpdateScrollTextView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.io.InputStream;

/**
 * A RelativeLayout that holds the inflated player layout as its only child and handles clicks for
 * the options, Facebook, buy and shop items itself.
 */
public class RadioPlayerView extends RelativeLayout implements View.OnClickListener {
	
	private static final String TAG = "RadioPlayerView";
	
	/**
	 * Recreated on every attach and disposed on detach; null until the first attach.
	 */
	private CompositeDisposable subscriptions;
	
	private SeekBar volumeSeekBar;
	private AudioManager audioManager;
	
	private RelativeLayout buyWrapper;
	private RelativeLayout optionWrapper;
	private Button buyButton;
	private Button optionsButton;
	private View sleepTimer;
	private TextView timer;

	private CheckBox startRadioAtLaunchCheckbox;
	private CheckBox highQualityStreamCheckbox;
	
	private View rootView;
	private ImageView currentChannelCoverImageView;
	private ImageView originChannelCoverImageView;
	private View facebook;
	
	private View radioPlayerDividerSolid;
	
	/**
	 * The four link fields start empty and are later set by updateSongInfo to a song link or the
	 * "<no url>" marker; validateInput rejects both, so the share and shop actions only show a
	 * toast until valid song info has arrived.
	 */
	private String facebookURL = "";
	private String amazonLink = "";
	private String googlePlayLink = "";
	private String musicloadLink = "";
	/**
	 * Handoff slot between the click handlers and showWindow: a handler stores a listener here
	 * before collapsing one panel, and that listener clears the slot and expands the other panel
	 * when the collapse ends.
	 */
	private Animation.AnimationListener animationListener;
	

	/**
	 * Builds the whole UI synchronously, so every field set by the init methods is ready once
	 * construction returns.
	 */
	@SuppressLint("InlinedApi")
	public RadioPlayerView(Context context) {
		super(context);
		
		setPadding(0, 0, 0, 0);

		int radioplayerBackgroundColor = getResources().getColor(R.color.radioplayer_background);
		setBackgroundColor(radioplayerBackgroundColor);

		referenceUIElements();
	}
	
	/**
	 * initGeneralRadioUI must run first because it inflates rootView, which every later init
	 * method searches; initOptionUI must come before anything that uses optionWrapper.
	 */
	private void referenceUIElements() {
		initGeneralRadioUI();
		initOptionUI();
		initFacebookUI();
		initBuyUI();
	}
	
	private void initGeneralRadioUI() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Inflated with attachToRoot false so the LayoutParams come from this parent, and added
		// explicitly by addView at the end of initGeneralRadioUI.
		rootView = inflater.inflate(R.layout.radio_player, this, false);

		radioPlayerDividerSolid = rootView.findViewById(R.id.radioplayer_divider_solid);

		initGeneralUITextViews();
		initGeneralUIChannelCover();
		initGeneralUIDivider();
		
		addView(rootView);
	}
	
	private void initGeneralUITextViews() {
		
		Context context = getContext();
		
		TextView channelname = (TextView) rootView.findViewById(R.id.radioplayer_channelname);
		Typeface groteskFont = FontUtil.getGroteskFont(context);
		channelname.setTypeface(groteskFont);
		
		TextView interpretText = (TextView) rootView.findViewById(R.id.radioplayer_interpret);
		Typeface robotoBoldFont = FontUtil.getRobotoBoldFont(context);
		interpretText.setTypeface(robotoBoldFont);
		
		TextView songTitleText = (TextView) rootView.findViewById(R.id.radioplayer_title);
		Typeface robotoFont = FontUtil.getRobotoFont(context);
		songTitleText.setTypeface(robotoFont);
		
		TextView volumebarTitle = (TextView) rootView.findViewById(R.id.volumebarTitle);
		volumebarTitle.setTypeface(robotoFont);
		
		TextView startRadioAtLaunchCheckboxLabel = (TextView) rootView.findViewById(R.id.startRadioAtLaunchLabel);
		startRadioAtLaunchCheckboxLabel.setTypeface(robotoFont);
		
		TextView highQualityStreamCheckboxLabel = (TextView) rootView.findViewById(R.id.highQualityStreamLabel);
		highQualityStreamCheckboxLabel.setTypeface(robotoFont);
		
	}
	
	
	/**
	 * Keeps both cover views in fields; only the origin cover gets the looping fade.
	 */
	private void initGeneralUIChannelCover() {
		currentChannelCoverImageView = (ImageView) rootView.findViewById(R.id.currChannelCover);
		originChannelCoverImageView = (ImageView) rootView.findViewById(R.id.originChannelCover);
		

		int fadeDuration = 1000;
		int fadeOffset = 5000;
		
		Animation fadeOutAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
		// REVERSE together with INFINITE makes the cover fade out over 1000 ms and then fade back
		// in, for as long as the view keeps the animation.
		fadeOutAnimation.setRepeatMode(Animation.REVERSE);
		fadeOutAnimation.setRepeatCount(Animation.INFINITE);
		fadeOutAnimation.setDuration(fadeDuration);
		fadeOutAnimation.setStartOffset(fadeOffset);
		
		originChannelCoverImageView.startAnimation(fadeOutAnimation);
	}

	
	private void initGeneralUIDivider() {
		
		View dottedDivider1 = rootView.findViewById(R.id.radioplayer_divider_dotted);
		dividerForceSoftwareLayerToPreventBugs(dottedDivider1);
		View dottedDivider2 = rootView.findViewById(R.id.radioplayer_divider_dotted2);
		dividerForceSoftwareLayerToPreventBugs(dottedDivider2);

		View optionDottedDivider1 = rootView.findViewById(R.id.radioplayer_divider_option_dotted);
		dividerForceSoftwareLayerToPreventBugs(optionDottedDivider1);
		
		View optionDottedDivider2 = rootView.findViewById(R.id.radioplayer_divider_option_dotted2);
		dividerForceSoftwareLayerToPreventBugs(optionDottedDivider2);
		
		View buyWrapperDottedDivider1 = rootView.findViewById(R.id.radio_player_divider_buy1);
		dividerForceSoftwareLayerToPreventBugs(buyWrapperDottedDivider1);
		
		View buyWrapperDottedDivider2 = rootView.findViewById(R.id.radio_player_divider_buy2);
		dividerForceSoftwareLayerToPreventBugs(buyWrapperDottedDivider2);
		
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void dividerForceSoftwareLayerToPreventBugs(@Nullable View dottedDivider1) {
		if(dottedDivider1 != null) {
			dottedDivider1.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	private void initOptionUI() {
		optionWrapper = (RelativeLayout) rootView.findViewById(R.id.optionWrapper);
		
		initOptionUICheckboxes();
		initOptionUIVolumeBar();
		
		// The sleep timer is looked up inside optionWrapper, so this call must stay after
		// optionWrapper is assigned.
		initSleepTimer();
	}
	
	private void initOptionUICheckboxes() {
		optionsButton = (Button) rootView.findViewById(R.id.optionsButton);
		optionsButton.setOnClickListener(this);
		
		final RadioPlayerView radioPlayer = this;
		
		// Shared by both checkboxes and told apart by view id; each change builds a fresh
		// RadioConfiguration and stores it immediately.
		CompoundButton.OnCheckedChangeListener onCheckedChangeListener = (vw, isChecked) -> {
			RadioConfiguration radioConfiguration = new RadioConfiguration();
			switch(vw.getId()) {
				case R.id.startRadioAtLaunchCheckbox:
					radioConfiguration.setStartAtLaunch(isChecked);
					radioConfiguration.store();
					break;

				case R.id.highQualityStreamCheckbox:
					radioConfiguration.setStreamIsHighQuality(isChecked);
					radioConfiguration.store();

					// Let the main activity react so the stream in the chosen quality is played.
					radioPlayer.play();
					break;
			}
		};
		
		// The checked state is set before the listener is attached, so restoring the saved values
		// here does not store them again or restart playback.
		RadioConfiguration radioConfiguration = new RadioConfiguration();
		startRadioAtLaunchCheckbox = (CheckBox) rootView.findViewById(R.id.startRadioAtLaunchCheckbox);
		startRadioAtLaunchCheckbox.setChecked(radioConfiguration.isStartAtLaunch());
		startRadioAtLaunchCheckbox.setOnCheckedChangeListener(onCheckedChangeListener);
		
		highQualityStreamCheckbox = (CheckBox) rootView.findViewById(R.id.highQualityStreamCheckbox);
		highQualityStreamCheckbox.setChecked(radioConfiguration.isStreamHighQuality());
		highQualityStreamCheckbox.setOnCheckedChangeListener(onCheckedChangeListener);
	}

	private void initOptionUIVolumeBar() {
		audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
		
		volumeSeekBar = (SeekBar) rootView.findViewById(R.id.volumeBar);
		// Maps the bar's progress onto the music stream's volume and persists both the progress
		// and the bar maximum.
		volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar vw) {

				// Tracks the final volume only when a named channel is current; otherwise the drag
				// is not reported.
				ChannelVO currChannel = ChannelController.getInstance().getCurrChannel();

				if (currChannel == null || currChannel.getChannelName() == null) {
					return;
				}
				GlobalTracker.gaTrackEvent(getContext(), R.string.ga_category_webradio, R.string.ga_action_setvolume,
						currChannel.getChannelName(), vw.getProgress());
			}

			@Override
			public void onStartTrackingTouch(SeekBar vw) {
			}

			@Override
			public void onProgressChanged(SeekBar vw, int progress, boolean fromUser) {

				// The progress is scaled to a percentage and then to the stream range, for example
				// progress 50 of max 100 gives 5000 / 100 = 50.0 percent, and with a stream
				// maximum of 15 the result is (int)(0.5 * 15) = 7.
				final int volumeMax = 100;
				final int currPercent = progress * volumeMax;
				final int maxProgress = vw.getMax();
				final float currPercentage = (float) currPercent / maxProgress;
				int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

				final int newVolume = (int) ((currPercentage / 100) * streamMaxVolume);

				// Saves the raw progress and max, not the stream volume, so refreshVolumeBarUI can
				// restore the bar position directly.
				Settings.setVolume(progress);
				Settings.setVolumeMax(maxProgress);
				// Flag 0 changes the volume without showing the system volume UI.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
			}
		});
	}
	
	private void initFacebookUI() {
		facebook = rootView.findViewById(R.id.facebookButton);
		facebook.setOnClickListener(this);
	}

	private void initBuyUI() {
		buyButton = (Button) rootView.findViewById(R.id.buyButton);
		// Starts with the radio-off toast listener; blockBuyUI later swaps in this view or the
		// not-buyable listener. The listener field is already set here because instance field
		// initializers run before the constructor body.
		buyButton.setOnClickListener(buyClickWhenNoRadioIsPlayingListener);
		
		Resources resources = getResources();
		
		buyWrapper = (RelativeLayout) rootView.findViewById(R.id.buyWrapper);
		
		initBuyItem(R.id.googleplayIcon, R.drawable.ic_playstore_radioplayer, resources.getString(R.string.radio_download_song_google_play));
		initBuyItem(R.id.amazonIcon, R.drawable.ic_amazon_radioplayer, resources.getString(R.string.radio_download_song_amazon));
		initBuyItem(R.id.musicloadIcon, R.drawable.ic_musicload_radioplayer, resources.getString(R.string.radio_download_song_musicload));
	}

	/**
	 * Dispatches all clicks routed to this view by id; ids without a case are ignored.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.optionsButton:
				onClickOptionsButton();
				break;
			case R.id.facebookButton:
				onClickFacebookButton();
				break;
			case R.id.buyButton:
				onClickBuyButton();
				break;
			case R.id.googleplayIcon:
				onClickGoogleplayButton();
				break;
			case R.id.amazonIcon:
				onClickAmazonButton();
				break;
			case R.id.musicloadIcon:
				onClickMusicloadButton();
				break;
			default:
				break;
		}
	}

	/**
	 * Called for each channel emitted by the controller's flowable; a null channel leaves the UI
	 * unchanged.
	 */
	private void updateCurrentChannel(ChannelVO channelVO) {

		if (channelVO == null) {
			return;
		}

		TextView channelName = (TextView) rootView.findViewById(R.id.radioplayer_channelname);
		((LazyUpdateScrollTextView) channelName).setScrollOnlyIfNotFit(true);
		channelName.setText(channelVO.getChannelName());

		View interpretText = rootView.findViewById(R.id.radioplayer_interpret);
		View songTitleText = rootView.findViewById(R.id.radioplayer_title);

		// The text lines stay hidden until updateSongInfo or updatePlayState makes them visible
		// again.
		channelName.setVisibility(View.INVISIBLE);
		interpretText.setVisibility(View.INVISIBLE);
		songTitleText.setVisibility(View.INVISIBLE);
		
		Drawable placeholderDrawable = null;

		// Loads a bundled cover named after the channel id as the placeholder; when the asset is
		// missing the IOException is logged and the placeholder stays null.
		try {
			InputStream in = getContext().getAssets().open("radio/channelcovers/" + channelVO.getChannelId());
			try {
				placeholderDrawable = Drawable.createFromStream(in, null);
			} finally {
				in.close();
			}
		} catch (IOException exc) {
			Log.e(TAG, "initUIWithCurrentChannel: no placeholder", exc);
		}
		
		// Fetches the remote channel cover with Glide, showing the bundled placeholder until it
		// loads; any exception is logged instead of thrown.
		try {
			AppGlide.with(getContext())
					.load(channelVO.getChannelCoverUrl())
					.placeholder(placeholderDrawable)
					.into(currentChannelCoverImageView);
		} catch (Exception exc) {
			Log.e(TAG, "initUIWithCurrentChannel: no placeholder", exc);
		}

	}

	/**
	 * Restores the bar from the saved progress; setProgress also fires onProgressChanged, which
	 * applies the stream volume again.
	 */
	public void refreshVolumeBarUI() {
		volumeSeekBar.setProgress(Settings.getVolume());
	}

	/**
	 * Returns early when there is no song info or no current channel; otherwise it updates the
	 * texts, stores the links, sets up the shared scroller and loads the cover images.
	 */
	public void updateSongInfo(final SongInfo songInfo) {

		if (songInfo == null) {
			return;
		}

		ChannelVO channelVO = ChannelController.getInstance().getCurrChannel();

		if (channelVO == null) {
			return;
		}

		LazyUpdateScrollTextView channelName = (LazyUpdateScrollTextView) rootView
				.findViewById(R.id.radioplayer_channelname);
		LazyUpdateScrollTextView interpretText = (LazyUpdateScrollTextView) rootView
				.findViewById(R.id.radioplayer_interpret);
		LazyUpdateScrollTextView titleText = (LazyUpdateScrollTextView) rootView.findViewById(R.id.radioplayer_title);
		
		String artist = songInfo.getArtist();
		String song = songInfo.getSong();
		
		if (artist == null) {
			artist = "";
		}

		if (song == null) {
			song = "";
		}
		
		// Each link is kept only when validateInput accepts it; otherwise the "<no url>" marker is
		// stored, which the click handlers later reject.
		if (validateInput(songInfo.getFacebookLikeLink())) {
			facebookURL = songInfo.getFacebookLikeLink();
		} else {
			facebookURL = "<no url>";
		}

		if (validateInput(songInfo.getAmazonLink())) {
			amazonLink = songInfo.getAmazonLink();
		} else {
			amazonLink = "<no url>";
		}

		if (validateInput(songInfo.getGoogleplayLink())) {
			googlePlayLink = songInfo.getGoogleplayLink();
		} else {
			googlePlayLink = "<no url>";
		}

		String musicload = songInfo.getMusicloadLink();
		View musicloadIcon = findViewById(R.id.musicloadIcon);
		View musicloadDivider = findViewById(R.id.radio_player_divider_buy2);
		
		// The Musicload icon and its divider are hidden for a null, empty or literal "null" link
		// and shown otherwise; the null checks tolerate layouts without these views.
		if (musicload == null || musicload.equals("") || musicload.equals("null")) {
			if (musicloadIcon != null) {
				musicloadIcon.setVisibility(View.GONE);
			}
			
			if (musicloadDivider != null) {
				musicloadDivider.setVisibility(View.GONE);
			}
		} else {
			if (musicloadIcon != null) {
				musicloadIcon.setVisibility(View.VISIBLE);
			}
			
			if (musicloadDivider != null) {
				musicloadDivider.setVisibility(View.VISIBLE);
			}
		}

		if (validateInput(musicload)) {
			musicloadLink = songInfo.getMusicloadLink();
		} else {
			musicloadLink = "<no url>";
		}

		interpretText.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.VISIBLE);
		channelName.setVisibility(View.VISIBLE);
		
		// Measures the pixel width of artist, song and channel name, and the two comparisons below
		// keep the largest, for example 120, 200 and 150 px end at 200.
		int channelNameWidthInPx = interpretText.getStringLenghtInPx(artist);
		int songTitleTextWidthInPx = titleText.getStringLenghtInPx(song);
		int interpretTextWidthInPx = channelName.getStringLenghtInPx(channelName.getText().toString());
		
		// The shared scroll width is the widest of artist, title and channel name.
		if (channelNameWidthInPx <= songTitleTextWidthInPx) {
			channelNameWidthInPx = songTitleTextWidthInPx;
			
		}
		
		if (channelNameWidthInPx <= interpretTextWidthInPx) {
			channelNameWidthInPx = interpretTextWidthInPx;
		}

		// The interpret view owns the scroller sized to that width, and the title reuses it so
		// both lines scroll together.
		interpretText.setScrollOnlyIfNotFit(true);
		interpretText.setScrollWidth(channelNameWidthInPx);
		
		interpretText.setText(artist);
	
		titleText.setText(song);
		titleText.setScroller(interpretText.getScroller());
		
		// The channel name joins the shared scroller only when it does not fit; otherwise its
		// scroll width is set to zero, its text is set again and its scroller is removed.
		if (channelName.notFit()) {
			channelName.setScroller(interpretText.getScroller());
		} else {
			channelName.setScrollWidth(0);
			channelName.setText(channelName.getText());
			channelName.removeScroller();
		}
		
		// Shows the Facebook button only for channels that allow likes.
		if (ChannelController.getInstance().getCurrChannel().isFacebookLike()) {
			facebook.setVisibility(View.VISIBLE);
		} else {
			facebook.setVisibility(View.GONE);
		}

		// With a song image, that image is loaded into the origin cover view; without one, the
		// channel cover URL is loaded into both cover views, using a small placeholder in each
		// case.
		if (songInfo.getImageUrl120px() != null && currentChannelCoverImageView != null) {

			DownloadImageAsyncHelper.loadImageAsync(getContext(), originChannelCoverImageView,
					Uri.parse(songInfo.getImageUrl120px()), R.drawable.placeholder_small);
		} else {
			ChannelVO currChannel = ChannelController.getInstance().getCurrChannel();
			if (currChannel != null) {
				DownloadImageAsyncHelper.loadImageAsync(getContext(), currentChannelCoverImageView,
						Uri.parse(currChannel.getChannelCoverUrl()), R.drawable.placeholder_small);
				DownloadImageAsyncHelper.loadImageAsync(getContext(), originChannelCoverImageView,
						Uri.parse(currChannel.getChannelCoverUrl()), R.drawable.placeholder_small);
			}
		}

	}

	/**
	 * Empties only the origin cover view and forces a redraw.
	 */
	public void clearChannelCover() {
		originChannelCoverImageView.setImageDrawable(null);
		originChannelCoverImageView.invalidate();
	}
	
	/**
	 * setChecked fires the checkbox listener whenever the state changes, so a changed high-quality
	 * flag is stored again and calls play.
	 */
	public void refreshOptionView() {
		RadioConfiguration radioConfiguration = new RadioConfiguration();
		if(startRadioAtLaunchCheckbox != null) {
			startRadioAtLaunchCheckbox.setChecked(radioConfiguration.isStartAtLaunch());
		}
		if(highQualityStreamCheckbox != null) {
			highQualityStreamCheckbox.setChecked(radioConfiguration.isStreamHighQuality());
		}
	}

	/**
	 * True for any non-null, non-empty string other than the marker text; whitespace counts as valid.
	 */
	private boolean validateInput(String input) {
		if(input == null) {
			return false;
		} else {
			return !input.equals("") && !input.equals("<no url>");
		}
	}

	/**
	 * Toggles the option panel: when it is closed, any open buy panel is collapsed first and the
	 * options expand once that collapse ends, with both button icons updated.
	 */
	private void onClickOptionsButton() {
		if (optionWrapper.getVisibility() == View.GONE) {
			GlobalTracker.szmTrackEvent(getContext(), R.string.ga_screen_webradio);
			
			animationListener = new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					// Nothing to do.
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					// Nothing to do.
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// The field is cleared before expanding, so showWindow starts the expand with
					// a null listener rather than this one.
					animationListener = null;
					showWindow(optionWrapper, true);
				}
			};
			// The field must be set before this call, because showWindow passes the current field
			// value to the collapse.
			showWindow(buyWrapper, false);

			int buyButtonIconResource = R.drawable.icon_button_buy_normal;
			int optionsButtonIconResource = R.drawable.icon_zahnrad_radioplayer_active;
			
			GlobalTracker.gaTrackEvent(getContext(), R.string.ga_category_settings, R.string.ga_action_settings_radio);

			// setBackground exists only from API 16, so older versions use the deprecated
			// setBackgroundDrawable.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			     // Used when the sdk is lower than 16
				optionsButton.setBackgroundDrawable(getResources().getDrawable(optionsButtonIconResource));
				buyButton.setBackgroundDrawable(getResources().getDrawable(buyButtonIconResource));
				
			} else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			     // Used for sdk >= 16
				optionsButton.setBackground(getResources().getDrawable(optionsButtonIconResource));
				buyButton.setBackground(getResources().getDrawable(buyButtonIconResource));
			}
		} else {
			
			// Reset both buttons to their inactive icons.
			int optionsButtonIconResource = R.drawable.icon_zahnrad_radioplayer_inactive;
			int buyButtonIconResource = R.drawable.icon_button_buy_normal;
			
			// Closing the options collapses only that panel; the buy panel is left as it is.
			showWindow(optionWrapper, false);
			
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			     // Used when the sdk is lower than 16
				optionsButton.setBackgroundDrawable(getResources().getDrawable(optionsButtonIconResource));
				buyButton.setBackgroundDrawable(getResources().getDrawable(buyButtonIconResource));
				
			} else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			     // Used for sdk >= 16
				optionsButton.setBackground(getResources().getDrawable(optionsButtonIconResource));
				buyButton.setBackground(getResources().getDrawable(buyButtonIconResource));
			}
		}
	}
	
	/**
	 * Tracks a like only when the share dialog was actually shown and a named channel is current.
	 */
	private void onClickFacebookButton() {
		if (shareOnFacebook(facebookURL)) {
			ChannelVO currChannel = ChannelController.getInstance().getCurrChannel();

			if (currChannel == null || currChannel.getChannelName() == null) {
				return;
			}
			GlobalTracker.gaTrackEvent(getContext(), R.string.ga_category_webradio, R.string.ga_action_fblike,
					currChannel.getChannelName(), 0L);
		}
	}

	/**
	 * The three shop handlers share one shape: open the stored link and, only on success with a
	 * named current channel, send a tracking event with value 0.
	 */
	private void onClickGoogleplayButton() {
		if (openUrl(googlePlayLink)) {
			ChannelVO currChannel = ChannelController.getInstance().getCurrChannel();

			if (currChannel == null || currChannel.getChannelName() == null) {
				return;
			}
			GlobalTracker.gaTrackEvent(getContext(), R.string.ga_category_webradio, R.string.ga_action_buygoogleplay,
					currChannel.getChannelName(), 0L);
		}
	}

	private void onClickAmazonButton() {
		if (openUrl(amazonLink)) {
			ChannelVO currChannel = ChannelController.getInstance().getCurrChannel();

			if (currChannel == null || currChannel.getChannelName() == null) {
				return;
			}
			GlobalTracker.gaTrackEvent(getContext(), R.string.ga_category_webradio, R.string.ga_action_buyamazon,
					currChannel.getChannelName(), 0L);
		}

	}

	private void onClickMusicloadButton() {
		if (openUrl(musicloadLink)) {
			ChannelVO currChannel = ChannelController.getInstance().getCurrChannel();

			if (currChannel == null || currChannel.getChannelName() == null) {
				return;
			}
			GlobalTracker.gaTrackEvent(getContext(), R.string.ga_category_webradio, R.string.ga_action_buymusicload,
					currChannel.getChannelName(), 0L);
		}

	}
	
	/**
	 * The options icon is always reset to inactive; the buy icon and panel depend on whether the
	 * buy panel is currently collapsed.
	 */
	private void onClickBuyButton() {

		int optionsButtonIconResource = R.drawable.icon_zahnrad_radioplayer_inactive;
		disableOptionsButton();
		
		int buyButtonIconResource;
		if (buyWrapper.getVisibility() == View.GONE) {
			GlobalTracker.szmTrackEvent(getContext(), R.string.ga_screen_webradio);
			
			buyButtonIconResource = R.drawable.icon_button_buy_pressed;
			
			// Same chain as the options panel: collapse the option panel first, then expand the
			// buy panel when that collapse ends.
			animationListener = new SimpleAnimationListener() {
				
				@Override
				public void onAnimationEnd(Animation animation) {
					animationListener = null;
					showWindow(buyWrapper, true);
				}
			};
			showWindow(optionWrapper, false);
		} else {
			// Closing uses whatever listener is in the shared field at this moment.
			showWindow(buyWrapper, false);
			buyButtonIconResource = R.drawable.icon_button_buy_normal;
			
		}
		
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
		     // Used when the sdk is lower than 16
			optionsButton.setBackgroundDrawable(getResources().getDrawable(optionsButtonIconResource));
			buyButton.setBackgroundDrawable(getResources().getDrawable(buyButtonIconResource));
			
		} else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
		     // Used for sdk >= 16
			optionsButton.setBackground(getResources().getDrawable(optionsButtonIconResource));
			buyButton.setBackground(getResources().getDrawable(buyButtonIconResource));
		}
	}
	
	/**
	 * Sets only the options button icon to inactive and leaves the panel itself untouched.
	 */
	private void disableOptionsButton() {
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
		     // Used when the sdk is lower than 16
			optionsButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_zahnrad_radioplayer_inactive));
			
		} else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
		     // Used for sdk >= 16
			optionsButton.setBackground(getResources().getDrawable(R.drawable.icon_zahnrad_radioplayer_inactive));
		}
	}
	
	/**
	 * Expands or collapses the container with the shared listener and shows the solid divider only
	 * while a panel is collapsed, so expanding hides it.
	 */
	private void showWindow(View container, boolean show) {
		
		if (show) {
			AnimationUtil.expand(container, animationListener, AnimationUtil.Speed.FAST);
		} else {
			AnimationUtil.collapse(container, animationListener, AnimationUtil.Speed.FAST);
		}
		
		showDivider(!show);
		
	}
	
	/**
	 * INVISIBLE rather than GONE keeps the divider's space in the layout.
	 */
	private void showDivider(boolean show) {
		if (show) {
			radioPlayerDividerSolid.setVisibility(View.VISIBLE);
		} else {
			radioPlayerDividerSolid.setVisibility(View.INVISIBLE);
		}

	}
	
	/**
	 * Each shop item is an included layout with its own icon and label, and its clicks go to
	 * onClick by item id.
	 */
	private void initBuyItem(int itemId, int iconResId, String text) {
		View item = rootView.findViewById(itemId);

		ImageView buyImage = (ImageView) item.findViewById(R.id.buyImage);
		buyImage.setImageResource(iconResId);
		TextView buyText = (TextView) item.findViewById(R.id.buyText);
		buyText.setText(text);

		item.setOnClickListener(this);
	}

	/**
	 * Needs a valid link and an Activity context for the share dialog; otherwise it shows an error
	 * toast and returns false, so no tracking happens.
	 */
	private boolean shareOnFacebook(String link) {
		Context context = getContext();
		
		if (validateInput(link) && context instanceof Activity) {
			Uri uri = Uri.parse(link);
			Activity activity = (Activity) context;
			
			Log.i(TAG, "shareOnFacebook:" + uri);

			ShareLinkContent build = new ShareLinkContent.Builder().setContentUrl(uri).build();
			
			ShareDialog.show(activity, build);

			return true;
		} else {

			int duration = Toast.LENGTH_SHORT;
	
			Toast toast = Toast.makeText(context, R.string.share_like_error_not_playing_stream, duration);
			toast.show();

			return false;
		}
	}
	
	/**
	 * Returns true only when an ACTION_VIEW activity was started; an invalid link or a missing
	 * handler shows a toast and returns false.
	 */
	private boolean openUrl(String url) {
		
		if (!validateInput(url)) {
			CharSequence text = "Dieser Dienst steht zur Zeit nicht zur Verfügung";
			int duration = Toast.LENGTH_SHORT;

			Toast toast = Toast.makeText(getContext(), text, duration);
			toast.show();

			return false;
		}

		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));

			getContext().startActivity(intent);

		} catch (ActivityNotFoundException e) {

			// No installed app can open the link, so the stack trace is printed and a toast is
			// shown instead.
			e.printStackTrace();

			CharSequence text = "Momentan läuft kein Song"; 
			int duration = Toast.LENGTH_SHORT;

			Toast toast = Toast.makeText(getContext(), text, duration);
			toast.show();

			return false;
		}
		return true;
	}

	/**
	 * Opens the option panel only when it is closed, so repeated calls do not toggle it shut.
	 */
	public void openOptions() {
		if (optionWrapper.getVisibility() == View.GONE) {
			onClickOptionsButton();
		}
	}

	/**
	 * Passes the high-quality checkbox to the main activity's click handler when the context
	 * implements IMainActivity; otherwise nothing happens.
	 */
	private void play() {
		Context context = getContext();
		if(context instanceof IMainActivity) {
			((IMainActivity) context).onClick(highQualityStreamCheckbox);
		}
		
	}
	
	/**
	 * Hands the timer text and radio group to the shared SleeptimerHelper, then gives every radio
	 * button a click listener.
	 */
	private void initSleepTimer() {
		sleepTimer = optionWrapper.findViewById(R.id.radio_player_sleeptimer);
		timer = (TextView) sleepTimer.findViewById(R.id.sleeptimer_timer);
		RadioGroup rGroup = (RadioGroup) sleepTimer.findViewById(R.id.sleeptimer_RadioGroup);
		
		SleeptimerHelper.getInstance().init(getContext().getApplicationContext(), timer, rGroup);
		
		int childCount = rGroup.getChildCount();
		
		View.OnClickListener radioButtonClicked = new OnClickListener() {
	
			@Override
			public void onClick(View v) {
				// The button's tag holds the minutes as a string; untagged buttons do not start
				// the timer.
				Object tag = v.getTag();
				if(tag != null) {
					String time = tag.toString();
					Log.d(TAG, "Sleeptimer set to "+time+" minutes");
					
					Context context = getContext().getApplicationContext();
					
					SleeptimerHelper.getInstance().startSleeptimer(context, time);
				}
				
		}
	};
	// Casts each child, so the radio group must contain only RadioButtons.
	for (int i = 0; i < childCount; i++) {
		RadioButton rb = (RadioButton) rGroup.getChildAt(i);
		rb.setOnClickListener(radioButtonClicked);
	}
}
	
	/**
	 * Used while no radio is playing: the buy button then only shows a toast.
	 */
	private View.OnClickListener buyClickWhenNoRadioIsPlayingListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Toast.makeText(getContext(), R.string.radioIsOffToast, Toast.LENGTH_SHORT).show();
		}
	};
	
	/**
	 * Chooses the buy button's behavior: blocked shows the radio-off toast, a current channel that
	 * is not buyable shows the not-buyable toast, and otherwise clicks open the buy panel; both
	 * blocking cases also collapse the panel and reset the icon. Does nothing before the buy
	 * button exists.
	 */
	public void blockBuyUI(boolean blockBuyUI) {
		
		if(buyButton != null) {
			if(blockBuyUI) {
				buyButton.setOnClickListener(buyClickWhenNoRadioIsPlayingListener);
				showWindow(buyWrapper, false);
				disableBuyButton();
			} else {
				ChannelVO currChannel = ChannelController.getInstance().getCurrChannel();
				// A null current channel falls through to the enabled state.
				if (currChannel != null && !currChannel.isBuy()) {
					buyButton.setOnClickListener(buyClickWhenNotAbleToBuyListener);
					showWindow(buyWrapper, false);
					disableBuyButton();
				} else {
					buyButton.setOnClickListener(this);
				}
			}	
		}
	}
	
	/**
	 * Resets only the icon to the normal state and leaves the click listener as set by the caller.
	 */
	private void disableBuyButton() {
		Drawable buyButtonUnpushedDrawable = ContextCompat.getDrawable(getContext(), R.drawable.icon_button_buy_normal);
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
		     // Used when the sdk is lower than 16
			buyButton.setBackgroundDrawable(buyButtonUnpushedDrawable);
			
		} else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
		     // Used for sdk >= 16
			buyButton.setBackground(buyButtonUnpushedDrawable);
		}
	}
	
	private View.OnClickListener buyClickWhenNotAbleToBuyListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Toast.makeText(getContext(), R.string.radioNotBuyableToast, Toast.LENGTH_SHORT).show();
		}
	};
	
	public void updatePlayState(boolean isPlaying) {
		showChannelInfoViewsOnPlaying(isPlaying);
	}
	
	/**
	 * Shows the channel name, artist and title while playing and hides them otherwise, keeping
	 * their layout space.
	 */
	private void showChannelInfoViewsOnPlaying(boolean isPlaying) {
		int visibility = View.INVISIBLE;
		
		if (isPlaying) {
			visibility = View.VISIBLE;
		}
		
		View channelName = rootView.findViewById(R.id.radioplayer_channelname);
		View interpretText = rootView.findViewById(R.id.radioplayer_interpret);
		View titleText = rootView.findViewById(R.id.radioplayer_title);

		channelName.setVisibility(visibility);
		interpretText.setVisibility(visibility);
		titleText.setVisibility(visibility);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		RadioPlayerView that = this;

		// Each channel emitted by the controller updates the name and cover; errors go to an empty
		// handler and end the subscription.
		Disposable currentChannelFlowableDisposable = ChannelController.getInstance().getCurrentChannelFlowable()
				.subscribeOn(AndroidSchedulers.mainThread())
				.subscribe(channelVO -> that.updateCurrentChannel(channelVO), throwable -> {});
		
		// A new container is needed on each attach, because a disposed CompositeDisposable
		// disposes anything added to it afterwards.
		subscriptions = new CompositeDisposable();
		subscriptions.add(currentChannelFlowableDisposable);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		// Disposing stops channel updates to a detached view; the null check covers a detach that
		// was never preceded by an attach.
		if(subscriptions != null) {
			subscriptions.dispose();	
		}
	}
}
