package unnamed

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * Shows fragment as the activity's content (or in containerId), in place of what was there.
 */
fun FragmentActivity.showFragment(fragment: Fragment, tag: String? = null, containerId: Int = android.R.id.content) {
    if (supportFragmentManager.isStateSaved) return
    supportFragmentManager.beginTransaction()
        .replace(containerId, fragment, tag)
        .commit()
}
