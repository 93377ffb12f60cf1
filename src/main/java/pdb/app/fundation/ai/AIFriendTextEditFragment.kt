/*
 * Builds the input and save button in code and stacks them on the inflated layout, whose rule
 * hints start hidden. newInstance stores the field type, the friend id and the starting text in
 * the arguments, and the fragment reads them back from there on every use. Save trims the text and
 * hands it to the activity-scoped ManageAIFriendViewModel. The page pops itself only when
 * onSubmitClick returns true. In every other case the button reacts to uiState through
 * LoadStateCollector, which is collected for as long as the view lives.
 */
package pdb.app.fundation.ai

import android.os.Bundle
import android.text.InputFilter
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import pdb.app.base.wigets.LoadingTextView
import pdb.app.fundation.databinding.FragmentAiFriendInfoEditBinding

/**
 * Edits one text field of an AI friend (name, bio, profession or secret instruction). Confirm
 * hands the text to the shared ManageAIFriendViewModel; an unsaved friend keeps it locally and
 * the page closes at once, a saved one closes once the server took it.
 */
class AIFriendTextEditFragment : Fragment() {

    /**
     * maxLength becomes an InputFilter.LengthFilter, so typing or pasting stops at the limit, for
     * example at 32 characters for Name.
     */
    enum class Type(val maxLength: Int) {
        Name(32),
        Bio(500),
        Profession(64),
        Instruction(1000),
    }

    companion object {
        /**
         * id and text may be null; a null text opens an empty field.
         */
        fun newInstance(type: Type, id: String?, text: String?): AIFriendTextEditFragment {
            return AIFriendTextEditFragment().apply {
                arguments = Bundle().apply {
                    putString("type", type.name)
                    putString("id", id)
                    putString("text", text)
                }
            }
        }
    }

    lateinit var binding: FragmentAiFriendInfoEditBinding
        private set

    private val viewModel by activityViewModels<ManageAIFriendViewModel>()

    /**
     * A missing "type" argument falls back to Name, while a name that matches no constant makes
     * valueOf throw IllegalArgumentException.
     */
    private val type: Type
        get() = Type.valueOf(requireArguments().getString("type") ?: Type.Name.name)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentAiFriendInfoEditBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = requireContext()
        val input = EditText(context).apply {
            setText(requireArguments().getString("text").orEmpty())
            filters = arrayOf(InputFilter.LengthFilter(type.maxLength))
            gravity = Gravity.TOP or Gravity.START
            // Name gets a single-line minimum height, and the longer fields get four lines.
            minLines = if (type == Type.Name) 1 else 4
        }
        val btnConfirm = LoadingTextView(context).apply {
            textView.text = getString(pdb.app.wording.R.string.common_save)
        }
        val column = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(input, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            addView(btnConfirm, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        // Index 0 makes the column the first child, so the layout's own children are drawn above
        // it.
        binding.root.addView(column, 0, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        // The rule hints show again only after a failed save.
        binding.tvLetterLimit.isVisible = false
        binding.tvTypeLimit.isVisible = false
        binding.tvChoose.isVisible = false

        btnConfirm.setOnClickListener {
            val text = input.text?.toString()?.trim().orEmpty()
            // Text made only of whitespace trims to empty and is ignored just like an empty field.
            if (text.isEmpty()) return@setOnClickListener
            val keptLocally = viewModel.onSubmitClick(type, requireArguments().getString("id"), text)
            if (keptLocally) {
                parentFragmentManager.popBackStack()
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // The collector runs in the view lifecycle scope and is cancelled when the view is
            // destroyed, so it never touches a dead button.
            viewModel.uiState.collect(LoadStateCollector(btnConfirm, this@AIFriendTextEditFragment))
        }
    }
}
