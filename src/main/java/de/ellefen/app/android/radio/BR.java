package de.ellefen.app.android.radio;

/**
 * Ids of the binding variables. They match InnerBrLookup in DataBinderMapperImpl; 0, "_all",
 * stands for every variable at once.
 */
public class BR {
  public static final int _all = 0;

  public static final int item = 1;

  public static final int navigateBackAction = 2;
}
