package com.apptimize;

/**
 * Selects the public attribute stored under exactly the given key.
 */
class ExactMatcher extends ValueMatcher {

    ExactMatcher(String key) {
        super(key);
    }

    @Override
    Object getValue(RequestContext requestContext) {
        return requestContext.getAttributes().get(getSpec());
    }

    @Override
    int jsonKeyIndex() {
        return 21;
    }
}
