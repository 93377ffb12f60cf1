/*
 * Holds the six composable lambdas the preference sheet reuses: two action-cell badges, a
 * personality row and three spacers. The static initializer creates each one once by wrapping a
 * stateless lambda singleton with composableLambdaInstance and a fixed key. Callers read them
 * through the getters, so every composition shares the same instances.
 */
package unnamed;

import kotlin.jvm.functions.Function3;

import androidx.compose.runtime.internal.ComposableLambdaKt;

public final class PreferenceSheetLambdas {
    public static final PreferenceSheetLambdas INSTANCE;
    public static Function3 actionCellLambda1;
    public static Function3 actionCellLambda2;
    public static Function3 personalityRowLambda;
    public static Function3 spacerLambda1;
    public static Function3 spacerLambda2;
    public static Function3 spacerLambda3;

    static {
        INSTANCE = new PreferenceSheetLambdas();
        // Each key equals the one the wrapped lambda passes to traceEventStart, for example
        // 2022082192 for ActionCellOneLambda. The false argument is the tracked flag.
        actionCellLambda1 = ComposableLambdaKt.composableLambdaInstance(2022082192, false, ActionCellOneLambda.INSTANCE);
        actionCellLambda2 = ComposableLambdaKt.composableLambdaInstance(1373899089, false, ActionCellTwoLambda.INSTANCE);
        // The personality row and spacers take LazyItemScope while the action cells take RowScope,
        // so each lambda fits only its own slot.
        personalityRowLambda = ComposableLambdaKt.composableLambdaInstance(-1703870691, false, PersonalityRowLambda.INSTANCE);
        spacerLambda1 = ComposableLambdaKt.composableLambdaInstance(-1807326060, false, SpacerOneLambda.INSTANCE);
        spacerLambda2 = ComposableLambdaKt.composableLambdaInstance(2083510200, false, SpacerTwoLambda.INSTANCE);
        spacerLambda3 = ComposableLambdaKt.composableLambdaInstance(-2042202381, false, SpacerThreeLambda.INSTANCE);
    }

    public final Function3 getActionCellLambda1() {
        return actionCellLambda1;
    }

    public final Function3 getActionCellLambda2() {
        return actionCellLambda2;
    }

    public final Function3 getPersonalityRowLambda() {
        return personalityRowLambda;
    }

    public final Function3 getSpacerLambda1() {
        return spacerLambda1;
    }

    public final Function3 getSpacerLambda2() {
        return spacerLambda2;
    }

    public final Function3 getSpacerLambda3() {
        return spacerLambda3;
    }
}
