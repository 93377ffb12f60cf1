/*
 * Creates the trending-search binding for a fragment's view, unwrapping a StateLayout root to its
 * content view first.
 */
package pdb.app.search.home

import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import pdb.app.base.wigets.StateLayout
import pdb.app.search.databinding.FragmentHomeTrendingSearchBinding
import kotlin.jvm.functions.Function1
import unnamed.LambdaBase

class ViewBinder : LambdaBase<ViewBinding>(1), Function1<Fragment, ViewBinding> {

    override fun invoke(fragment: Fragment): ViewBinding {
        // requireView throws when the fragment has no view, so this must run only after the view
        // is created.
        val view = fragment.requireView()
        // A StateLayout root wraps the real content; bind to that when it exists.
        return if (view is StateLayout) {
            // A null content view falls back to binding the StateLayout root itself.
            val contentView: View = view.findContentView() ?: fragment.requireView()
            FragmentHomeTrendingSearchBinding.bind(contentView)
        } else {
            FragmentHomeTrendingSearchBinding.bind(fragment.requireView())
        }
    }
}
