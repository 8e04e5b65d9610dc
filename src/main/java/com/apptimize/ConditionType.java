package com.apptimize;

/**
 * How a condition rule is evaluated; each operator belongs to one type.
 */
enum ConditionType {
    /** Compares one value (string, number or boolean) with the rule's value. */
    VALUE,
    /** Checks a value against a list of values. */
    LIST,
    /** Checks whether a set of strings shares an element with the rule's set. */
    SET,
    /** Compares version records with the rule's minimum versions. */
    VERSION,
    /** Combines the results of sub-rules. */
    COMPOUND,
    /** Asks the session's value provider about a key. */
    PROVIDER,
    /** The operator is unknown: the rule can't be evaluated. */
    MISSING
}
