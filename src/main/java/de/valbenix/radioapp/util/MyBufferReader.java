/*
 * Declares a reader type whose constructor takes a buffer size and an input stream and keeps
 * neither.
 */
package de.valbenix.radioapp.util;

import java.io.InputStream;

public class MyBufferReader {

    public MyBufferReader(int bufferSize, InputStream inStreamFromServer) {

    }
}
