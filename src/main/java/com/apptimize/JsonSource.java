/*
 * Source that also supplies a version and per-request events and attributes.
 */
package com.apptimize;

import org.json.JSONArray;

public interface JsonSource extends Source {
    Long getVersion();

    JSONArray getEventsFor(RequestContext request);

    JSONArray getAttributesFor(RequestContext request);
}
