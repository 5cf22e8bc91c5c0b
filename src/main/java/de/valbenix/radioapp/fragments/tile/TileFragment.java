/*
 * Picks which help overlay the tile screen shows next, based on flags kept in HelpConfiguration. A
 * new TileManager supplies the tile views.
 */
package de.valbenix.radioapp.fragments.tile;

import de.valbenix.radioapp.configuration.HelpConfiguration;
import de.valbenix.radioapp.help.HelpManager;

/**
 * Fragment which shows all kinds of tiles
 */
public class TileFragment extends BaseTileFragment {


    @Override
    public BaseTileManager getBaseTileManager() {
        return new TileManager();
    }


    @Override
    protected void showNextHelpPage(HelpManager helpManager) {
        HelpConfiguration helpConfig = new HelpConfiguration();

        // The first visit shows the general overlay. It also stores the SPRITSPION page entry,
        // which changes what the else branch finds on later visits.
        if (helpConfig.hasNotSeenGreetingHelp()) {
            helpManager.showOverlay();


            helpConfig.setHasNotSeenHelpForPageAndStore(HelpConfiguration.EHelpCategory.SPRITSPION,
                    HelpConfiguration.EHelpPage.SPRITSPION);
        } else {
            // Later visits show the SpritSpion overlay while that flag still holds, storing the
            // entry first; all other visits show the general overlay.
            if (helpConfig.hasNotSeenSpritspionGreetingHelp()) {

                helpConfig.setHasNotSeenHelpForPageAndStore(HelpConfiguration.EHelpCategory.SPRITSPION,
                        HelpConfiguration.EHelpPage.SPRITSPION);
                helpManager.showSpritSpionOverlay(getActivity().getApplicationContext());
            } else {
                helpManager.showOverlay();
            }
        }
    }
}
