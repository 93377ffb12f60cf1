/*
 * Holds the id of the layout that SettingsActivityBinding inflates.
 */
package pdb.app.tweak;

public final class R$layout {
    public static final int settings_activity = 2131558868;

    private R$layout() {
    }
}
