/*
 * Abstract contract for UTF-8 conversion between strings or ints and byte ranges; decoding may
 * fail with a DecodeException.
 */
package unnamed;

public abstract class Utf8Codec {
  public abstract String decodeString(final byte[] bytes, final int index, final int size) throws DecodeException;

  public abstract int encodeString(final String text, final byte[] bytes, final int offset, final int maxLength);

  public abstract int encodeInt(final int value, final byte[] bytes, final int offset, final int maxLength);
}
