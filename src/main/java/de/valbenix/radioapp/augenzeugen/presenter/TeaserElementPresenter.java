/*
 * Binds a TeaserContentElement to a holder that caches the section title, headline, text, web
 * view, image and social-media views. Binding only stores the element on the holder and forces a
 * full-width row in staggered grids. It does not fill any of those views; the delegate set through
 * registerDelegate receives the holder afterwards and does any population.
 */
package de.valbenix.radioapp.augenzeugen.presenter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.pfaffenrodt.adapter.BaseViewHolder;
import de.pfaffenrodt.adapter.Presenter;
import de.valbenix.radioapp.augenzeugen.helper.ObjectAdapterBindingHelper;
import de.valbenix.radioapp.domain.model.content.TeaserContentElement;
import de.valbenix.radioapp.view.ResizableImageView;
import de.valbenix.radioapp.view.SocialMediaView;

public class TeaserElementPresenter extends Presenter {

  protected ObjectAdapterBindingHelper callback;

  /**
   * Fields are public so the delegate can reach the element and every cached view directly.
   */
  public class ViewHolder extends BaseViewHolder {

    public TeaserContentElement item;

    public TextView sectionTitleTextView;
    public TextView headlineTextView;
    public TextView contentTextView;
    public WebView contentWebView;
    public SocialMediaView socialMediaContainer;
    public ResizableImageView teaserImage;

    /**
     * Views are looked up once when the holder is created; a missing id leaves its field null, and
     * the delegate must allow for that.
     */
    protected ViewHolder(View view, Presenter presenter) {
      super(view, presenter);
      sectionTitleTextView = (TextView) view.findViewById(R.id.baseTitle);
      teaserImage = (ResizableImageView) view.findViewById(R.id.teaserImage);
      contentTextView = (TextView) view.findViewById(R.id.teaserContentTV);
      headlineTextView = (TextView) view.findViewById(R.id.teaserHeadlineTV);
      contentWebView = (WebView) view.findViewById(R.id.teaserContentWV);
      socialMediaContainer = (SocialMediaView) view.findViewById(R.id.socialMediaView);
    }
  }

  @Override
  public int getLayoutId() {
    return R.layout.content_element__teaser;
  }

  @Override
  public BaseViewHolder onCreateViewHolder(View inflate, ViewGroup parentView) {
    return new ViewHolder(inflate, this);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder o, Object item) {
    // The casts throw ClassCastException if the adapter routes a foreign holder or a non-teaser
    // item to this presenter.
    ViewHolder holder = (ViewHolder) o;
    holder.item = (TeaserContentElement) item;

    // setFullSpan makes the teaser cover every column; under any other layout manager the params
    // are left as they are. Setting them back on the view applies the change.
    ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
    if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
      StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
      p.setFullSpan(true);
      holder.itemView.setLayoutParams(p);
    }


    // The delegate runs after the element is stored, so holder.item is already current when it
    // reads it.
    if (callback != null) {
      callback.onBindViewHolder(holder);
    }
  }


  /**
   * Only one delegate is kept; a second call overwrites the first.
   */
  public void registerDelegate(ObjectAdapterBindingHelper delegate) {
    callback = delegate;
  }
}
