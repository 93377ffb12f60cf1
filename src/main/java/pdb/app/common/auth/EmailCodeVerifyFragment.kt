/*
 * Shows the email code entry screen for the address passed under "codee" and the request tag
 * passed under "tag". On view creation it asks the shared view model to send a code, then submits
 * the typed code for verification once the input reports completion. Two collectors watch the view
 * model: one mirrors the loading state onto the top-bar button and the code input, and the other
 * pops this fragment once a result carrying the same tag arrives. The collectors get this fragment
 * so they can reach binding, which is why binding is internal.
 */
package pdb.app.common.auth

import unnamed.launchInScope
import unnamed.navigateBack
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import pdb.app.base.R
import pdb.app.base.wigets.VerificationCodeInput
import pdb.app.common.BaseUserNoStateFragment
import pdb.app.common.databinding.FragmentEmailCodeVerifyBinding
import unnamed.FragmentUtils
import unnamed.ViewBindingProperty
import unnamed.lazyNone
import unnamed.showImeDelayed

class EmailCodeVerifyFragment : BaseUserNoStateFragment<EmailBindOrVerifyViewModel>(
    pdb.app.common.R.layout.fragment_email_code_verify,
    EmailBindOrVerifyViewModel::class.java,
    true,
), View.OnClickListener {

    private val viewBinding = ViewBindingProperty(EmailCodeVerifyBinder())
    /**
     * Internal so LoadingStateCollector can reach codeInput; it is only valid while the view
     * exists.
     */
    internal val binding: FragmentEmailCodeVerifyBinding
        get() = viewBinding.getValue(this, ::binding) as FragmentEmailCodeVerifyBinding
    private val email by lazyNone {
        // Read lazily on first use, and the `!!` throws if the arguments lack "codee".
        requireArguments().getString("codee")!!
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.nav_back -> {
                navigateBack()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The OK slot gets empty text, so the added view acts only as a loading indicator; onClick
        // handles only nav_back.
        val nextView = binding.appTopBar.addLoadingText(R.id.common_ok, "", 0)
        // Throws if no "tag" argument was passed.
        val fromTag = requireArguments().getString("tag")!!
        // Only the exact tag "downloadData" gives true, and the same flag goes to both
        // sendEmailCode and verifyEmailCode.
        val todo = if (fromTag == "downloadData") true else false
        // This runs on every onViewCreated, so each time the view is created a new code request is
        // made.
        viewModel.sendEmailCode(email, todo)
        binding.appTopBar.setClickListener(this)
        nextView.background = null

        binding.codeInput.onCompleteListener = object : VerificationCodeInput.OnCompleteListener {
            override fun onComplete(inputContent: String) {
                // An empty completion is ignored, which makes the later `!!` unable to fail.
                if (!inputContent.isNullOrEmpty()) {
                    viewModel.verifyEmailCode(
                        fromTag,
                        email,
                        inputContent!!,
                        todo
                    )
                }
            }

        }
        // Each time the input moves focus, the keyboard is shown again after 100 ms.
        binding.codeInput.focusCallback = {
            it.showImeDelayed(lifecycleScope, 100)
        }
        // The call is skipped when focusEditText() returns null.
        binding.codeInput.focusEditText()?.showImeDelayed(lifecycleScope)
        // Mirror the loading state on the OK button and the code input
        launchInScope {
            viewModel.loadStateFlow.collect(LoadingStateCollector(nextView, this@EmailCodeVerifyFragment))
        }
        // Leave once the result for this request tag arrives
        launchInScope {
            viewModel.resultStateFlow.collect(TagResultCollector(fromTag, this@EmailCodeVerifyFragment))
        }
    }

}
