/*
 * Null and equality checks used across the app, in the Kotlin runtime's manner: a null parameter or
 * a null platform value throws NullPointerException naming it, reading an unset late-initialized
 * field throws UninitializedPropertyAccessException. The callers pass the name first, then the
 * value. Several names mean the same check; each is kept because the callers use it.
 */
package runtime;

import java.util.Objects;

import kotlin.UninitializedPropertyAccessException;

public final class Checks {
    private Checks() {
    }

    public static boolean areEqual(Object first, Object second) {
        return Objects.equals(first, second);
    }

    public static boolean same(Object first, Object second) {
        return areEqual(first, second);
    }

    public static void checkNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }

    public static void notNull(Object value) {
        checkNotNull(value);
    }

    /** A parameter declared non-null received null. */
    public static void checkParam(String name, Object value) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: parameter " + name);
        }
    }

    public static void checkParameter(String name, Object value) {
        checkParam(name, value);
    }

    public static void paramNotNull(String name, Object value) {
        checkParam(name, value);
    }

    public static void requireParameter(String name, Object value) {
        checkParam(name, value);
    }

    /** A platform call, such as getName(...), returned null where a value is required. */
    public static void checkValue(String expression, Object value) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }

    public static void checkExpressionValueIsNotNull(String expression, Object value) {
        checkValue(expression, value);
    }

    public static void checkNotNullExpressionValue(String expression, Object value) {
        checkValue(expression, value);
    }

    public static void requireValue(String expression, Object value) {
        checkValue(expression, value);
    }

    public static void valueNotNull(String expression, Object value) {
        checkValue(expression, value);
    }

    /** A late-initialized field was read before it was set. */
    public static void throwUninitialized(String name) {
        throw new UninitializedPropertyAccessException("lateinit property " + name + " has not been initialized");
    }

    public static void throwUninitializedPropertyAccessException(String name) {
        throwUninitialized(name);
    }

    public static void uninitialized(String name) {
        throwUninitialized(name);
    }
}
