package unnamed

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private const val REENABLE_DELAY_MS = 500L

/** Disables this view against repeated taps and enables it again shortly after, while [lifecycle] lives. */
fun View.enableAfterDelay(lifecycle: Lifecycle) {
    isEnabled = false
    lifecycle.coroutineScope.launch {
        delay(REENABLE_DELAY_MS)
        isEnabled = true
    }
}

@JvmName("enableViewAfterDelay")
fun enableAfterDelay(view: View, lifecycle: Lifecycle) = view.enableAfterDelay(lifecycle)
