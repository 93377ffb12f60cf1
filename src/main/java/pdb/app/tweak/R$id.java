/*
 * Holds the view ids that SettingsActivityBinding.bind looks up, appBar through tvTestAd.
 */
package pdb.app.tweak;

public final class R$id {
    public static final int appBar = 2131361972;
    public static final int settings = 2131363381;
    public static final int tvAdID = 2131363598;
    public static final int tvFirebaseID = 2131363687;
    public static final int tvTestAd = 2131363843;

    private R$id() {
    }
}
