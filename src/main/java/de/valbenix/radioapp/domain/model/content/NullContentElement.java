/*
 * An empty content element subtype that adds nothing to its base class.
 */
package de.valbenix.radioapp.domain.model.content;

import de.valbenix.radioapp.domain.model.content.base.ContentElement;

public class NullContentElement extends ContentElement {
}
