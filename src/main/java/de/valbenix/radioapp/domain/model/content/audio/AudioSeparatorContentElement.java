/*
 * Empty marker element that FlatAudioContentElement.from places between audio rows.
 */
package de.valbenix.radioapp.domain.model.content.audio;

import de.valbenix.radioapp.domain.model.content.base.ContentElement;

public class AudioSeparatorContentElement extends ContentElement {

}
