/*
 * Stamps the given screen tracking name onto every gallery and text-slider element of a response.
 * It works as a map function on a reactive stream and returns the same response after changing its
 * elements in place.
 */
package de.valbenix.radioapp.augenzeugen.transformer;

import de.valbenix.radioapp.api.response.AugenzeugenDataResponse;
import de.valbenix.radioapp.domain.model.content.GalleryContentElement;
import de.valbenix.radioapp.domain.model.content.TextsliderContentElement;
import de.valbenix.radioapp.domain.model.content.base.ContentElement;

import io.reactivex.functions.Function;

public class GalleryContentElementTrackingInjector implements Function<AugenzeugenDataResponse, AugenzeugenDataResponse> {
  /**
   * Copied as given into each matching element, null included.
   */
  private String screenTrackingName;

  public GalleryContentElementTrackingInjector(String screenTrackingName) {

    this.screenTrackingName = screenTrackingName;
  }

  @Override
  public AugenzeugenDataResponse apply(AugenzeugenDataResponse h) throws Exception {
    for (ContentElement e: h.contentElements) {
      if (e instanceof GalleryContentElement) {
        ((GalleryContentElement) e).setScreenTrackingName(screenTrackingName);
      }
      // A separate if rather than else-if, so an element matching both types gets the name set
      // twice, with the same value.
      if (e instanceof TextsliderContentElement) {
        ((TextsliderContentElement) e).setScreenTrackingName(screenTrackingName);
      }
    }

    return h;
  }
}
