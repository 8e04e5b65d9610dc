package com.apptimize;

import java.util.Map;

/**
 * <p/>
 * <p>
 * For example,
 * </p>
 * <p/>
 * <p><pre>{@code
 * Session session = Apptimize.getSession();
 * final String SEARCH_KEY = "Found Your Matches!";
 * if (session.isSet(SEARCH_KEY))
 * return (Boolean)session.get(SEARCH_KEY);
 * } </pre></p>
 */
public interface Session {

    /**
     * Retrieves the session as a Map.
     *
     * @return a Map that can be iterated over
     */
    Map<String, Object> getAll();

    /**
     * Retrieves the value of an objective.
     *
     * @param key the key of the objective to retrieve
     * @return an Object value
     */
    Object get(String key);

    /**
     * Checks to see whether an objective has been set.
     *
     * @param key the key of the objective to check
     * @return true if a value is associated with the key in the session, false
     * otherwise.
     */
    boolean isSet(String key);

    /**
     * Checks to see whether a key is in the session.
     *
     * @param key the key to check
     * @return true if a key is present in the session, false otherwise.
     */
    boolean hasValue(String key);
}
