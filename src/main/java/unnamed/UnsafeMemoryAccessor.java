/*
 * MemoryAccessor backed by sun.misc.Unsafe that reads and writes values at raw offsets.
 * Floating-point values go through their int or long bit patterns. Booleans and bytes are routed
 * to one of two MemoryAccess helper pairs, chosen by the static primaryLayout flag.
 */
package unnamed;

import sun.misc.Unsafe;

public final class UnsafeMemoryAccessor extends MemoryAccessor {

  public UnsafeMemoryAccessor(Unsafe unsafe) {
    super(unsafe);
  }

  @Override
  public double getDouble(Object target, long offset) {
    // Reads the 8 raw bytes as a long and reinterprets them. Values stored by putDouble
    // round-trip, except that doubleToLongBits collapses every NaN to the canonical NaN.
    return Double.longBitsToDouble(unsafe.getLong(target, offset));
  }

  @Override
  public float getFloat(Object target, long offset) {
    return Float.intBitsToFloat(unsafe.getInt(target, offset));
  }

  @Override
  public void putBoolean(Object target, long offset, boolean value) {
    // The flag is read on every call, so puts and gets use the matching helper pair as long as it
    // does not change.
    if (MemoryAccess.primaryLayout) {
      MemoryAccess.putBooleanPrimary(target, offset, value);
    } else {
      MemoryAccess.putBooleanAlternate(target, offset, value);
    }
  }

  @Override
  public boolean getBoolean(Object target, long offset) {
    if (MemoryAccess.primaryLayout) {
      return MemoryAccess.getBooleanPrimary(target, offset);
    }
    return MemoryAccess.getBooleanAlternate(target, offset);
  }

  @Override
  public void putByte(Object target, long offset, byte value) {
    if (MemoryAccess.primaryLayout) {
      MemoryAccess.putBytePrimary(target, offset, value);
    } else {
      MemoryAccess.putByteAlternate(target, offset, value);
    }
  }

  @Override
  public void putDouble(Object target, long offset, double value) {
    unsafe.putLong(target, offset, Double.doubleToLongBits(value));
  }

  @Override
  public void putFloat(Object target, long offset, float value) {
    // floatToIntBits stores the 4-byte IEEE 754 pattern; for example, 1.0f is written as
    // 0x3F800000.
    unsafe.putInt(target, offset, Float.floatToIntBits(value));
  }
}
