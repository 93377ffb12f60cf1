/*
 * Shows a verification code as a row of separate boxes while all typing goes into one transparent
 * EditText that covers the whole view. The hidden field is child 0 and the boxes are children
 * 1..boxCount. A text watcher copies each character of the hidden field into its box, swaps the
 * box backgrounds and, once the field is full, disables the children and notifies
 * onCompleteListener. onMeasure spreads the boxes evenly across the measured width, and onLayout
 * places them left to right using the padding it computed.
 */
package pdb.app.base.wigets

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.view.get
import pdb.app.base.R

@Suppress("SpellCheckingInspection", "MemberVisibilityCanBePrivate")
class VerificationCodeInput(context: Context, attrs: AttributeSet?) : ViewGroup(context, attrs) {
    /**
     * Read once from attributes in init and never changed after that; it sets both the number of
     * boxes and the length limit of the hidden field.
     */
    var boxCount = 4
        private set
    /**
     * Default of 120 px, used when the attribute is missing; the same holds for childHeight.
     */
    var childWidth = 120
        private set
    var childHeight = 120
        private set
    /**
     * Starts from the attribute, but onMeasure overwrites it whenever it can spread the boxes
     * across a known width.
     */
    var childHorizontalPadding = 14
        private set
    var childVerticalPadding = 14
        private set
    var codeTextSize = 12
        private set
    var codeTextColor = Color.BLACK
        private set
    var cursorDrawable: Drawable? = null
        private set
    var boxBgFocus: Drawable? = null
        private set
    var boxBgNormal: Drawable? = null
        private set
    /**
     * Holds one of the INPUT_TYPE_* constants; the attribute default is INPUT_TYPE_NUMBER.
     */
    var inputType = 0
        private set

    var onCompleteListener: OnCompleteListener? = null
    /**
     * Called with the hidden field on every touch down that reaches this view.
     */
    var focusCallback: ((EditText) -> Unit)? = null

    /**
     * Always child 0 once setupViews has run; every loop over the boxes starts at index 1 for this
     * reason.
     */
    private var editText: EditText? = null

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.VerificationCodeInput)
        boxCount = a.getInt(R.styleable.VerificationCodeInput_box, 4)
        cursorDrawable = a.getDrawable(R.styleable.VerificationCodeInput_cursor_drawable)
        childHorizontalPadding = a.getDimension(R.styleable.VerificationCodeInput_child_h_padding, 0f).toInt()
        childVerticalPadding = a.getDimension(R.styleable.VerificationCodeInput_child_v_padding, 0f).toInt()
        boxBgFocus = a.getDrawable(R.styleable.VerificationCodeInput_box_bg_focus)
        boxBgNormal = a.getDrawable(R.styleable.VerificationCodeInput_box_bg_normal)
        inputType = a.getInt(R.styleable.VerificationCodeInput_inputType, INPUT_TYPE_NUMBER)
        childWidth = a.getDimension(R.styleable.VerificationCodeInput_child_width, childWidth.toFloat()).toInt()
        childHeight = a.getDimension(R.styleable.VerificationCodeInput_child_height, childHeight.toFloat()).toInt()
        codeTextSize = a.getDimensionPixelSize(R.styleable.VerificationCodeInput_code_text_size, 12)
        codeTextColor = a.getColor(R.styleable.VerificationCodeInput_code_text_color, Color.BLACK)

        a.recycle()
        // Must run after the attributes are read, because it sizes and styles the boxes from the
        // values above.
        setupViews()
    }

    val code: String?
        get() = editText?.text?.toString()

    val isComplete: Boolean
        get() {
            val text = editText?.text ?: return false
            // The length filter keeps the text at boxCount characters or fewer, so equality means
            // the field is full.
            return text.length == boxCount
        }

    /**
     * 清屏，各框内容将被清空，输入状态**获得焦点并被启用**
     */
    fun clearText() {
        // Setting empty text fires the watcher, which blanks every box; only the hidden field is
        // re-enabled, and the boxes stay disabled as they were created.
        editText?.setText("")
        editText?.isEnabled = true
        editText?.requestFocus()
    }

    /**
     * 请求输入框焦点
     *
     * @return 承载输入的 EditText
     */
    fun focusEditText(): EditText? {
        editText?.requestFocus()
        return editText
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // 按下时将输入框交给焦点回调
        if (ev?.action == MotionEvent.ACTION_DOWN && focusCallback != null) {
            focusCallback!!(editText!!)
        }
        // The event is still dispatched normally after the callback runs.
        return super.dispatchTouchEvent(ev)
    }

    private fun setupViews() {
        editText = EditText(context).apply {
            // A fully transparent field is still focusable and receives keyboard input, while the
            // boxes drawn over it show the text.
            alpha = 0f
            requestFocus()
        }
        addView(editText)
        editText?.maxEms
        editText?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // id start from 1
                for (index in 1 until childCount) {
                    val view = getChildAt(index) as CodeView
                    // Box n shows character n-1; for example, with text "12" box 2 shows "2", and
                    // boxes 3 and 4 get no character and are cleared.
                    val char = s?.getOrNull(index - 1)
                    val isExists = char != null
                    // Filled boxes get the focus background and empty ones get the normal
                    // background.
                    setBoxBackground(view, isExists)
                    if (!isExists) {
                        view.editText.setText("")
                    } else {
                        view.editText.setText(char.toString())
                    }
                }
                if (s != null) {
                    // At the first edit that reaches boxCount characters every child is disabled and
                    // then the listener is notified, so an answer it takes at once can enable them again.
                    // Without a listener nothing is disabled. clearText re-enables the hidden field.
                    val complete = s.length >= boxCount && onCompleteListener != null
                    if (complete) {
                        isEnabled = false
                        onCompleteListener!!.onComplete(s.toString())
                    }
                }
            }
        })
        val filters = arrayOfNulls<InputFilter>(1)
        // Caps the hidden field at boxCount characters, so pasted or typed input past that length
        // is cut off.
        filters[0] = InputFilter.LengthFilter(boxCount)
        editText?.filters = filters as Array<InputFilter>
        when (inputType) {
            INPUT_TYPE_TEXT -> editText?.inputType = InputType.TYPE_CLASS_TEXT
            INPUT_TYPE_NUMBER -> editText?.inputType = InputType.TYPE_CLASS_NUMBER
            INPUT_TYPE_PHONE -> editText?.inputType = InputType.TYPE_CLASS_PHONE
            // Password mode keeps the default input class and only masks the characters.
            INPUT_TYPE_PASSWORD -> editText?.transformationMethod = PasswordTransformationMethod.getInstance()
        }
        // The loop index is the child position, so boxes take indices 1..boxCount right after the
        // hidden field; it is also used as each box's view id.
        for (index in 1..boxCount) {
            val codeView = this.codeView
            val codeEditText = codeView.editText
            setBoxBackground(codeView, false)
            codeEditText.background = null
            codeEditText.setTextColor(codeTextColor)
            codeEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, codeTextSize.toFloat())
            codeEditText.gravity = Gravity.CENTER
            codeEditText.id = index
            codeEditText.clearFocus()
            // Boxes are disabled so that they never take input themselves; only the hidden field
            // does.
            codeEditText.isEnabled = false
            codeEditText.setEms(1)
            if (inputType == INPUT_TYPE_PASSWORD) codeEditText.transformationMethod = PasswordTransformationMethod.getInstance()
            // These params replace the ones CodeView sets on itself, so each box is childWidth
            // wide with a height that wraps its content.
            addView(codeView, index, LayoutParams(childWidth, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
    }

    private fun getScreenWidth() = resources.displayMetrics.widthPixels

    override fun generateLayoutParams(attrs: AttributeSet): LayoutParams {
        return LinearLayout.LayoutParams(context, attrs)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val length = childCount
        var result = measuredWidth
        if (result == ViewGroup.LayoutParams.MATCH_PARENT) {
            result = getScreenWidth()
        }
        // Only the boxes are measured here; the hidden field gets its size from onLayout.
        for (index in 1 until length) {
            val childAt = getChildAt(index)
            measureChild(childAt, widthMeasureSpec, heightMeasureSpec)
        }
        // child default width same as child 1
        val childCount: Int = length - 1
        if (childCount > 0) {
            val codeView = getChildAt(1)
            val childMeasureWidth = codeView.measuredWidth
            if (result != ViewGroup.LayoutParams.WRAP_CONTENT && childCount > 1 &&
                MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED
            ) {
                // Spreads the boxes evenly across the width: for example, 600 px wide with 4 boxes
                // of 120 px gives (600 - 480) / 3 = 40 px between boxes.
                childHorizontalPadding = (result - childMeasureWidth * childCount) / (childCount - 1)
            }
            // Adds the vertical padding above and below, matching the top offset used in onLayout.
            val childMeasureHeight = codeView.measuredHeight + childVerticalPadding * 2
            setMeasuredDimension(
                resolveSize(
                    childMeasureWidth * childCount + childHorizontalPadding * (childCount - 1),
                    widthMeasureSpec
                ), resolveSize(childMeasureHeight, heightMeasureSpec)
            )
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val childCount = childCount
        get(0).layout(0, 0, r - l, b - t)
        for (index in 1 until childCount) {
            val childView = getChildAt(index).apply {
                visibility = VISIBLE
            }
            val childWidth = childView.measuredWidth
            val childHeight = childView.measuredHeight
            // Boxes are spaced by their width plus the gap; for example, box 3 with a width of 120
            // and a gap of 40 starts at 2 * 160 = 320.
            val cLeft: Int = (index - 1) * (childWidth + childHorizontalPadding)
            val cTop = childVerticalPadding
            val cRight = cLeft + childWidth
            val cBottom = cTop + childHeight
            childView.layout(cLeft, cTop, cRight, cBottom)
        }
    }

    private fun setBoxBackground(view: View, isFocus: Boolean) {
        // 未聚焦时使用普通背景，聚焦时使用聚焦背景
        val shouldSetNormal = boxBgNormal != null && !isFocus
        if (shouldSetNormal) {
            view.background = boxBgNormal
        } else {
            val setFocus = boxBgFocus != null && isFocus
            if (setFocus) {
                view.background = boxBgFocus
            }
        }
    }

    override fun setEnabled(enabled: Boolean) {
        // Only the children change; this includes the hidden field, which stops the user from
        // typing after completion.
        for (index in 0 until childCount) {
            getChildAt(index).isEnabled = enabled
        }
    }

    private val codeView: CodeView
        get() = CodeView(context, childWidth, childHeight)

    class CodeView(context: Context, width: Int, height: Int) : FrameLayout(context) {

        val editText: EditText = EditText(context)

        init {
            layoutParams = LayoutParams(width, height)
            val editTextParams = LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER
            }
            addView(editText, editTextParams)
        }

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            // 宽度取输入框高度的 40/48
            editText.measure(widthMeasureSpec, heightMeasureSpec)
            val originHeightMeasurement = editText.measuredHeight
            // For example, if the inner field is measured at 96 px tall, the box is measured at 80
            // px wide.
            val equivalentSizeHeight = (originHeightMeasurement * 40 / 48f).toInt()
            val putToLayoutHeightMeasureSpec = MeasureSpec.makeMeasureSpec(equivalentSizeHeight, MeasureSpec.EXACTLY)
            super.onMeasure(putToLayoutHeightMeasureSpec, heightMeasureSpec)

        }
    }

    /**
     * 输入满格时回调
     */
    interface OnCompleteListener {
        fun onComplete(result: String)
    }

    companion object {
        /**
         * These values are the ones the inputType attribute is matched against in setupViews.
         */
        const val INPUT_TYPE_NUMBER = 0
        const val INPUT_TYPE_TEXT = 1
        const val INPUT_TYPE_PHONE = 2
        const val INPUT_TYPE_PASSWORD = 3
    }
}
