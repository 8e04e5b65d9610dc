package com.apptimize;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

/**
 * Loads and keeps the named resources that tasks need; {@link ExperimentDispatcher} holds tasks back until their
 * resources are here.
 */
class ResourceLoader {

    static final String logTag = ResourceLoader.class.getSimpleName();

    /**
     * Fetches one resource by name; returns null when there is none.
     */
    interface Fetcher {
        Object fetch(String name) throws Exception;
    }

    final RequestContextProvider configSource;
    final ExecutorService executor;
    final Fetcher fetcher;
    final Map<String, Object> loaded = new ConcurrentHashMap<String, Object>();

    ResourceLoader(RequestContextProvider configSource, ExecutorService executor, Fetcher fetcher) {
        this.configSource = configSource;
        this.executor = executor;
        this.fetcher = fetcher;
    }

    static Set<String> requiredResources(ExperimentTask task, RequestContext context) throws ResourceException {
        if (context == null) {
            throw new ResourceException("no targeting context for the task");
        }
        return new HashSet<String>(task.getRequiredResources(context));
    }

    /**
     * Marks the given resources as the ones in use: loaded resources no task needs any more are dropped.
     */
    static void registerResources(ResourceLoader loader, Set<String> names) {
        loader.loaded.keySet().retainAll(names);
    }
}
