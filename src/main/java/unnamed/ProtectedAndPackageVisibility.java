/*
 * Singleton visibility named protected_and_package that displays as protected, normalizes to the
 * standard Protected visibility, and ranks itself against other visibilities.
 */
package unnamed;

public final class ProtectedAndPackageVisibility extends VisibilityType {
    public static final ProtectedAndPackageVisibility INSTANCE = new ProtectedAndPackageVisibility();

    public ProtectedAndPackageVisibility() {
        super("protected_and_package", true);
    }

    @Override
    public String getDisplayName() {
        return "protected/*protected and package*/";
    }

    @Override
    public VisibilityType normalize() {
        return StandardVisibilities.Protected.INSTANCE;
    }

    @Override
    public Integer compareWith(VisibilityType visibility) {
        RuntimeChecks.checkParameterNotNull(visibility, "visibility");
        if (RuntimeChecks.areEqual(this, visibility)) {
            return 0;
        }
        if (visibility == StandardVisibilities.Incomparable.INSTANCE) {
            return null;
        }
        // Returns 1 (this ranks higher) when Ranking.isRestricted holds for the other visibility,
        // else -1; null is reserved for the incomparable visibility.
        return StandardVisibilities.Ranking.isRestricted(visibility) ? 1 : -1;
    }
}
