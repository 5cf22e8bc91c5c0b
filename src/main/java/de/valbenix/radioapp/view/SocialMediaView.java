/*
 * A LinearLayout that inflates a share bar and routes clicks on its buttons through one listener.
 * The clicks go to Facebook, Twitter, WhatsApp or system-chooser share actions, and each action
 * reads the headline and a network-specific URL from the current SocialMediaVO and records a
 * tracking event. The VO is shared mutable state: it comes from the Builder or setSocialMediaVO,
 * or is created lazily by setShareCount. updateViews refreshes the share count label and hides the
 * WhatsApp button and divider when that package is not installed.
 */
package de.valbenix.radioapp.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.model.socialmedia.SocialMediaVO;
import de.valbenix.radioapp.tracking.GlobalTracker;
import de.valbenix.radioapp.util.Log;

/**
 * Class which manages an additional view for sharing. In order to use it you have to call following code:
 * new SocialMediaView.Builder(relativeLayoutView)
 * .fromSocialMediaVO(socialMediaVO) // or .headline(headline)
 * .build();<br>
 *
 * The following views have to exist in the layout to be correctly shown:
 *  - R.id.social_media_button_facebook<br>
 *  - R.id.social_media_button_twitter<br>
 *  - R.id.social_media_button_whatsapp<br>
 *  - R.id.social_media_button_share<br>
 *  - R.id.social_media_divider_whatsapp (optional)<br>
 *  - R.id.social_media_divider_count (optional)<br>
 *  - R.id.social_media_count_textview (optional)
 */
public class SocialMediaView extends LinearLayout {

	private static final String TAG = "SocialMediaView";

	/**
	 * Used both to test whether the app is installed and to aim the share intent directly at it.
	 */
	private static final String WHATSAPP_PACKAGE = "com.whatsapp";

	/**
	 * Read at click time, so later calls to setSocialMediaVO or setShareCount affect subsequent
	 * shares. While it is null, every share action returns without doing anything.
	 */
	@Nullable private SocialMediaVO socialMediaVO;
	/**
	 * These views are optional. They stay null when the inflated layout lacks their ids, so every
	 * use checks for null.
	 */
	@Nullable private View whatsappDividerView;
	@Nullable private View shareCountDividerView;
	@Nullable private TextView shareCountTextView;
	@Nullable private View whatsappView;

	/**
	 * A single listener shared by all four buttons, choosing the action by view id. Clicks from
	 * any other id are ignored.
	 */
	private final View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.social_media_button_facebook:
					shareWithFacebook(socialMediaVO);
					break;
				case R.id.social_media_button_twitter:
					shareWithTwitter(socialMediaVO);
					break;
				case R.id.social_media_button_whatsapp:
					shareWithWhatsapp(socialMediaVO);
					break;
				case R.id.social_media_button_share:
					shareWithAllApps(socialMediaVO);
					break;
			}
		}
	};

	/**
	 * The inflating constructors run init with no VO, so the count stays hidden until
	 * setSocialMediaVO or setShareCount supplies one.
	 */
	public SocialMediaView(final Context context) {
		super(context);
		init();
	}

	public SocialMediaView(final Context context, @Nullable final AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SocialMediaView(final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public SocialMediaView(final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	/**
	 * With a null VO this returns before init, so the view gets no children and is never added to
	 * the container.
	 */
	private SocialMediaView(Builder builder) {
		super(builder.container.getContext());
		final ViewGroup container = builder.container;
		this.socialMediaVO = builder.socialMediaVO;

		if (container == null) {
			return;
		}

		if (socialMediaVO == null) {
			Log.i(TAG, "socialMediaVO is null");
			return;
		}

		// init runs before addView so the view is fully populated and wired by the time it is
		// attached.
		init();
		container.addView(this);
	}

	/**
	 * inflate attaches the layout as children of this view, so the findViewById lookups search
	 * this view's own tree. updateViews must come last because it relies on the fields assigned
	 * here.
	 */
	private void init() {
		inflate(getContext(), R.layout.fragment_social_media, this);

		final View facebookButton = findViewById(R.id.social_media_button_facebook);
		final View twitterButton = findViewById(R.id.social_media_button_twitter);
		whatsappView = findViewById(R.id.social_media_button_whatsapp);
		final View shareButton = findViewById(R.id.social_media_button_share);

		whatsappDividerView = findViewById(R.id.social_media_divider_whatsapp);
		shareCountDividerView = findViewById(R.id.social_media_divider_count);
		shareCountTextView = (TextView) findViewById(R.id.social_media_count_textview);

		initSocialMediaButton(facebookButton);
		initSocialMediaButton(twitterButton);
		initSocialMediaButton(whatsappView);
		initSocialMediaButton(shareButton);

		updateViews();
	}

	/**
	 * Missing buttons are skipped, so a layout may omit any of them.
	 */
	private void initSocialMediaButton(final View button) {
		if (button == null) {
			return;
		}
		button.setOnClickListener(onClickListener);
	}

	/**
	 * Refreshes both the count label and the WhatsApp visibility, re-checking whether the package
	 * is installed.
	 */
	public void setSocialMediaVO(SocialMediaVO socialMediaVO) {
		this.socialMediaVO = socialMediaVO;
		updateViews();
	}

	private void updateViews() {
		invalidateShareCountView();
		showHideWhatsApp();
	}

	/**
	 * Creates an empty VO if none exists, so the count can be shown before content is set. Share
	 * clicks then act on that VO. Only the count view is refreshed here, not WhatsApp visibility.
	 */
	public void setShareCount(Integer shareCount) {
		if (this.socialMediaVO == null) {
			this.socialMediaVO = new SocialMediaVO();
		}
		this.socialMediaVO.setCount(shareCount);
		invalidateShareCountView();
	}

	private void invalidateShareCountView() {
		// The count is shown only when a VO exists and it reports containing a share count.
		final boolean isCountVisible = socialMediaVO != null && socialMediaVO.containShareCount();
		if (shareCountTextView != null) {
			String text = "";
			if (isCountVisible) {
				// Appending to the empty string turns the count into decimal text, e.g. 42 becomes
				// "42".
				text += this.socialMediaVO.getCount();
			}
			shareCountTextView.setText(text);
			shareCountTextView.setVisibility(isCountVisible ? View.VISIBLE : View.GONE);
			// The divider is toggled only inside the text view check, so a layout with the divider
			// but no count text view leaves the divider as inflated.
			if (shareCountDividerView != null) {
				shareCountDividerView.setVisibility(isCountVisible ? View.VISIBLE : View.GONE);
			}
		}
	}

	private void showHideWhatsApp() {
		// Checked on every updateViews call, that is in init and setSocialMediaVO.
		final boolean isWhatsAppInstalled = isAppInstalled(WHATSAPP_PACKAGE);

		final int visibility = isWhatsAppInstalled ? View.VISIBLE : View.GONE;
		if (whatsappView != null) {
			whatsappView.setVisibility(visibility);
		}

		if (whatsappDividerView != null) {
			whatsappDividerView.setVisibility(visibility);
		}
	}

	private void shareWithFacebook(final SocialMediaVO socialMediaVO) {
		// ShareDialog.show needs an Activity, so a non-Activity context, a null VO or an
		// unavailable dialog makes the click do nothing and track nothing.
		if (socialMediaVO != null && getContext() instanceof Activity && ShareDialog.canShow(ShareLinkContent.class)) {
			Log.i(TAG, "shareWithFacebook socialMediaVO:" + socialMediaVO.toString());

			final Uri contentUrl = Uri.parse(socialMediaVO.getFacebookUrl());
			final String headline = socialMediaVO.getHeadline();
			final ShareLinkContent content = new ShareLinkContent.Builder()
					.setContentUrl(contentUrl)
					.setContentTitle(headline)
					.build();

			ShareDialog.show((Activity) getContext(), content);
			GlobalTracker.gaTrackEvent(getContext(), R.string.ga_category_share, R.string.ga_action_share_facebook, headline);
		}
	}

	private void shareWithTwitter(final SocialMediaVO socialMediaVO) {
		if (socialMediaVO == null) {
			return;
		}

		final String headline = socialMediaVO.getHeadline();
		final String twitterShareContent = socialMediaVO.getTwitterUrl();

		final Intent tweetIntent = new Intent(Intent.ACTION_VIEW);
		// The tweet text is the share_content_twitter resource formatted with the headline and the
		// Twitter URL, appended to the web intent address.
		tweetIntent.setData(Uri.parse("https://twitter.com/intent/tweet?text=" + getTwitterShareContent(headline, twitterShareContent)));
		// A missing handler is only logged, and the tracking event below is still sent.
		try {
			getContext().startActivity(tweetIntent);
		} catch (ActivityNotFoundException onf) {
			Log.e(TAG, "ActivityNotFoundException shareWithTwitter", onf);
		}
		GlobalTracker.gaTrackEvent(getContext(), R.string.ga_category_share, R.string.ga_action_share_twitter, headline);
	}

	private void shareWithWhatsapp(final SocialMediaVO socialMediaVO) {
		if (socialMediaVO == null) {
			return;
		}

		final String headline = socialMediaVO.getHeadline();
		final String whatsappShareContent = socialMediaVO.getWhatsappUrl();

		final Intent whatsappIntent = createShareIntent(headline, whatsappShareContent);
		// Restricting the package makes only WhatsApp handle the send. If it was removed after the
		// visibility check, the resulting ActivityNotFoundException is caught and logged.
		whatsappIntent.setPackage(WHATSAPP_PACKAGE);
		try {
			getContext().startActivity(whatsappIntent);
		} catch (ActivityNotFoundException onf) {
			Log.e(TAG, "Whatsapp is not installed", onf);
		}
		GlobalTracker.gaTrackEvent(getContext(), R.string.ga_category_share, R.string.ga_action_share_whatsapp, headline);
	}

	private void shareWithAllApps(final SocialMediaVO socialMediaVO) {
		if (socialMediaVO == null) {
			return;
		}

		final String headline = socialMediaVO.getHeadline();
		final String shareContent = socialMediaVO.getCommonUrl();

		// Wrapped in a chooser titled with the share_text string, so the user picks among all apps
		// that accept plain text.
		final Intent sendIntent = createShareIntent(headline, shareContent);
		try {
			getContext().startActivity(
					Intent.createChooser(sendIntent, getContext().getString(R.string.share_text)));
		} catch (ActivityNotFoundException onf) {
			Log.e(TAG, "ActivityNotFoundException shareWithAllApps", onf);
		}
		GlobalTracker.gaTrackEvent(getContext(), R.string.ga_category_share, R.string.ga_action_share_other, headline);
	}

	/**
	 * Builds a plain-text ACTION_SEND intent with the headline as subject and, as body, the
	 * share_content resource formatted with the headline and the URL.
	 */
	private Intent createShareIntent(final String headline, final String shareContent) {
		final Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		final String text = getShareContent(headline, shareContent);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, headline);
		sendIntent.putExtra(Intent.EXTRA_TEXT, text);
		return sendIntent;
	}

	@NonNull
	private String getShareContent(String headline, String url) {
		return getContext().getString(R.string.share_content, headline, url);
	}

	@NonNull
	private String getTwitterShareContent(String headline, String url) {
		return getContext().getString(R.string.share_content_twitter, headline, url);
	}

	/**
	 * getPackageInfo throws NameNotFoundException for an absent package, which is the only signal
	 * used here for "not installed".
	 */
	private boolean isAppInstalled(final String packageName) {
		final PackageManager pm = getContext().getPackageManager();
		try {
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			Log.i(TAG, "App is not installed" + packageName);
			return false;
		}
	}

	/**
	 * Collects a target container and a VO. build both creates the view and, when a VO is present,
	 * adds it to the container.
	 */
	public static final class Builder {
		private ViewGroup container;
		private SocialMediaVO socialMediaVO;

		public Builder(final ViewGroup container) {
			this.container = container;
		}

		/**
		 * Lazily creates a VO to hold the headline. A later fromSocialMediaVO replaces it
		 * entirely, while calling headline after fromSocialMediaVO writes into the VO that was
		 * passed in.
		 */
		public Builder headline(String headline) {
			if (this.socialMediaVO == null) {
				this.socialMediaVO = new SocialMediaVO();
			}
			this.socialMediaVO.setHeadline(headline);
			return this;
		}

		public Builder fromSocialMediaVO(SocialMediaVO socialMediaVO) {
			this.socialMediaVO = socialMediaVO;
			return this;
		}

		public SocialMediaView build() {
			return new SocialMediaView(this);
		}
	}
}
