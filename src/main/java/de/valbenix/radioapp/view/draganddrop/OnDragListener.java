package de.valbenix.radioapp.view.draganddrop;

/**
 * interface for call or listen
 */
public interface OnDragListener {
  /**
   * call to notify start drag
   */
  void onDragStart();

  /**
   * call to notify end drag
   */
  void onDragEnd();
}
