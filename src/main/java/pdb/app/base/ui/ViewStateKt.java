/*
 * Builds PagingState values, each with a fixed LoadState, and folds a page into an accumulated
 * list. Most factories pass no items and differ only in the state, while stateFromList,
 * successState and noMoreState carry a list. stateFromList is the one factory that passes true as
 * the fourth argument; all the rest pass false. mergeInto is the consumer side: it clears the
 * caller's list when the state is a reset, appends the page's items, and returns the state the
 * screen should show. Every factory takes the Companion as a receiver and rejects null for it.
 */
package pdb.app.base.ui;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import unnamed.LoadState;

public abstract class ViewStateKt {
    public static final <T> PagingState<List<T>> stateFromList(PagingState.Companion companion, List<T> receiverList) {
        Intrinsics.checkNotNullParameter(companion, "<this>");
        // A null list is read as data not yet loaded and gives LOADING; any non-null list, even an
        // empty one, gives SUCCESS.
        if (receiverList == null) {
            return new PagingState<>(receiverList, LoadState.LOADING, 0L, true, null, 20, null);
        }
        return new PagingState<>(receiverList, LoadState.SUCCESS, 0L, true, null, 20, null);
    }

    /**
     * Bit 0 of i set means the list argument was left out, and null is used; obj is not read.
     */
    public static PagingState noMoreState$default(PagingState.Companion companion, List list, int i, Object obj) {
        if ((i & 1) != 0) {
            list = null;
        }
        return noMoreState(companion, list);
    }

    public static final <T> PagingState<List<T>> successState(PagingState.Companion $this$successState, List<T> data) {
        Intrinsics.checkNotNullParameter($this$successState, "<this>");
        Intrinsics.checkNotNullParameter(data, "data");
        return new PagingState<>(data, LoadState.SUCCESS, 0L, false, null, 28, null);
    }

    public static final <T> PagingState<List<T>> noMoreState(PagingState.Companion $this$noMoreState, List<T> list) {
        Intrinsics.checkNotNullParameter($this$noMoreState, "<this>");
        return new PagingState<>(list, LoadState.NO_MORE, 0L, false, null, 28, null);
    }

    public static final <T> PagingState<T> loadingState(PagingState.Companion $this$loadingState) {
        Intrinsics.checkNotNullParameter($this$loadingState, "<this>");
        return new PagingState<>(null, LoadState.LOADING, 0L, false, null, 29, null);
    }

    public static final <T> PagingState<T> errorState(PagingState.Companion $this$errorState) {
        Intrinsics.checkNotNullParameter($this$errorState, "<this>");
        return new PagingState<>(null, LoadState.ERROR, 0L, false, null, 29, null);
    }

    public static final <T> PagingState<T> noneState(PagingState.Companion $this$noneState) {
        Intrinsics.checkNotNullParameter($this$noneState, "<this>");
        return new PagingState<>(null, LoadState.NONE, 0L, false, null, 29, null);
    }

    public static final <T> PagingState<T> emptyState(PagingState.Companion $this$emptyState) {
        Intrinsics.checkNotNullParameter($this$emptyState, "<this>");
        return new PagingState<>(null, LoadState.EMPTY, 0L, false, null, 29, null);
    }

    public static final <T> PagingState<T> stateForResult(PagingState.Companion $this$stateForResult, boolean success) {
        Intrinsics.checkNotNullParameter($this$stateForResult, "<this>");
        // The result carries no items: a failure maps to ERROR, and a success maps to NONE rather
        // than SUCCESS.
        if (!success) {
            return new PagingState<>(null, LoadState.ERROR, 0L, false, null, 29, null);
        }
        return new PagingState<>(null, LoadState.NONE, 0L, false, null, 29, null);
    }

    public static final LoadState mergeInto(PagingState<? extends List<? extends Object>> pagingState, List<Object> receiverList) {
        Intrinsics.checkNotNullParameter(pagingState, "<this>");
        Intrinsics.checkNotNullParameter(receiverList, "receiverList");
        // Clearing comes before appending, so a reset page replaces what was there and any other
        // page is added to it.
        if (pagingState.isReset()) {
            receiverList.clear();
        }
        List items = pagingState.getItems();
        if (items != null) {
            receiverList.addAll(items);
        }
        // A NO_MORE page that leaves the list empty is reported as EMPTY; for example, a reset
        // NO_MORE state with null items clears the list and returns EMPTY, while the same state
        // after earlier pages returns NO_MORE.
        if (receiverList.isEmpty() && pagingState.getLoadState() == LoadState.NO_MORE) {
            return LoadState.EMPTY;
        }
        return pagingState.getLoadState();
    }
}
