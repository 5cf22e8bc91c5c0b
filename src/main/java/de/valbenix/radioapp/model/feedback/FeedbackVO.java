/*
 * List of feedback sections; it adds nothing to ListVO except its own serialization id.
 */
package de.valbenix.radioapp.model.feedback;

import de.valbenix.radioapp.model.ListVO;
import de.valbenix.radioapp.model.SectionVO;

public class FeedbackVO extends ListVO<SectionVO> {

	private static final long serialVersionUID = 96717560186736904L;

}
