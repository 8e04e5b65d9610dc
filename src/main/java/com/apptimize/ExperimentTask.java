package com.apptimize;

import java.util.Set;

/**
 * A task that needs named resources to be loaded before it can be applied.
 */
interface ExperimentTask extends Task {

    /**
     * @param context the targeting context the task is applied under
     * @return the names of the resources the task needs under that context
     * @throws ResourceException when the task cannot tell
     */
    Set<String> getRequiredResources(RequestContext context) throws ResourceException;
}
