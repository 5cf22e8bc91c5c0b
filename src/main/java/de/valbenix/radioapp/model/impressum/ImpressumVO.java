/*
 * Typed list of ImpressumContentVO elements that ImpressumDAO creates and fills.
 */
package de.valbenix.radioapp.model.impressum;

import de.valbenix.radioapp.model.ListVO;

public class ImpressumVO extends ListVO<ImpressumContentVO> {

    private static final long serialVersionUID = 3209238205867533016L;
}
