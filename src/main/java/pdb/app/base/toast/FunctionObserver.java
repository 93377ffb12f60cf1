/*
 * Adapts a Kotlin one-argument function to a lifecycle Observer, forwarding each changed value to
 * it. Equality and hashing follow the wrapped function, so two wrappers around the same function
 * count as the same observer.
 */
package pdb.app.base.toast;

import androidx.lifecycle.Observer;

import kotlin.jvm.functions.Function1;
import unnamed.FunctionDelegate;
import unnamed.FunctionDelegateProvider;
import kotlin.jvm.internal.Intrinsics;

public final class FunctionObserver<T> implements Observer<T>, FunctionDelegateProvider {
    public final Function1 function;

    public FunctionObserver(Function1 function) {
        Intrinsics.checkNotNullParameter(function, "function");
        this.function = function;
    }

    @Override
    public FunctionDelegate getFunctionDelegate() {
        return this.function;
    }

    @Override
    public void onChanged(T t) {
        this.function.invoke(t);
    }

    @Override
    public boolean equals(Object other) {
        // Any object that is both an Observer and a FunctionDelegateProvider with an equal
        // delegate is equal to this one, whatever its class.
        return (other instanceof Observer) && (other instanceof FunctionDelegateProvider) && Intrinsics.areEqual(getFunctionDelegate(), ((FunctionDelegateProvider) other).getFunctionDelegate());
    }

    @Override
    public int hashCode() {
        return getFunctionDelegate().hashCode();
    }
}
