/*
 * A WebChromeClient subclass that adds nothing; every callback keeps platform behavior.
 */
package de.valbenix.radioapp.web.client;

import android.webkit.WebChromeClient;

public class ValbeNixWebChromeClient extends WebChromeClient {

}
