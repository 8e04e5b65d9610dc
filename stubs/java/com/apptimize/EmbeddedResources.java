package com.apptimize;

import java.io.IOException;

/**
 * Stand-in for the native hooking libraries embedded in the device build: this build has none.
 */
class EmbeddedResources {
    static byte[] load(String name) throws IOException {
        throw new IOException(name);
    }
}
