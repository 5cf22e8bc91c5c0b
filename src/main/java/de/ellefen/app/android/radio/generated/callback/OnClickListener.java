/*
 * Adapts View.OnClickListener so each click is forwarded to a Listener together with the source id
 * fixed at construction, letting one listener object serve several views.
 */
package de.ellefen.app.android.radio.generated.callback;

public final class OnClickListener implements android.view.View.OnClickListener {
    final Listener mListener;
    final int mSourceId;
    public OnClickListener(Listener listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }
    public void onClick(android.view.View callbackArg_0) {
        // Forwards the clicked view unchanged along with the stored id.
        mListener._internalCallbackOnClick(mSourceId, callbackArg_0);
    }
    public interface Listener {
        void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0);
    }
}
