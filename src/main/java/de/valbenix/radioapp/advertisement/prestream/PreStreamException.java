/*
 * Checked exception for pre-stream setup failures, such as missing ad ids. Its constructors mirror
 * Exception's message and cause forms.
 */
package de.valbenix.radioapp.advertisement.prestream;

/**
 * PreStreamException
 */
public class PreStreamException extends Exception {
	public PreStreamException() {
	}

	public PreStreamException(final String detailMessage) {
		super(detailMessage);
	}

	public PreStreamException(final String detailMessage, final Throwable throwable) {
		super(detailMessage, throwable);
	}

	public PreStreamException(final Throwable throwable) {
		super(throwable);
	}
}
