/*
 * Asks for a birth year as four one-digit number fields in a row, with a title above them and a
 * warning text below. Typing a digit moves focus to the next field. Backspace in an empty field
 * moves focus to the previous one. When all four fields hold a digit, onInputDone receives the
 * joined four-character year. clearInputs empties the fields and hides the keyboard. Focus is
 * requested on the first field at construction.
 */
package pdb.app.onboarding.widgets

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import pdb.app.base.R
import pdb.app.base.wigets.PBDEditTextView
import pdb.app.base.wigets.PBDTextView
import unnamed.alpha
import unnamed.dp
import unnamed.getColorCompat
import unnamed.hideKeyboard
import unnamed.launchInScope

class OnboardingBirthView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = -1
) : LinearLayout(context, attributeSet, style) {

    private val digitInput1 = PBDEditTextView(context)
    private val digitInput2 = PBDEditTextView(context)
    private val digitInput3 = PBDEditTextView(context)
    private val digitInput4 = PBDEditTextView(context)

    /**
     * Receives the year only once it has exactly four characters, for example "1990".
     */
    var onInputDone: ((birthYear: String) -> Unit)? = null

    init {
        orientation = LinearLayout.VERTICAL

        val titleView = PBDTextView(context)
        titleView.apply {
            textSize = 20f
            setFontWeight(600)
            setTextColor(context.getColorCompat(R.color.white))
            setText(pdb.app.wording.R.string.onboarding_birth_year)
        }
        addView(titleView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.CENTER_HORIZONTAL
        })

        val inputContainer = LinearLayout(context)
        inputContainer.orientation = LinearLayout.HORIZONTAL

        val inputs = listOf(
            digitInput1, digitInput2, digitInput3, digitInput4
        )
        inputs.forEachIndexed { index, input ->
            input.apply {
                textSize = 20f
                background = ContextCompat.getDrawable(context, pdb.app.onboarding.R.drawable.bg_onboarding_birth_input)
                inputType = InputType.TYPE_CLASS_NUMBER
                // Each field holds at most one character, which is what lets a joined length of 4
                // mean all four fields are filled.
                filters = arrayOf(InputFilter.LengthFilter(1))
                minWidth = 36.dp
                minHeight = 44.dp
                gravity = Gravity.CENTER
                setTextColor(context.getColorCompat(R.color.white))
                setHintTextColor(context.getColorCompat(R.color.white).alpha(0.3f))
                hint = "Y"
                setPadding(14.5.dp, 12.dp, 14.5.dp, 12.dp)
                addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                    // Emptying a field, whether by backspace or by clearInputs, does nothing here,
                    // so neither the focus nor the callback changes.
                    override fun afterTextChanged(s: Editable?) {
                        if (!s.isNullOrEmpty()) {
                            clearFocus()
                            // For the last field, index 3 looks up index 4, which getOrNull turns
                            // into null, so focus is cleared and not moved.
                            inputs.getOrNull(index + 1)?.requestFocus()
                            // Joins all four fields on every edit. With "1", "9", "9" and an empty
                            // last field the result is "199", length 3, so nothing fires. Typing
                            // "0" into the last field gives "1990" and the callback runs. Editing
                            // any field again while all four are full fires it again.
                            val value = inputs.joinToString("") { it.text?.toString() ?: "" }
                            if (value.length == 4) {
                                this@OnboardingBirthView.onInputDone?.invoke(value)
                            }
                        }
                    }
                })
                // The listener only steps back on a backspace in an empty field. Otherwise it
                // returns false, so the normal deletion still happens.
                setOnKeyListener { view, keyCode, event ->
                    handleBackspace(this, inputs, index, view, keyCode, event)
                }
            }

            inputContainer.addView(input, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.CENTER_VERTICAL
                marginStart = 8.dp
                marginEnd = marginStart
            })
        }

        addView(inputContainer, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.CENTER_HORIZONTAL
            topMargin = 56.dp
        })

        val warningView = PBDTextView(context)
        warningView.textSize = 12f
        warningView.setTextColor(context.getColorCompat(R.color.sematic_error))
        warningView.setText(pdb.app.wording.R.string.onboarding_birth_year_warning)
        addView(warningView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.CENTER_HORIZONTAL
            topMargin = 20.dp
        })
        digitInput1.requestFocus()
    }

    /**
     * Setting null text empties each field, and the watcher ignores empty text, so clearing never
     * triggers onInputDone.
     */
    fun clearInputs() {
        digitInput4.setText(null)
        digitInput3.setText(null)
        digitInput2.setText(null)
        digitInput1.setText(null)
        digitInput1.hideKeyboard()
    }

    fun bindLifecycle(lifecycle: Lifecycle) {
        digitInput1.launchInScope(lifecycle.coroutineScope)
    }

    companion object {
        fun handleBackspace(
            digitInput: PBDEditTextView,
            inputs: List<PBDEditTextView>,
            index: Int,
            view: View,
            keyCode: Int,
            event: KeyEvent?
        ): Boolean {
            // The check accepts key-down or a null event but ignores key-up, so a single key press
            // steps back only once. In the first field, index - 1 is -1, so getOrNull gives null
            // and focus is simply cleared. Returning true consumes the key event.
            if (keyCode == KeyEvent.KEYCODE_DEL
                && event?.action != KeyEvent.ACTION_UP
                && digitInput.text.isNullOrEmpty()) {
                digitInput.clearFocus()
                inputs.getOrNull(index - 1)?.requestFocus()
                return true
            }
            return false
        }
    }
}
