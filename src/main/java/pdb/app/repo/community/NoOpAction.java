/*
 * A stateless zero-argument function that does nothing and returns Unit; its shared INSTANCE is
 * handed to the text builder in usernameWithMbti.
 */
package pdb.app.repo.community;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

public final class NoOpAction extends Lambda implements Function0 {
    public static final NoOpAction INSTANCE = new NoOpAction();

    public NoOpAction() {
        super(0);
    }

    public final void doNothing() {
    }

    @Override
    public Object invoke() {
        doNothing();
        return Unit.INSTANCE;
    }
}
