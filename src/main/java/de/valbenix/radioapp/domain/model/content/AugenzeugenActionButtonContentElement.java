/*
 * Holds only constant keys around an otherwise empty content element: the social media URL,
 * section and special section field names, plus one special section value.
 */
package de.valbenix.radioapp.domain.model.content;

import de.valbenix.radioapp.domain.model.content.base.ContentElement;

public class AugenzeugenActionButtonContentElement extends ContentElement {
   public static final String FIELD_SOCIAL_MEDIA_URL = "socialmediaURL";
   public static final String FIELD_SECTION = "section";
   public static final String FIELD_SPECIAL_SECTION = "specialSection";

   public static final String SPECIAL_EYEWITNESS_KEY = "augenzeugenForm";

   public AugenzeugenActionButtonContentElement() {}
}
