package com.apptimize;

/**
 * Selects the private attribute (a property the SDK keeps itself) with the given name.
 */
class NameMatcher extends ValueMatcher {

    NameMatcher(String name) {
        super(name);
    }

    @Override
    Object getValue(RequestContext requestContext) {
        return requestContext.getProperties().get(getSpec());
    }

    @Override
    int jsonKeyIndex() {
        return 24;
    }
}
