/*
 * Compose content for a lazy-list item that places a Spacer sized by the navigation-bar insets.
 * The three-argument invoke unboxes its arguments and forwards them to the typed invoke. The typed
 * invoke may skip recomposition and wraps its work in optional trace events.
 */
package unnamed;

import kotlin.Lazy;

import androidx.compose.foundation.layout.SpacerKt;
import androidx.compose.foundation.layout.WindowInsetsPadding_androidKt;
import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.Modifier;

public final class NavigationBarSpacerLambda extends LambdaBase implements Invokable3 {
    public static final NavigationBarSpacerLambda INSTANCE = new NavigationBarSpacerLambda();

    public NavigationBarSpacerLambda() {
        super(3);
    }

    @Override
    public Object invoke(Object lazyItemScope, Object composer, Object changed) {
        // changed arrives boxed as a Number and is unboxed to the int change flags that the typed
        // overload reads.
        invoke((LazyItemScope) lazyItemScope, (Composer) composer, ((Number) changed).intValue());
        return UnitValue.INSTANCE;
    }

    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    public final void invoke(LazyItemScope $this$item, Composer composer, int i) {
        RuntimeChecks.checkNotNullParameter($this$item, "$this$item");
        // nothing changed since the last composition: skip the group
        if ((i & 81) == 16 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            // The key -1997223437 is the same key SelectGroupMemberSheetSingletons uses when it
            // wraps this lambda.
            ComposerKt.traceEventStart(-1997223437, i, -1, "pdb.app.chat.groups.ComposableSingletons$SelectGroupMemberSheetKt.lambda-1.<anonymous> (SelectGroupMemberSheet.kt:173)");
        }
        // navigationBarsPadding on an otherwise empty Spacer gives it the size of the
        // navigation-bar insets.
        SpacerKt.Spacer(WindowInsetsPadding_androidKt.navigationBarsPadding(Modifier.Companion), composer, 0);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }
}
