/*
 * Fills TextViews from strings. Every method ignores a null view and clears the text for null or
 * empty input. Otherwise it parses the string with Html.fromHtml and drops trailing newlines
 * through SpannableHelper.trim. The OrHide variants also set visibility: they hide the view when
 * there is no text and show it again otherwise, so a reused view comes back after an empty bind.
 */
package de.valbenix.radioapp.util.view;

import android.support.annotation.Nullable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import de.valbenix.radioapp.util.StringUtil;

public class TextViewUtil {

	public static void setHtmlText(@Nullable TextView textView, @Nullable String text) {
		if (textView == null) {
			return;
		}
		if (StringUtil.isNullOrEmpty(text)) {
			textView.setText("");
		}
		else {
			// Trimming matters because Html.fromHtml can end block elements such as paragraphs
			// with newlines, which would leave empty lines below the text.
			final CharSequence charSequence = SpannableHelper.trim(Html.fromHtml(text));
			textView.setText(charSequence);
		}
	}

	public static void setHtmlTextOrHideView(@Nullable TextView textView, @Nullable String text) {
		if (textView == null) {
			return;
		}
		if (StringUtil.isNullOrEmpty(text)) {
			// The text is cleared as well, so a hidden view holds no content from an earlier bind.
			textView.setVisibility(View.GONE);
			textView.setText("");
		}
		else {
			textView.setVisibility(View.VISIBLE);
			final CharSequence charSequence = SpannableHelper.trim(Html.fromHtml(text));
			textView.setText(charSequence);
		}
	}

	public static void setText(@Nullable TextView textView, @Nullable String text) {
		if (textView == null) {
			return;
		}
		if (StringUtil.isNullOrEmpty(text)) {
			textView.setText("");
		}
		else {
			// This also parses the input as HTML, exactly like setHtmlText.
			final CharSequence charSequence = SpannableHelper.trim(Html.fromHtml(text));
			textView.setText(charSequence);
		}
	}

	public static void setTextOrHideView(@Nullable TextView textView, @Nullable String text) {
		if (textView == null) {
			return;
		}
		// As in setHtmlTextOrHideView, the view is hidden and also emptied, so it carries nothing
		// over from an earlier bind.
		if (StringUtil.isNullOrEmpty(text)) {
			textView.setVisibility(View.GONE);
			textView.setText("");
		}
		else {
			textView.setVisibility(View.VISIBLE);
			final CharSequence charSequence = SpannableHelper.trim(Html.fromHtml(text));
			textView.setText(charSequence);
		}
	}
}
