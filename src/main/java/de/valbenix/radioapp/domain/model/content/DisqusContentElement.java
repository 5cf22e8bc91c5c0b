/*
 * A content element of type disqus that holds a discussion id, a no-comment flag and a controller
 * for the discussion view, all filled through setters after construction. The constructor leaves
 * the base type unset, so TYPE serves only as a shared key.
 */
package de.valbenix.radioapp.domain.model.content;

import de.valbenix.radioapp.api.helper.IDiscussViewController;
import de.valbenix.radioapp.domain.model.content.base.ContentElement;

public class DisqusContentElement extends ContentElement {
    public static final String TYPE = "disqus";

    private String disqusId;
    /**
     * Defaults to false until it is set.
     */
    private boolean noComment;
    private IDiscussViewController discussViewController;

    public DisqusContentElement() {
    }

    public String getDisqusId() {
        return disqusId;
    }

    public void setDisqusId(String disqusId) {
        this.disqusId = disqusId;
    }

    public boolean isNoComment() {
        return noComment;
    }

    public void setNoComment(boolean noComment) {
        this.noComment = noComment;
    }

    public IDiscussViewController getDiscussViewController() {
        return discussViewController;
    }

    public void setDiscussViewController(IDiscussViewController discussViewController) {
        this.discussViewController = discussViewController;
    }
}
