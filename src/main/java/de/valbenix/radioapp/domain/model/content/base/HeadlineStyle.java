/*
 * IntDef that restricts headline style ints to none (0), major (1) or minor (2) for lint checks.
 */
package de.valbenix.radioapp.domain.model.content.base;

import android.support.annotation.IntDef;

@IntDef({
        HeadlineStyle.NO_HEADLINE,
        HeadlineStyle.MAJOR,
        HeadlineStyle.MINOR
})
public @interface HeadlineStyle {
    int NO_HEADLINE = 0;
    int MAJOR = 1;
    int MINOR = 2;
}
