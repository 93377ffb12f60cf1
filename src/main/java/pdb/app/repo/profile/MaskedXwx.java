/*
 * A zero-argument function returning the fixed placeholder "XwX"; ProfileItem's xwxDisplay passes
 * it to MiscUtilsKt.orIfEmpty as the alternative to the xwx value.
 */
package pdb.app.repo.profile;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class MaskedXwx extends Lambda implements Function0 {
    public static final MaskedXwx INSTANCE = new MaskedXwx();

    public MaskedXwx() {
        super(0);
    }

    @Override
    @NotNull
    public final String invoke() {
        return "XwX";
    }
}
