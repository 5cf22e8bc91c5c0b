package de.valbenix.radioapp.model.menu;

import java.util.List;

/**
 * The menu as the menu URL and the asset menu/menu.json give it: the entries and the hash of the
 * whole menu, which tells whether a new download differs from the menu in use.
 */
public class MenuResponse {

    private String hash;
    private List<MenuData> menu;

    public String getHash() {
        return hash;
    }

    public List<MenuData> getMenu() {
        return menu;
    }
}
