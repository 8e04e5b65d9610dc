package com.apptimize;

/**
 * The operators a condition rule can apply. A rule names its operator by the constant's name.
 */
enum Operator {
    EQUALS,
    NOT_EQUALS,
    REGEX,
    NOT_REGEX,
    GREATER_THAN,
    GREATER_THAN_OR_EQUAL,
    LESS_THAN,
    LESS_THAN_OR_EQUAL,
    IS_TRUE,
    VERSION_AT_LEAST,
    IN_LIST,
    NOT_IN_LIST,
    INTERSECTS,
    AND,
    OR,
    NOT,
    RESULT_IS_NULL,
    RESULT_IS_NOT_NULL,
    IS_NOT_SET,
    IS_SET,
    HAS_KEY,
    LACKS_KEY,
    IS_KNOWN_OPERATOR,
    IS_UNKNOWN_OPERATOR,
    UNKNOWN;

    /**
     * @return the operator with the given name, or {@link #UNKNOWN} if there is none
     */
    static Operator fromString(String name) {
        if (name != null) {
            for (Operator operator : values()) {
                if (operator != UNKNOWN && operator.name().equals(name)) {
                    return operator;
                }
            }
        }
        return UNKNOWN;
    }
}
