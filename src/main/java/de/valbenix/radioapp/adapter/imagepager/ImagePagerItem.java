package de.valbenix.radioapp.adapter.imagepager;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import de.valbenix.radioapp.util.StringUtil;

public class ImagePagerItem {
    @Nullable
    private Uri imageUri;
    @NonNull
    private String imageTitle;
    @NonNull
    private String imageContent;
    @NonNull
    private String copyright;
    @NonNull
    private String date;

    public ImagePagerItem(@Nullable Uri imageUri, @Nullable String imageTitle, @Nullable String imageContent) {
        this.imageUri = imageUri;
        setImageTitle(imageTitle);
        setImageContent(imageContent);
        // The shorter constructors fill the missing fields with empty strings, so the non-null
        // rule holds for every text field.
        this.copyright = "";
        this.date = "";
    }

    public ImagePagerItem(@Nullable Uri imageUri, @Nullable String imageTitle, @Nullable String imageContent,
                          @Nullable String copyright) {
        this.imageUri = imageUri;
        setImageTitle(imageTitle);
        setImageContent(imageContent);
        setCopyright(copyright);
        this.date = "";
    }

    public ImagePagerItem(@Nullable Uri imageUri, @Nullable String imageTitle, @Nullable String imageContent,
                          @Nullable String copyright, @Nullable String date) {
        this.imageUri = imageUri;
        setImageTitle(imageTitle);
        setImageContent(imageContent);
        setCopyright(copyright);
        setDate(date);
    }

    /**
     * Delegating to the public constructor routes the builder's values through the
     * null-normalising setters.
     */
    private ImagePagerItem(Builder builder) {
        this(builder.imageUri, builder.imageTitle, builder.imageContent, builder.copyright, builder.date);
    }

    @Nullable
    public Uri getImageUri() {
        return imageUri;
    }

    public void setImageUri(@Nullable Uri imageUri) {
        this.imageUri = imageUri;
    }

    @NonNull
    public String getImageTitle() {
        return imageTitle;
    }

    public void setImageTitle(@Nullable String imageTitle) {
        this.imageTitle = imageTitle == null ? "" : imageTitle;
    }

    @NonNull
    public String getImageContent() {
        return imageContent;
    }

    public void setImageContent(@Nullable String imageContent) {
        this.imageContent = imageContent == null ? "" : imageContent;
    }

    @NonNull
    public String getCopyright() {
        return copyright;
    }

    public void setCopyright(@Nullable String copyright) {
        this.copyright = copyright == null ? "" : copyright;
    }

    @NonNull
    public String getDate() {
        return date;
    }

    public void setDate(@Nullable String date) {
        this.date = date == null ? "" : date;
    }

    public String getDateAndCopyright() {
        if (StringUtil.isNullOrEmpty(date)) {
            return copyright;
        } else if (StringUtil.isNullOrEmpty(copyright)) {
            return date;
        } else {
            return copyright + ", " + date;
        }
    }

    @Override
    public String toString() {
        return "ImagePagerItem: \n" +
                "ImageName: " + imageUri + "\n" +
                "Date: " + date + "\n" +
                "CopyRight: " + copyright + "\n" +
                "ImageText: " + imageTitle + "\n" +
                "ImageContent: " + imageContent + "";
    }

    /**
     * Fluent builder whose fields may stay null until build() hands them to the constructor for
     * normalisation.
     */
    public static class Builder {
        @Nullable
        private Uri imageUri;
        @Nullable
        private String imageTitle;
        @Nullable
        private String imageContent;
        @Nullable
        private String copyright;
        @Nullable
        private String date;

        public static Builder create() {
            return new Builder();
        }

        public Builder imageUri(@Nullable Uri imageUri) {
            this.imageUri = imageUri;
            return this;
        }

        public Builder title(@Nullable String imageTitle) {
            this.imageTitle = imageTitle;
            return this;
        }

        public Builder content(@Nullable String imageContent) {
            this.imageContent = imageContent;
            return this;
        }

        public Builder copyright(@Nullable String copyright) {
            this.copyright = copyright;
            return this;
        }

        public Builder date(@Nullable String date) {
            this.date = date;
            return this;
        }


        /**
         * Each call creates a new instance, so building twice from one builder gives two items
         * that ImagePagerAdapter.getItemPosition treats as different.
         */
        public ImagePagerItem build() {
            return new ImagePagerItem(this);
        }
    }
}
