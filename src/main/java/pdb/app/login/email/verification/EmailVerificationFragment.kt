/*
 * Shows the email verification step: on first creation it asks the view model to send a code to
 * the email from the navigation arguments. It then submits the typed code when the input reports
 * completion or when the continue button is tapped. The view model's loading flag drives the
 * blocking alert, locks the input and sets the button's loading state, and its resend flag clears
 * the input. The binding is resolved lazily from the fragment's view, so it is used only from
 * onViewCreated onward.
 */
package pdb.app.login.email.verification

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import pdb.app.base.ui.BaseFragment
import pdb.app.base.wigets.StateLayout
import pdb.app.base.wigets.VerificationCodeInput
import pdb.app.login.R
import pdb.app.login.databinding.FragmentEmailVerificationBinding
import unnamed.FragmentBindingDelegate
import unnamed.showImeDelayed

class EmailVerificationFragment :
    BaseFragment<EmailVerificationViewModel>(R.layout.fragment_email_verification, EmailVerificationViewModel::class.java),
    View.OnClickListener {

    // 根视图为 StateLayout 时绑定其内容视图
    private val binding by FragmentBindingDelegate { fragment: Fragment ->
        val root = fragment.requireView()
        if (root is StateLayout) {
            // Falls back to the whole root view when the state layout has no content view.
            FragmentEmailVerificationBinding.bind(root.findContentView() ?: fragment.requireView())
        } else {
            FragmentEmailVerificationBinding.bind(fragment.requireView())
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            pdb.app.base.R.id.nav_back -> findNavController().popBackStack()
            R.id.btnVerificationContinue -> {
                // A missing code ends the click with nothing submitted, and a repeated tap while a
                // request runs is dropped by submitCode's loading check.
                viewModel.submitCode(binding.codeInput.code ?: return)
            }
        }
    }

    /**
     * Kept on the fragment instance, not the view, so it outlives view recreation while the
     * fragment stays on the back stack.
     */
    private var codeRequested = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.navBar.setClickListener(this)
        binding.btnVerificationContinue.setOnClickListener(this)
        // The code is asked for only once per screen, not again when the view is recreated.
        if (savedInstanceState == null && !codeRequested) {
            codeRequested = true
            viewModel.requestCode(EmailVerificationFragmentArgs.fromBundle(requireArguments()).email)
        }
        binding.codeInput.also {
            it.onCompleteListener = object : VerificationCodeInput.OnCompleteListener {
                override fun onComplete(numberCode: String) {
                    // An empty code clears the button's loading state instead of submitting.
                    if (numberCode.isNullOrEmpty()) {
                        binding.btnVerificationContinue.setLoading(false)
                    } else {
                        binding.btnVerificationContinue.setLoading(true)
                        viewModel.submitCode(numberCode)
                    }
                }
            }

            it.focusCallback = {
                it.showImeDelayed(lifecycleScope, 100)
            }
        }

        viewModel.loading.observe(viewLifecycleOwner) {
            if (it) {
                showBlockAlert()
            } else {
                resetLoadingDialog()
            }
            // The input is locked while a request runs. The button shows loading while it runs
            // with a complete code, and leaves loading once it ends.
            binding.codeInput.isEnabled = !it
            binding.btnVerificationContinue.setLoading(it && binding.codeInput.isComplete)
        }
        binding.codeInput.focusEditText()?.also {
            it.showImeDelayed(lifecycleScope)
        }
        // Called on every view creation, unlike requestCode.
        viewModel.loadDeeplink(requireActivity())

        viewModel.resendEnabled.observe(viewLifecycleOwner) { enabled ->
            if (enabled) {
                binding.codeInput.clearText()
            }
        }
    }
}
