/*
 * Base for fused subscriptions whose queue side is only drained through poll, since both offer
 * overloads throw; subclasses supply cancel, request, clear, isEmpty, poll and requestFusion, and
 * the inherited AtomicLong value serves as shared numeric state.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicLong;

public abstract class AbstractFusionSubscription extends AtomicLong implements FusionQueue {
    private static final long serialVersionUID = -6671519529404341862L;

    @Override
    public abstract void cancel();

    @Override
    public abstract void request(long n);

    @Override
    public abstract void clear();

    @Override
    public abstract boolean isEmpty();

    @Override
    public final boolean offer(Object value) {
        throw new UnsupportedOperationException("Should not be called!");
    }

    public final boolean offer(Object first, Object second) {
        throw new UnsupportedOperationException("Should not be called!");
    }

    @Override
    public abstract Object poll() throws Exception;

    @Override
    public abstract int requestFusion(int mode);
}
