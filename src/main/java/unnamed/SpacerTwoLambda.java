/*
 * Emits a 24dp-high spacer as one lazy-list item. It is shared as a single composable lambda that
 * PreferenceSheetLambdas registers under key 2083510200, its second spacer slot. The boxed invoke
 * unboxes its arguments for the typed invoke, which skips when unchanged or emits the spacer
 * between optional trace markers. Its output matches SpacerOneLambda and SpacerThreeLambda; only
 * the key differs.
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

public final class SpacerTwoLambda extends Lambda implements Function3 {
    /**
     * The one shared stateless instance, wrapped once by PreferenceSheetLambdas.
     */
    public static final SpacerTwoLambda INSTANCE = new SpacerTwoLambda();

    public SpacerTwoLambda() {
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
        // spacer is reused instead of being emitted again.
        if ((changed & 0x51) == 16 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                // Trace key 2083510200 matches this lambda's registration key in
                // PreferenceSheetLambdas.
                ComposerKt.traceEventStart(2083510200, changed, -1, "pdb.app.user.irl.preference.ComposableSingletons$IRLPreferenceSheetKt.lambda-5.<anonymous> (IRLPreferenceSheet.kt:786)");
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
