package pdb.app.login.welcome

import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import kotlinx.coroutines.launch
import pdb.app.base.toast.AppToast
import pdb.app.login.R
import pdb.app.login.databinding.FragmentWelcomeLoginBinding
import pdb.app.wording.R as WordingR

/**
 * The first login page: Google sign-in, the way to the email code login, and the privacy check
 * both need.
 */
class WelcomeLoginFragment : Fragment(R.layout.fragment_welcome_login) {

    // Shared with LoginActivity, which shows the loading state and the reactivation dialog.
    private val viewModel: WelcomeLoginViewModel by activityViewModels()

    private var binding: FragmentWelcomeLoginBinding? = null

    private val googleSignInLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            // A failed or cancelled sign-in also carries its status, which the manager reports.
            result.data?.let { viewModel.handleSignInResult(it) }
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = FragmentWelcomeLoginBinding.bind(view)
        this.binding = binding
        viewModel.loadDeeplink(requireActivity())

        binding.tvPrivacy.setText(WordingR.string.login_privacy)
        binding.layoutCheck.setOnClickListener {
            it.isSelected = !it.isSelected
        }
        binding.loginMore.setOnClickListener {
            binding.loginMoreLayout.isVisible = !binding.loginMoreLayout.isVisible
        }
        binding.loginWithGoogle.setOnClickListener { loginWithGoogle() }
        binding.loginDirect.setOnClickListener { loginWithGoogle() }
        binding.loginWithEmail.setOnClickListener {
            if (checkPrivacy()) {
                findNavController().navigate(R.id.loginActionWithEmail)
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.loading.collect { binding.layoutLoading.isVisible = it }
            }
        }
    }

    private fun loginWithGoogle() {
        if (!checkPrivacy()) return
        googleSignInLauncher.launch(viewModel.getSignInIntent(requireContext()))
    }

    /**
     * Login goes on only once the privacy policy and terms are ticked.
     */
    private fun checkPrivacy(): Boolean {
        val checked = binding?.layoutCheck?.isSelected == true
        if (!checked) {
            AppToast.newBuilder().setText(WordingR.string.login_check_privacy_tips).show()
        }
        return checked
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }
}
