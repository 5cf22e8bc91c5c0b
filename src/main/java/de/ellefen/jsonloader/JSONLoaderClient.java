/*
 * Supplies the raw response text for a URL, signalling transport failures with IOException.
 */
package de.ellefen.jsonloader;

import java.io.IOException;

public interface JSONLoaderClient {

	String get(String url) throws IOException;
}
