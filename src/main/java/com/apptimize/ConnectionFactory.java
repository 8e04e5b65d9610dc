/*
 * Abstracts how a SocketConnection is made from a URI, event handler and header pairs.
 */
package com.apptimize;

import android.util.Pair;

import java.net.URI;
import java.util.List;

public interface ConnectionFactory {
    SocketConnection create(URI uri, SocketEventHandler handler, List<Pair<String, String>> headers);
}
