/*
 * Ad content kinds, each tied to the JSON key that names its subsection inside an ad category.
 */
package de.valbenix.radioapp.model.advertisement;

public enum AdContentType {
    BANNER("banner"),
    INTERSTITIAL("interstitial"),
    PRESTREAM("prestream");
    private final String jsonKey;

    AdContentType(String jsonKey) {
        this.jsonKey = jsonKey;
    }

    public String getJsonKey() {
        return jsonKey;
    }
}
