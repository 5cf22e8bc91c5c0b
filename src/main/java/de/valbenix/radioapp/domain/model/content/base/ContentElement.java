/*
 * Base model for content elements. It holds the Gson-read headline and id, a type string, a
 * headline style, and bottom padding and margin flags. getUniqueID supplies an id even when the
 * JSON had none, and addMarginToLastElement flags the end of a list.
 */
package de.valbenix.radioapp.domain.model.content.base;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.UUID;

public class ContentElement {

    public static final String FIELD_IDENTIFIER = "id";
    public static final String FIELD_HEADLINE = "headline";
    private final String TAG = ContentElement.class.getSimpleName();
    /**
     * Empty rather than null until setType is called.
     */
    private String type = "";
    @SerializedName(FIELD_HEADLINE)
    public String headline;
    @SerializedName(FIELD_IDENTIFIER)
    public String identifier;

    private boolean paddingBottom;

    /**
     * Defaults to 0, which equals HeadlineStyle.NO_HEADLINE.
     */
    @HeadlineStyle
    private int headlineStyle;

    private boolean marginBottom;

    /**
     * Generates a random UUID the first time identifier is null and stores it in the public field,
     * so later calls return the same value. An id read from JSON is returned unchanged.
     */
    @NonNull
    public String getUniqueID() {
        if (identifier == null) {
            identifier = UUID.randomUUID().toString();
        }
        return identifier;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean hasPaddingBottom() {
        return paddingBottom;
    }

    public void setPaddingBottom(boolean paddingBottom) {
        this.paddingBottom = paddingBottom;
    }

    public boolean hasMarginBottom() {
        return marginBottom;
    }

    public void setMarginBottom(boolean marginBottom) {
        this.marginBottom = marginBottom;
    }

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    @HeadlineStyle
    public int getHeadlineStyle() {
        return headlineStyle;
    }

    public void setHeadlineStyle(@HeadlineStyle int headlineStyle) {
        this.headlineStyle = headlineStyle;
    }

    /**
     * static utility method to add marginBottom to the last element of a list of content element
     *
     * @param contentElements content model list
     */
    public static void addMarginToLastElement(List<ContentElement> contentElements) {
        // An empty list is left untouched; otherwise only the final element gets marginBottom set
        // to true.
        if (contentElements.size() > 0) {
            if (contentElements.size() > 0) {
                ContentElement contentElement = contentElements.get(contentElements.size() - 1);
                contentElement.setMarginBottom(true);
            }
        }
    }
}
