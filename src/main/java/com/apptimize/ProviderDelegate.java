/*
 * Supplies a RequestContext by calling the ExperimentManager's buildExperimentSnapshot on each
 * request.
 */
package com.apptimize;

public class ProviderDelegate implements RequestContextProvider {
    final ExperimentManager manager;

    public ProviderDelegate(ExperimentManager manager) {
        this.manager = manager;
    }

    @Override
    public RequestContext provide() {
        return this.manager.buildExperimentSnapshot();
    }
}
