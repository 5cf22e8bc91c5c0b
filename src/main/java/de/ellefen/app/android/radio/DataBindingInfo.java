/*
 * Empty class with a public no-argument constructor and no state.
 */
package de.ellefen.app.android.radio;

public class DataBindingInfo {
  public DataBindingInfo() {
  }
}
