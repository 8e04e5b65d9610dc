package com.apptimize;

import java.util.HashSet;

/** The URI schemes of the images the cache downloads itself. */
class SchemeSet extends HashSet<String> {
    SchemeSet() {
        add("http");
        add("https");
    }
}
