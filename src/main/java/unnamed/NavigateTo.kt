package unnamed

import androidx.fragment.app.Fragment

/** Opens [fragment] on top of this one, in the same container, with back returning here. */
fun Fragment.navigateTo(fragment: Fragment) {
    val containerId = (view?.parent as? android.view.View)?.id ?: return
    parentFragmentManager.beginTransaction()
        .add(containerId, fragment, fragment.javaClass.simpleName)
        .addToBackStack(fragment.javaClass.simpleName)
        .commitAllowingStateLoss()
}
