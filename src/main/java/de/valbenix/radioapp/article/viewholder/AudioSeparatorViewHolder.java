/*
 * View holder that only shows its inflated layout; binding changes nothing, so any ContentElement
 * can be passed to it.
 */
package de.valbenix.radioapp.article.viewholder;

import android.support.annotation.NonNull;
import android.view.View;

import de.valbenix.radioapp.domain.model.content.base.ContentElement;

public class AudioSeparatorViewHolder extends ContentElementViewHolder<ContentElement> {

    public AudioSeparatorViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(@NonNull ContentElement contentElement) {
        // nothing to do here
    }
}
