package com.apptimize;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A versioned piece of configuration that the snapshot pipeline hands through its dispatchers
 * before it is applied. The experiment metadata ({@link Operation}) is the main kind.
 */
public interface Task {

    /**
     * @return the version of the configuration; a higher version replaces a lower one
     */
    int getVersion();

    /**
     * @return the addresses the results of this configuration are uploaded to, or null
     */
    List<String> getUploadTargets();

    /**
     * @return the screen configurations whose images must be at hand before the task is applied
     */
    List<ScreenConfig> getScreenConfigs();

    JSONObject toJson() throws JSONException;
}
