/*
 * Tests ConditionRule.evaluate operator by operator against one fixed RequestContext built from
 * attributes, tag groups and a session. A result of true or false is definite, and null means
 * unknown. Rules are made through the private constructor by reflection, with the condition type
 * taken from typeOf. Compound operators (AND, OR, NOT and the result checks) take a list of child
 * rules as their value, and provider operators take a key name.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The targeting rules: each operator of ConditionRule.evaluate, and its unknown (null) results. */
@RunWith(RobolectricTestRunner.class)
public class ConditionRuleTest {

    /**
     * The attributes that ExactMatcher looks up: an integer, a mixed-case string, a numeric string
     * and a boolean.
     */
    private static final Map<String, Object> ATTRS = new HashMap<>();
    /**
     * Groups of tags whose names a PatternMatcher selects for INTERSECTS.
     */
    private static final Map<String, Set<String>> TAGS = new HashMap<>();
    private static final Map<String, Object> SESSION = new HashMap<>();

    static {
        ATTRS.put("n", 5);
        ATTRS.put("s", "Red");
        ATTRS.put("numText", "7");
        ATTRS.put("b", true);
        TAGS.put("group.a", new HashSet<>(Arrays.asList("x", "y")));
        TAGS.put("group.b", Collections.singleton("z"));
        TAGS.put("other", Collections.singleton("w"));
        SESSION.put("set", 1);
        // "nullValue" is present but maps to null, so isSet and hasValue give different answers
        // for it.
        SESSION.put("nullValue", null);
    }

    private static final Session session = new Session() {
        public Map<String, Object> getAll() { return SESSION; }
        public Object get(String key) { return SESSION.get(key); }
        // isSet needs a non-null value, while hasValue needs only the key to be present.
        public boolean isSet(String key) { return SESSION.get(key) != null; }
        public boolean hasValue(String key) { return SESSION.containsKey(key); }
    };

    private static RequestContext ctx(List<Map<String, Object>> records) {
        // The session, attributes and tags are shared; records is the list that context matchers
        // such as the one used with VERSION_AT_LEAST search.
        return new RequestContext(session, ATTRS, new HashMap<>(), new HashMap<>(), records, TAGS, StoreSettings.DEFAULT, 1);
    }

    /**
     * Shared context with no records, so any rule that needs a record has nothing to match.
     */
    private static final RequestContext CTX = ctx(Collections.emptyList());

    // The constructor is private: fromJson reads only the emptied keys, so rules are built as fromJson builds them.
    static ConditionRule rule(Operator op, ValueMatcher matcher, Object value) throws Exception {
        // The arguments are the condition type, the matcher, the operator, the value and an
        // EvalContext, which is null in every rule built here.
        Constructor<ConditionRule> c = ConditionRule.class.getDeclaredConstructor(
                ConditionType.class, ValueMatcher.class, Operator.class, Object.class, EvalContext.class);
        c.setAccessible(true);
        return c.newInstance(ConditionRule.typeOf(op), matcher, op, value, null);
    }

    private static Boolean eval(Operator op, String attr, Object value) throws Exception {
        return rule(op, new ExactMatcher(attr), value).evaluate(CTX);
    }

    @Test
    public void numbersCompareWithinTolerance() throws Exception {
        // 5.000000001 counts as equal to the stored 5 because numbers are compared within a
        // tolerance.
        assertEquals(true, eval(Operator.EQUALS, "n", 5.000000001));
        assertEquals(false, eval(Operator.NOT_EQUALS, "n", 5));
        assertEquals(true, eval(Operator.GREATER_THAN, "n", 4));
        // A strict comparison fails at equality: 5 is not greater than 5, but it is greater than
        // or equal to 5.
        assertEquals(false, eval(Operator.GREATER_THAN, "n", 5));
        assertEquals(true, eval(Operator.GREATER_THAN_OR_EQUAL, "n", 5));
        assertEquals(true, eval(Operator.LESS_THAN, "n", 6));
        assertEquals(false, eval(Operator.LESS_THAN_OR_EQUAL, "n", 4));
        // a number against a numeric string, and a numeric string against a number
        assertEquals(true, eval(Operator.EQUALS, "n", "5"));
        assertEquals(true, eval(Operator.GREATER_THAN, "numText", 6));
    }

    @Test
    public void stringsIgnoreCaseAndMatchWholePatterns() throws Exception {
        assertEquals(true, eval(Operator.EQUALS, "s", "rED"));
        assertEquals(true, eval(Operator.NOT_EQUALS, "s", "blue"));
        assertEquals(true, eval(Operator.REGEX, "s", "r.d"));
        // A pattern has to match the whole value, so "r" does not match "Red" even though case is
        // ignored.
        assertEquals(false, eval(Operator.REGEX, "s", "r"));
        assertEquals(true, eval(Operator.NOT_REGEX, "s", "b.*"));
        // A pattern that does not compile gives unknown instead of an exception, and so does
        // ordering two strings.
        assertNull(eval(Operator.REGEX, "s", "("));
        assertNull(eval(Operator.GREATER_THAN, "s", "a"));
    }

    @Test
    public void unknownWhenValueMissingMismatchedOrOperatorUnknown() throws Exception {
        assertNull(eval(Operator.EQUALS, "absent", 1));
        // A string attribute against a number, a number against a non-numeric string, or a null
        // value is unknown, not false.
        assertNull(eval(Operator.EQUALS, "s", 3));
        assertNull(eval(Operator.EQUALS, "n", "abc"));
        assertNull(eval(Operator.EQUALS, "n", null));
        // With no matcher there is nothing to look up, so the result is unknown, yet the rule can
        // still be written out as JSON.
        assertNull(rule(Operator.EQUALS, null, 1).evaluate(CTX));
        assertNotNull(rule(Operator.EQUALS, null, 1).toJsonWithContext(CTX));
        // IS_TRUE looks only at the attribute, so it needs no value.
        assertEquals(true, eval(Operator.IS_TRUE, "b", null));
        // An unrecognized operator name parses to UNKNOWN, whose type is MISSING, and a rule with
        // it evaluates to unknown.
        assertEquals(Operator.UNKNOWN, ConditionRule.parseOperator("NO_SUCH_OP"));
        assertEquals(ConditionType.MISSING, ConditionRule.typeOf(Operator.UNKNOWN));
        assertNull(rule(Operator.UNKNOWN, new ExactMatcher("n"), 5).evaluate(CTX));
    }

    @Test
    public void listsMatchAnyEntryAndNullEntriesLeaveItUnknown() throws Exception {
        // List entries are compared like single values, so the string "5" matches 5; "red" matches
        // "Red" while ignoring case, which makes NOT_IN_LIST false.
        assertEquals(true, eval(Operator.IN_LIST, "n", Arrays.asList("1", "5")));
        assertEquals(false, eval(Operator.NOT_IN_LIST, "s", Arrays.asList("x", "red")));
        assertEquals(false, eval(Operator.IN_LIST, "n", Arrays.asList(1, 2)));
        // A null entry leaves the result unknown when no other entry matches, but a real match
        // still gives true.
        assertNull(eval(Operator.IN_LIST, "n", Arrays.asList(null, 1)));
        assertEquals(true, eval(Operator.IN_LIST, "n", Arrays.asList(null, 5)));
        assertNull(eval(Operator.IN_LIST, "n", null));
    }

    @Test
    public void intersectsTagsOfMatchingGroups() throws Exception {
        Set<String> z = Collections.singleton("z");
        // "group\..*" selects group.a and group.b, and "z" is in group.b, so true; group.a alone
        // gives false; no matching group gives unknown.
        assertEquals(true, rule(Operator.INTERSECTS, new PatternMatcher("group\\..*"), z).evaluate(CTX));
        assertEquals(false, rule(Operator.INTERSECTS, new PatternMatcher("group\\.a"), z).evaluate(CTX));
        assertNull(rule(Operator.INTERSECTS, new PatternMatcher("none"), z).evaluate(CTX));
    }

    @Test
    public void versionAtLeastHoldsWhenARecordReachesTheMinimum() throws Exception {
        Map<String, Object> record = new HashMap<>();
        record.put("os", Collections.singletonMap("v", "2.10"));
        RequestContext withRecord = ctx(Collections.singletonList(record));
        ContextMatcher os = new ContextMatcher("os");
        // Versions are compared part by part as numbers, so "2.10" is at least "2.9", whereas a
        // plain string comparison would put "2.10" first.
        assertEquals(true, rule(Operator.VERSION_AT_LEAST, os, Collections.singletonMap("v", "2.9")).evaluate(withRecord));
        assertEquals(true, rule(Operator.VERSION_AT_LEAST, os, Collections.singletonMap("v", "2.10")).evaluate(withRecord));
        assertEquals(false, rule(Operator.VERSION_AT_LEAST, os, Collections.singletonMap("v", "3")).evaluate(withRecord));
        // The shared context has no records, so there is no version to compare and the result is
        // unknown.
        assertNull(rule(Operator.VERSION_AT_LEAST, os, Collections.singletonMap("v", "1")).evaluate(CTX));
    }

    @Test
    public void compoundRulesCombineTrueFalseAndUnknown() throws Exception {
        ConditionRule yes = rule(Operator.EQUALS, new ExactMatcher("n"), 5);
        ConditionRule no = rule(Operator.EQUALS, new ExactMatcher("n"), 6);
        ConditionRule unknown = rule(Operator.EQUALS, new ExactMatcher("absent"), 6);
        // AND is false once any child is false, even next to an unknown child.
        assertEquals(false, rule(Operator.AND, null, Arrays.asList(unknown, no)).evaluate(CTX));
        // AND is unknown when it has no false child and some child is unknown; with all children
        // true it is true.
        assertNull(rule(Operator.AND, null, Arrays.asList(yes, unknown)).evaluate(CTX));
        assertEquals(true, rule(Operator.AND, null, Arrays.asList(yes, yes)).evaluate(CTX));
        // OR is true as soon as one child is true; with a false child and a null child it is
        // unknown.
        assertEquals(true, rule(Operator.OR, null, Arrays.asList(unknown, yes)).evaluate(CTX));
        assertNull(rule(Operator.OR, null, Arrays.asList(no, null)).evaluate(CTX));
        assertEquals(false, rule(Operator.NOT, null, Collections.singletonList(yes)).evaluate(CTX));
        // NOT takes exactly one child, so two children give unknown.
        assertNull(rule(Operator.NOT, null, Arrays.asList(yes, no)).evaluate(CTX));
        // RESULT_IS_NULL and RESULT_IS_NOT_NULL turn a child's unknown or definite result into
        // true or false.
        assertEquals(true, rule(Operator.RESULT_IS_NULL, null, Collections.singletonList(unknown)).evaluate(CTX));
        assertEquals(true, rule(Operator.RESULT_IS_NOT_NULL, null, Collections.singletonList(no)).evaluate(CTX));
        // AND with no children is unknown, not true.
        assertNull(rule(Operator.AND, null, Collections.emptyList()).evaluate(CTX));
    }

    @Test
    public void providerRulesAskTheSession() throws Exception {
        // Each provider rule reads its value as a key name and asks the session about it; the
        // operator checks ask whether the name is a known operator.
        assertEquals(true, rule(Operator.IS_SET, null, "set").evaluate(CTX));
        assertEquals(true, rule(Operator.IS_NOT_SET, null, "nullValue").evaluate(CTX));
        assertEquals(true, rule(Operator.HAS_KEY, null, "nullValue").evaluate(CTX));
        assertEquals(true, rule(Operator.LACKS_KEY, null, "absent").evaluate(CTX));
        assertEquals(true, rule(Operator.IS_KNOWN_OPERATOR, null, "NOT").evaluate(CTX));
        assertEquals(true, rule(Operator.IS_UNKNOWN_OPERATOR, null, "NOPE").evaluate(CTX));
        // without a key name
        assertEquals(false, rule(Operator.HAS_KEY, null, null).evaluate(CTX));
        assertEquals(true, rule(Operator.IS_NOT_SET, null, 3).evaluate(CTX));
    }
}
