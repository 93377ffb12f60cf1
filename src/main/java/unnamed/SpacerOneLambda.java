/*
 * Emits a 24dp-high spacer as one lazy-list item. It is shared as a single composable lambda that
 * PreferenceSheetLambdas registers under key -1807326060. The boxed invoke unboxes its arguments
 * for the typed invoke, which skips when unchanged or emits the spacer between optional trace
 * markers. SpacerTwoLambda and SpacerThreeLambda emit the same spacer under keys of their own.
 */
package unnamed;

import kotlin.jvm.functions.Function3;
import kotlin.Unit;
import kotlin.jvm.internal.Lambda;
import kotlin.Lazy;

import kotlin.jvm.internal.Intrinsics;

import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.foundation.layout.SpacerKt;
import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.unit.Dp;

public final class SpacerOneLambda extends Lambda implements Function3 {
    /**
     * The single stateless instance wrapped by PreferenceSheetLambdas and shared by every
     * composition.
     */
    public static final SpacerOneLambda INSTANCE = new SpacerOneLambda();

    public SpacerOneLambda() {
        super(3);
    }

    @Override
    public Object invoke(Object scope, Object composer, Object changed) {
        invoke((LazyItemScope) scope, (Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }

    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    public final void invoke(LazyItemScope lazyItemScope, Composer composer, int changed) {
        Intrinsics.checkNotNullParameter(lazyItemScope, "$this$item");
        // When the changed flags under mask 0x51 equal 16 and skipping is allowed, the earlier
        // spacer is kept and nothing new is emitted.
        if ((changed & 0x51) == 16 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                // This trace key must match the key this lambda is registered under in
                // PreferenceSheetLambdas.
                ComposerKt.traceEventStart(-1807326060, changed, -1, "pdb.app.user.irl.preference.ComposableSingletons$IRLPreferenceSheetKt.lambda-4.<anonymous> (IRLPreferenceSheet.kt:697)");
            }
            // The chain starts from the empty Modifier.Companion, so the 24dp height is the only
            // sizing this spacer receives.
            SpacerKt.Spacer(SizeKt.height_3ABfNKs(Modifier.Companion, Dp.constructor_impl(24)), composer, 6);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
    }
}
