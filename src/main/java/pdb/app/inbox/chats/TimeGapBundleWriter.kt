package pdb.app.inbox.chats

import android.os.Bundle

internal class TimeGapBundleWriter(
    private val millis: Long,
) : Function1<Bundle, Unit> {

    // Tracked gap is reported in seconds
    override fun invoke(bundle: Bundle) {
        // Integer division truncates, so 1999 ms is written as 1.
        bundle.putLong("time_gap", millis/1000)
    }
}
