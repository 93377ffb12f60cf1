package unnamed

import androidx.fragment.app.Fragment

/** Goes back as the system back button would, from inside a fragment. */
fun Fragment.handleBackPressed() {
    activity?.onBackPressedDispatcher?.onBackPressed()
}
