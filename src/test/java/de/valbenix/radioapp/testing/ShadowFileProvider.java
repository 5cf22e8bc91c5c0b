package de.valbenix.radioapp.testing;

import android.content.Context;
import android.support.v4.content.FileProvider;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * FileProvider reads the folders of its configured paths once per process and keeps them in a
 * static cache. On a device each run of the app is a new process; under Robolectric the class lives
 * on from test to test while each test gets new folders, so a test would get the folders of an
 * earlier one. Here they are read for the test that asks. Registered for all tests in
 * robolectric.properties.
 */
@Implements(FileProvider.class)
public class ShadowFileProvider {

    @Implementation
    protected static Object getPathStrategy(Context context, String authority) {
        return ReflectionHelpers.callStaticMethod(FileProvider.class, "parsePathStrategy",
                ClassParameter.from(Context.class, context), ClassParameter.from(String.class, authority));
    }
}
