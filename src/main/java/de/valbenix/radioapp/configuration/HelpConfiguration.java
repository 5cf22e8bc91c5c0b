/*
 * Tracks which help pages are still to be shown, with one boolean per category and page pair that
 * defaults to shown. Callers ask getShowHelpForPage, or a shortcut method for a fixed pair, and
 * after showing a page they write false for its key, either staged or committed at once. The
 * showHelpAtStart field gates both reading and writing; while it is true, as it is set here, the
 * stored value decides.
 */
package de.valbenix.radioapp.configuration;

public class HelpConfiguration extends ConfigurationBase {

    public static enum EHelpCategory {
        DEFAULT,
        HOME,
        RADIO,
        WEATHER,
        TRAFFIC_JAM,
        ZODIAC,
        PARKADE,
        EYE_WITNESS,
        SLEEPTIMER,
        SPRITSPION,
        APP_UPDATE
    }

    public static enum EHelpPage {
        DEFAULT,
        GREETING,
        PUSH,
        MENU,
        DESCRIPTION,
        ALT_DESCRIPTION,
        RADIO,
        STREAMING,
        LOCALIZATION,
        SETTINGS,
        SLEEPTIMER,
        SPRITSPION
    }

    private static final String BASE_ELEMENT = "Hilfe/";
    private boolean showHelpAtStart = true;

    public boolean getShowHelpForPage(EHelpCategory category, EHelpPage page) {

        String key = buildKeyForPage(category, page);

        boolean showHelp = getPreferences().getBoolean(key, showHelpAtStart);

        // With showHelpAtStart false, every page reports false whatever is stored.
        return showHelpAtStart ? showHelp: false;
    }

    public void setHasNotSeenHelpForPageAndStore(EHelpCategory category, EHelpPage page) {
        setHasNotSeenHelpForPage(category, page);
        store();
    }

    public void setHasNotSeenHelpForPage(EHelpCategory category, EHelpPage page) {
        // Writes false so later reads of this page return false; nothing is written while
        // showHelpAtStart is false.
        if (showHelpAtStart) {
            getEditor().putBoolean(buildKeyForPage(category, page), false);
        }
    }

    /**
     * Uses the enum constant names, so HOME with GREETING gives "Hilfe/HOME/GREETING"; renaming a
     * constant leaves its stored flag under the old key.
     */
    private String buildKeyForPage(EHelpCategory category, EHelpPage page) {
        return BASE_ELEMENT +  category.toString() + "/" + page.toString();
    }

    public boolean hasNotSeenGreetingHelp() {
        return getShowHelpForPage(EHelpCategory.HOME, EHelpPage.GREETING);
    }

    public boolean hasNotSeenSpritspionGreetingHelp() {
        return getShowHelpForPage(EHelpCategory.SPRITSPION, EHelpPage.SPRITSPION);
    }

    public boolean hasNotSeenPushGreetingHelp() {
        return getShowHelpForPage(EHelpCategory.APP_UPDATE, EHelpPage.PUSH);
    }

    public void setHasSeenPushHelp() {
        setHasNotSeenHelpForPageAndStore(EHelpCategory.APP_UPDATE, EHelpPage.PUSH);
    }
}
