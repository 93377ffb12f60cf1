/*
 * A checked exception whose detail message, when one is given, must not be empty.
 */
package unnamed;

import androidx.annotation.NonNull;

public class ValidationException extends Exception {
    /**
     * The no-argument form skips the non-empty check, so the message stays null.
     */
    @Deprecated
    public ValidationException() {
    }

    public ValidationException(@NonNull String message) {
        super(message);
        // The message is checked after super has already stored it.
        Checks.checkNotEmpty(message, "Detail message must not be empty");
    }

    public ValidationException(@NonNull String message, @NonNull Throwable cause) {
        super(message, cause);
        Checks.checkNotEmpty(message, "Detail message must not be empty");
    }
}
