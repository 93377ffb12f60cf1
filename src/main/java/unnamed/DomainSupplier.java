/*
 * Supplies the base domain for share links: reads the stored value from AppPreferences, falls back
 * to a built-in default when none is stored, logs the result under "NET" and returns it.
 * ShareLinks evaluates it lazily.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class DomainSupplier extends Lambda implements Function0 {
    public static final DomainSupplier INSTANCE = new DomainSupplier();

    public DomainSupplier() {
        super(0);
    }

    @Override
    public final String invoke() {
        String shareDomain = AppPreferences.INSTANCE.getShareDomain();
        if (shareDomain == null) {
            shareDomain = "https://www.share.example";
        }
        AppLogger.INSTANCE.info("NET", "init share domain " + shareDomain);
        return shareDomain;
    }
}
