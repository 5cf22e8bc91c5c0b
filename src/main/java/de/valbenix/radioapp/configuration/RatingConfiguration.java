/*
 * Keeps the enabled flag for the rating prompt and a stored page-view counter in preferences.
 */
package de.valbenix.radioapp.configuration;

public class RatingConfiguration extends ConfigurationBase {
    public static final String KEY_ENABLED = "rating/enabled";
    public static final String KEY_STATISTICS_PAGE_VIEWS = "rating/stat_page_views";

    public int getPageViewCount() {
        return getPreferences().getInt(KEY_STATISTICS_PAGE_VIEWS, 0);
    }

    public void updatePageViewCount(int value) {
        // apply() writes in the background, while setRatingEnable uses commit(), which writes
        // synchronously.
        getEditor().putInt(KEY_STATISTICS_PAGE_VIEWS, value).apply();
    }

    /**
     * Read-modify-write: with 4 stored this writes and returns 5; with nothing stored the default
     * 0 gives 1.
     */
    public int increasePageViewCount() {
        int newValue = getPageViewCount() + 1;
        updatePageViewCount(newValue);
        return newValue;
    }

    public boolean isRatingEnabled() {
        return getPreferences().getBoolean(KEY_ENABLED, true);
    }

    public void setRatingEnable(boolean enable) {
        getEditor().putBoolean(KEY_ENABLED, enable).commit();
    }
}
