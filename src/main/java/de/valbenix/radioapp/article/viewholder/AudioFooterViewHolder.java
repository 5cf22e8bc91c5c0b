package de.valbenix.radioapp.article.viewholder;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.domain.model.content.audio.AudioFooterContentElement;
import de.valbenix.radioapp.domain.model.content.base.ContentElement;
import de.valbenix.radioapp.util.view.TextViewUtil;

public class AudioFooterViewHolder extends ContentElementViewHolder {

    private final TextView copyrightHolder;
    private final TextView descriptionHolder;

    public AudioFooterViewHolder(View itemView) {
        super(itemView);
        copyrightHolder = (TextView) itemView.findViewById(R.id.copyrightTexView);
        descriptionHolder = (TextView) itemView.findViewById(R.id.descriptionTextView);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void bind(@NonNull ContentElement contentElement) {
        // Although declared for any ContentElement, only AudioFooterContentElement works; other
        // types throw ClassCastException.
        AudioFooterContentElement audioFooterContentElement = (AudioFooterContentElement) contentElement;
        copyrightHolder.setText(audioFooterContentElement.getCopyright());
        TextViewUtil.setHtmlTextOrHideView(copyrightHolder, audioFooterContentElement.getCopyright());
        TextViewUtil.setHtmlTextOrHideView(descriptionHolder, audioFooterContentElement.getDescription());
    }
}
