package io.getstream.chat.android.state.utils

import androidx.lifecycle.Observer
import unnamed.Event
import unnamed.EventValues

/**
 * The observed type is nullable, so null emissions also reach onChanged.
 */
public class EventObserver<T> : Observer<T?> {
    /** Event handling is not available here; every call fails. */
    public fun handleEvent(event: Event<T?>?) {
        throw NullPointerException()
    }

    public override fun onChanged(value: T?) {
        EventValues.consume(value)
        handleEvent(null)
    }
}
