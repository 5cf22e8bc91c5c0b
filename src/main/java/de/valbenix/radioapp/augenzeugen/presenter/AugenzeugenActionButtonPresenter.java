/*
 * Binds an AugenzeugenActionButtonContentElement to a row of four button text views. Each bind
 * stores the element on the holder, makes the row span every column of a staggered grid, and then
 * hands the holder to the delegate from registerDelegate. The presenter sets no text or listeners
 * itself, so any per-button wiring has to come from that delegate.
 */
package de.valbenix.radioapp.augenzeugen.presenter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.pfaffenrodt.adapter.BaseViewHolder;
import de.pfaffenrodt.adapter.Presenter;
import de.valbenix.radioapp.augenzeugen.helper.ObjectAdapterBindingHelper;
import de.valbenix.radioapp.domain.model.content.AugenzeugenActionButtonContentElement;

public class AugenzeugenActionButtonPresenter extends Presenter {

  /**
   * Single optional hook run at the end of each bind; while it is null, binding skips it.
   */
  protected ObjectAdapterBindingHelper callback;

  public class ViewHolder extends BaseViewHolder {

    public AugenzeugenActionButtonContentElement item;

    public TextView photoTextView;
    public TextView videoTextView;
    public TextView audioTextView;
    public TextView galleryTextView;


    /**
     * The lookups run once per holder, so later binds reuse the references; an id the layout lacks
     * leaves its field null.
     */
    protected ViewHolder(View view, Presenter presenter) {
      super(view, presenter);
      photoTextView = (TextView) view.findViewById(R.id.buttonFoto);
      videoTextView = (TextView) view.findViewById(R.id.buttonVideo);
      audioTextView = (TextView) view.findViewById(R.id.buttonAudio);
      galleryTextView = (TextView) view.findViewById(R.id.buttonGalerie);

    }
  }


  @Override
  public int getLayoutId() {
    return R.layout.content_element__eyewitness_actionbutton;
  }

  @Override
  public BaseViewHolder onCreateViewHolder(View inflate, ViewGroup parentView) {
    return new ViewHolder(inflate, this);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder o, Object item) {
    // Both casts assume only this presenter's holders and action-button elements arrive here;
    // anything else throws ClassCastException.
    ViewHolder holder = (ViewHolder) o;

    holder.item = (AugenzeugenActionButtonContentElement) item;

    ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
    if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
      StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
      p.setFullSpan(true);
      holder.itemView.setLayoutParams(p);
    }


    if (callback != null) {
      callback.onBindViewHolder(holder);
    }
  }


  /**
   * Replaces any earlier delegate; passing null turns the hook off.
   */
  public void registerDelegate(ObjectAdapterBindingHelper delegate) {
    callback = delegate;
  }
}
