package unnamed

import androidx.fragment.app.Fragment
import pdb.app.base.R

/**
 * Shows the child fragment under tag, made by creator the first time, and puts the step on the
 * child back stack.
 */
fun Fragment.showChildFragment(
    containerViewId: Int = R.id.fragment_container,
    tag: String,
    creator: () -> Fragment,
) {
    val existing = childFragmentManager.findFragmentByTag(tag)
    val transaction = childFragmentManager.beginTransaction()
    if (existing != null) {
        transaction.show(existing)
    } else {
        val created = creator()
        transaction.add(containerViewId, created, tag).show(created)
    }
    transaction.addToBackStack(tag).commit()
}
