/*
 * Marks teaser and staggered-picture elements in a response to get a bottom margin, leaving all
 * other elements unchanged. It is applied with compose on a Single and passes the same response
 * object on after changing its elements in place.
 */
package de.valbenix.radioapp.augenzeugen.transformer;

import de.valbenix.radioapp.api.response.AugenzeugenDataResponse;
import de.valbenix.radioapp.domain.model.content.TeaserContentElement;
import de.valbenix.radioapp.domain.model.content.base.ContentElement;
import de.valbenix.radioapp.domain.model.content.staggered_gallery.StaggeredPictureContentElement;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;

public class ContentElementStyleInjector implements SingleTransformer<AugenzeugenDataResponse, AugenzeugenDataResponse> {

  @Override
  public SingleSource<AugenzeugenDataResponse> apply(Single<AugenzeugenDataResponse> upstream) {
    // Wrapping in Single.just keeps the same response; if contentElements is null, the loop throws
    // and the Single ends with that error.
    return upstream.flatMap((h) -> {

      for (ContentElement e: h.contentElements) {
        if (e instanceof TeaserContentElement) {
          e.setMarginBottom(true);
        } else if (e instanceof StaggeredPictureContentElement) {
          e.setMarginBottom(true);
        }
      }

      return Single.just(h);
    });
  }
}
