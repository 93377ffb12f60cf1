/*
 * Draws a premium badge inside a second row-scoped settings action cell, shared as one composable
 * lambda that PreferenceSheetLambdas registers under key 1373899089. The boxed invoke unboxes its
 * arguments for the typed invoke. That invoke skips when unchanged, or draws the badge between
 * optional trace markers, just as ActionCellOneLambda does under its own key.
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

public final class ActionCellTwoLambda extends Lambda implements Function3 {
    /**
     * The single stateless instance wrapped by PreferenceSheetLambdas and shared by every
     * composition.
     */
    public static final ActionCellTwoLambda INSTANCE = new ActionCellTwoLambda();

    public ActionCellTwoLambda() {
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
        // If the changed flags under mask 0x51 equal 16 and the composer allows skipping, the
        // previous output is reused and nothing is emitted.
        if ((changed & 0x51) == 16 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                // Trace key 1373899089 matches this lambda's registration key in
                // PreferenceSheetLambdas, and the two must change together.
                ComposerKt.traceEventStart(1373899089, changed, -1, "pdb.app.user.irl.preference.ComposableSingletons$IRLPreferenceSheetKt.lambda-2.<anonymous> (IRLPreferenceSheet.kt:363)");
            }
            PremiumBannerKt.PremiumBadge(null, composer, 0, 1);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
    }
}
