/*
 * Shows the thank-you screen after an eyewitness upload. onCreateView inflates the layout, sets
 * the title and text and wires the back button. On tablets in landscape it also fills a preview
 * from the file URI and FileType that the upload form put into the arguments. It blocks navigation
 * swiping when the host activity implements IMainActivity and then starts the content animation.
 * The back button fades the content out and, once the fade has ended, replaces the screen with a
 * new AugenzeugenFragment.
 */
package de.valbenix.radioapp.fragments.augenzeugen;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.ralnelin.android.appstore.internal.glide.AppGlide;
import de.valbenix.radioapp.IMainActivity;
import de.valbenix.radioapp.util.AnimationUtil;

import java.io.Serializable;

public class AugenzeugenThankyouFragment extends AugenzeugenBaseFragment implements View.OnClickListener {
    /**
     * Root view kept from onCreateView, so that showAugenzeugenFragment fades out the same view
     * that was inflated.
     */
    private View parentView;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        parentView = inflater.inflate(R.layout.fragment_augenzeugen_thankyou, null);

        // Starts invisible and is handed to startContentAnimation at the end of this method.
        parentView.setVisibility(View.INVISIBLE);
        makeViewGroupsHeightMatchParent(parentView);
        ((TextView) parentView.findViewById(R.id.baseTitle)).setText(R.string.augenzeugen_thankyou_title);
        ((TextView)parentView.findViewById(R.id.verdanaBoldTextView1)).setText(R.string.augenzeugen_thankyou_text);
        parentView.findViewById(R.id.fragmentAugenzeugenThankYouBackButton).setOnClickListener(this);
        // The preview is filled only for tablet landscape; the null checks below cover layouts
        // that have no preview views.
        if (isTabletAndLandscape()) {
            // Setze vorschaubild
            Uri uri;
            AugenzeugenUploadFormFragment.FileType fileType;
            Bundle args = getArguments();
            uri = args.getParcelable(AugenzeugenUploadFormFragment.EXTRA_FILE_URI);
            Serializable serializableFileType = args.getSerializable(AugenzeugenUploadFormFragment.EXTRA_FILE_TYPE);
            // The instanceof test turns a missing or foreign value into null, which skips the
            // whole preview block.
            fileType = serializableFileType instanceof AugenzeugenUploadFormFragment.FileType ? (AugenzeugenUploadFormFragment.FileType) serializableFileType : null;

            ImageView ivPreview = (ImageView) parentView.findViewById(R.id.iv_augenzeugen_upload_preview);
            Button btnPreview = (Button) parentView.findViewById(R.id.btn_augenzeugen_upload_preview);

            // All three must be present; if one is missing, the preview stays at its layout
            // default and nothing fails.
            if(ivPreview != null && btnPreview != null && fileType != null) {

                // AUDIO and VIDEO show a fixed large icon and make the button visible with a
                // matching label; every other type (IMAGE) loads the file itself from the URI as a
                // bitmap.
                switch (fileType) {
                    case AUDIO:
                        ivPreview.setImageResource(R.drawable.ic_audio_big);
                        btnPreview.setText(R.string.augenzeugen_preview_audio_text);
                        btnPreview.setVisibility(View.VISIBLE);
                        break;

                    case VIDEO:
                        ivPreview.setImageResource(R.drawable.ic_video_big);
                        btnPreview.setText(R.string.augenzeugen_preview_video_text);
                        btnPreview.setVisibility(View.VISIBLE);
                        break;
                    default:
                        Context context = getContext();
                        // getContext() is null when the fragment is not attached, so the image
                        // load is skipped in that case.
                        if (context != null) {
                            AppGlide.with(context).asBitmap().load(uri).into(ivPreview);
                        }
                        break;

                }
            }
        }



        // The swipe is only blocked when the activity offers that interface; other hosts keep
        // their behaviour.
        if(getActivity() instanceof IMainActivity) {
            ((IMainActivity)getActivity()).disableNavigationSwipe(true);
        }

        initUI(parentView);
        startContentAnimation(parentView, null);

        return parentView;
    }

    @Override
    protected void onFinishedContentAnimation() {
        super.onFinishedContentAnimation();
    }

    private void showAugenzeugenFragment(){
        final Animation.AnimationListener animationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Pops this thank-you entry first, so the new AugenzeugenFragment takes its place
                // instead of stacking on top of it.
                getActivity().getSupportFragmentManager().popBackStack();

                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                final Fragment fragment = new AugenzeugenFragment();
                transaction.addToBackStack(null);
                // Replaces whatever is in contentFragment and records this change on the back
                // stack, so Back returns from the new screen.
                transaction.replace(R.id.contentFragment, fragment);
                transaction.commit();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
        // Navigation happens only in onAnimationEnd, so the screen switch waits until the fade-out
        // has finished.
        AnimationUtil.fadeOutContent(getActivity(),parentView, animationListener);
    }

    @Override
    public void updateGuiAfterConfigChange() {

    }

    @Override
    public boolean isOptionIconVisible() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; clicks on other views fall through with no effect.
        switch (v.getId()) {
            case R.id.fragmentAugenzeugenThankYouBackButton:
                showAugenzeugenFragment();
                break;

            default:
                break;
        }
    }
}
