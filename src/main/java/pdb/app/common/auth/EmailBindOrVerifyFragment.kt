/*
 * Shows a bottom sheet that hosts either an email entry step or a code verification step, chosen
 * from its arguments, inside a container as tall as the sheet's peek height. newInstance packs the
 * code and request tag into the arguments and shows the sheet itself. onViewCreated passes those
 * arguments to the chosen child, then watches EmailBindOrVerifyViewModel's result flow and closes
 * the sheet when a result carries a message.
 */
package pdb.app.common.auth

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.FragmentManager
import pdb.app.base.R
import pdb.app.base.ui.BaseBottomSheetDialogFragment
import unnamed.getViewModel
import unnamed.launchInLifecycle
import unnamed.showChildFragment
import unnamed.withArgs

class EmailBindOrVerifyFragment : BaseBottomSheetDialogFragment() {

    companion object {
        fun newInstance(
            fm: FragmentManager,
            requestTag: String,
            code: String?,
        ) = EmailBindOrVerifyFragment().apply {
            arguments = Bundle().also {
                it.putString("codee", code)
                it.putString("tag", requestTag)
            }
            // The factory shows the dialog itself, so callers get back an instance that is already
            // on screen.
            show(fm, "EmailBindOrVerifyFragment")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = FrameLayout(requireContext()).apply {
        id = R.id.fragment_container
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            getPeekHeight()!!
        )
    }

    /**
     * Padding requests from the base sheet are ignored.
     */
    override fun setBottomPadding(padding: Int) = Unit

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val code = requireArguments().getString("codee")
        // The child fragments get the same arguments as this dialog
        if (code.isNullOrEmpty() || requireArguments().getString("tag") == "downloadData")
            showChildFragment(tag = "emailInput") {
                EmailInputFragment().withArgs { putAll(this@EmailBindOrVerifyFragment.arguments) }
            }
        else
            showChildFragment(tag = "codeVerify") {
                EmailCodeVerifyFragment().withArgs { putAll(this@EmailBindOrVerifyFragment.arguments) }
            }
        launchInLifecycle {
            getViewModel(EmailBindOrVerifyViewModel::class.java, true).resultStateFlow.collect { result ->
                if (!result.message.isNullOrEmpty()) dismiss()
            }
        }
    }
}
