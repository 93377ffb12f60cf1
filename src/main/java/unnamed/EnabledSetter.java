/*
 * Listener callback that pushes a fixed enabled flag to its target, which must be an
 * EnabledListener or the cast fails.
 */
package unnamed;

public final class EnabledSetter implements ListenerCallback {
    public final boolean enabled;

    public EnabledSetter(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public final void zza(Object target) {
        ((EnabledListener) target).setEnabled(this.enabled);
    }
}
