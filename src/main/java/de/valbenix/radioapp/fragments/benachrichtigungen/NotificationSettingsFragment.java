/*
 * A screen where the user chooses which push categories to receive. onCreateView loads a
 * NotificationConfiguration, sets six EasySwitcher toggles from it, hides the sound row on API 26
 * and later, turns underlined words in the traffic explanation into a settings smartlink, sends
 * tracking events and starts the content animation. The done button reads every toggle back,
 * stores the configuration and runs UpdateNotificationSettingsTask with completeListener. On
 * success that listener collapses the menu and clears the back stack; on failure it shows an error
 * dialog. notificationConfiguration is created in onCreateView, so the done listener depends on
 * the view having been built.
 */
package de.valbenix.radioapp.fragments.benachrichtigungen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.IFragmentController;
import de.valbenix.radioapp.IMainActivity;
import de.valbenix.radioapp.configuration.NotificationConfiguration;
import de.valbenix.radioapp.fragments.BaseFragment;
import de.valbenix.radioapp.fragments.IMenuFragment;
import de.valbenix.radioapp.tracking.GlobalTracker;
import de.valbenix.radioapp.util.OpenLinkUtil;
import de.valbenix.radioapp.view.EasySwitcher;
import de.valbenix.radioapp.view.dialog.RxAlertDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Arrays;

public class NotificationSettingsFragment extends BaseFragment
{
    private NotificationConfiguration notificationConfiguration;
    /**
     * Each toggle click is forwarded to pushButton; the view is cast to EasySwitcher, so only
     * switcher views may be given this listener.
     */
    final View.OnClickListener switcherOnClickListener = (view) -> {
        ((EasySwitcher) view).pushButton();
    };
    /**
     * True on API 26 (Oreo) and later; onCreateView then hides the play-sound row.
     */
    protected boolean isPostNougatSystem = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    @SuppressLint("CheckResult")
    private final UpdateNotificationSettingsTask.CompleteListener completeListener = success -> {
        if (success) {
            IMainActivity mainActivity = (IMainActivity) getActivity();
            if (mainActivity != null) {
                IMenuFragment menu = mainActivity.getMenu();
                if (menu != null) {
                    menu.hideOptionView();
                    menu.hideOptionIcon();
                    menu.hideBreadCrumb();
                    menu.clearBreadCrumb();

                    IFragmentController fragmentController = getFragmentController();
                    if (fragmentController != null) {
                        fragmentController.clearBackStack(null, true);
                    }
                }
            }
        } else {
            Context context = this.getContext();
            if (context != null) {
                RxAlertDialog alertBuilder = new RxAlertDialog(context);
                // Title, message and OK-button strings, with null as the last argument; both the
                // result and any error are ignored, because only showing the dialog matters.
                alertBuilder.createDialogObservable(R.string.upload_error_title, R.string.upload_error_message, R.string.upload_ok, null)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .subscribe(result -> {}, (Throwable throwable) -> {});
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        IMainActivity mainActivity = (IMainActivity) getActivity();
        IMenuFragment menu = mainActivity.getMenu();
        if (menu != null)
        {
            menu.clearBreadCrumb();
            menu.addItemToBreadCrumb(R.string.breadcrumb_label_notification);
            menu.showBreadCrumb();
        }
    }

    /**
     * Still called from onCreateView on every view creation, despite the annotation.
     */
    @Deprecated
    private void initializeTrafficSmartLink(View fragmentView)
    {
        final TextView traficjamExplanationTextView = fragmentView.findViewById(R.id.notification_trafficjam_explanation);
        CharSequence text = Html.fromHtml(getResources().getString(R.string.benachrichtigungen_staumeldungen_explanation));
        SpannableStringBuilder spannableString = new SpannableStringBuilder(text);
        // Each underlined range from the HTML string gets an extra ClickableSpan over the same
        // start, end and flags. For example, a string with two <u> parts yields two links, both
        // opening the traffic settings page. The underline spans themselves stay in place.
        final UnderlineSpan[] underlineSpans = spannableString.getSpans(0, text.length(), UnderlineSpan.class);
        for (UnderlineSpan u : underlineSpans) {
            int start = spannableString.getSpanStart(u);
            int end = spannableString.getSpanEnd(u);
            int flags = spannableString.getSpanFlags(u);
            ClickableSpan c = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    OpenLinkUtil.open(getActivity(), "smartlink:settings?pageID=traffic");
                }

                @Override
                public void updateDrawState(TextPaint textPaint) {
                    // Draws the link in the url_spannable color and keeps the underline, so the
                    // clickable part looks like the underlined text it replaces.
                    textPaint.setColor(getResources().getColor(R.color.url_spannable));
                    textPaint.setUnderlineText(true);
                }
            };
            spannableString.setSpan(c, start, end, flags);
        }
        traficjamExplanationTextView.setText(spannableString);
        // LinkMovementMethod is needed for the ClickableSpan taps to reach onClick.
        traficjamExplanationTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_benachrichtigungen, container, false);
        View contentRefView = view.findViewById(R.id.layout_fragment_benachrichtigungen);

        if (isPostNougatSystem) {
            LinearLayout notificationSounds = view.findViewById(R.id.playSoundOnNotificationContainer);
            notificationSounds.setVisibility(View.GONE);
        }

        initializeTrafficSmartLink(view);

        //hide content before starting the animation on the surrounding layout
        contentRefView.setVisibility(View.INVISIBLE);

        // A fresh configuration object whose getters give the starting toggle states; the same
        // instance is later updated and stored by the done listener.
        this.notificationConfiguration = new NotificationConfiguration();

        setSwitcherState(view, R.id.es_benachrichtigungen_eilmeldungen, notificationConfiguration.getEilmeldungen());
        setSwitcherState(view, R.id.es_benachrichtigungen_schulausfaelle, notificationConfiguration.getSchulausfaelle());
        setSwitcherState(view, R.id.es_benachrichtigungen_infos, notificationConfiguration.getInfos());
        setSwitcherState(view, R.id.es_benachrichtigungen_ruhemodus, notificationConfiguration.getRuhemodus());
        setSwitcherState(view, R.id.es_benachrichtigungen_staumeldungen, notificationConfiguration.getStaumeldungen());
        setSwitcherState(view, R.id.es_benachrichtigungen_playNotificationSound, notificationConfiguration.getPlaySoundOnNotification());

        // The done button is optional in the layout; without it the settings can't be saved from
        // this screen.
        final View completeButton = view.findViewById(R.id.tv_benachrichtigungen_complete);
        if (completeButton != null) {
            connectClickListener(completeButton, configCompleteOnClickListener);
        }

        // The same six IDs passed to setSwitcherState, so every toggle shown from the
        // configuration also reacts to taps.
        ArrayList<Integer> storageIDList = new ArrayList<>(Arrays.asList(
                R.id.es_benachrichtigungen_eilmeldungen,
                R.id.es_benachrichtigungen_schulausfaelle,
                R.id.es_benachrichtigungen_infos,
                R.id.es_benachrichtigungen_ruhemodus,
                R.id.es_benachrichtigungen_staumeldungen,
                R.id.es_benachrichtigungen_playNotificationSound

        ));
        connectClickListener(view, storageIDList, switcherOnClickListener);

        // GA tracking
        GlobalTracker.gaTrackEvent(getActivity(), R.string.ga_category_settings, R.string.ga_action_settings_notification);

        // SZM tracking
        GlobalTracker.szmTrackEvent(getActivity(), R.string.ga_screen_push);

        //set fixed layout parameters
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Forces the root to fill its parent whether or not it already has layout params, creating
        // new params when none are set.
        if (layoutParams == null)
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        else {
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        view.setLayoutParams(layoutParams);

        // The content was made invisible above, so it first appears through this animation.
        startContentAnimation(contentRefView, null);

        return view;
    }

    final View.OnClickListener configCompleteOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignores clicks that arrive after the fragment has been detached from its activity.
            if (!isAdded()) {
                return;
            }

            View v2 = NotificationSettingsFragment.this.getView();

            // A switcher missing from the layout reads as true (see getSwitcherState).
            Boolean eilmeldungen = getSwitcherState(v2, R.id.es_benachrichtigungen_eilmeldungen);
            Boolean schulausfaelle = getSwitcherState(v2, R.id.es_benachrichtigungen_schulausfaelle);
            Boolean infos = getSwitcherState(v2, R.id.es_benachrichtigungen_infos);
            Boolean nachtruhe = getSwitcherState(v2, R.id.es_benachrichtigungen_ruhemodus);
            Boolean staumeldungen = getSwitcherState(v2, R.id.es_benachrichtigungen_staumeldungen);
            Boolean playSoundOnNotification = getSwitcherState(v2, R.id.es_benachrichtigungen_playNotificationSound);

            notificationConfiguration.setEilmeldungen(eilmeldungen);
            notificationConfiguration.setSchulausfaelle(schulausfaelle);
            notificationConfiguration.setInfos(infos);
            notificationConfiguration.setRuhemodus(nachtruhe);
            notificationConfiguration.setStaumeldungen(staumeldungen);
            notificationConfiguration.setPlaySoundOnNotification(playSoundOnNotification);
            // The sound choice is only stored locally here; the task builder below gets the five
            // other flags and not this one.
            notificationConfiguration.store();

            // update push settings
            UpdateNotificationSettingsTask.UpdateNotificationSettingsTaskBuilder builder = new UpdateNotificationSettingsTask.UpdateNotificationSettingsTaskBuilder(getActivity())
                    .loadFromConfiguration()
                    .setEilmeldungEnabled(eilmeldungen)
                    .setSchulausfaelleEnabled(schulausfaelle)
                    .setPromotionsEnabled(infos)
                    .setNightmuteEnabled(nachtruhe)
                    .setTrafficNotificationEnabled(staumeldungen)
                    .setCompleteListener(completeListener);
            builder.execute();
        }
    };

    /**
     * A missing switcher is skipped silently, so layouts without a given toggle still work.
     */
    public void setSwitcherState(View fragmentView, int switcherID, Boolean state)
    {
        EasySwitcher easySwitcher = fragmentView.findViewById(switcherID);
        if(easySwitcher != null)
            easySwitcher.setIsEnabled(state);
    }

    /**
     * Defaults to true, so an ID not found in fragmentView counts as enabled. For example, if
     * there is no sound switcher, playSoundOnNotification is stored as true.
     */
    public boolean getSwitcherState(View fragmentView, int switcherID)
    {
        boolean returnValue = true;
        EasySwitcher easySwitcher = fragmentView.findViewById(switcherID);
        if(easySwitcher != null)
            returnValue = easySwitcher.isEnabled();

        return returnValue;
    }
}
