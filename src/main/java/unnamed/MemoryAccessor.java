/*
 * Abstract base that holds an Unsafe for subclasses that read or write boolean, float and double
 * values, and write bytes, at raw offsets within a target object.
 */
package unnamed;

import sun.misc.Unsafe;

public abstract class MemoryAccessor {
    /**
     * Supplied once at construction and never reassigned, so subclasses share one instance.
     */
    public final Unsafe unsafe;

    public MemoryAccessor(Unsafe unsafe) {
        this.unsafe = unsafe;
    }

    public abstract boolean getBoolean(Object target, long offset);

    public abstract void putByte(Object target, long offset, byte value);

    public abstract void putBoolean(Object target, long offset, boolean value);

    public abstract float getFloat(Object target, long offset);

    public abstract void putFloat(Object target, long offset, float value);

    public abstract double getDouble(Object target, long offset);

    public abstract void putDouble(Object target, long offset, double value);
}
