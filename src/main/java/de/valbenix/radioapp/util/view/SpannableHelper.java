/*
 * Rich-text helpers: trim removes trailing newline characters from a CharSequence without turning
 * it into a String, and containsIllegalTags checks raw text for certain HTML opening tags.
 */
package de.valbenix.radioapp.util.view;

import android.support.annotation.NonNull;

public class SpannableHelper {

	public static CharSequence trim(CharSequence sequence) {
		if (sequence == null || sequence.length() == 0) {
			return sequence;
		}
		// Only '\n' is removed, repeatedly, so "Hi\n\n" becomes "Hi"; spaces and other whitespace
		// stay.
		while (sequence.length() > 0 && sequence.charAt(sequence.length() - 1) == '\n') {
			sequence = sequence.subSequence(0, sequence.length() - 1);
		}
		return sequence;
	}


	/**
	 * Prüft, ob der Text Tags wie hr, Listen oder Tabellen enthält.
	 */
	public static boolean containsIllegalTags(@NonNull String nonHtml) {

		// This is a case-sensitive substring search, so "<HR>" is not matched but "<hrx" is.
		if(nonHtml.contains("<hr")){
			return true;
		}
		if(nonHtml.contains("<ul")){
			return true;
		}
		if(nonHtml.contains("<ol")){
			return true;
		}
		if(nonHtml.contains("<table")){
			return true;
		}

		return false;
	}

}
