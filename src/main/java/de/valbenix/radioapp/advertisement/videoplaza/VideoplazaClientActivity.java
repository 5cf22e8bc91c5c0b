package de.valbenix.radioapp.advertisement.videoplaza;

/**
 * @summary Interface for activities wih Videoplaza Integration
 *
 */
public interface VideoplazaClientActivity extends OnVideoplazaCompleteListener{

    /**
     * Called once the ad video is prepared, before the play listener is notified.
     */
    void prepareActivityToDisplayVideoplazaAd();
}
