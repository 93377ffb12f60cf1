package pdb.app.base.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import pdb.app.base.R

/**
 * Adds fragment to the activity's fragment container (once per class) and shows it; with a
 * backStackName the step is put on the back stack.
 */
fun FragmentActivity.showFragment(
    fragment: Fragment,
    containerId: Int = R.id.fragment_container,
    backStackName: String? = fragment.javaClass.simpleName,
) {
    val fm = supportFragmentManager
    if (fm.isStateSaved) return
    val tag = fragment.javaClass.simpleName
    val transaction = fm.beginTransaction()
    val existing = fm.findFragmentByTag(tag)
    if (existing == null) {
        transaction.add(containerId, fragment, tag)
    }
    transaction.show(existing ?: fragment)
    if (!backStackName.isNullOrEmpty()) {
        transaction.addToBackStack(backStackName)
    }
    transaction.commit()
}
