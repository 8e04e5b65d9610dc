/*
 * Checks that AttributeStore.tryAdd reports a change only when a scope's stored values really
 * differ. It also checks that getPublicAttributes shows what is left once a key has been removed.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

/** The attribute store reports a change (which makes the experiments be processed again) only for a real one. */
public class AttributeRulesTest {

    @Test
    public void aScopeChangesOnlyWhenAValueReallyChanges() {
        AttributeStore store = new AttributeStore();
        assertTrue(store.tryAdd(AttributeScope.CUSTOM, Collections.<String, Object>singletonMap("age", 30)));
        // The Long 30L counts as equal to the Integer 30 already stored, so no change is reported.
        assertFalse(store.tryAdd(AttributeScope.CUSTOM, Collections.<String, Object>singletonMap("age", 30L)));
        // Setting an absent key to null leaves the scope as it was.
        assertFalse(store.tryAdd(AttributeScope.CUSTOM, Collections.<String, Object>singletonMap("none", null)));
        assertTrue(store.tryAdd(AttributeScope.SESSION, Collections.<String, Object>singletonMap("age", 30)));
        // A null value removes the stored CUSTOM key, which counts as a change; after that the
        // public view holds only the SESSION scope's age of 30.
        assertTrue(store.tryAdd(AttributeScope.CUSTOM, Collections.<String, Object>singletonMap("age", null)));
        assertEquals(Collections.singletonMap("age", 30), store.getPublicAttributes());
    }
}
