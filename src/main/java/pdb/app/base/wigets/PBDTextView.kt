/*
 * A text view that can turn links found by LinkParser into clickable spans, fire ClickableSpans on
 * tap, and draw a rounded gradient "reveal" overlay over its text. setText parses the text when
 * autoLink is on and caches the result in linkedText, keyed by lastSourceText. onTouchEvent
 * remembers the span under the finger from DOWN and fires it on a quick, short UP. An outside
 * TouchSpanHitHandler caller sets touchSpanHit, which hides the pressed state and blocks the
 * view's own clicks. The shared spannableFactory makes every Spannable the view builds a
 * SafeSpannableStringBuilder, which drops spans whose ranges are out of bounds.
 */
package pdb.app.base.wigets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.os.Parcelable
import android.os.SystemClock
import android.text.Selection
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.ArrowKeyMovementMethod
import android.text.method.MovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.URLSpan
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.textclassifier.TextClassifier
import android.widget.TextView

import androidx.annotation.IntRange
import androidx.appcompat.widget.AppCompatTextView

import kotlin.math.abs

import pdb.app.base.R

import unnamed.DensityUtils
import unnamed.FontWeight2
import unnamed.LinkParser
import unnamed.LinkTouchMethod
import unnamed.Logger3
import unnamed.TextViewUtils
import unnamed.TouchSpanHitHandler
import unnamed.adjustAlpha
import unnamed.clipToRoundedOutline
import unnamed.getColorCompat

open class PBDTextView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attr, defStyle), TouchSpanHitHandler {
    companion object {
        /**
         * The init block installs this factory on every instance. An existing
         * SafeSpannableStringBuilder is returned as it is. Any other source is copied into a new
         * builder whose range action does nothing, and a null source gives an empty builder.
         */
        val spannableFactory = object : Spannable.Factory() {
            override fun newSpannable(source: CharSequence?): Spannable {
                return if (source is SafeSpannableStringBuilder) source
                else SafeSpannableStringBuilder {}.apply {
                    source?.let { append(it) }
                }
            }
        }
    }

    /**
     * When true, setText parses links and onTouchEvent leaves its plain path. It is read from the
     * autoLinkCompact attribute.
     */
    var autoLink = false
    /**
     * Holds the output built for lastSourceText, so setting the same source again reuses it
     * without parsing.
     */
    private var linkedText: CharSequence? = null
    private var lastSourceText: CharSequence? = null
    /**
     * When true, onTouchEvent resolves ClickableSpans itself. Under autoLink, each parsed setText
     * overwrites it with whether links or URLSpans were found.
     */
    var resolveClickSpan: Boolean = false

    private val scaledTouchSlop by lazy { ViewConfiguration.get(context).scaledTouchSlop }

    private var revealShader: Shader? = null

    var linkColor: Int? = null
    /**
     * A drawable owned elsewhere whose state syncPressedState keeps equal to this view's drawable
     * state, so it shows this view's press feedback.
     */
    var parentBg: Drawable? = null
    private var pressedSpan: ClickableSpan? = null
    private var touchDownX = 0f
    private var touchDownY = 0f
    var ignoreSameText: Boolean = false
    /**
     * Set through setTouchSpanHit. While it is true, the pressed state is not shown and
     * performClick and performLongClick return false.
     */
    private var touchSpanHit = false

    /**
     * The last value asked for through setPressed. It is applied again when touchSpanHit changes.
     */
    private var pressedState = false
    private var hasLinks: Boolean = false

    /**
     * When true, the view stops being focusable, clickable and long-clickable, and onTouchEvent
     * returns touchSpanHit instead of the superclass result. Touches that miss a span are then
     * left unconsumed for the parent.
     */
    var needForceEventToParent = false
        set(value) {
            field = value
            isFocusable = !value
            isClickable = !value
            isLongClickable = !value
        }
    /**
     * Set when a DOWN clears an existing selection. The next DOWN or CANCEL that reaches the check
     * is consumed and the flag is reset.
     */
    private var pendingCancelSelection = false
    /**
     * Compared with new text only when ignoreSameText is on.
     */
    private var lastText: CharSequence? = null

    private val revealPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val revealCornerRadius = if (isInEditMode) 12f else DensityUtils.dpToPx(4).toFloat()

    /**
     * Changing the value builds the gradient paint if needed and asks for a redraw. onDraw then
     * paints the overlay while the value is true.
     */
    var inRevealMode: Boolean = false
        set(value) {
            if (field != value) {
                if (revealShader == null) {
                    updateRevealGradient()
                }
                postInvalidate()
            }
            field = value
        }
    private var touchDownTime: Long = 0L

    /**
     * Builds a typeface of the given weight from the current one, keeps its italic style, and
     * applies it.
     */
    fun setFontWeight(@IntRange(from = 1, to = 1000) weight: Int) {
        TextViewUtils.createWeightedTypeface(typeface, weight, typeface.isItalic()).apply {
            setTypeface(this)
        }
    }

    fun setFontWeight(fontWeight: FontWeight2) {
        TextViewUtils.createWeightedTypeface(typeface, fontWeight.weight, typeface.isItalic()).apply {
            setTypeface(this)
        }
    }

    init {
        if (attr != null) {
            context.obtainStyledAttributes(attr, R.styleable.PBDTextView).apply {
                val radius = getDimensionPixelSize(R.styleable.PBDTextView_outlineRadius, 0)
                if (radius != 0) {
                    clipToRoundedOutline(radius.toFloat())
                }
                val fontWeight = getInt(R.styleable.PBDTextView_fontWeightCompat, 0)
                autoLink = getBoolean(R.styleable.PBDTextView_autoLinkCompact, false)
                linkColor = getColor(R.styleable.PBDTextView_linkColor, context.getColorCompat(R.color.sematic_link))
                recycle()
                if (fontWeight > 0) {
                    // If the weighted typeface cannot be built, the attribute's weight is ignored
                    // and the current typeface stays.
                    runCatching {
                        TextViewUtils.createWeightedTypeface(typeface, fontWeight, typeface.isItalic())
                    }.getOrNull()?.also {
                        typeface = it
                    }
                }
                if (autoLink) {
                    enableAutoLink()
                }
            }
        }
        // These three settings run for every instance, with or without attributes. A transparent
        // highlight colour means selected text shows no highlight.
        setSpannableFactory(spannableFactory)
        setTextClassifier(TextClassifier.NO_OP)
        highlightColor = Color.TRANSPARENT
    }

    /**
     * The gradient spans the view's current width, so onSizeChanged rebuilds it while reveal mode
     * is on.
     */
    private fun updateRevealGradient() {
        val w = this.width.toFloat()
        val colorStart = context.getColorCompat(R.color.gray_05).adjustAlpha(0.98f)
        val colorEnd = context.getColorCompat(R.color.content_bg).adjustAlpha(0.98f)
        revealPaint.shader = LinearGradient(
            0f, 0f, w, 0f,
            colorStart, colorEnd, Shader.TileMode.CLAMP
        )
    }

    /**
     * Calls super.setPressed directly, which skips this class's touchSpanHit check, then copies
     * the drawable state onto parentBg.
     */
    fun syncPressedState(p: Boolean) {
        super.setPressed(p)
        parentBg?.apply {
            this.state = drawableState
        }
    }

    fun clearSelection() {
        if (this.hasSelection()) {
            val spannable = (this.text as? Spannable) ?: return
            Selection.removeSelection(spannable)
        }
    }

    fun enableAutoLink() {
        setMovementMethodCompat(LinkTouchMethod.getInstance())
    }

    /**
     * Resets the touch state so that a reattached view starts with no stale pressed span and does
     * not swallow an event.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (isTextSelectable) clearSelection()
        pendingCancelSelection = false
        pressedSpan = null
    }

    /**
     * The overlay is drawn after the text, from the start and top padding to the full width and to
     * the height minus the bottom padding.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (inRevealMode) {
            canvas.drawRoundRect(
                this.paddingStart.toFloat(),
                this.paddingTop.toFloat(),
                this.width.toFloat(),
                (this.height - this.paddingBottom).toFloat(),
                revealCornerRadius,
                revealCornerRadius,
                revealPaint
            )
        }
    }

    /**
     * Any selection is cleared before focus moves. An exception from the superclass is logged and
     * not rethrown.
     */
    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        if (isTextSelectable) {
            clearSelection()
        }
        try {
            super.onFocusChanged(focused, direction, previouslyFocusedRect)
        } catch (e: Throwable) {
            Logger3.error(throwable = e)
        }
    }

    /**
     * If restoring fails, the error and the current text are logged and the view keeps the state
     * it had so far.
     */
    override fun onRestoreInstanceState(state: Parcelable?) {
        try {
            super.onRestoreInstanceState(state)
        } catch (e: Throwable) {
            Logger3.debug { text.toString() }
            Logger3.log("PDB", e)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (inRevealMode) updateRevealGradient()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The plain TextView path is used when neither autoLink nor resolveClickSpan is set, or
        // when the text has no spans.
        if ((!autoLink && !resolveClickSpan) || text !is Spanned) return super.onTouchEvent(event)
        // With ArrowKeyMovementMethod, a DOWN on text that has a selection only removes the
        // selection. The flag it sets makes the check just below consume this same DOWN.
        if ((this.movementMethod is ArrowKeyMovementMethod) && event.action == MotionEvent.ACTION_DOWN && this.text is Spannable && hasSelection()) {
            (this.text as? Spannable)?.apply {
                pendingCancelSelection = true
                Selection.removeSelection(this)
            }
        }
        if (pendingCancelSelection && (MotionEvent.ACTION_CANCEL == event.action || event.action == MotionEvent.ACTION_DOWN)) {
            pendingCancelSelection = false
            return true
        }
        val text = text
        if (resolveClickSpan && text is Spanned) {
            try {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        touchDownTime = SystemClock.uptimeMillis()
                        // Finds the ClickableSpan under the touch point, or null if there is none.
                        pressedSpan = TextViewUtils.findSpanAt(this, text, event, ClickableSpan::class.java)
                        touchDownX = event.x
                        touchDownY = event.y
                        // The DOWN is consumed whenever a span is under it, even if the superclass
                        // would not consume it, so the MOVE and UP events that follow keep
                        // arriving here.
                        return super.onTouchEvent(event) || pressedSpan != null
                    }

                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        val upDiff = SystemClock.uptimeMillis() - touchDownTime
                        // A span fires only if it was pressed under 500 ms ago and the finger
                        // stayed within touch slop on both axes. With a 24 px slop, a 30 px
                        // horizontal drift gives no click. A CANCEL never fires the span.
                        return if (event.action == MotionEvent.ACTION_UP && pressedSpan != null && upDiff < 500 && abs(event.y - touchDownY) <= scaledTouchSlop && abs(event.x - touchDownX) <= scaledTouchSlop) {
                            pressedSpan!!.onClick(this)
                            // Clearing the span after it fires means a later UP cannot fire it a
                            // second time.
                            pressedSpan = null
                            true
                        } else {
                            super.onTouchEvent(event)
                        }
                    }

                    MotionEvent.ACTION_MOVE -> {
                        // MOVE keeps being consumed while a span is pressed, so the gesture is not
                        // handed to a parent before UP.
                        return super.onTouchEvent(event) || pressedSpan != null
                    }

                    else -> pressedSpan = null
                }
            } catch (e: Throwable) {
                Logger3.error(throwable = e)
            }
        }
        // This is reached for actions other than DOWN, UP, CANCEL and MOVE, or when only autoLink
        // is set. In pass-to-parent mode the event counts as consumed only when a span was hit.
        return super.onTouchEvent(event).let {
            if (needForceEventToParent) touchSpanHit else it
        }
    }

    override fun performClick(): Boolean {
        // A tap that lands on a span, or any tap in pass-to-parent mode, does not run the view's
        // own click listener.
        if (touchSpanHit || needForceEventToParent) return false
        return super.performClick()
    }

    override fun performLongClick(): Boolean {
        if (touchSpanHit || needForceEventToParent) return false
        return super.performLongClick()
    }

    fun setMovementMethodCompat(movement: MovementMethod) {
        movementMethod = movement
        if (needForceEventToParent) {
            // Setting a movement method can change the focusable and clickable flags. Assigning
            // the field to itself runs its setter again and turns them off once more.
            needForceEventToParent = needForceEventToParent
        }
    }

    /**
     * The requested state is stored but shown only when no span was hit, so tapping a link does
     * not highlight the whole view.
     */
    override fun setPressed(p: Boolean) {
        pressedState = p
        if (!touchSpanHit) {
            syncPressedState(p)
        }
    }

    /**
     * When the flag turns false, the last requested pressed state is shown. When it turns true,
     * the shown state is left as it is.
     */
    override fun setTouchSpanHit(hit: Boolean) {
        if (touchSpanHit != hit) {
            touchSpanHit = hit
            setPressed(pressedState)
        }
    }

    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        // With ignoreSameText on, text equal to the last text skips the whole call, including any
        // change of buffer type.
        if (ignoreSameText && lastText == text) return
        lastText = text
        // Under autoLink, new non-empty text is parsed, the same source as last time returns the
        // cached linkedText, and anything else passes through unchanged. For example, calling
        // setText("a") twice parses only on the first call.
        val finalText = if (autoLink) {
            if (text?.isNotEmpty() == true && lastSourceText != text) {
                lastSourceText = text
                LinkParser.parse(text).let { matchers ->
                    val result = if (matchers.isNotEmpty()) {
                        // The builder's range action clears the selection if a span is ever set
                        // with a negative bound.
                        SafeSpannableStringBuilder { clearSelection() }.apply {
                            append(text)
                            matchers.forEach { match ->
                                val routerPath = match.url
                                setSpan(
                                    RouterURLSpan(routerPath),
                                    match.start,
                                    match.end,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                )
                                setSpan(
                                    ForegroundColorSpan(linkColor ?: context.getColorCompat(R.color.sematic_link)),
                                    match.start,
                                    match.end,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                )
                            }
                        }
                    } else if (isTextSelectable) {
                        SafeSpannableStringBuilder { clearSelection() }.apply {
                            append(text)
                        }
                    } else {
                        text
                    }
                    linkedText = result
                    hasLinks = matchers.isNotEmpty()
                    // Span handling is also turned on when the source already carries URLSpans,
                    // even if the parser found no links.
                    resolveClickSpan = if (result is Spannable)
                        hasLinks || result.getSpans(0, result.length, URLSpan::class.java).isNotEmpty()
                    else hasLinks
                    result
                }
            } else if (lastSourceText == text) {
                linkedText
            } else text
        } else text
        super.setText(finalText, type)
    }

    /**
     * A span with a negative bound runs rangeInvalidAction and is dropped. A span whose bound lies
     * past the end is dropped without calling it. For example, with a length of 5, setSpan(x, 3,
     * 7, f) is ignored.
     */
    class SafeSpannableStringBuilder(
        text: CharSequence = "",
        private val rangeInvalidAction: () -> Unit
    ) : SpannableStringBuilder(text) {

        override fun setSpan(what: Any?, start: Int, end: Int, flags: Int) {
            if (start < 0 || end < 0) {
                rangeInvalidAction()
                return
            }
            if (start > length || end > length) return
            super.setSpan(what, start, end, flags)
        }

        /**
         * Out-of-range bounds are clamped instead of throwing. With a length of 5, subSequence(-2,
         * 10) returns the range 0 to 5.
         */
        override fun subSequence(start: Int, end: Int): CharSequence {
            val finalStart = start.coerceAtLeast(0)
            val finalEnd = end.coerceAtMost(length)
            return super.subSequence(finalStart, finalEnd)
        }
    }
}
