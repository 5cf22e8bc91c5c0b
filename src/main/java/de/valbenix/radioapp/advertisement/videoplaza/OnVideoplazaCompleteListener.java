/*
 * Callbacks through which an ad display reports normal completion or failure.
 */
package de.valbenix.radioapp.advertisement.videoplaza;

public interface OnVideoplazaCompleteListener {

    public void OnVideoplazaComplete();

    public void onError();
}
