package unnamed

import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

/** The fragment's view binding made by [bind] from its view, kept until the view is destroyed. */
fun <T : ViewBinding> Fragment.viewBinding(bind: (View) -> T): ViewBindingProperty<Fragment, T> =
    ViewBindingProperty { fragment -> bind(fragment.requireView()) }
