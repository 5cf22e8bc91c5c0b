package de.valbenix.radioapp.tracking;

import java.util.HashMap;

/**
 * The IVW table: the SZM codes by page path; the entry "default" stands for pages without their
 * own.
 */
public class IVWVO extends HashMap<String, IVWContentVO> {

    private static final long serialVersionUID = 1L;

}
