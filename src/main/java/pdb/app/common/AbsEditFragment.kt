/*
 * Base for user-scoped edit screens. It adds a confirm button to the top bar and keeps that button
 * enabled only while the edit text passes an optional extra check and is non-blank, unless empty
 * input is allowed. It also pads the content by the keyboard height. setupAppTopBar stores the
 * button in confirmView, which updateConfirmEnabled then toggles, so calling updateConfirmEnabled
 * before setup does nothing. onViewCreated picks paddingTarget before the base setup runs.
 */
package pdb.app.common

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.lifecycle.ViewModel
import pdb.app.base.wigets.AppTopBar
import pdb.app.base.wigets.LoadingTextView
import unnamed.bindTextCounter
import unnamed.getChildAtOrNull

abstract class AbsEditFragment<T: UserViewModel>(
    @LayoutRes layoutResId: Int,
    vm: Class<out ViewModel>,
    activityModel: Boolean
) : BaseUserFragment<T>(layoutResId, vm, activityModel), View.OnClickListener {

    /**
     * When true, blank or empty text still enables confirm. It is read on every text change, so a
     * new value takes effect at the next edit.
     */
    private var allowEmpty: Boolean = false
    var confirmView: View? = null
    var paddingTarget: View? = null
    var maxLength: Int = Int.MAX_VALUE

    var textView: TextView? = null

    override fun onKeyboardChanged(height: Int, visible: Boolean) {
        super.onKeyboardChanged(height, visible)
        // Keeps the content above the keyboard
        paddingTarget?.setPadding(paddingTarget!!.paddingLeft, paddingTarget!!.paddingTop, paddingTarget!!.paddingRight, height)
    }

    fun isAllowEmpty() = allowEmpty

    fun setAllowEmpty(value: Boolean) {
        allowEmpty = value
    }
    
    fun setupAppTopBar(
        appTopBar: AppTopBar,
        editText: EditText,
        confirmText: String = getString(pdb.app.wording.R.string.common_confirm),
        b: (() -> Boolean)? = null
    ) : LoadingTextView {
        appTopBar.setClickListener(this)
        val tv = appTopBar.addLoadingText(pdb.app.base.R.id.appTopBarConfirm, confirmText)
        // The button starts disabled and dimmed, and it is only re-evaluated after the first text
        // change.
        tv.isEnabled = false
        tv.alpha = 0.3f

        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                // The callback b runs only when it is non-null and runs before the blank check.
                // Example: with b null, allowEmpty false and text "  ", isNullOrBlank is true, so
                // confirm stays disabled.
                val enabled = (b == null || b())
                                && (isAllowEmpty() || !s.isNullOrBlank())
                updateConfirmEnabled(enabled)
            }
        })
        this.confirmView = tv
        return tv
    }

    fun setupCounter(textView: TextView, editText: EditText, maxLength: Int) {
        this.maxLength = maxLength
        this.textView = textView
        textView.bindTextCounter(editText, maxLength)
    }

    fun updateConfirmEnabled(enabled: Boolean) {
        confirmView?.let {
            it.isEnabled = enabled
            // Alpha is derived from the enabled state: 1 when enabled, and the same 0.3 used at
            // setup when disabled.
            it.alpha = if (it.isEnabled) 1f else 0.3f
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Falls back to stateLayout itself when it has no first child.
        paddingTarget = stateLayout.getChildAtOrNull(0) ?: stateLayout
        super.onViewCreated(view, savedInstanceState)
        view.setOnClickListener(this)
    }
}
