/*
 * Generic ArrayList subclass used as a serializable list value object.
 */
package de.valbenix.radioapp.model;

import java.util.ArrayList;

/**
 * List Value Object
 */
public class ListVO<TElement> extends ArrayList<TElement> {

	private static final long serialVersionUID = -7728916591716048107L;

}
