/*
 * Takes the RadioApplication Robolectric created and checks that start-up built the Dagger
 * component and its provided modules, and that BaseDAO's static client is the client singleton. It
 * also checks that the menu read from the asset, with hidden items left out, starts with
 * "Nachrichten", and that getMenuPath returns the path from that root down to "sport".
 */
package de.valbenix.radioapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import de.valbenix.radioapp.model.dao.BaseDAO;
import de.valbenix.radioapp.model.menu.IMenuData;
import de.valbenix.radioapp.network.client.ValbeNixClient;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The application's start: the Dagger graph injects it and the menu comes from the asset. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startInjectsTheGraphAndReadsTheMenuFromTheAsset() {
        RadioApplication app = (RadioApplication) RuntimeEnvironment.getApplication();

        assertNotNull(app.getAppComponent());
        assertNotNull(app.provideAudioModule());
        assertNotNull(app.provideRMSLoader());
        assertSame(ValbeNixClient.getInstance(), BaseDAO.client);

        List<IMenuData> menu = app.getMenuDataWithoutHiddenItems();
        assertEquals("Nachrichten", menu.get(0).getName());
        // Index 2 is the third child of the first top-level entry.
        assertEquals("sport", menu.get(0).getChildren().get(2).getId());
        List<IMenuData> path = app.getMenuPath("sport");
        assertEquals("Nachrichten", path.get(0).getName());
        assertEquals("Sport", path.get(1).getName());
    }
}
