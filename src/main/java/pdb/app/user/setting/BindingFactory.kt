package pdb.app.user.setting

import android.view.View

import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

import pdb.app.base.wigets.StateLayout
import pdb.app.user.databinding.FragmentSettingCustomizeTabsBinding

// Binds to the content view when the root is a StateLayout, otherwise to the root view itself.
internal class BindingFactory : (Fragment) -> FragmentSettingCustomizeTabsBinding {
    override fun invoke(fragment: Fragment): FragmentSettingCustomizeTabsBinding {
        // requireView throws when the fragment has no view, so this must run only while the view
        // exists.
        val view: View = fragment.requireView()
        return if (view is StateLayout) {
            // A null content view falls back to binding the root.
            FragmentSettingCustomizeTabsBinding.bind(
                view.findContentView() ?: fragment.requireView()
            )
        } else {
            FragmentSettingCustomizeTabsBinding.bind(fragment.requireView())
        }
    }

}
