/*
 * Reads and writes two boolean radio settings, stream quality and start at launch, under keys
 * prefixed with "Radio/". Both default to false when unset.
 */
package de.valbenix.radioapp.configuration;

public class RadioConfiguration extends ConfigurationBase {
    private static final String BASE_ELEMENT = "Radio/";

    private static final String QUALITY = "StreamQuality/";
    private static final String START_AT_LAUNCH = "StartAtLaunch/";
    private static final String SERVER_PRESTREAM = "ServerPrestream/";

    public boolean isStreamHighQuality() {
        return getPreferences().getBoolean(BASE_ELEMENT + QUALITY, false);
    }

    /**
     * Only stages the value on the editor, with no apply or commit here; other configuration code
     * calls store() after such puts.
     */
    public void setStreamIsHighQuality(boolean quality) {
        getEditor().putBoolean(BASE_ELEMENT + QUALITY, quality);
    }

    public boolean isStartAtLaunch() {
        return getPreferences().getBoolean(BASE_ELEMENT + START_AT_LAUNCH, false);
    }

    public void setStartAtLaunch(boolean start) {
        getEditor().putBoolean(BASE_ELEMENT + START_AT_LAUNCH, start);
    }


}
