/*
 * Callback that receives loaded data as an untyped Object, which implementers must cast to the
 * type they expect.
 */
package de.valbenix.radioapp.model.vtipps;

public interface ReceivedDataListener {

	public void onReceivedData(final Object data);
	
}
