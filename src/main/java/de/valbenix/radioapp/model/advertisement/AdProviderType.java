/*
 * Known ad providers, each with a short key and a readable description, looked up from a key
 * string by forNameKey.
 */
package de.valbenix.radioapp.model.advertisement;

public enum AdProviderType {
    ADMOB("admob", "Google Admob Banner"),
    DFP("dfp", "Google Admob DFP interstitial"),
    WEBVIEW("webview", "Webview"),
    RMSI("rmsi", "RMSI"),
    VIDEOPLAZA("vp", "Video Plaza");

    private final String nameKey;
    private final String description;

    AdProviderType(String nameKey, String description) {
        this.nameKey = nameKey;
        this.description = description;
    }

    /**
     * Linear scan over all constants. Example: "vp" gives VIDEOPLAZA. An unknown or null key
     * returns null, because equals with a null argument is false.
     */
    public static AdProviderType forNameKey(String nameKey) {
        for (AdProviderType type : values()) {
            if (type.getNameKey().equals(nameKey)) {
                return type;
            }
        }
        return null;
    }

    public String getNameKey() {
        return nameKey;
    }

    public String getDescription() {
        return description;
    }
}
