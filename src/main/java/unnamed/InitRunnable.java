/*
 * A Runnable that runs the loader's static load for its owning loader and stores the outcome in
 * that loader's result field.
 */
package unnamed;

public final class InitRunnable implements Runnable {
    public final AsyncLoader owner;

    public InitRunnable(AsyncLoader loader) {
        this.owner = loader;
    }

    @Override
    public final void run() {
        AsyncLoader loader = this.owner;
        loader.result = AsyncLoader.load(loader);
    }
}
