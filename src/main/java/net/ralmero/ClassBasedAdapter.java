/*
 * Adds nothing to ReflectiveBase; it only passes the class to its constructor.
 */
package net.ralmero;

public final class ClassBasedAdapter extends ReflectiveBase
{
    public ClassBasedAdapter(final Class<?> clazz) throws NoSuchMethodException {
        super(clazz);
    }
}
