/*
 * Shows a settings screen with a switch for whether the user's region is shown, starting from the
 * loaded user info. While the screen is open, the switch value is only kept in shown. It goes
 * through the view model once, when the view is destroyed.
 */
package pdb.app.user.appsetting

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import pdb.app.base.R
import pdb.app.base.wigets.StateLayout
import pdb.app.base.wigets.Switcher
import pdb.app.common.BaseUserFragment
import pdb.app.user.R as UserR
import pdb.app.user.databinding.FragmentManageCountryBinding
import unnamed.FragmentUtils
import unnamed.ViewBindingProperty

class ManageCountryFragment : BaseUserFragment<ManageCountryViewModel>(
    UserR.layout.fragment_manage_country,
    ManageCountryViewModel::class.java
), View.OnClickListener {

    // inside a StateLayout the binding is bound to its content view
    private val binding by ViewBindingProperty { fragment: Fragment ->
        val root = fragment.requireView()
        if (root is StateLayout) {
            FragmentManageCountryBinding.bind(root.findContentView() ?: fragment.requireView())
        } else {
            FragmentManageCountryBinding.bind(fragment.requireView())
        }
    }

    /**
     * Null until the switch is tapped. Toggling back to the starting value still leaves it
     * non-null, so the value is sent anyway.
     */
    private var shown: Boolean? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val ctx = requireContext()
        val switcher = Switcher(ctx)
        binding.navBack.setClickListener(this)
        // Missing user info or a missing region counts as not shown.
        val checked = userContext.ensureUserInfo().value?.region?.shown == true
        switcher.setChecked(checked)
        binding.settingShowCountry.addChildView(switcher)
        switcher.setOnClickListener { v ->
            switcher.toggle()
            shown = switcher.checked
        }
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.nav_back) {
            FragmentUtils.handleBackPressed(this)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Returns early when the switch was never tapped, so no request is sent.
        viewModel.updateShown(shown ?: return)
    }
}
