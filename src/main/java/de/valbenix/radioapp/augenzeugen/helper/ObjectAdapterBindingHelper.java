package de.valbenix.radioapp.augenzeugen.helper;

import de.pfaffenrodt.adapter.BaseViewHolder;

/**
 * Callback invoked after a presenter has bound its ViewHolder
 */
public interface ObjectAdapterBindingHelper {
  /**
   * Called at the end of each bind, after holder.item and the full-span layout params are set; the
   * holder is the presenter's own ViewHolder subclass.
   */
  void onBindViewHolder(BaseViewHolder baseViewHolder);
}
