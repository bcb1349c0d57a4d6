/*
 * Chains private field access on one target: field swaps the target for a field's value, while set
 * writes on the current target and returns the same wrapper.
 */
package com.ks.base.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflection on hidden members: wrap an object with on(), walk its fields with field(), and read
 * the wrapped value with get(). Fields are searched in the class and its superclasses.
 */
public class ReflectionHelper {
    private final Object object;

    private ReflectionHelper(Object object) {
        this.object = object;
    }

    /**
     * A method declared by the class itself, made accessible.
     */
    public static Method getMethod(Class<?> clazz, String name, Class<?>... parameterTypes) throws NoSuchMethodException {
        // getDeclaredMethod does not search superclasses, unlike findField; a missing method
        // throws NoSuchMethodException.
        Method method = clazz.getDeclaredMethod(name, parameterTypes);
        method.setAccessible(true);
        return method;
    }

    public static ReflectionHelper on(Object object) {
        return new ReflectionHelper(object);
    }

    /**
     * Wraps the value of the named field.
     */
    public ReflectionHelper field(String name) throws ReflectiveOperationException {
        // A null field value wraps null; a further field call then fails with NullPointerException
        // in findField.
        return on(findField(name).get(object));
    }

    public ReflectionHelper set(String name, Object value) throws ReflectiveOperationException {
        findField(name).set(object, value);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> T get() {
        // Unchecked cast: a wrong T shows up as ClassCastException at the caller's assignment.
        return (T) object;
    }

    private Field findField(String name) throws NoSuchFieldException {
        // The search starts at the runtime class, so a subclass field hides a superclass field
        // with the same name.
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }
}
