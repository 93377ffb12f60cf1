package unnamed

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import pdb.app.base.ui.BaseActivity

/** The view an activity's screens go into: BaseActivity's fragment container, else the content view. */
private fun FragmentActivity.defaultContainerId(): Int =
    (this as? BaseActivity)?.fragmentContainerId ?: android.R.id.content

/**
 * Shows [fragment] as the activity's screen. Nothing happens once the state is saved, and a
 * fragment already added under [tag] is not added twice.
 */
fun FragmentActivity.addFragment(
    fragment: Fragment,
    containerId: Int = defaultContainerId(),
    tag: String? = fragment.javaClass.simpleName,
    transition: Int? = null,
    sharedElement: View? = null
) {
    val manager = supportFragmentManager
    if (manager.isStateSaved) {
        return
    }
    if (tag != null && manager.findFragmentByTag(tag) != null) {
        return
    }
    manager.beginTransaction().apply {
        transition?.let { setTransition(it) }
        sharedElement?.transitionName?.let { addSharedElement(sharedElement, it) }
        add(containerId, fragment, tag)
    }.commit()
}

fun FragmentActivity.commitFragment(
    fragment: Fragment,
    containerId: Int = defaultContainerId(),
    tag: String? = fragment.javaClass.simpleName,
    transition: Int? = null
) = addFragment(fragment, containerId, tag, transition)

/**
 * Opens [targetFragment] over this one in the same container: this one is hidden (or removed when
 * [replacePrevious]) and back returns to it when [addToBackStack].
 */
fun Fragment.addFragment(
    targetFragment: Fragment,
    addToBackStack: Boolean = true,
    replacePrevious: Boolean = false,
    containerId: Int = id
) {
    val manager = parentFragmentManager
    if (manager.isStateSaved) {
        return
    }
    val name = targetFragment.javaClass.simpleName
    manager.beginTransaction().apply {
        setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        if (replacePrevious) {
            replace(containerId, targetFragment, name)
        } else {
            add(containerId, targetFragment, name)
            hide(this@addFragment)
        }
        if (addToBackStack) {
            addToBackStack(name)
        }
    }.commit()
}
