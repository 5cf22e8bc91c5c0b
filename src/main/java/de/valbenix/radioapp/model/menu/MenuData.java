/*
 * Holds one node of the menu tree as Gson fills it: names, icon, target links, screen and ad
 * category names, topic titles, a background flag, a hidden flag and nested children of the same
 * type. clone lets a caller copy a node and then give the copy its own children.
 */
package de.valbenix.radioapp.model.menu;

import java.util.List;

/**
 * One menu entry, read by Gson under the field names below; children nest the same type.
 */
public class MenuData implements IMenuData {

    private String id;
    private String name;
    private String icon;
    private String url;
    private String link;
    private String settingsLink;
    private String screenName;
    private String advertisementCategory;
    private String topicTitle;
    private String additionalTopicsTitle;
    /**
     * Boxed, so a missing key stays null rather than false; callers of getBlackbg must handle null
     * before unboxing.
     */
    private Boolean blackbg;
    /**
     * Primitive, so an entry without this key reads as not hidden.
     */
    private boolean hidden;
    private List<MenuData> children;

    /**
     * Shallow copy: the copy shares the children list until setChildren gives it its own.
     */
    @Override
    public MenuData clone() {
        try {
            // Object.clone copies each field by reference, so the copy and the original share the
            // same children list and the child nodes in it.
            return (MenuData) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public Boolean getBlackbg() {
        return blackbg;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getLink() {
        return link;
    }

    @Override
    public String getSettingsLink() {
        return settingsLink;
    }

    @Override
    public String getScreenName() {
        return screenName;
    }

    @Override
    public String getAdvertisementCategory() {
        return advertisementCategory;
    }

    @Override
    public List<MenuData> getChildren() {
        // Null when the entry had no children key, since Gson leaves absent fields untouched.
        return children;
    }

    @Override
    public void setChildren(List<MenuData> children) {
        // Stores the reference only, so later changes to the passed list show up in this node.
        this.children = children;
    }

    @Override
    public String getIcon() {
        return icon;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public boolean isHidden() {
        return hidden;
    }

    @Override
    public String getTopicTitle() {
        return topicTitle;
    }

    @Override
    public String getAdditionalTopicsTitle() {
        return additionalTopicsTitle;
    }
}
