package de.valbenix.radioapp.util;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

/**
 * Represents a smartlink to open content in the app.
 * <p/>
 * For a smartlink you have the follow parameters:
 * <p/>
 * pageID: The page id for the intern or extern page
 * articleID: The article id to open a selected post
 * category: The category id to open the activity with a selected category
 * externUrl: The defined extern url to open it
 * pageIDParameter: The parameter for the pageID
 * <p/>
 * A smartlink looks like this:
 * ---------------------------------------------
 * smartlink://_ffhpage?pageID=70&articleID=237
 */
public class SmartLink implements Parcelable {
    public static final String SCHEME = "smartlink";
    public static final String SCHEME_AS_PREFIX = SCHEME + ":";

    public static final String PARAMETER_PAGE_ID = "pageID";
    public static final String PARAMETER_ARTICLE_ID = "articleID";
    public static final String PARAMETER_CATEGORY = "category";
    public static final String PARAMETER_EXTERN_URL = "url";

    public static final boolean TRANSITION_ANIMATION_DEFAULT = true;

    /**
     * Use this method to create a smartlink object from string
     *
     * @param smartLinkString The smartlink string
     * @return The SmartLink Object
     */
    public static SmartLink parseString(String smartLinkString) {
        // Produces the same result as the String constructor.
        return new SmartLink(smartLinkString);
    }

    /**
     * Checks if the url contain the smartlink scheme
     *
     * @param url The url to checked
     * @return True if the url contain a smartlink otherwise false
     */
    public static boolean containSmartLink(String url) {
        // Matches only the exact, case-sensitive prefix "smartlink:", so a string containing the
        // scheme further in returns false.
        if (url == null) {
            return false;
        } else if (url.startsWith(SCHEME_AS_PREFIX)) {
            return true;
        }
        return false;
    }

    private String smartLinkString;

    private String pageID;
    private String pageIdParameter;
    private String articleID;
    private String category;
    private String externUrl;

    private boolean transitionAnimationEnabled = TRANSITION_ANIMATION_DEFAULT;

    /**
     * Do not use this constructor directly, use rather the parseString method for inline creating and initializing
     *
     */
    public SmartLink() {
    }

    /**
     * Do not use directly, use SmartLink.Builder
     *
     * @param builder the builder
     */
    private SmartLink(Builder builder) {
        this.pageID = builder.pageID;
        this.pageIdParameter = builder.pageIdParameter;
        this.articleID = builder.articleID;
        this.category = builder.category;
        this.externUrl = builder.externUrl;
        this.transitionAnimationEnabled = builder.transitionAnimationEnabled;
    }

    /**
     * Protected constructor for parcelable, to avoid manually creating
     *
     * @param in the parcel to read from
     */
    protected SmartLink(Parcel in) {
        // Must read in the same order as writeToParcel writes
        this.smartLinkString = readNextString(in);
        this.pageID = readNextString(in);
        this.pageIdParameter = readNextString(in);
        this.articleID = readNextString(in);
        this.category = readNextString(in);
        this.externUrl = readNextString(in);
        this.transitionAnimationEnabled = in.readByte() == 1;
    }

    public SmartLink(String url) {
        this.smartLinkString = url;
        parseString();
    }

    /**
     * Create a string who represents this smartlink UNIQUE, depends on pageID, pageIDParameter, articleID, categoryID, externUrl
     *
     * Note: Always use this method, to get a unique string id/tag for this smartlink, otherwise use
     * getPageID method, depending on the usage
     *
     * @return the unique tag
     */
    public String getUniqueFragmentTag() {
        return "sl:pid=" + this.pageID
                + (this.pageIdParameter == null ? "" : ";pidp=" + this.pageIdParameter)
                + (this.articleID == null ? "" : ";aid=" + this.articleID)
                + (this.category == null ? "" : ";cat=" + this.category)
                + (this.externUrl == null ? "" : ";exturl=" + this.externUrl);
    }

    private void parseString() {
        // Check for nullable
        if (smartLinkString == null) {
            return;
        }

        // Parse the query parameter first from uri
        Uri uri = Uri.parse(getValidUriString(smartLinkString));
        this.pageID = uri.getHost();
        this.pageIdParameter = uri.getQueryParameter(PARAMETER_PAGE_ID);
        this.articleID = uri.getQueryParameter(PARAMETER_ARTICLE_ID);
        this.category = uri.getQueryParameter(PARAMETER_CATEGORY);
        this.externUrl = uri.getQueryParameter(PARAMETER_EXTERN_URL);
    }

    @Override
    public String toString() {
        return SmartLink.SCHEME + "://" + this.pageID
                + "?"
                + (this.pageIdParameter == null ? "" : "&" + PARAMETER_PAGE_ID + "=" + this.pageIdParameter)
                + (this.articleID == null ? "" : "&" + PARAMETER_ARTICLE_ID + "=" + this.articleID)
                + (this.category == null ? "" : "&" + PARAMETER_CATEGORY + "=" + this.category)
                + (this.externUrl == null ? "" : "&" + PARAMETER_EXTERN_URL + "=" + this.externUrl);
    }

    /**
     * Get's the valid uri string concludes the following pseudo cases:
     * smartlink:_ffhpage?pageID=27&category=2
     * smartlink:_ffhpage?pageID=250&category=4
     *
     * The smartlink string needs to start with smartlink:// after this method
     * to be an valid uri string
     *
     * @param urlString The url to get the correct string
     * @return The correct url string to parse it to a valid uri
     */
    private String getValidUriString(String urlString) {
        if (urlString == null) {
            return urlString;
        }

        // These checks use contains, not startsWith, so the scheme found anywhere leaves the
        // string as is or rewrites it.
        if (urlString.contains(SmartLink.SCHEME + "://")) {
            return urlString;
        } else if (urlString.contains(SCHEME)) {
            // Add the missing // after the scheme
            return urlString.replace(SmartLink.SCHEME_AS_PREFIX, SmartLink.SCHEME + "://");
        } else {
            // Also overwrites smartLinkString with the prefixed form, so getSmartLinkString then
            // returns the string with the scheme.
            return (this.smartLinkString = (SmartLink.SCHEME + "://" + this.smartLinkString));
        }
    }

    /*************************
     / * Getter & Setter
     ************************/

    public String getSmartLinkString() {
        return smartLinkString;
    }

    public void setSmartLinkString(String smartLinkString) {
        this.smartLinkString = smartLinkString;
    }

    public String getPageID() {
        return pageID;
    }

    public void setPageID(String pageID) {
        this.pageID = pageID;
    }

    public String getPageIdParameter() {
        return pageIdParameter;
    }

    public String getArticleID() {
        return articleID;
    }

    /**
     * Returns null for a missing or non-numeric article id instead of throwing.
     */
    public Integer getArticleIDInteger() {
        // Check for nullable
        if (articleID == null) {
            return null;
        }

        try {
            return Integer.parseInt(articleID);
        } catch (Exception e) {
            return null;
        }
    }

    public void setArticleID(String articleID) {
        this.articleID = articleID;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * @return True if this smartlink contain a page id otherwise false.
     */
    public boolean containPageID() {
        // A blank or whitespace-only host counts as no page id.
        return pageID != null && !pageID.trim().isEmpty();
    }

    public String getExternUrl() {
        return externUrl;
    }

    public void setExternUrl(String externUrl) {
        this.externUrl = externUrl;
    }

    public String getExternUrlWithProtocol() {
        if (externUrl != null && !externUrl.startsWith("http")) {
            return "http://" + externUrl;
        } else {
            return externUrl;
        }
    }

    public boolean isTransitionAnimationEnabled() {
        return transitionAnimationEnabled;
    }

    public void setTransitionAnimationEnabled(boolean transitionAnimationEnabled) {
        this.transitionAnimationEnabled = transitionAnimationEnabled;
    }

    /************************************************
     *  Builder for smartlinks
     ************************************************/

    public static class Builder {
        private String pageID;
        private String pageIdParameter;
        private String articleID;
        private String category;
        private String externUrl;

        private boolean transitionAnimationEnabled = TRANSITION_ANIMATION_DEFAULT;

        /*
        Prepare builder methods. You can not set all fields from SmartLink and SmartLink fields.
         */

        public Builder setPageID(String pageID) {
            this.pageID = pageID;
            return this;
        }

        public Builder setPageIdParameter(String pageIdParameter) {
            this.pageIdParameter = pageIdParameter;
            return this;
        }

        public Builder setArticleID(String articleID) {
            this.articleID = articleID;
            return this;
        }

        /**
         * Stores the number in its decimal string form, e.g. 237 becomes "237".
         */
        public Builder setArticleID(int articleID) {
            this.articleID = "" + articleID;
            return this;
        }

        public Builder setCategory(String category) {
            this.category = category;
            return this;
        }

        public Builder setExternUrl(String externUrl) {
            this.externUrl = externUrl;
            return this;
        }

        public Builder disableTransitionAnimation() {
            this.transitionAnimationEnabled = false;
            return this;
        }

        /**
         * @return A smartlink object with the defined properties.
         */
        public SmartLink build() {
            return new SmartLink(this);
        }
    }

    /************************************************
     * Parcelable
     ************************************************/

    public static final Creator<SmartLink> CREATOR = new Creator<SmartLink>() {
        @Override
        public SmartLink createFromParcel(Parcel in) {
            return new SmartLink(in);
        }

        @Override
        public SmartLink[] newArray(int size) {
            return new SmartLink[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes each string field with a leading presence flag, followed by the
     * transition animation flag. The parcel constructor must read in the same order.
     *
     * @param dest The parcel object to write
     * @param flags The parcel flags
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        addToParcelIfNotNull(smartLinkString, dest);
        addToParcelIfNotNull(pageID, dest);
        addToParcelIfNotNull(pageIdParameter, dest);
        addToParcelIfNotNull(articleID, dest);
        addToParcelIfNotNull(category, dest);
        addToParcelIfNotNull(externUrl, dest);
        // Written last, after the six presence-flagged strings, and read last by the parcel
        // constructor.
        dest.writeByte((byte) (transitionAnimationEnabled ? 1 : 0));
    }

    private void addToParcelIfNotNull(@Nullable String item, Parcel parcel) {
        boolean notNull = item != null;
        parcel.writeByte((byte) (notNull ? 1 : 0));
        if (notNull) {
            parcel.writeString(item);
        }
    }

    @Nullable
    private String readNextString(Parcel in) {
        boolean isNotNull = in.readByte() == 1;
        if (isNotNull) {
            return in.readString();
        }
        return null;
    }
}
