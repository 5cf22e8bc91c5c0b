/*
 * Starts DefaultFirebaseRegistrationService directly and checks what it sends, using the station
 * server's recorded requests and the FCM shared preferences. With a stored token and saved
 * settings, it uploads the token and the breaking and schools flags as query parameters, clears
 * the unsaved flag and marks the token as sent. Without a token it sends nothing and stores the
 * sent flag as false.
 */
package de.valbenix.radioapp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import de.valbenix.radioapp.configuration.NotificationConfiguration;
import de.valbenix.radioapp.testing.StationServerRule;
import de.valbenix.radioapp.testing.Wait;
import de.valbenix.radioapp.util.FCMUtil;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stationserver.StationServer;

/** The push registration sends the device's token with the notification settings to the station server. */
@RunWith(RobolectricTestRunner.class)
public class DefaultFirebaseRegistrationServiceTest {

    @ClassRule
    public static final StationServerRule station = new StationServerRule();

    @Test
    public void sendsTheStoredTokenWithTheSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing first leaves only this test's requests, apart from late background downloads,
        // for the search below.
        station.server().clearRequests();
        // commit() writes synchronously, so the token is stored before the service starts.
        FCMUtil.Companion.sharedPreferences(app).edit().putString(FCMUtil.Companion.getPROPERTY_REG_ID(), "token-1").commit();
        NotificationConfiguration settings = new NotificationConfiguration();
        settings.setEilmeldungen(true);
        settings.setSchulausfaelle(false);
        // The unsaved flag is what the test waits on: the service is done once a fresh
        // configuration reads it as false.
        settings.setNotificationUnsaved(true);
        settings.store();

        Robolectric.buildService(DefaultFirebaseRegistrationService.class, new Intent()).create().startCommand(0, 1);

        assertTrue(Wait.until(() -> !new NotificationConfiguration().getNotificationUnsaved()));
        // background downloads of earlier tests may still reach the server: take the upload
        StationServer.Request upload = station.server().getRequests().stream()
                .filter(r -> r.path.equals("/android/push/settings.json")).findFirst().get();
        // true and false go out as 1 and 0, in the order token, breaking, schools; the rest of the
        // query is not checked.
        assertTrue(upload.query, upload.query.startsWith("token=token-1&breaking=1&schools=0&"));
        assertTrue(FCMUtil.Companion.sharedPreferences(app).getBoolean(FCMUtil.Companion.getSENT_TOKEN_TO_SERVER(), false));
    }

    @Test
    public void withoutATokenNothingIsSent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        station.server().clearRequests();

        // no stored token, and no Firebase to hand out one
        Robolectric.buildService(DefaultFirebaseRegistrationService.class, new Intent()).create().startCommand(0, 1);

        // Waits until the key exists at all, then checks that it holds false; the default true in
        // the read makes a missing key fail.
        assertTrue(Wait.until(() -> FCMUtil.Companion.sharedPreferences(app).contains(FCMUtil.Companion.getSENT_TOKEN_TO_SERVER())));
        assertFalse(FCMUtil.Companion.sharedPreferences(app).getBoolean(FCMUtil.Companion.getSENT_TOKEN_TO_SERVER(), true));
        assertTrue(station.server().getRequests().stream().noneMatch(r -> r.path.equals("/android/push/settings.json")));
    }
}
