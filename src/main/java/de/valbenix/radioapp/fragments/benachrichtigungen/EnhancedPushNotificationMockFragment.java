/*
 * A debug form that builds a fake push message from user input and passes it to the injected
 * notification controller, as if it had arrived from Firebase. onCreateView inflates the form,
 * fills both spinners from the fixed arrays and prefills header, title and message with fallback
 * text. onSubmit copies the three texts into the shared fields, and
 * createMockedNotificationPayload reads them back along with the spinner choices and fixed links.
 * The converted PushNotification is logged, shown in the payload view and then sent, either at
 * once or after ten seconds. The fields must be set in onSubmit before the payload is built, or
 * the fallback values are used.
 */
package de.valbenix.radioapp.fragments.benachrichtigungen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.IMainActivity;
import de.valbenix.radioapp.fragments.BaseFragment;
import de.valbenix.radioapp.fragments.IMenuFragment;
import de.valbenix.radioapp.internal.dagger.component.ActivityComponent;
import de.valbenix.radioapp.notification.interfaces.PushNotificationController;
import de.valbenix.radioapp.notification.model.PushNotification;
import de.valbenix.radioapp.util.Log;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * notificationController is filled in through injectFragment, so that injection must run before
 * the first submit reaches sendNotification.
 */
public class EnhancedPushNotificationMockFragment extends BaseFragment {
    private final String TAG = EnhancedPushNotificationMockFragment.class.getSimpleName();
    @Inject
    public PushNotificationController notificationController;
    private TextView notificationPayload;
    private String message;
    private String title;
    private String header;
    private Spinner pushChannelSpinner;
    private Spinner notificationStyleSpinner;
    private EditText pushTitleEditText;
    private EditText pushMessageEditText;
    private EditText pushHeaderEditText;
    private Switch delayedSubmit;
    /**
     * Offered in the channel spinner; the selected string goes unchanged into the "channel" key of
     * the payload.
     */
    private final String[] availablePushChannels = new String[]{"action", "news", "school", "traffic", "default"};
    /**
     * Offered in the style spinner; the selected string becomes the "type" key of the payload.
     */
    private final String[] availableStyles = new String[]{"bigText", "bigPicture", "default"};
    private final String MOCKED_BREAD_CRUMB = "PUSH-MOCK";
    private final String MOCKED_HEADER_FALLBACK = "Header";
    private final String MOCKED_TITLE_FALLBACK = "Title";
    private final String MOCKED_MESSAGE_FALLBACK = "<b>Lorem ipsum </b><u>dolor</u><br>sit amet, consetetur sadipscing elitr, sed diam nonumy eirmod tempor invidunt ut labore et dolore magna aliquyam erat, sed diam voluptua.";
    private final String MOCKED_SMARTLINK = "smartlink:traffic";
    private final String MOCKED_GROUP_SMARTLINK = "smartlink:webcams";
    private final String MOCKED_THUMBNAILS_URL = "http://media.example/uploads/logo-min.png";
    private final String MOCKED_PICTURE_URL = "https://static.example/images/picture.png";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void injectFragment(ActivityComponent component) {
        component.inject(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The host activity is cast to IMainActivity; if it has no menu yet, the breadcrumb is
        // left as it was.
        IMainActivity mainActivity = (IMainActivity) getActivity();
        IMenuFragment menu = mainActivity.getMenu();
        if (menu != null) {
            menu.clearBreadCrumb();
            menu.addItemToBreadCrumb(MOCKED_BREAD_CRUMB);
            menu.showBreadCrumb();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each widget is set up right after it is looked up; the edit-text initializers also seed
        // header, title and message, so those fields hold the fallback text before the first
        // submit.
        View view = inflater.inflate(R.layout.fragment_enhanced_push_mock, container, false);
        pushChannelSpinner = view.findViewById(R.id.spinner_PushChannelSpinner);
        initializeChannelSpinner(pushChannelSpinner);
        notificationStyleSpinner = view.findViewById(R.id.spinner_PushStyleSpinner);
        initializeStyleSpinner(notificationStyleSpinner);
        pushTitleEditText = view.findViewById(R.id.editText_PushNotificationTitle);
        initializeTitleEditText(pushTitleEditText);
        pushMessageEditText = view.findViewById(R.id.editText_PushNotificationMessage);
        initializeMessageEditText(pushMessageEditText);
        pushHeaderEditText = view.findViewById(R.id.editText_PushNotificationHeader);
        initializeHeaderEditText(pushHeaderEditText);
        initializeSubmitButton(view.findViewById(R.id.button_PushNotificationMock_Submit));
        notificationPayload = view.findViewById(R.id.textView_NotificationPayload);
        delayedSubmit = view.findViewById(R.id.switch_DelayEnabled);
        return view;
    }

    /**
     * The three fields are overwritten from the edit texts on every submit, so an emptied box
     * sends an empty string rather than the fallback.
     */
    private void onSubmit() {
        header = pushHeaderEditText.getText().toString();
        title = pushTitleEditText.getText().toString();
        message = pushMessageEditText.getText().toString();

        // The payload goes through the same PushNotification.Companion.from conversion as a real
        // message, so the text shown and logged is that object's toString.
        RemoteMessage payload = createMockedNotificationPayload();
        PushNotification notification = PushNotification.Companion.from(payload);
        Log.i(TAG, notification.toString());
        notificationPayload.setText(notification.toString());
        // A checked switch gives 10 * 1000 = 10000 ms; an unchecked one gives 0, and the timer
        // still emits once.
        int delay = delayedSubmit.isChecked() ? 10 * 1000 : 0;
        // The timer emits a single tick on RxJava's computation scheduler, so sendNotification
        // runs off the main thread even with a zero delay.
        Observable.timer(delay, TimeUnit.MILLISECONDS).subscribe(tick -> {
            notificationController.sendNotification(notification);
        });

    }

    /**
     * Reads the header, title and message fields and the current spinner selections; the casts to
     * String hold because both adapters are filled only with String arrays.
     */
    private RemoteMessage createMockedNotificationPayload() {
        Bundle content = new Bundle();
        content.putString("title", title);
        content.putString("html_message", message);
        content.putString("header", header);
        content.putString("channel", ((String) pushChannelSpinner.getSelectedItem()));
        content.putString("smartlink", MOCKED_SMARTLINK);
        content.putString("groupSmartlink", MOCKED_GROUP_SMARTLINK);
        content.putString("thumbnail", MOCKED_THUMBNAILS_URL);
        content.putString("picture", MOCKED_PICTURE_URL);
        content.putString("type", (String) notificationStyleSpinner.getSelectedItem());
        // vibrate and sound go in as the string "1", the form the data map keeps and reads.
        content.putString("vibrate", "1");
        content.putString("sound", "1");

        // RemoteMessage wraps the Bundle, so every key set above turns up in the message's data.
        return new RemoteMessage(content);
    }

    private void initializeSubmitButton(Button button) {
        button.setOnClickListener(view -> {
            onSubmit();
        });
    }

    private void initializeChannelSpinner(Spinner input) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item);
        adapter.addAll(availablePushChannels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        input.setAdapter(adapter);
    }

    private void initializeStyleSpinner(Spinner input) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item);
        adapter.addAll(availableStyles);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        input.setAdapter(adapter);
    }

    /**
     * Sets the field and the visible text to the same fallback so that both start in step.
     */
    private void initializeTitleEditText(EditText input) {
        this.title = MOCKED_TITLE_FALLBACK;
        input.setText(MOCKED_TITLE_FALLBACK);
    }

    private void initializeMessageEditText(EditText input) {
        this.message = MOCKED_MESSAGE_FALLBACK;
        input.setText(MOCKED_MESSAGE_FALLBACK);
    }

    private void initializeHeaderEditText(EditText input) {
        this.header = MOCKED_HEADER_FALLBACK;
        input.setText(MOCKED_HEADER_FALLBACK);
    }
}
