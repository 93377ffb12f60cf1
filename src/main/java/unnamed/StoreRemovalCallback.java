/*
 * On success, finishes the returned PendingTask, then removes the key from the resolved
 * RecordStore. Failures do nothing, so the entry stays.
 */
package unnamed;

public final class StoreRemovalCallback implements ResultCallback {
    public final String key;
    public final RecordStore store;

    public StoreRemovalCallback(RecordStore recordStore, String str) {
        this.key = str;
        this.store = recordStore;
    }

    @Override
    public final void onFailure(Throwable th) {
    }

    @Override
    public final void onSuccess(Object obj) {
        ((PendingTask) obj).finish();
        RecordStore.resolve(this.store).remove(this.key);
    }
}
