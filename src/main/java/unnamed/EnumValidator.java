/*
 * Accepts a number only when VerifiedEnum.fromNumber maps it to a non-null value. The instance is
 * shared through VALIDATOR.
 */
package unnamed;

public final class EnumValidator implements NumberVerifier {
    public static final NumberVerifier VALIDATOR = new EnumValidator();

    @Override
    public final boolean isValid(int number) {
        return VerifiedEnum.fromNumber(number) != null;
    }
}
