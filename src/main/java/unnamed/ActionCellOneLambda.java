/*
 * Draws a premium badge inside a row-scoped settings action cell, as one shared composable lambda
 * that PreferenceSheetLambdas registers under key 2022082192. The boxed invoke unboxes its three
 * arguments for the typed invoke. That invoke either skips when nothing changed or draws the badge
 * between optional trace markers.
 */
package unnamed;

import kotlin.jvm.functions.Function3;
import kotlin.Unit;
import kotlin.jvm.internal.Lambda;

import kotlin.jvm.internal.Intrinsics;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

public final class ActionCellOneLambda extends Lambda implements Function3 {
    /**
     * The single stateless instance that PreferenceSheetLambdas wraps, so no new lambda objects
     * are created per composition.
     */
    public static final ActionCellOneLambda INSTANCE = new ActionCellOneLambda();

    public ActionCellOneLambda() {
        super(3);
    }

    @Override
    public Object invoke(Object scope, Object composer, Object changed) {
        invoke((RowScope) scope, (Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }

    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    public final void invoke(RowScope rowScope, Composer composer, int changed) {
        Intrinsics.checkNotNullParameter(rowScope, "$this$SettingActionCell");
        // When the changed flags under mask 0x51 equal 16 and the composer permits skipping, the
        // earlier output is kept and the badge is not drawn again.
        if ((changed & 0x51) == 16 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                // This trace key must stay equal to the key used for this lambda in
                // PreferenceSheetLambdas.
                ComposerKt.traceEventStart(2022082192, changed, -1, "pdb.app.user.irl.preference.ComposableSingletons$IRLPreferenceSheetKt.lambda-1.<anonymous> (IRLPreferenceSheet.kt:340)");
            }
            // Passes a null modifier with trailing 1, unlike PersonalityRowLambda, which passes a
            // real modifier and 0.
            PremiumBannerKt.PremiumBadge(null, composer, 0, 1);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
    }
}
