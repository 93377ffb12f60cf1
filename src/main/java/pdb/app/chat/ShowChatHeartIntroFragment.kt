/*
 * Shows a bottom sheet with a heart progress indicator and optional title and description text
 * taken from the user config. newInstance stores the progress under the "codee" argument, and
 * onViewCreated reads it back. Tapping anywhere on the root view dismisses the sheet.
 */
package pdb.app.chat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import pdb.app.base.ui.BaseBottomSheetDialogFragment
import pdb.app.chat.databinding.FragmentShowChatHeartIntroBinding
import pdb.app.common.UserContext
import unnamed.withArgs

class ShowChatHeartIntroFragment : BaseBottomSheetDialogFragment(true) {
    private var binding: FragmentShowChatHeartIntroBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return FragmentShowChatHeartIntroBinding.inflate(inflater, container, false).also { binding = it }.root
    }

    override fun setBottomPadding(padding: Int) {
        // Do nothing.
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.setOnClickListener(::onCloseClicked)

        // The binding is assigned in onCreateView, which runs before onViewCreated.
        val binding = binding!!
        // The 0.5 fallback applies only when there are no arguments. If a bundle exists without
        // the key, getFloat returns 0.0.
        binding.heartProgress.progress = arguments?.getFloat("codee") ?: 0.5f

        val heartConfig = UserContext.get().userConfigState.value.chatConfig?.friendshipIndicatorConfig
        val tempConfig = heartConfig?.wording
        // The layout's own text stays unless the config supplies a non-null value.
        tempConfig?.title?.let {
            binding.title.text = it
        }
        tempConfig?.description?.let {
            binding.description.text = it
        }
    }

    private fun onCloseClicked(view: View) {
        // This variant avoids the exception a plain dismiss throws after the state is saved.
        dismissAllowingStateLoss()
    }

    companion object {
        fun newInstance(progress: Float): ShowChatHeartIntroFragment {
            return ShowChatHeartIntroFragment().withArgs {
                putFloat("codee", progress)
            } as ShowChatHeartIntroFragment
        }
    }
}
