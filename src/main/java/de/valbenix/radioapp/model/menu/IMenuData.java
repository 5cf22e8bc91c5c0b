/*
 * Read-only view of one menu entry whose children are entries of the same kind, plus a copy method
 * and a setter that replaces the child list.
 */
package de.valbenix.radioapp.model.menu;

import java.util.List;

public interface IMenuData extends Cloneable {

    /**
     * Narrows the return type to MenuData, so callers get a copy without a cast.
     */
    MenuData clone();

    Boolean getBlackbg();

    String getName();

    String getUrl();

    String getLink();

    String getSettingsLink();

    String getScreenName();

    String getAdvertisementCategory();

    List<MenuData> getChildren();

    void setChildren(List<MenuData> children);

    String getIcon();

    String getId();

    boolean isHidden();

    String getTopicTitle();

    String getAdditionalTopicsTitle();
}
