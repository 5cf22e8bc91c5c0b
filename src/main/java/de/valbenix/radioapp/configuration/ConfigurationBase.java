/*
 * Gives every configuration class the same preferences file, named from the package name plus
 * ".config", through a context held in static state. Each instance takes its own editor when it is
 * built. Setters in subclasses write to that editor, and nothing persists until store() commits.
 */
package de.valbenix.radioapp.configuration;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class ConfigurationBase {

    private static final String TAG = "ConfigurationBase";

    private static Context sContext = null;
    private SharedPreferences mPreferences;
    private SharedPreferences.Editor mEditor;

    public static Context getContext() {
        return sContext;
    }

    public static void setContext(Context ctx) {
        sContext = ctx;
    }

    /**
     * setContext must run before any subclass is built; with no context, the preferences and the
     * editor stay null for that instance.
     */
    public ConfigurationBase() {
        if(sContext != null) {
            String prefname = sContext.getPackageName() + ".config";
            mPreferences = sContext.getSharedPreferences(prefname, Context.MODE_PRIVATE);
            mEditor = mPreferences.edit();
        }
    }

    protected SharedPreferences getPreferences() {
        return mPreferences;
    }

    protected SharedPreferences.Editor getEditor() {
        return mEditor;
    }

    public void store() {
        mEditor.commit();
    }
}
