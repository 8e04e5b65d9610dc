/*
 * Static accessors that read the name, type, nested type and default value of an ApptimizeVar from
 * outside its class. describe combines type, nested type and name through VarKeyFormatter into one
 * string.
 */
package com.apptimize;

public class ApptimizeVarAccessor {

    public static <T> T getDefaultValue(final ApptimizeVar<T> var) {
        return var.defaultValue;
    }

    public static String getName(final ApptimizeVar<?> var) {
        return var.name;
    }

    public static String getType(final ApptimizeVar<?> var) {
        return var.type;
    }

    public static String getNestedType(final ApptimizeVar<?> var) {
        return var.nestedType;
    }

    public static String describe(final ApptimizeVar<?> var) {
        return VarKeyFormatter.format(var.type, var.nestedType, var.name);
    }
}
