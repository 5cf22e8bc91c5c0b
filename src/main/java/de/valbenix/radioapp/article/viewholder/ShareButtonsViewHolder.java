/*
 * Passes the social media data of a share-buttons element to the row's SocialMediaView.
 */
package de.valbenix.radioapp.article.viewholder;

import android.support.annotation.NonNull;
import android.view.View;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.domain.model.content.ShareButtonsContentElement;
import de.valbenix.radioapp.view.SocialMediaView;

public class ShareButtonsViewHolder extends ContentElementViewHolder<ShareButtonsContentElement> {

    private final SocialMediaView socialMediaView;

    public ShareButtonsViewHolder(View itemView) {
        super(itemView);
        socialMediaView = (SocialMediaView) itemView.findViewById(R.id.detail_socialMediaView);
    }

    @Override
    public void bind(@NonNull ShareButtonsContentElement contentElement) {
        // findViewById returns null when the layout has no such view; bind then does nothing.
        if (socialMediaView != null) {
            socialMediaView.setSocialMediaVO(contentElement.getSocial());
        }
    }
}
