/*
 * A zero-argument function returning the fixed placeholder "XXXX"; ProfileItem's mbtiDisplay
 * passes it to MiscUtilsKt.orIfEmpty as the alternative to the mbti value.
 */
package pdb.app.repo.profile;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class MaskedMbti extends Lambda implements Function0 {
    public static final MaskedMbti INSTANCE = new MaskedMbti();

    public MaskedMbti() {
        super(0);
    }

    @Override
    @NotNull
    public final String invoke() {
        return "XXXX";
    }
}
