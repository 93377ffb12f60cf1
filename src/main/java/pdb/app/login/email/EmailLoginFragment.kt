/*
 * Collects an email address, forwards each edit to EmailLoginViewModel, and mirrors its debounced
 * validation result on the continue button. The continue button and the Enter key lead to the
 * verification screen with the email as an argument. Before navigating, the fragment adds that
 * navigation action to the graph at runtime if it is missing. A clear icon appears while the input
 * has non-blank text.
 */
package pdb.app.login.email

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavAction
import androidx.navigation.fragment.findNavController
import pdb.app.base.ui.BaseFragment
import pdb.app.base.wigets.StateLayout
import pdb.app.login.R
import pdb.app.login.databinding.FragmentEmailLoginBinding
import pdb.app.login.email.verification.EmailVerificationFragmentArgs
import unnamed.Analytics3
import unnamed.ViewBindingProperty
import unnamed.bindWithDelay
import unnamed.hideKeyboard

class EmailLoginFragment : BaseFragment<EmailLoginViewModel>(
    R.layout.fragment_email_login,
    EmailLoginViewModel::class.java
), View.OnClickListener {

    // 页面根布局为StateLayout时绑定其内容视图
    private val binding by ViewBindingProperty { fragment: Fragment ->
        val root = fragment.requireView()
        // If the content view is null, the root itself is bound.
        if (root is StateLayout) {
            FragmentEmailLoginBinding.bind(root.findContentView() ?: fragment.requireView())
        } else {
            FragmentEmailLoginBinding.bind(fragment.requireView())
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.btnEmailContinue.setOnClickListener(this)
        binding.btnEmailGoogle.setOnClickListener(this)
        binding.etEmailInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(s: Editable?) {
                // 当前fragment的view未被销毁
                if (this@EmailLoginFragment.view != null) {
                    binding.ivClearInput.visibility = if (s?.isNotBlank() == true) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                    // Every edit, including an empty one, is sent for validation.
                    viewModel.submitEmail(s?.toString())
                }
            }
        })
        binding.root.setOnClickListener {
            binding.etEmailInput.hideKeyboard()
        }
        binding.ivClearInput.setOnClickListener(this)
        binding.etEmailInput.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN && viewModel.validationFlow.value) {
                binding.btnEmailContinue.performClick()
                true
            } else {
                false
            }
        }
        launch {
            viewModel.validationFlow.collect {
                // The button's active state follows each validation result, starting with false
                // before any input.
                binding.btnEmailContinue.setActive(it)
            }
        }
        binding.etEmailInput.bindWithDelay(viewModel.viewModelScope)
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            pdb.app.base.R.id.nav_back -> {
                findNavController().popBackStack()
            }

            R.id.btnEmailContinue -> {
                val email = binding.etEmailInput.text.toString()
                // Blank input does nothing, even if the button was triggered some other way.
                if (email.isBlank()) return
                // 添加到导航中
                if (findNavController().graph.getAction(R.id.loginActionToVerification) == null) {
                    findNavController().graph.putAction(
                        R.id.loginActionToVerification,
                        NavAction(R.id.login_email_verification_fragment)
                    )
                }
                Analytics3.track("emailLoginEmailSubmit") {
                    putString("email", email)
                }
                // The email reaches the verification screen through its generated args bundle.
                findNavController().navigate(
                    R.id.loginActionToVerification,
                    EmailVerificationFragmentArgs(email).toBundle()
                )
            }

            R.id.ivClearInput -> {
                // Clearing the text triggers afterTextChanged, which hides this icon and submits
                // the empty text.
                binding.etEmailInput.setText("")
            }
        }
    }
}
