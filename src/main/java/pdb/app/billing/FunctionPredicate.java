/*
 * Adapts a Kotlin one-argument function to a java.util.function.Predicate; test casts the result
 * to Boolean and unboxes it, so a null result throws NullPointerException.
 */
package pdb.app.billing;

import java.util.function.Predicate;

import kotlin.jvm.functions.Function1;

public final class FunctionPredicate implements Predicate {

    public final Function1 function;

    public FunctionPredicate(Function1 function) {
        this.function = function;
    }

    @Override
    public final boolean test(Object p0) {
        return (Boolean) this.function.invoke(p0);
    }
}
