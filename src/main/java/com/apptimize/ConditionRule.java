/*
 * Turns a JSON condition into a rule object, writes it back to JSON, and evaluates it against a
 * RequestContext with three-valued results: TRUE, FALSE, or null for unknown. The operator read in
 * fromJson picks a ConditionType through typeByOperator, and that type decides how the rule's
 * value is parsed, serialized and evaluated. evaluate dispatches on the type: compound rules
 * recurse into child rules, and value-based rules read the request value through a ValueMatcher.
 * Helpers also build a target URL by filling placeholders from request attributes. JSON keys, log
 * text and charset names come by index from STRINGS, which is filled when the class loads.
 */
package com.apptimize;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances come only from fromJson, since the constructor is private, and no method here
 * reassigns the fields afterward.
 */
public class ConditionRule {
    /**
     * Text looked up by fixed index throughout the class: JSON keys in fromJson and toJson, log
     * messages, a URL parameter name, and charset names passed to URLEncoder.
     */
    static final String[] STRINGS;

    // Strings are stored XOR-encoded and decoded once when the class is loaded.
    static {
        // Positions are referenced by index all over the class, up to 89, so entries must keep
        // their places; new ones can only be appended.
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", ""
        };
        // The decoded array has the same length, so STRINGS[i] always corresponds to encoded[i].
        STRINGS = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            STRINGS[i] = decode(encoded[i]);
        }
    }

    /**
     * Maps each operator to the category that governs parsing, serialization and evaluation.
     * typeOf turns any operator missing from this map, such as UNKNOWN, into MISSING.
     */
    private static final Map<Operator, ConditionType> typeByOperator;
    static final String TAG = ConditionRule.class.getSimpleName();

    static {
        typeByOperator = new HashMap<>();

        // Comparison operators over one scalar value; compareValues handles all of them.
        typeByOperator.put(Operator.EQUALS, ConditionType.VALUE);
        typeByOperator.put(Operator.NOT_EQUALS, ConditionType.VALUE);
        typeByOperator.put(Operator.REGEX, ConditionType.VALUE);
        typeByOperator.put(Operator.NOT_REGEX, ConditionType.VALUE);
        typeByOperator.put(Operator.GREATER_THAN, ConditionType.VALUE);
        typeByOperator.put(Operator.GREATER_THAN_OR_EQUAL, ConditionType.VALUE);
        typeByOperator.put(Operator.LESS_THAN, ConditionType.VALUE);
        typeByOperator.put(Operator.LESS_THAN_OR_EQUAL, ConditionType.VALUE);
        typeByOperator.put(Operator.IS_TRUE, ConditionType.VALUE);
        // VERSION_AT_LEAST is the only VERSION operator and INTERSECTS the only SET operator, so
        // the extra operator checks on those branches of fromJson always hold.
        typeByOperator.put(Operator.VERSION_AT_LEAST, ConditionType.VERSION);
        typeByOperator.put(Operator.IN_LIST, ConditionType.LIST);
        typeByOperator.put(Operator.NOT_IN_LIST, ConditionType.LIST);
        typeByOperator.put(Operator.INTERSECTS, ConditionType.SET);
        // Compound operators take a list of child rules rather than a scalar. RESULT_IS_NULL and
        // RESULT_IS_NOT_NULL test whether a single child's result is unknown.
        typeByOperator.put(Operator.AND, ConditionType.COMPOUND);
        typeByOperator.put(Operator.OR, ConditionType.COMPOUND);
        typeByOperator.put(Operator.NOT, ConditionType.COMPOUND);
        typeByOperator.put(Operator.RESULT_IS_NULL, ConditionType.COMPOUND);
        typeByOperator.put(Operator.RESULT_IS_NOT_NULL, ConditionType.COMPOUND);
        // Provider operators treat the rule value as a session key or an operator name, and they
        // bypass the matcher.
        typeByOperator.put(Operator.IS_NOT_SET, ConditionType.PROVIDER);
        typeByOperator.put(Operator.IS_SET, ConditionType.PROVIDER);
        typeByOperator.put(Operator.HAS_KEY, ConditionType.PROVIDER);
        typeByOperator.put(Operator.LACKS_KEY, ConditionType.PROVIDER);
        typeByOperator.put(Operator.IS_KNOWN_OPERATOR, ConditionType.PROVIDER);
        typeByOperator.put(Operator.IS_UNKNOWN_OPERATOR, ConditionType.PROVIDER);
    }

    /**
     * Category from typeOf(operator); every branch of parsing, serialization and evaluation
     * switches on it.
     */
    private ConditionType type;
    /**
     * Source of the request value for VALUE, LIST, VERSION and SET rules. It is null when the JSON
     * had no matcher spec, and evaluate then returns null for those types.
     */
    private ValueMatcher matcher;
    private Operator operator;
    /**
     * The shape depends on type. COMPOUND holds an unmodifiable List of child rules, with null
     * entries for children that failed to parse. LIST holds an unmodifiable List of String, Number
     * or null. SET holds an unmodifiable Set of String. VERSION holds an unmodifiable
     * String-to-String Map. VALUE and PROVIDER hold a String, a Number or null. MISSING holds the
     * raw JSON value.
     */
    private Object value;
    private EvalContext context;

    private ConditionRule(ConditionType type, ValueMatcher matcher, Operator operator, Object value, EvalContext context) {
        this.type = type;
        this.matcher = matcher;
        this.operator = operator;
        this.value = value;
        this.context = context;
    }

    /**
     * Each char is XORed with a key chosen by its position modulo 5, so the key pattern repeats
     * every five characters.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 62;
                    break;
                case 1:
                    key = 103;
                    break;
                case 2:
                    key = 73;
                    break;
                case 3:
                    key = 98;
                    break;
                default:
                    key = 7;
                    break;
            }
            // XOR with the same key is its own inverse, so the same per-position key both encodes
            // and restores a character.
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes each decoded string share the JVM's canonical instance for that content.
        return new String(chars).intern();
    }

    /**
     * The matcher is chosen from up to five optional spec keys. The operator string maps to an
     * operator and then to a type, and that type decides which key holds the value and how the
     * value is normalized. A JSONException is thrown when more than one matcher spec is present.
     */
    public static ConditionRule fromJson(JSONObject json, EvalContext context)
            throws JSONException {

        // optString with a null default yields null when the key is absent, so a spec only counts
        // when its key is present.
        String exactSpec = json.optString(STRINGS[21], null);
        ValueMatcher matcher = null;
        if (exactSpec != null) {
            matcher = new ExactMatcher(exactSpec);
        }
        String nameSpec = json.optString(STRINGS[24], null);
        // Each present spec overwrites the previous matcher, so the last of exact, name, pattern,
        // context and target would win; the count check at the end rejects that input anyway.
        if (nameSpec != null) {
            matcher = new NameMatcher(nameSpec);
        }
        String patternSpec = json.optString(STRINGS[22], null);
        if (patternSpec != null) {
            matcher = new PatternMatcher(patternSpec);
        }
        String contextSpec = json.optString(STRINGS[25], null);
        if (contextSpec != null) {
            matcher = new ContextMatcher(contextSpec);
        }
        String targetSpec = json.optString(STRINGS[30], null);
        if (targetSpec != null) {
            matcher = new TargetMatcher(targetSpec);
        }

        // A name that Operator.fromString does not recognize becomes UNKNOWN, which parseOperator
        // logs and typeOf then types as MISSING.
        Operator op = parseOperator(json.optString(STRINGS[28]));
        ConditionType type = typeOf(op);

        Object value = null;

        // Child rules are parsed recursively with the same context. A child that throws becomes a
        // null entry, so the list keeps its positions and evaluation treats that child as unknown.
        if (type == ConditionType.COMPOUND) {
            JSONArray subArray = json.optJSONArray(STRINGS[29]);

            List<ConditionRule> rules;
            if (subArray == null) {
                rules = null;
            } else {
                List<ConditionRule> modifiableRules = new ArrayList<>();
                for (int i = 0; i != subArray.length(); i++) {
                    try {
                        modifiableRules.add(fromJson(subArray.getJSONObject(i), context));
                    } catch (Exception ex) {
                        modifiableRules.add(null);
                    }
                }
                rules = Collections.unmodifiableList(modifiableRules);
            }
            value = rules;
        } else if (type == ConditionType.LIST) {
            JSONArray array = json.optJSONArray(STRINGS[23]);
            if (array == null) {
                value = null;
            } else {
                List<Object> modifiableValues = new ArrayList<>();
                for (int i = 0; i != array.length(); i++) {
                    if (array.isNull(i)) {
                        modifiableValues.add(null);
                        continue;
                    }

                    Object v = array.get(i);
                    if (v instanceof String) {
                        modifiableValues.add(array.get(i));
                    } else if (v instanceof Number) {
                        modifiableValues.add(array.get(i));
                    } else {
                        modifiableValues.add(null);
                    }
                }
                value = Collections.unmodifiableList(modifiableValues);
            }
        } else if (type == ConditionType.SET && op == Operator.INTERSECTS) {
            JSONArray array = json.optJSONArray(STRINGS[17]);
            if (array == null) {
                value = null;
            } else {
                Set<String> modifiableValues = new HashSet<>();
                for (int i = 0; i != array.length(); i++) {
                    if (array.isNull(i)) {
                        modifiableValues.add(null);
                        continue;
                    }

                    Object v = array.get(i);
                    if (v instanceof String) {
                        modifiableValues.add((String) array.get(i));
                    } else if (v instanceof Integer) {
                        modifiableValues.add(array.get(i).toString());
                    } else if (v instanceof Number) {
                        modifiableValues.add(array.get(i).toString());
                    } else {
                        modifiableValues.add(null);
                    }
                }
                value = Collections.unmodifiableSet(modifiableValues);
            }
        } else if (type == ConditionType.VERSION && op == Operator.VERSION_AT_LEAST) {
            JSONObject versionObj = json.optJSONObject(STRINGS[27]);
            value = versionObj == null ? null : Collections.unmodifiableMap(MapUtils.castValues(JsonUtils.toMap(versionObj), String.class));
        } else if (type == ConditionType.VALUE || type == ConditionType.PROVIDER) {
            if (json.isNull(STRINGS[26])) {
                value = null;
            } else {
                value = json.get(STRINGS[20]);
                if (!(value instanceof String || value instanceof Number)) {
                    value = null;
                }
            }
        } else {
            Logger.info(TAG, STRINGS[18]);

            value = json.opt(STRINGS[19]);
        }

        // At most one matcher spec is allowed. Zero specs are accepted and leave matcher null.
        if (MapUtils.countNonNull(exactSpec, nameSpec, patternSpec, contextSpec, targetSpec) > 1) {
            throw new JSONException(STRINGS[31]);
        }

        return new ConditionRule(type, matcher, op, value, context);
    }

    /**
     * Writes the matcher's own keys first, then the operator name, then the value under a key
     * chosen by type. A null value is omitted entirely.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();

        if (matcher != null) {
            matcher.writeTo(json);
        }

        json.put(STRINGS[74], operatorName(operator));
        // The early return leaves compound, list and set rules with no array key at all when their
        // value was absent at parse time.
        if (value == null) {
            return json;
        }

        if (type == ConditionType.COMPOUND) {
            List<ConditionRule> conditions = (List<ConditionRule>) value;
            JSONArray array = new JSONArray();

            for (ConditionRule cr : conditions) {
                // Null children are written as JSON null so the array keeps the same positions as
                // the parsed list.
                if (cr == null) {
                    array.put(JSONObject.NULL);
                } else {
                    array.put(cr.toJson());
                }
            }
            json.put(STRINGS[75], array);

        } else if (type == ConditionType.LIST) {
            List<Object> values = (List<Object>) value;
            JSONArray array = new JSONArray();

            for (Object obj : values) {
                array.put(obj);
            }
            json.put(STRINGS[77], array);

        } else if (type == ConditionType.SET) {
            Set<String> values = (Set<String>) value;
            JSONArray array = new JSONArray();

            for (String s : values) {
                array.put(s);
            }
            json.put(STRINGS[76], array);

        } else if (type == ConditionType.VERSION) {
            if (operator == Operator.VERSION_AT_LEAST) {
                // The versions map is written as a nested JSON object, matching the object
                // fromJson reads.
                Map<String, String> versionsMap = (Map<String, String>) value;
                json.put(STRINGS[79], new JSONObject(versionsMap));
            } else {
                json.put(STRINGS[78], value);
            }
        } else {
            json.put(STRINGS[78], value);
        }

        return json;
    }

    /**
     * Serializes each rule in list order; the first JSONException raised by any rule's toJson
     * propagates.
     */
    public static JSONArray toJsonArray(List<ConditionRule> conditions) throws JSONException {
        JSONArray jsonArray = new JSONArray();

        for (ConditionRule cr : conditions) {
            jsonArray.put(cr.toJson());
        }

        return jsonArray;
    }

    /**
     * Only VALUE and LIST rules are reported; every other type returns null, which toJsonArrayFor
     * skips. The rule's JSON is extended with the value currently read through the matcher, or
     * null when there is no matcher. JSONObject.put with a null value removes the key rather than
     * storing JSON null.
     */
    public JSONObject toJsonWithContext(RequestContext requestContext) throws JSONException {
        if (type != ConditionType.VALUE && type != ConditionType.LIST) {
            return null;
        }

        JSONObject json = toJson();
        // fetchValue calls matcher.onValueMissing when the value is absent, so building this JSON
        // has the same side effect as evaluating.
        Object val = matcher == null ? null : fetchValue(requestContext);

        json.put(STRINGS[12], val);
        return json;
    }

    /**
     * Keeps only rules that evaluate to TRUE; FALSE and unknown (null) are both dropped.
     * ConditionRule declares no equals, so set membership is by identity, and the same instance
     * listed twice appears once.
     */
    public static Set<ConditionRule> filterMatching(List<ConditionRule> conditions, RequestContext requestContext) {
        Set<ConditionRule> orConditions = new HashSet<>();

        for (ConditionRule cr : conditions) {
            Boolean b = cr.evaluate(requestContext);
            if (b == null || !b) {
                continue;
            }

            orConditions.add(cr);
        }
        return orConditions;
    }

    /**
     * Complement of filterMatching over the same list: the rules that evaluated FALSE or null.
     * Each rule is evaluated once, inside filterMatching.
     */
    public static Set<ConditionRule> filterNotMatching(List<ConditionRule> conditions, RequestContext requestContext) {
        Set<ConditionRule> conditionSet = new HashSet<>(conditions);
        conditionSet.removeAll(filterMatching(conditions, requestContext));
        return conditionSet;
    }

    /**
     * Accepts any collection, such as the sets returned above. Rules whose type toJsonWithContext
     * does not report are skipped rather than written as null.
     */
    public static JSONArray toJsonArrayFor(Collection<ConditionRule> conditions, RequestContext requestContext) throws JSONException {
        JSONArray jsonArray = new JSONArray();

        for (ConditionRule cr : conditions) {
            JSONObject json = cr.toJsonWithContext(requestContext);
            if (json != null) {
                jsonArray.put(json);
            }
        }
        return jsonArray;
    }

    /**
     * Returns TRUE, FALSE, or null when the result cannot be decided. A null result comes from a
     * missing operator type, matcher or request value, a type mismatch, a bad regex, or an unknown
     * child. Value-based types read the request value through the matcher and pass it to a
     * per-type evaluator. COMPOUND recurses into children, and PROVIDER queries the request's
     * session.
     */
    public Boolean evaluate(RequestContext requestContext) {
        if (type == ConditionType.MISSING) {
            Logger.info(TAG, STRINGS[73]);
            return null;

        } else if (type == ConditionType.VALUE || type == ConditionType.LIST ||
                type == ConditionType.VERSION || type == ConditionType.SET) {
            if (matcher == null) {
                Logger.warningAlways(TAG, STRINGS[72]);
                return null;
            }

            // Asked before the value is fetched. When true, string comparisons are done as
            // versions instead of case-insensitive text.
            boolean resolved = matcher.comparesAsVersion(requestContext);
            Object val = fetchValue(requestContext);
            // An absent request value makes the whole condition unknown rather than false, so
            // NOT_EQUALS and NOT_IN_LIST also give null.
            if (val == null) {
                return null;
            }

            if (type == ConditionType.VALUE) {
                return evaluateValue(val, resolved);
            } else if (type == ConditionType.LIST) {
                return evaluateAnyOf(val, resolved);
            } else if (type == ConditionType.SET) {
                return evaluateOverlap(val);
            } else {
                // The only type left in this branch is VERSION.
                return evaluateInVersions(val);
            }

        } else if (type == ConditionType.COMPOUND) {
            return evaluateCombined(requestContext);

        } else if (type == ConditionType.PROVIDER) {
            return evaluateFromProvider(requestContext.getSession());
        }

        Logger.error(TAG, STRINGS[71] + type);
        return null;
    }

    /**
     * Delegates to compareValues with this rule's scalar. The IllegalStateException stops calls
     * for other types, where value would have a different shape.
     */
    private Boolean evaluateValue(Object value, boolean resolved) {
        if (type != ConditionType.VALUE) {
            throw new IllegalStateException();
        }
        if (value == null) {
            Logger.info(TAG, STRINGS[89]);
            return null;
        }

        return compareValues(value, operator, this.value, resolved);
    }

    /**
     * Compares a request value with a rule value after a one-way numeric coercion. A numeric
     * request value turns a numeric-looking rule string into a Double, and a numeric rule value
     * turns a numeric-looking request string into a Double. A failed parse leaves the value as it
     * was, so the type checks below then return null. Example: request "3.50" with rule 3 becomes
     * 3.5 against 3.0, and GREATER_THAN gives TRUE.
     */
    private static Boolean compareValues(Object val, Operator op, Object ruleValue, boolean targetKey) {
        if (val == null) {
            return null;
        }

        if (val instanceof Number && ruleValue instanceof String) {
            try {
                ruleValue = Double.valueOf((String) ruleValue);
            } catch (NumberFormatException ex) {
            }
        }

        if (val instanceof String && ruleValue instanceof Number) {
            try {
                val = Double.valueOf((String) val);
            } catch (NumberFormatException ex) {

            }
        }

        // Strings compare only with strings; a null or non-string rule value is logged and gives
        // unknown.
        if (val instanceof String) {
            if (ruleValue == null) {
                Logger.warning(TAG, STRINGS[39]);
                return null;

            } else if (!(ruleValue instanceof String)) {
                Logger.warning(TAG, STRINGS[45] + ruleValue + STRINGS[38] + ruleValue.getClass() + STRINGS[35]);
                return null;
            }

            return compareStrings((String) val, op, (String) ruleValue, targetKey);

        } else if (val instanceof Number) {
            if (ruleValue == null) {
                Logger.warning(TAG, STRINGS[41]);
                return null;

            } else if (!(ruleValue instanceof Number)) {
                Logger.warning(TAG, STRINGS[43] + ruleValue + STRINGS[37] + ruleValue.getClass() + STRINGS[36]);
                return null;
            }

            // Both sides are widened to double, so Integer 2 and Double 2.0 compare as equal.
            double numVal = ((Number) val).doubleValue();
            double ruleDouble = ((Number) ruleValue).doubleValue();
            return compareNumbers(numVal, op, ruleDouble);

        } else if (val instanceof Boolean && ruleValue == null) {
            if (op == Operator.IS_TRUE) {
                return(Boolean)val;
            }

        } else if (val instanceof Boolean) {
            if (!(ruleValue instanceof String)) {
                return null;
            }

            boolean boolValue;
            // The rule string must exactly equal one of two fixed table entries, mapped to true
            // and false. This check is case-sensitive, unlike the string equality in
            // compareStrings.
            if (ruleValue.equals(STRINGS[44])) {
                boolValue = true;
            } else if (ruleValue.equals(STRINGS[40])) {
                boolValue = false;
            } else {
                Logger.warning(TAG, STRINGS[42] + ruleValue);
                return null;
            }

            return compareBooleans((boolean)val, op, boolValue);
        }

        // Any other request value type, such as a list or map, cannot be compared as a scalar.
        return null;
    }

    /**
     * Only EQUALS is supported for booleans; NOT_EQUALS and every other operator log a warning and
     * give null.
     */
    private static Boolean compareBooleans(boolean val, Operator op, boolean ruleValue) {
        Logger.verboseAlways(TAG, STRINGS[15] + operatorName(op) + STRINGS[14] + val + STRINGS[16] + ruleValue);

        if (op == Operator.EQUALS) {
            return val == ruleValue;

        } else {
            Logger.warning(TAG, STRINGS[13] + op);
            return null;
        }
    }

    /**
     * Comparisons use an absolute tolerance of 1e-8 on the difference. Example: 0.1 + 0.2 gives
     * 0.30000000000000004, and against 0.3 the difference is about 5.6e-17. EQUALS is therefore
     * TRUE and GREATER_THAN is FALSE. REGEX, IS_TRUE and other operators give null.
     */
    private static Boolean compareNumbers(double val, Operator op, double ruleValue) {
        Logger.verboseAlways(TAG, STRINGS[2] + operatorName(op) + STRINGS[4] + val + STRINGS[3] + ruleValue);

        double TINY = 1e-8;
        double diff = val - ruleValue;

        switch (op) {
            case EQUALS:
                return Math.abs(diff) < TINY;
            case LESS_THAN_OR_EQUAL:
                return diff < TINY;
            case GREATER_THAN_OR_EQUAL:
                return diff > -TINY;
            case NOT_EQUALS:
                return Math.abs(diff) > TINY;
            case GREATER_THAN:
                return diff > TINY;
            case LESS_THAN:
                return diff < -TINY;
            default:
                return null;
        }
    }

    /**
     * Regex operators apply in both modes. Otherwise targetKey picks the mode. When false, the
     * comparison is case-insensitive equality, and only EQUALS and NOT_EQUALS are supported. When
     * true, it is a version comparison, and all six ordering operators work through
     * compareVersions.
     */
    private static Boolean compareStrings(String val, Operator op, String ruleValue, boolean targetKey) {
        Logger.verboseAlways(TAG, STRINGS[61] + operatorName(op) + STRINGS[58] + val + STRINGS[59] + ruleValue);

        if (op == Operator.REGEX) {
            return matchesPattern(val, ruleValue);
        } else if (op == Operator.NOT_REGEX) {
            Boolean matches = matchesPattern(val, ruleValue);
            if (matches == null) {
                return null;
            }

            return !matches;
        }

        if (!targetKey) {
            if (op == Operator.EQUALS) {
                // toLowerCase uses the JVM's default locale, so case folding follows that locale.
                return val.toLowerCase().equals(ruleValue.toLowerCase());
            } else if (op == Operator.NOT_EQUALS) {
                return !val.toLowerCase().equals(ruleValue.toLowerCase());
            }

            return null;
        }

        // Example in version mode: parts 1,10 against 1,9 first differ at the second part,
        // compareVersions returns 1, and GREATER_THAN gives TRUE.
        try {
            if (op == Operator.EQUALS) {
                return compareVersions(val, ruleValue) == 0;
            } else if (op == Operator.NOT_EQUALS) {
                return compareVersions(val, ruleValue) != 0;
            } else if (op == Operator.GREATER_THAN) {
                return compareVersions(val, ruleValue) > 0;
            } else if (op == Operator.GREATER_THAN_OR_EQUAL) {
                return compareVersions(val, ruleValue) >= 0;
            } else if (op == Operator.LESS_THAN) {
                return compareVersions(val, ruleValue) < 0;
            } else if (op == Operator.LESS_THAN_OR_EQUAL) {
                return compareVersions(val, ruleValue) <= 0;
            } else {
                return null;
            }

        } catch (NumberFormatException e) {
            // a version component that isn't a valid integer
            Logger.errorWithThrowable(TAG, STRINGS[60], e);
            return null;
        }
    }

    /**
     * The rule string is compiled as a case-insensitive regex on every call. matches() requires
     * the whole request value to match, not a substring. A syntax error gives null, which
     * NOT_REGEX passes through rather than negating.
     */
    private static Boolean matchesPattern(String val, String ruleValue) {
        try {
            Pattern pattern = Pattern.compile(ruleValue, Pattern.CASE_INSENSITIVE);
            return pattern.matcher(val).matches();
        } catch (PatternSyntaxException ex) {
            Logger.errorAlways(TAG, STRINGS[80] + ruleValue);
            return null;
        }
    }

    /**
     * Only a rule whose matcher is a TargetMatcher has a target; others give null. The target key
     * names a format string in the store's properties. A missing key or entry is thrown as an
     * unchecked ConditionException. The found value is cast to String, so a non-string property
     * raises ClassCastException.
     */
    private String resolveTarget(RequestContext requestContext) {
        if (!(matcher instanceof TargetMatcher)) {
            return null;
        }

        String targetKey = ((TargetMatcher) matcher).getTargetKey();
        Object target = targetKey != null ? requestContext.getStore().properties.get(targetKey) : null;
        if (target == null) {
            throw sneakyThrow(new ConditionException(STRINGS[7]));
        }

        // Request attributes fill the placeholders, and the request version becomes the value of
        // the appended limit parameter.
        return buildUrl((String) target, requestContext.getAttributes(), requestContext.getVersion());
    }

    /**
     * Fills the placeholders, parses the result as a URL and appends one query parameter carrying
     * limit in decimal. Returns null when any placeholder has no substitution. A malformed URL is
     * rethrown unchecked as the original MalformedURLException.
     */
    public static String buildUrl(String format, Map<String, Object> substitutions, int limit) {
        String formatted = substitutePlaceholders(format, substitutions);
        if (formatted == null) {
            return null;
        }

        try {
            URL url = new URL(formatted);

            URL urlWithLimit = appendEncodedParams(url, STRINGS[68],
                    Integer.toString(limit));
            return urlWithLimit.toString();
        } catch (MalformedURLException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Replaces each placeholder found by the pattern, left to right, with the URL-encoded value of
     * the substitution named by capture group 1. A name that is absent from the map, or maps to
     * null, makes the whole result null.
     */
    static String substitutePlaceholders(String format, Map<String, Object> substitutions) {
        // The pattern is compiled again on every call.
        Pattern pattern = Pattern.compile(STRINGS[5]);

        String modified = format;
        Matcher placeholderMatcher = pattern.matcher(modified);
        while (placeholderMatcher.find()) {
            String name = placeholderMatcher.group(1);

            Object value = substitutions.get(name);
            if (value == null) {
                return null;
            }

            String encoded;
            try {
                // An unsupported charset name is rethrown unchecked. URL encoding also turns
                // dollar signs and backslashes into percent escapes, so the text handed to
                // replaceFirst holds none of its special replacement characters.
                encoded = URLEncoder.encode(value.toString(), STRINGS[6]);
            } catch (UnsupportedEncodingException ex) {
                throw sneakyThrow(ex);
            }
            // replaceFirst resets the matcher and replaces the first match in the whole string.
            // The matcher then still reports that match, so start(0) below is where the
            // placeholder began.
            modified = placeholderMatcher.replaceFirst(encoded);

            // continue after the inserted text so it isn't matched again
            int startFrom = placeholderMatcher.start(0) + encoded.length();

            // A fresh matcher is needed because the text changed. Example: a placeholder at index
            // 10 replaced by a 4-character value resumes the search at index 14.
            placeholderMatcher = pattern.matcher(modified);
            placeholderMatcher.region(startFrom, modified.length());
        }

        return modified;
    }

    /**
     * URL-encodes the name and value with the table's charsets and appends them to the URL's full
     * text, including any existing query. The combined text is then parsed as a new URL.
     */
    static URL appendEncodedParams(URL url, String name, String val) {
        String query = url.getQuery();

        StringBuilder builder = new StringBuilder();
        if (query == null || query.length() == 0) {
            builder.append("");

        } else {
            builder.append("");
        }

        try {
            builder.append(URLEncoder.encode(name.toString(), STRINGS[51]))
                    .append("")
                    .append(URLEncoder.encode(val.toString(), STRINGS[52]));
        } catch (UnsupportedEncodingException e) {
            throw sneakyThrow(e);
        }

        // A malformed combined URL is rethrown unchecked, like the encoding failure above, so
        // callers see no checked exception.
        try {
            return new URL(url.toString() + builder.toString());
        } catch (MalformedURLException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Gives an empty set when there is no target or the target resolved to an empty string.
     * Otherwise it gives a one-element set holding the built URL. Exceptions from resolveTarget
     * propagate.
     */
    public Set<String> getTargetSet(RequestContext requestContext) {
        Set<String> targetSet = new HashSet<>();

        String value = resolveTarget(requestContext);
        if (value == null || "".compareTo(value) == 0) {
            return targetSet;
        }

        targetSet.add(value);
        return targetSet;
    }

    /**
     * Compiled once when the class loads. compareVersions uses find() with it to pull successive
     * parts out of each version string.
     */
    private static final Pattern versionPartPattern = Pattern.compile(decode(""));

    // Compares the numeric parts pairwise; a missing part counts as 0.
    static int compareVersions(String a, String b) {
        // Example: parts 1,2 against 1,2,0. The first two pairs tie, and the third compares a's
        // missing part as 0 with 0. One more round with both sides exhausted also ties, so the
        // result is 0. A part that Integer.parseInt rejects, including one too large for int,
        // throws NumberFormatException, which compareStrings catches.
        Matcher aParts = versionPartPattern.matcher(a);
        Matcher bParts = versionPartPattern.matcher(b);

        boolean aPartFound = true;
        boolean bPartFound = true;

        // The loop runs one extra round after both sides are exhausted, comparing 0 with 0, which
        // cannot change the outcome.
        while (aPartFound || bPartFound) {
            int ap = 0;
            aPartFound = aParts.find();

            if (aPartFound) {
                String aps = aParts.group();
                ap = Integer.parseInt(aps);
            }

            int bp = 0;
            bPartFound = bParts.find();
            if (bPartFound) {
                String bps = bParts.group();
                bp = Integer.parseInt(bps);
            }

            // Only the sign matters: the result is -1 or 1 at the first differing part.
            if (ap < bp) {
                return -1;
            }

            if (ap > bp) {
                return 1;
            }
        }

        return 0;
    }

    /**
     * Checks whether the request value equals any list entry. A null entry, or an entry whose
     * comparison is unknown, makes the outcome null unless a later entry matches. Example outside
     * version mode: "ABC" against [null, "abc"] matches on the second entry through
     * case-insensitive comparison, giving TRUE for IN_LIST and FALSE for NOT_IN_LIST. Against
     * [null, "x"] the result is null for both.
     */
    private Boolean evaluateAnyOf(Object val, boolean resolved) {
        if (type != ConditionType.LIST) {
            throw new IllegalStateException();
        }
        if (value == null) {
            return null;
        }

        List<Object> values = (List<Object>) value;
        if (val == null) {
            Logger.info(TAG, STRINGS[86]);
            return null;
        }

        Logger.verboseAlways(TAG, STRINGS[87] + operatorName(operator) + STRINGS[85] + val + STRINGS[84] + values);

        Boolean matched = Boolean.FALSE;

        for (Object ruleValue : values) {
            if (ruleValue == null) {
                matched = null;
                Logger.verboseAlways(TAG, STRINGS[81] + val + STRINGS[88]);
                continue;
            }

            // Exact equals is tried first without any coercion. compareValues then handles case,
            // numeric strings and versions.
            if (val.equals(ruleValue)) {
                matched = Boolean.TRUE;
                Logger.verboseAlways(TAG, STRINGS[83] + val + STRINGS[82] + ruleValue);
                break;
            }

            Boolean result = compareValues(val, Operator.EQUALS, ruleValue, resolved);
            if (result == null) {
                matched = null;
            } else if (result) {
                matched = Boolean.TRUE;
                break;
            }
        }

        if (matched == null) {
            return null;
        }

        // Negation comes after the unknown check, so NOT_IN_LIST of an unknown match stays
        // unknown.
        if (operator == Operator.NOT_IN_LIST) {
            return !matched;
        } else if (operator == Operator.IN_LIST) {
            return matched;
        } else {
            return null;
        }
    }

    /**
     * TRUE when the request's string set and the rule's set share at least one member. The request
     * value must be a Set of String.
     */
    private Boolean evaluateOverlap(Object val) {
        if (type != ConditionType.SET) {
            throw new IllegalStateException();
        }
        if (value == null) {
            return null;
        }
        Set<String> ruleValues = (Set<String>) value;

        if (val == null) {
            Logger.info(TAG, STRINGS[11]);
            return null;
        }
        Logger.verboseAlways(TAG, STRINGS[10] + operatorName(operator) + STRINGS[8] + val + STRINGS[9] + ruleValues);
        Set<String> state = (Set<String>) val;

        // The copy is needed because the rule's set is unmodifiable, and retainAll would otherwise
        // fail on it.
        Set<String> overlap = new HashSet<>(ruleValues);
        overlap.retainAll(state);
        return new Boolean(!overlap.isEmpty());
    }

    /**
     * The rule's map and each map in the request's list become Version objects compared with
     * default CompareOptions. The result is TRUE on the first request version for which
     * minVersion.compareTo returns zero or more. It is FALSE when none does, including for an
     * empty list.
     */
    private Boolean evaluateInVersions(Object val) {
        if (type != ConditionType.VERSION) {
            throw new IllegalStateException();
        } else if (operator != Operator.VERSION_AT_LEAST) {
            Logger.warningAlways(TAG, STRINGS[55] + operator);
            return null;
        }

        if (value == null) {
            return null;
        }
        Map<String, String> ruleValue = (Map<String, String>) value;

        List<Map<String, String>> versions = (List<Map<String, String>>)val;

        if (val == null) {
            Logger.info(TAG, STRINGS[56]);
            return null;
        }
        Logger.verboseAlways(TAG, STRINGS[53] + operatorName(operator) + STRINGS[57] + val + STRINGS[54] + ruleValue);

        Version minVersion = new Version(ruleValue);
        for (Map<String, String> cur : versions) {
            Version version = new Version(cur);
            if (minVersion.compareTo(version, new CompareOptions()) >= 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * AND and OR follow three-valued logic. A deciding result (FALSE for AND, TRUE for OR) ends
     * the loop and wins, and later children are not evaluated. Null children or unknown results
     * make the outcome null only if nothing later decides it. Example for AND: [TRUE, null, FALSE]
     * gives FALSE, and [TRUE, null, TRUE] gives null. An empty child list is unknown.
     */
    private Boolean evaluateCombined(RequestContext requestContext) {
        if (type != ConditionType.COMPOUND) {
            throw new IllegalStateException();
        }
        if (value == null) {
            return null;
        }

        List<ConditionRule> subConditions = (List<ConditionRule>) value;
        if (subConditions.size() < 1) {
            Logger.debug(TAG, STRINGS[67]);
            return null;
        }

        if (operator == Operator.AND) {
            Boolean result = Boolean.TRUE;

            for (ConditionRule cr : subConditions) {
                if (cr == null) {
                    result = null;
                    continue;
                }

                Boolean r = cr.evaluate(requestContext);
                if (r == null) {
                    result = null;
                } else if (!r) {
                    result = Boolean.FALSE;

                    break;
                }
            }

            return result;
        } else if (operator == Operator.OR) {
            Boolean result = Boolean.FALSE;

            for (ConditionRule cr : subConditions) {
                if (cr == null) {
                    result = null;
                    continue;
                }

                Boolean r = cr.evaluate(requestContext);
                if (r == null) {
                    result = null;
                } else if (r) {
                    result = Boolean.TRUE;

                    break;
                }
            }

            return result;
        } else if (operator == Operator.NOT) {
            // NOT needs exactly one child and keeps an unknown result unknown.
            if (subConditions.size() != 1) {
                Logger.error(TAG, STRINGS[64]);
                return null;
            }

            ConditionRule sub = subConditions.get(0);
            if (sub == null) {
                return null;
            }

            Boolean result = sub.evaluate(requestContext);

            return result == null ? null : !result.booleanValue();
        }

        if (operator != Operator.RESULT_IS_NULL && operator != Operator.RESULT_IS_NOT_NULL) {
            return null;
        }

        if (subConditions.size() != 1) {
            Logger.error(TAG, STRINGS[65] + operatorName(operator) + STRINGS[66]);
            return null;
        }

        ConditionRule sub = subConditions.get(0);
        // Once the child count is right, these two operators never return null. A child that
        // failed to parse counts as an unknown result, so RESULT_IS_NULL is TRUE for it.
        if (sub == null) {
            return operator == Operator.RESULT_IS_NULL;
        }

        Boolean result = sub.evaluate(requestContext);
        if (result == null) {
            return operator == Operator.RESULT_IS_NULL;
        }

        return operator != Operator.RESULT_IS_NULL;
    }

    /**
     * The rule's string value is a key or an operator name. IS_SET needs the session to report the
     * key and return a non-null value for it. HAS_KEY only needs the session to report the key. A
     * key stored with a null value therefore gives HAS_KEY TRUE and IS_SET FALSE.
     */
    private Boolean evaluateFromProvider(Session valueProvider) {
        if (value != null && value instanceof String) {
            if (operator == Operator.IS_NOT_SET) {
                return lookupValue((String) value, valueProvider) == null;
            } else if (operator == Operator.IS_SET) {
                return lookupValue((String) value, valueProvider) != null;
            } else if (operator == Operator.HAS_KEY) {
                return hasValue((String) value, valueProvider);
            } else if (operator == Operator.LACKS_KEY) {
                return !hasValue((String) value, valueProvider);
            } else if (operator == Operator.IS_KNOWN_OPERATOR) {
                return parseOperator((String) value) != Operator.UNKNOWN;
            } else if (operator == Operator.IS_UNKNOWN_OPERATOR) {
                return parseOperator((String) value) == Operator.UNKNOWN;
            }

            Logger.warning(TAG, STRINGS[69] + operatorName(operator));
            return null;
        }

        // With no string value, the negative operators are TRUE and the positive ones FALSE, as if
        // nothing were set.
        if (operator == Operator.IS_NOT_SET || operator == Operator.LACKS_KEY || operator == Operator.IS_UNKNOWN_OPERATOR) {
            return Boolean.TRUE;
        } else if (operator == Operator.IS_SET || operator == Operator.HAS_KEY || operator == Operator.IS_KNOWN_OPERATOR) {
            return Boolean.FALSE;
        }

        Logger.warning(TAG, STRINGS[70] + operatorName(operator));
        return null;
    }

    /**
     * Precondition: matcher is non-null; evaluate and toJsonWithContext check this before calling.
     * When the matcher finds nothing, onValueMissing is called and null is still returned.
     */
    private Object fetchValue(RequestContext requestContext) {
        if (type != ConditionType.VALUE && type != ConditionType.LIST
                && type != ConditionType.VERSION && type != ConditionType.SET) {
            throw new IllegalStateException(STRINGS[50]);
        }

        Object val = matcher.getValue(requestContext);
        if (val == null) {
            matcher.onValueMissing();
        }

        return val;
    }

    /**
     * hasValue is asked before get, so a missing key is logged and skipped. A RuntimeException
     * from the session's get is logged and turned into null, so IS_SET reads it as not set.
     */
    private static Object lookupValue(String key, Session valueProvider) {
        if (!hasValue(key, valueProvider)) {
            return null;
        }

        try {
            Object val = valueProvider.get(key);
            if (val == null) {
                Logger.debug(TAG, STRINGS[34] + key);
            }

            return val;

        } catch (RuntimeException ex) {
            Logger.errorWithThrowable(TAG, STRINGS[33] + key, ex);
            Logger.debug(TAG, STRINGS[32] + key);
            return null;
        }
    }

    /**
     * Logs at debug level every time the key is absent.
     */
    private static boolean hasValue(String key, Session valueProvider) {
        boolean hasKey = valueProvider.hasValue(key);
        if (!hasKey) {
            Logger.debug(TAG, STRINGS[0] + key + STRINGS[1]);
        }

        return hasKey;
    }

    /**
     * Warns on every unknown name, so IS_KNOWN_OPERATOR and IS_UNKNOWN_OPERATOR checks log for
     * each unknown value.
     */
    static Operator parseOperator(String operator) {
        Operator op = Operator.fromString(operator);
        if (op == Operator.UNKNOWN) {
            Logger.warningAlways(TAG, STRINGS[62] + operator + STRINGS[63]);
        }

        return op;
    }

    /**
     * Warns but still returns UNKNOWN's toString, so serialization continues for rules with an
     * unknown operator.
     */
    static String operatorName(Operator operator) {
        if (operator == Operator.UNKNOWN) {
            Logger.warning(TAG, STRINGS[46] + operator + STRINGS[47]);
        }

        return operator.toString();
    }

    /**
     * Falls back to MISSING and logs for any operator not in typeByOperator; evaluate then returns
     * null for such rules.
     */
    static ConditionType typeOf(Operator operator) {
        if (typeByOperator.containsKey(operator)) {
            return typeByOperator.get(operator);
        }

        Logger.warning(TAG, STRINGS[49] + operator + STRINGS[48]);
        return ConditionType.MISSING;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable propagates unchanged.
        // The RuntimeException return type only lets callers write throw sneakyThrow(...) so the
        // compiler sees that path end, since this method never returns normally.
        throw (T) thrown;
    }
}
