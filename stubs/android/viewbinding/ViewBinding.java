// Stand-in for android.viewbinding.ViewBinding of com.android.databinding:viewbinding, which is
// not served. The data-binding library 9.3.2 has ViewDataBinding implement it.
package android.viewbinding;

import android.view.View;

/**
 * A binding of a layout: gives the root view it was made for.
 */
public interface ViewBinding {

    View getRoot();
}
