package com.apptimize;

/**
 * Selects a target stored in the settings of the request context, by its key.
 */
class TargetMatcher extends ValueMatcher {

    TargetMatcher(String targetKey) {
        super(targetKey);
    }

    String getTargetKey() {
        return getSpec();
    }

    @Override
    Object getValue(RequestContext requestContext) {
        return requestContext.getStore().properties.get(getSpec());
    }

    @Override
    int jsonKeyIndex() {
        return 30;
    }
}
