package de.valbenix.radioapp.domain.model.content;

/**
 * One entry of an article's "categoryList": the page id of the category and its display name.
 */
public class Category {

    private String category;

    private String displayName;

    public String getCategory() {
        return category;
    }

    public String getDisplayName() {
        return displayName;
    }
}
