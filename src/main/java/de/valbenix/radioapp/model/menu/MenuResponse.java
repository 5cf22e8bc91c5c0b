package de.valbenix.radioapp.model.menu;

import de.valbenix.radioapp.model.dao.gson.CachableResponse;

import java.util.List;

/**
 * The menu as the menu URL and the asset menu/menu.json give it: the entries and the hash of the
 * whole menu, which tells whether a new download differs from the menu in use.
 */
public class MenuResponse implements CachableResponse {

    private String hash;
    private List<MenuData> menu;

    @Override
    public String getHash() {
        return hash;
    }

    public List<MenuData> getMenu() {
        return menu;
    }
}
