/*
 * A web view content element that holds a URL, a link target and an initial height. It also checks
 * whether the link target asks for an external app.
 */
package de.valbenix.radioapp.domain.model.content;

import de.valbenix.radioapp.domain.model.content.base.ContentElement;

/**
 * This class handles webview content elements.
 */
public class WebViewContentElement extends ContentElement {
    // Tag / type identifier.
    public static final String TYPE = "webview";
    // ID for compare linkTarget and open an external app
    public static final String LINK_TARGET_EXTERNAL = "external";

    private String url;
    private String linkTarget;
    /**
     * Defaults to 0 until it is set.
     */
    private int initialHeight;

    public WebViewContentElement() {
    }

    public String getLinkTarget() {
        return linkTarget;
    }

    public void setLinkTarget(String linkTarget) {
        this.linkTarget = linkTarget;
    }

    public boolean isLinkTargetExternal() {
        // Calls equals on the constant so that a null link target gives false instead of throwing;
        // the match is case-sensitive.
        return LINK_TARGET_EXTERNAL.equals(linkTarget);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }


    public int getInitialHeight() {
        return initialHeight;
    }

    public void setInitialHeight(int initialHeight) {
        this.initialHeight = initialHeight;
    }

}
