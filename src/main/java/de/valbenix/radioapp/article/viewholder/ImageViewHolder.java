package de.valbenix.radioapp.article.viewholder;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.domain.model.content.GalleryContentElement;
import de.valbenix.radioapp.model.augenzeugen.GalleryVO;
import de.valbenix.radioapp.network.DownloadImageAsyncHelper;
import de.valbenix.radioapp.util.view.TextViewUtil;

public class ImageViewHolder extends ContentElementViewHolder<GalleryContentElement> {

    ImageView imageView;
    TextView contentTextView;
    TextView titleTextView;
    TextView copyrightTextView;
    private int defaultPaddingBottom;
    private int paddingBottomWithTextContent;

    public ImageViewHolder(View itemView) {
        super(itemView);
        imageView = (ImageView) itemView.findViewById(R.id.imageHolder);
        contentTextView = (TextView) itemView.findViewById(R.id.contentHolder);
        titleTextView = (TextView) itemView.findViewById(R.id.titleHolder);
        copyrightTextView = (TextView) itemView.findViewById(R.id.image_slide_copyrightHolder);
        // Read from the inflated layout before any bind calls setPadding, so it stays the layout's
        // original bottom padding.
        defaultPaddingBottom = itemView.getPaddingBottom();
        paddingBottomWithTextContent = itemView.getResources().getDimensionPixelSize(R.dimen.news_padding);
    }

    @Override
    public void bind(@NonNull GalleryContentElement contentElement) {
        GalleryVO vo = (GalleryVO) contentElement.getGallery().get(0);
        // With no item or no image every view is cleared and padding returns to the default, so
        // nothing from an earlier bind remains visible.
        if (vo == null || vo.getImage() == null) {
            imageView.setImageDrawable(null);
            copyrightTextView.setText("");
            titleTextView.setText("");
            contentTextView.setText("");
            itemView.setPadding(itemView.getPaddingLeft(), itemView.getPaddingTop(), itemView.getPaddingRight(), defaultPaddingBottom);
        } else {
            TextViewUtil.setHtmlTextOrHideView(titleTextView, vo.getTitle());
            TextViewUtil.setHtmlTextOrHideView(contentTextView, vo.getDescription());
            TextViewUtil.setHtmlTextOrHideView(copyrightTextView, vo.getDateAndCopyright());

            // Loads the image asynchronously into the view, passing placeholder_big as the
            // drawable resource.
            DownloadImageAsyncHelper.loadImageAsync(itemView.getContext(), imageView, vo.getImage().getImageUri(), R.drawable.placeholder_big);
            // Items with text content get the news_padding dimension as bottom padding, all others
            // the layout default.
            int paddingBottom = vo.containTextContent() ? paddingBottomWithTextContent : defaultPaddingBottom ;
            itemView.setPadding(itemView.getPaddingLeft(), itemView.getPaddingTop(), itemView.getPaddingRight(), paddingBottom);
        }
    }
}
