package com.apptimize;

import java.lang.reflect.Method;

/**
 * Reflection helpers.
 */
class ReflectionUtility {
    /**
     * Finds a method declared by the class or one of its superclasses, whatever its visibility.
     */
    static Method findMethod(Class<?> cls, String name, Class<?>... paramTypes) throws NoSuchMethodException {
        for (Class<?> current = cls; current != null; current = current.getSuperclass()) {
            try {
                return current.getDeclaredMethod(name, paramTypes);
            } catch (NoSuchMethodException e) {
                // Look in the superclass next.
            }
        }
        throw new NoSuchMethodException(cls.getName() + "." + name);
    }
}
