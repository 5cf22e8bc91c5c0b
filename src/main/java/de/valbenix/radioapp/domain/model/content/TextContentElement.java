/*
 * A text content element that holds markup content, a display date and style text for a web view
 * mode, with checks for emptiness and for tags that the spannable helper rejects.
 */
package de.valbenix.radioapp.domain.model.content;

import de.valbenix.radioapp.domain.model.content.base.ContentElement;
import de.valbenix.radioapp.util.StringUtil;
import de.valbenix.radioapp.util.view.SpannableHelper;

/**
 * This class handles text content.
 */
public class TextContentElement extends ContentElement {
    public static String TYPE = "textview";

    private String stylesForWebViewMode;
    private String content;

    private String visibleDate;

    /**
     * Standard Constructor.
     */
    public TextContentElement() {
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getVisibleDate() {
        return visibleDate;
    }

    public void setVisibleDate(String visibleDate) {
        this.visibleDate = visibleDate;
    }

    /**
     *
     * @return Is true if both content and visible date are empty.
     */
    public boolean isEmpty() {
        // Returns true only when both values are null or empty; a date with no content still
        // counts as not empty.
        return StringUtil.isNullOrEmpty(content) && StringUtil.isNullOrEmpty(visibleDate);
    }

    public boolean containsIllegalTags() {
        // A null content is reported as free of illegal tags, so the helper is never called with
        // null.
        return content != null && SpannableHelper.containsIllegalTags(content);

    }

    public String getStylesForWebViewMode() {
        return stylesForWebViewMode;
    }

    public void setStylesForWebViewMode(String stylesForWebViewMode) {
        this.stylesForWebViewMode = stylesForWebViewMode;
    }
}
