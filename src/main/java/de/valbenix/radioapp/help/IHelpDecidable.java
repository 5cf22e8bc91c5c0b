/*
 * Callback receiving a help screen's yes or no answer with its page.
 */
package de.valbenix.radioapp.help;

import de.valbenix.radioapp.configuration.HelpConfiguration;

public interface IHelpDecidable {

    public void helpDecision(boolean pYes, HelpConfiguration.EHelpPage pPage);
}
