/*
 * Declares a breadcrumb view's operations: adding an item by value object, name or position,
 * clearing the trail, appending a list, and replacing or reading all items.
 */
package de.valbenix.radioapp.view;

import de.valbenix.radioapp.model.breadcrumb.BreadCrumbItemVO;

import java.util.List;

public  interface  IBreadCrumbView {

    void addItemToBreadCrumb(BreadCrumbItemVO breadCrumbItemVO);
    void addItemToBreadCrumb(String itemName);
    void addItemToBreadCrumb(int position);
    void clearBreadCrumb();
    void addBreadCrumbList(List<BreadCrumbItemVO> breadCrumbItemVOs);
    void setItems(List<BreadCrumbItemVO> items);
    List<BreadCrumbItemVO> getItems();

}
