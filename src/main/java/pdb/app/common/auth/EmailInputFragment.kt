/*
 * Collects an email address and enables the Next button only while the text matches an email
 * pattern. Pressing Next opens EmailCodeVerifyFragment with this fragment's own arguments plus the
 * typed address under "codee". An address passed in under "codee" prefills the field. With the
 * "downloadData" tag, that address is locked and Next is enabled straight away.
 */
package pdb.app.common.auth

import unnamed.colorOf
import unnamed.withArgs
import unnamed.navigateBack
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import pdb.app.base.R
import pdb.app.common.BaseUserNoStateFragment
import pdb.app.common.databinding.FragmentEmailInputBinding
import unnamed.FragmentUtils
import unnamed.ViewBindingProperty
import unnamed.setDimmedEnabled
import unnamed.setTextKeepCursor
import unnamed.showImeDelayed
import java.util.regex.Pattern

class EmailInputFragment : BaseUserNoStateFragment<EmailBindOrVerifyViewModel>(
    pdb.app.common.R.layout.fragment_email_input,
    EmailBindOrVerifyViewModel::class.java,
    true,
), View.OnClickListener {

    private val viewBinding = ViewBindingProperty(EmailInputBinder())
    private val binding: FragmentEmailInputBinding
        get() = viewBinding.getValue(this, ::binding) as FragmentEmailInputBinding

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.nav_back -> {
                navigateBack()
            }

            R.id.common_ok -> {
                // Hides this fragment and adds the verify screen, passing this fragment's id.
                FragmentUtils.hideAndAddFragment(this,
                    EmailCodeVerifyFragment().withArgs {
                        // This copies "tag" and any old "codee" first, so the next line must come
                        // after it to overwrite "codee" with the typed address.
                        putAll(this@EmailInputFragment.arguments)
                        putString("codee", binding.editEmail.editableText.toString())
                    }, id)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val nextView = binding.appTopBar.addLoadingText(
            R.id.common_ok,
            getString(pdb.app.wording.R.string.common_next),
            0
        )
        binding.appTopBar.setClickListener(this)
        nextView.background = null
        nextView.textView.setTextColor(colorOf(R.color.pbdgreen_04))
        // Next starts dimmed until the watcher sees a matching address.
        nextView.setDimmedEnabled(false)
        val codee = requireArguments().getString("codee")
        binding.editEmail.setTextKeepCursor(codee)
        // Both conditions must hold: a non-empty prefilled address and the "downloadData" tag.
        if (!codee.isNullOrEmpty()) {
            if (requireArguments().getString("tag") == "downloadData") {
                binding.editEmail.isEnabled = false
                binding.editEmail.isFocusable = false
                // The watcher is attached later, so the prefilled text never passes through it,
                // and Next has to be enabled here by hand.
                nextView.setDimmedEnabled(true)
            }
        }
        val emailPattern =
            Pattern.compile(".+@([\\da-z](-[\\da-z])?)+(\\.{1,2}[a-z]+)+$")
        binding.editEmail.addTextChangedListener(EmailTextWatcher(nextView, emailPattern))
        binding.editEmail.showImeDelayed(lifecycleScope)
    }

}
