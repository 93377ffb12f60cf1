/*
 * Lazily obtains an engine from the provider and keeps a chain of pending futures in the shared
 * task field. Each listener registration replaces task with a future chained on the previous one,
 * so a request built afterwards waits on every registration made before it. Every public method
 * calls ensureInitialized first, so the chain always starts from the engine future.
 */
package unnamed;

public final class ActiveViewBridge {
    public PendingFuture task;
    public final EngineProvider provider;

    public ActiveViewBridge(EngineProvider provider) {
        this.provider = provider;
    }

    public final void ensureInitialized() {
        if (this.task == null) {
            SettableResult future = new SettableResult();
            this.task = future;
            // On success the future is completed with the obtained engine; on failure the callback
            // receives the same future.
            this.provider.obtain(null).then(future::set, new JavascriptEngineCallback(future));
        }
    }

    public final EngineRequest createHandleUpdate(String command, InputConverter input, OutputConverter output) {
        ensureInitialized();
        return new EngineRequest(task, "google.afma.activeView.handleUpdate", input, output);
    }

    public final void addListener(String name, MessageHandler handler) {
        ensureInitialized();
        this.task = FutureChains.chainAsync(this.task, new AddListenerFunction(name, handler), AdExecutors.callbackExecutor);
    }

    public final void addListenerOnce(String name, MessageHandler handler) {
        ensureInitialized();
        this.task = FutureChains.chain(this.task, new AddListenerOnceFunction(name, handler), AdExecutors.callbackExecutor);
    }
}
