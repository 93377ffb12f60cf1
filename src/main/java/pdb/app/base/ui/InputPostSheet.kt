/*
 * Base bottom sheet around a single text input with a length limit. onCreateView inflates the
 * binding, and onViewCreated wires the post and gallery buttons and attaches an
 * InputLengthWatcher. From then on, every text change updates the post button, the character
 * counter and both callbacks. Subclasses supply onCancel and onInputChanged. Callers set hint,
 * submitListener and textChangeListener before the view is created, since hint is read only in
 * onViewCreated and both listeners are cleared in onDestroyView.
 */
package pdb.app.base.ui

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.SpannedString
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.text.color
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import pdb.app.base.R
import pdb.app.base.databinding.ViewCommentInputBarBinding
import pdb.app.base.wigets.PBDTextView
import unnamed.DensityUtils
import unnamed.FragmentUtils
import unnamed.SubmitPayload
import unnamed.showImeDelayed

abstract class InputPostSheet(
    private val maxLength: Int,
) : BaseBottomSheetDialogFragment(false) {
    var binding: ViewCommentInputBarBinding? = null
    var hint = ""
    var submitListener: ((SubmitPayload) -> Unit)? = null
    var textChangeListener: ((String) -> Unit)? = null

    class InputLengthWatcher(
        private val binding: ViewCommentInputBarBinding,
        private val sheet: InputPostSheet,
        private val showLimitInputCount: Int,
    ) : TextWatcher {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
        override fun afterTextChanged(editable: Editable?) {
            binding.tvPost.run {
                // Blank or whitespace-only text, or text longer than maxLength, disables posting
                // and dims the button to 0.3 alpha.
                isEnabled = !editable.isNullOrBlank() && editable.length <= sheet.maxLength
                alpha = if (isEnabled) 1F else 0.3F
            }
            val inputLength = editable?.length ?: 0
            // onInputChanged sees the new text before the counter is updated, while
            // textChangeListener fires only at the end.
            sheet.onInputChanged(editable.toString())
            // With maxLength 500 the threshold is 450, so the counter appears at 450 characters.
            // If maxLength is below 50, the threshold is negative and the counter shows even when
            // the input is empty.
            if (inputLength >= showLimitInputCount) {
                // The bottom padding grows to make room for the counter only when the counter goes
                // from hidden to visible, so repeated edits don't reapply it.
                if (binding.tvCount.isVisible.not()) {
                    binding.etInput.updatePadding(
                        bottom = DensityUtils.dpToPx(36, sheet.requireContext())
                    )
                }
                binding.tvCount.isVisible = true
                binding.tvCount.text = inputLength.let {
                    // At or past the limit, only the count is drawn in the sematic_error colour,
                    // as in 500/500 or 512/500.
                    if (it >= sheet.maxLength) {
                        SpannedString(
                            PBDTextView.SafeSpannableStringBuilder(rangeInvalidAction = {}).apply {
                                color(FragmentUtils.getColor(sheet, R.color.sematic_error)) {
                                    append(it.toString())
                                }
                                append("/").append(sheet.maxLength.toString())
                            }
                        )
                    } else {
                        "${it}/${sheet.maxLength}"
                    }
                }
            } else if (binding.tvCount.isVisible && inputLength < showLimitInputCount) {
                binding.tvCount.isVisible = false
                binding.etInput.updatePadding(
                    bottom = DensityUtils.dpToPx(6, sheet.requireContext())
                )
            }

            sheet.textChangeListener?.invoke(editable.toString())
        }
    }

    fun showInputKeyboard() {
        // Does nothing until onCreateView has set binding.
        val c = binding?.etInput ?: return
        c.showImeDelayed(lifecycleScope, 150)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // binding is non-null here because onCreateView assigned it just before.
        binding!!.run {
            etInput.hint = hint

            tvPost.setOnClickListener {
                submit()
            }

            ivGallery.setOnClickListener {
                onCancel()
            }
            rvImages.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)

            etInput.addTextChangedListener(InputLengthWatcher(this, this@InputPostSheet, maxLength - 50))
        }
    }

    abstract fun onCancel()

    abstract fun onInputChanged(text: String)

    open fun submit() {
        // Sends the raw text with null as the second SubmitPayload argument, then closes the sheet
        // even if no listener is set.
        submitListener?.invoke(SubmitPayload(binding!!.etInput.editableText.toString(), null))

        dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // ADJUST_RESIZE shrinks the window when the keyboard opens, which keeps the input bar
            // above the keyboard.
            window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ViewCommentInputBarBinding.inflate(layoutInflater, container, false).also {
            binding = it
        }.root
    }

    override fun setBottomPadding(padding: Int) = Unit

    override fun onDestroyView() {
        super.onDestroyView()
        textChangeListener = null
        submitListener = null
    }

    override fun getPeekHeight(): Int {
        return resources.displayMetrics.heightPixels
    }
}
