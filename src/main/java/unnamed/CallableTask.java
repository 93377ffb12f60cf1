/*
 * Adapts a Callable to the FutureTaskRunner base: runTask invokes it, describeTask reports its
 * toString, and a successful result is stored in the owning TaskFuture through setValue.
 */
package unnamed;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public final class CallableTask extends FutureTaskRunner {
	private final Callable callable;
	final TaskFuture owner;

	public CallableTask(TaskFuture owner, Callable callable, Executor executor) {
		super(owner, executor);
		this.owner = owner;
		this.callable = callable;
	}

	@Override
	public final Object runTask() throws Exception {
		return this.callable.call();
	}

	@Override
	public final String describeTask() {
		return this.callable.toString();
	}

	@Override
	public final void onTaskSuccess(Object result) {
		this.owner.setValue(result);
	}
}
