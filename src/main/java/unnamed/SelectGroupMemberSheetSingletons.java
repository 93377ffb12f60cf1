/*
 * Holds one shared composable lambda instance for the navigation-bar spacer item, created once
 * when the class loads.
 */
package unnamed;

import androidx.compose.runtime.internal.ComposableLambdaKt;

public final class SelectGroupMemberSheetSingletons {
    public static final SelectGroupMemberSheetSingletons INSTANCE = new SelectGroupMemberSheetSingletons();

    public static Invokable3 lambda1 = ComposableLambdaKt.composableLambdaInstance(-1997223437, false, NavigationBarSpacerLambda.INSTANCE);

    public final Invokable3 getLambda1() {
        return lambda1;
    }
}
