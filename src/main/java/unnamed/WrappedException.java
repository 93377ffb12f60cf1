/*
 * CodedException subclass whose constructors take a message alone or together with a cause, a
 * Code, or both. Each constructor passes its arguments straight to the superclass.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class WrappedException extends CodedException {
  public WrappedException(@NonNull String message) {
    super(message);
  }

  public WrappedException(@NonNull String message, @Nullable Throwable cause) {
    super(message, cause);
  }

  public WrappedException(
      @NonNull String message, @NonNull CodedException.Code code) {
    super(message, code);
  }

  public WrappedException(
      @NonNull String message, @Nullable Throwable cause, @NonNull CodedException.Code code) {
    super(message, cause, code);
  }
}
