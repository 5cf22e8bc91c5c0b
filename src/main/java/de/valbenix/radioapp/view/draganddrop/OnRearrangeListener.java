package de.valbenix.radioapp.view.draganddrop;

/**
 * Listen to rearrange action
 */
public interface OnRearrangeListener {
  /**
   * This method is triggered when array rearrange
   *
   * @param fromPosition before
   * @param toPosition   after
   * @return true if accepted
   */
  boolean onRearrange(int fromPosition, int toPosition);
}
