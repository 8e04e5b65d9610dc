package com.apptimize;

import java.util.Set;

/** Receives the names the server returned for one lookup. */
interface NamesCallback {
    void onSuccess(String url, Set<String> names);

    void onFailure(String url);
}
