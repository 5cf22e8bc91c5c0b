/*
 * Data binding adapter for an android:htmlText layout attribute, which renders HTML markup into a
 * TextView.
 */
package de.valbenix.radioapp.internal.base;

import android.databinding.BindingAdapter;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.TextView;

import de.valbenix.radioapp.util.view.SpannableHelper;

public class BindingAdapterUtil {

    @BindingAdapter("android:htmlText")
    public static void setText(TextView textView, String text) {
        if (!TextUtils.isEmpty(text)) {
            Spanned spanned = Html.fromHtml(text);
            // The trimmed result is cast back to Spanned, so SpannableHelper.trim must return a
            // Spanned here.
            spanned = (Spanned) SpannableHelper.trim(spanned);

            textView.setText(spanned);
        } else {
            // Null or empty input skips HTML parsing entirely.
            textView.setText(text);
        }
    }
}
