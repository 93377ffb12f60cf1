/*
 * Checked exception with one shared preallocated instance that callers can throw without
 * allocating a new one.
 */
package unnamed;

public final class UnknownValueException extends Exception {
  public static final UnknownValueException INSTANCE = new UnknownValueException();
}
