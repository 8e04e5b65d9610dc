/*
 * Declares one callback per named response section, each taking that section's JSON object, plus
 * clear, which takes no argument.
 */
package com.apptimize;

import org.json.JSONObject;

public interface ResponseSectionHandler {
    void handleConfig(JSONObject configData);
    void handleEvents(JSONObject eventData);
    void handleVariables(JSONObject variableData);
    void handleExperiments(JSONObject experimentData);
    void handleUser(JSONObject userData);
    void handleErrors(JSONObject errors);
    void clear();
}
