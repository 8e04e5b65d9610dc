/*
 * Compiles its regex once at construction. Each lookup then unions the tag sets of all groups
 * whose name matches the whole pattern. An invalid pattern is logged, and every lookup then
 * returns null.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Selects the tags of every tag group whose name matches the given regular expression,
 * as one set of strings.
 */
class PatternMatcher extends ValueMatcher {

    private final Pattern pattern;

    PatternMatcher(String regex) {
        super(regex);
        Pattern compiled;
        try {
            compiled = Pattern.compile(regex);
        } catch (PatternSyntaxException e) {
            Logger.errorWithThrowable(ConditionRule.TAG, regex, e);
            compiled = null;
        }
        this.pattern = compiled;
    }

    @Override
    Object getValue(RequestContext requestContext) {
        // Null stands for no value, both here and below when no group name matches.
        if (pattern == null) {
            return null;
        }
        Set<String> tags = null;
        for (Map.Entry<String, Set<String>> group : requestContext.getTags().entrySet()) {
            // matches() requires the whole group name to match: the pattern "a.*" matches "abc"
            // but not "xabc".
            if (pattern.matcher(group.getKey()).matches()) {
                if (tags == null) {
                    tags = new HashSet<>();
                }
                tags.addAll(group.getValue());
            }
        }
        return tags;
    }

    @Override
    int jsonKeyIndex() {
        return 22;
    }
}
