package unnamed

import android.os.Bundle
import androidx.fragment.app.Fragment

/**
 * Sets new arguments filled by block and returns the fragment.
 */
fun <T : Fragment> T.withArguments(block: Bundle.() -> Unit): T {
    arguments = Bundle().apply(block)
    return this
}
