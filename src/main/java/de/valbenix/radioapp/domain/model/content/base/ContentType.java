/*
 * Android IntDef that limits ints marked @ContentType to normal (0), audio (1) and teaser (2),
 * checked by lint.
 */
package de.valbenix.radioapp.domain.model.content.base;

import android.support.annotation.IntDef;

@IntDef({
        ContentType.CONTENT_TYPE_NORMAL,
        ContentType.CONTENT_TYPE_AUDIO,
        ContentType.CONTENT_TYPE_TEASER
})
public @interface ContentType {
    int CONTENT_TYPE_NORMAL = 0;
    int CONTENT_TYPE_AUDIO = 1;
    int CONTENT_TYPE_TEASER = 2;
}
