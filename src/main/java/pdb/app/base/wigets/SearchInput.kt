/*
 * A rounded search field built from an inflated layout holding the edit text, clear icon and
 * search icon, with an optional search-context chip inserted after the first child and an optional
 * cancel label appended at the end. Text changes update the clear icon and call textWatcher, and,
 * unless ignoreTextChanges is set, pass the trimmed query to continuousInputChangedListener at
 * once and hand debouncedInputChangedListener to a debouncer that is cancelled on detach. The
 * search IME action reports the query to searchStartedListener. The fill is a rounded rect drawn
 * with paint in dispatchDraw, so background colors set on this view go to paint rather than to a
 * real background.
 */
package pdb.app.base.wigets

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.isVisible

import com.bumptech.glide.Glide

import pdb.app.base.R
import pdb.app.base.common.SearchContext
import pdb.app.base.ui.PDBImageView

import unnamed.DebouncedRunner
import unnamed.clipToRoundedOutline
import unnamed.dpToFloatPx
import unnamed.dpToPx
import unnamed.dpToPxWithContext
import unnamed.getColorCompat
import unnamed.moveCursorToEnd
import unnamed.removeFromParent

class SearchInput @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = -1,
) : LinearLayout(context, attributeSet, style) {

    companion object

    // 输入框
    val editText: EditText

    // 关闭 ICON
    private val clearIcon: ImageView
    private val searchIcon: PDBImageView

    // 在键盘输入事件触发发起搜索回调
    var debouncedInputChangedListener: TextChangeListener? = null
    /**
     * Called on every accepted text change with the trimmed query, before the debounced call is
     * scheduled.
     */
    var continuousInputChangedListener: TextChangeListener? = null

    // 搜索回调
    var searchStartedListener: SearchListener? = null

    // 是否忽略输入框内部输入
    private var ignoreTextChanges = false
    /**
     * Built with 300L; it schedules the debounced listener's calls and is cancelled in
     * onDetachedFromWindow.
     */
    private val debouncer = DebouncedRunner(300L)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Shared by the outline clip and the rect drawn in dispatchDraw, so both use the same corners.
     */
    private val cornerRadius = dpToFloatPx(10, context)

    /**
     * 为 true 时禁用输入框并清除焦点，否则启用输入框并请求焦点
     */
    var disableInput: Boolean = false
        set(value) {
            field = value
            // This flag is also what onInterceptTouchEvent returns, so while true touches stop
            // reaching the children.
            if (value) {// 停用输入框
                editText.isEnabled = false
                editText.clearFocus()
            } else {// 打开输入框
                editText.isEnabled = true
                editText.requestFocus()
            }
        }
    var disableWithAlpha: Boolean = false
        set(value) {
            field = value
            // Also sets disableInput, so dimming disables and intercepts as well; the dim reaches
            // a context view only if one exists at that moment.
            disableInput = value
            if (value) {
                searchIcon.alpha = 0.3f
                editText.alpha = 0.3f
                searchContextView?.alpha = 0.3f
            } else {
                searchIcon.alpha = 1f
                editText.alpha = 1f
                searchContextView?.alpha = 1f
            }
        }

    /**
     * Raw text, untrimmed, unlike the private query the listeners receive.
     */
    val inputText: String
        get() = editText.text.toString()
    var textWatcher: ((Editable?) -> Unit)? = null

    private var searchContextView: SearchContextView? = null
    var onClearClick: (() -> Unit)? = null

    var searchContext: SearchContext? = null
        private set

    private var pendingBackgroundColor: Int? = null

    init {
        orientation = HORIZONTAL
        // Both attributes are read before inflation because notFocusable picks the layout; recycle
        // runs in finally even if a read throws.
        val attr = context.obtainStyledAttributes(attributeSet, R.styleable.SearchInput)
        var notFocusable = false
        var hint: String? = null
        try {
            notFocusable = attr.getBoolean(R.styleable.SearchInput_notFocusable, false)
            hint = attr.getString(R.styleable.SearchInput_searchHint)
        } finally {
            attr.recycle()
        }
        LayoutInflater.from(context).inflate(
            if (notFocusable) R.layout.view_comment_search_input_no_ime else R.layout.view_comment_search_input,
            this,
            true
        )
        // Both layouts must provide the input, ivClear and ivSearch ids for these lookups to fill
        // the non-null fields.
        editText = findViewById(R.id.input)
        clearIcon = findViewById(R.id.ivClear)
        searchIcon = findViewById(R.id.ivSearch)
        clipToRoundedOutline(cornerRadius)
        if (hint != null) {
            editText.setHint(hint)
        }
        paint.color = context.getColorCompat(R.color.sematic_search)
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // The clear icon shows only when there is a non-blank character: text of only
                // spaces keeps it hidden.
                clearIcon.isVisible = !s.isNullOrBlank()
                textWatcher?.invoke(s)
            }
        })
        clearIcon.setOnClickListener {
            // Setting empty text fires both watchers, so listeners get an empty query before
            // onClearClick runs.
            editText.setText("")
            onClearClick?.invoke()
        }

        // 可能这时候背景色设置比较早
        pendingBackgroundColor?.let { paint.color = it }
        pendingBackgroundColor = null

        // 输入框文字变化回调
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                if (ignoreTextChanges) {
                    return
                }

                // A null Editable falls back to the trimmed edit text; otherwise, for example, "
                // cat " becomes "cat".
                val query = if (s == null) this@SearchInput.query else s.trim().toString()

                val instantListener = continuousInputChangedListener
                instantListener?.onQueryChanged(query)

                // Only the debounced listener goes through the debouncer; the continuous one
                // already got the same query.
                debouncer.runDebounced {
                    debouncedInputChangedListener?.onQueryChanged(query)
                }
            }
        })

        // 软键盘输入事件监听
        editText.setOnEditorActionListener { v, actionId, event ->
            // 点击了搜索按钮
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // 发起搜索回调
                searchStartedListener?.onSearchSubmitted(query)
                // Returning true consumes the search action; other actions return false and get
                // default handling.
                true
            } else {
                false
            }
        }
    }

    fun setSearchContent(searchContext: SearchContext) {
        this.searchContext = searchContext
        // The chip is created once and reused; clearSearchContent drops it so the next call builds
        // a new one.
        if (searchContextView == null) {
            val svc = SearchContextView(context)
            val layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
            ).apply {
                gravity = Gravity.CENTER_VERTICAL
                marginStart = dpToPx(4)
            }
            // Index 1 puts the chip right after the layout's first child rather than at the end of
            // the row.
            addView(svc, 1, layoutParams)
            searchContextView = svc
        }

        searchContextView!!.apply {
            text.text = searchContext.text
            // Glide, bound to the chip view, loads the icon into the chip's image.
            Glide.with(this).asDrawable().load(searchContext.icon)
                .into(icon)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancels any work still held by the debouncer.
        debouncer.cancel()
    }

    override fun dispatchDraw(canvas: Canvas) {
        // The fill stops at the cancel label's left edge while it is visible: with width 360 and
        // tvCancel.left 290 the rect spans 0 to 290 and the label sits on no fill; otherwise it
        // spans the full width.
        val drawWidth = tvCancel.let { view: TextView? ->
            if (view != null && view.isVisible) {
                view.left
            } else {
                width
            }
        }
        canvas.drawRoundRect(0f, 0f, drawWidth.toFloat(), height.toFloat(), cornerRadius, cornerRadius, paint)
        // Drawn before super so the children paint over the rounded fill.
        super.dispatchDraw(canvas)
    }

    /**
     * 拦截触摸事件：
     * 如果[disableInput]为true，则拦截触摸事件并不触发输入框的编辑状态
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // Returning true sends every touch to this layout instead of the edit text, clear icon or
        // chip while input is disabled.
        return disableInput
    }

    override fun setBackground(background: Drawable?) {
        // Only a ColorDrawable changes anything, and only paint's color; other drawables and null
        // leave the look as is.
        val colorBackground = background as? ColorDrawable
        if (colorBackground != null) {
            pendingBackgroundColor = colorBackground.color
            // 父类构造中调用时 paint 尚未初始化
            paint?.color = colorBackground.color
        }
    }

    /**
     * Only recolors the rounded fill drawn in dispatchDraw.
     */
    override fun setBackgroundColor(color: Int) {
        paint.color = color
    }

    fun interface TextChangeListener {
        fun onQueryChanged(query: String)
    }

    fun interface SearchListener {
        fun onSearchSubmitted(query: String)
    }

    fun setHint(hint: CharSequence?) {
        editText.hint = hint
    }

    fun setHintColor(hintColor: Int) {
        // Tints the search icon with the same color so icon and hint match; setIconColor tints
        // only the icon.
        editText.setHintTextColor(hintColor)
        searchIcon.imageTintList = ColorStateList.valueOf(hintColor)
    }

    fun setIconColor(hintColor: Int) {
        searchIcon.imageTintList = ColorStateList.valueOf(hintColor)
    }

    /**
     * 设置搜索输入，并将光标移到末尾。
     */
    fun setText(text: String) {
        editText.setText(text)
        // The text change still fires both watchers before the cursor moves to the end.
        editText.moveCursorToEnd()
    }

    var tvCancel: TextView? = null
        private set

    /**
     * On later calls returns the existing label without changing its text; the first call appends
     * it at the row's end, where dispatchDraw reads its left edge.
     */
    fun ensureCancelView(text: String): TextView {
        val existView = tvCancel
        if (existView != null) {
            return existView
        }
        val newTv = PBDTextView(context).apply {
            id = R.id.common_cancel
            textSize = 17f
            this.text = text
            gravity = Gravity.CENTER
            setTextColor(context.getColorCompat(R.color.pbdgreen_04))
            minHeight = dpToPxWithContext(38, context)
            setPadding(dpToPxWithContext(12, context), paddingTop, dpToPxWithContext(12, context), paddingBottom)
        }
        tvCancel = newTv
        val layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.CENTER_VERTICAL
        }
        addView(newTv, layoutParams)
        return newTv
    }

    private val query: String
        get() = editText.text.trim().toString()

    fun setupKeyListener(onConfirm: (s: String) -> Unit) {
        // Replaces any earlier key listener on the edit text. Enter and search keys are consumed
        // on press and release, but onConfirm runs only on ACTION_DOWN, so once per press, with
        // trimmed text.
        editText.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH) {
                if (event.action == KeyEvent.ACTION_DOWN) onConfirm(editText.text.toString().trim())
                return@setOnKeyListener true
            }
            return@setOnKeyListener false
        }
    }

    fun clearSearchContent() {
        // Removes the chip from the row and forgets it and the context, so a later
        // setSearchContent creates a fresh chip.
        searchContextView?.removeFromParent()
        searchContextView = null
        searchContext = null
    }
}
