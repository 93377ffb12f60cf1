/*
 * Singleton provider of signal type 0 whose collect returns an already completed result holding
 * the empty signal.
 */
package unnamed;

public final class EmptyProvider implements SignalProvider {
	public static final EmptyProvider INSTANCE = new EmptyProvider();

	@Override
	public final int signalType() {
		return 0;
	}

	@Override
	public final PendingResult collect() {
		return PendingResults.immediate(EmptySignal.INSTANCE);
	}
}
