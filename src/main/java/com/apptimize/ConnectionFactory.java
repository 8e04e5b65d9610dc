package com.apptimize;

import android.util.Pair;

import java.net.URI;
import java.util.List;

public interface ConnectionFactory {
    SocketListener create(URI uri, ResponseHandler3 handler, List<Pair<String, String>> headers);
}
