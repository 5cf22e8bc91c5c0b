/*
 * Records per comment ID whether a vote was cast, under "DisqusHasVotedFor/" plus the ID. Unknown
 * IDs read false, and writes need store().
 */
package de.valbenix.radioapp.configuration;

public class DisqusConfiguration extends ConfigurationBase {

    private static final String VOTE_PREFIX = "DisqusHasVotedFor/";

    public boolean getHasVotedFor(String commentId) {
        return getPreferences().getBoolean(VOTE_PREFIX + commentId, false);
    }

    public void setHasVotedFor(String commentId, boolean hasVoted) {
        getEditor().putBoolean(VOTE_PREFIX + commentId, hasVoted);
    }

}
