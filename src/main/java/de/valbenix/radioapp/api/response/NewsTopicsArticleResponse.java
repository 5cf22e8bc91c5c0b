/*
 * Data holder for one news or topics article: id, tracking URL, headline, comment switch,
 * discussion id, content elements and categories. A copy constructor duplicates another instance.
 * The copy gets its own content element list but shares the category list and gallery model with
 * its source.
 */
package de.valbenix.radioapp.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import de.valbenix.radioapp.domain.model.content.Category;
import de.valbenix.radioapp.domain.model.content.base.ContentElement;
import de.valbenix.radioapp.domain.model.content.staggered_gallery.StaggeredGalleryMetaDataSectionModel;

import java.util.ArrayList;
import java.util.List;

public class NewsTopicsArticleResponse {

    private int id;

    private String trackingURL;

    private String headline;

    private boolean noComment;

    /**
     * Read from and written to the JSON key disqusIdentifier rather than the field name.
     */
    @SerializedName("disqusIdentifier")
    private String disqusId;

    @Expose(deserialize = false, serialize = false)
    public StaggeredGalleryMetaDataSectionModel staggeredGalleryMetaDataSectionModel;

    /**
     * Public and with no initial value, so it is null until parsed or set; the copy constructor
     * checks for that.
     */
    public List<ContentElement> contentElements;
    private List<Category> categoryList;

    public NewsTopicsArticleResponse() {
    }

    /**
     * A null model leaves every field at its default: 0, false or null.
     */
    public NewsTopicsArticleResponse(NewsTopicsArticleResponse model) {
        if (model != null) {
            id = model.getId();
            trackingURL = model.getTrackingURL();
            headline = model.getHeadline();
            noComment = model.isNoComment();
            disqusId = model.getDisqusId();
            staggeredGalleryMetaDataSectionModel = model.staggeredGalleryMetaDataSectionModel;
            if (model.getContentElements() != null) {
                // A new list holding the same elements: adding or removing on the copy leaves the
                // source list as it was, but the element objects are shared.
                contentElements = new ArrayList<>(model.getContentElements());
            }
            // The category list is shared, not copied, so changes to it show in both instances.
            categoryList = model.categoryList;
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTrackingURL() {
        return trackingURL;
    }

    public void setTrackingURL(String trackingURL) {
        this.trackingURL = trackingURL;
    }

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public boolean isNoComment() {
        return noComment;
    }

    public void setNoComment(boolean noComment) {
        this.noComment = noComment;
    }

    public String getDisqusId() {
        return disqusId;
    }

    public void setDisqusId(String disqusId) {
        this.disqusId = disqusId;
    }

    public List<ContentElement> getContentElements() {
        return contentElements;
    }

    public void setContentElements(List<ContentElement> contentElements) {
        this.contentElements = contentElements;
    }

    public List<Category> getCategoryList() {
        return categoryList;
    }

    public void setCategoryList(List<Category> categoryList) {
        this.categoryList = categoryList;
    }

    @Override
    public String toString() {
        // The text is labelled TopicsDetailResponse and leaves out the category list and gallery
        // model.
        return "TopicsDetailResponse{" +
                "id=" + id +
                ", trackingURL='" + trackingURL + '\'' +
                ", headline='" + headline + '\'' +
                ", noComment=" + noComment +
                ", disqusId='" + disqusId + '\'' +
                ", contentElements=" + contentElements +
                '}';
    }
}
