/*
 * Keeps a list of text label stickers, draws them beneath its child views, and lets the user drag,
 * pinch-scale and rotate them or drop them on a delete bin. Touch events pass from onTouchEvent to
 * handleDown, handleMove and handleUp, which share the per-pointer arrays, the pointerTrail list
 * and activeSticker. A delayed Handler message reveals the bin on a long press. A tap enters
 * editor mode, where a TextSticker input and a done button appear and the color panel sets their
 * style. Leaving editor mode calls finishEdit, which commits the text through saveLabel into a
 * ColoredTextSticker sized from a StaticLayout; while inEditorMode is true, touches go to
 * FrameLayout and finishEdit does nothing.
 */
package pdb.app.user.irl.editor.widgets

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.util.Size
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.view.OneShotPreDrawListener
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.lifecycleScope
import pdb.app.base.R
import pdb.app.base.ui.PDBImageView
import pdb.app.base.wigets.PBDTextView
import pdb.app.user.irl.editor.stickers.LabelMeta
import pdb.app.user.irl.editor.widgets.sticker.StorySticker
import pdb.app.user.irl.editor.widgets.sticker.TextSticker
import unnamed.ColorPreset
import unnamed.ColorPresets
import unnamed.ColoredTextSticker
import unnamed.FontWeight
import unnamed.ScreenMetrics
import unnamed.StickerColor
import unnamed.StickerDecoration
import unnamed.StickerRenderer
import unnamed.TapDetector
import unnamed.clipToCircle
import unnamed.dpToPx
import unnamed.dpToPxF
import unnamed.dpToPxWith
import unnamed.focusAndShowKeyboard
import unnamed.getColorCompat
import unnamed.getScreenWidth
import unnamed.hideKeyboard
import unnamed.lazyNone
import unnamed.moveCursorToEnd
import unnamed.randomUuid
import unnamed.setDrawableAlphaFraction
import unnamed.showImeDelayed
import unnamed.withAlpha
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.sqrt

/**
 * Implements View.OnClickListener so the lazily created done button can report its clicks back to
 * this view, where onClick matches them by view id.
 */
class StoryMaskEditorView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = 0
) : FrameLayout(context, attributeSet, style), View.OnClickListener {
    init {
        // A click on the overlay itself counts as a tap on no sticker, so selectOrEdit either
        // dismisses the editor or starts editing the current label.
        setOnClickListener {
            selectOrEdit(null)
        }
    }

    companion object {
        /**
         * Only the first two pointers are tracked; every per-pointer array below is sized by this
         * count.
         */
        private const val MAX_POINTER_COUNT = 2
        private const val MSG_LONG_TOUCH = 101
    }

    private val stickerRenderer = StickerRenderer(context, this)
    // ----- 文字模式 ------
    private val measureTextSticker = TextSticker(context).apply {
        setTextSize(16F)
        alpha = 0f
        enableTouch = false

        val lp = LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            marginStart = 30.dpToPx
            marginEnd = marginStart
            topMargin = 150.dpToPx
        }

        // Added during construction, so it is a child of this layout before any label is measured.
        addView(this, lp)
    }

    /**
     * Bounds applied to scaleFactor in updateGesture, e.g. 5.0 × 2 = 10.0 is cut to 8.0, and 0.7 ×
     * 0.5 = 0.35 is raised to 0.6.
     */
    private val minScale = 0.6
    private val maxScale = 8.0

    // 默认颜色配置
    private val defaultStyleColor = ColorPreset(
        context.getColorCompat(R.color.color_picker_wizz),
        context.getColorCompat(R.color.solid_whitetrans_20), Color.WHITE,
        StickerColor.wizz
    )

    /**
     * Extra margin around the delete bin used by the hit test in dispatchTouchEvent, so a finger
     * just outside the icon still counts as over it.
     */
    private val hitPadding = 12.dpToPxF

    /**
     * List order is draw order: later entries are drawn over earlier ones, and findStickerAt moves
     * a hit sticker to the end.
     */
    private val stickers = mutableListOf<StorySticker>()
    /**
     * Sticker under the current gesture; set on ACTION_DOWN and cleared on the final up or on
     * cancel.
     */
    private var activeSticker: StorySticker? = null
    /**
     * Label last created or updated by createOrUpdateLabel; gives a new input its editId and is
     * the fallback when startEditing receives null.
     */
    private var editingSticker: StorySticker? = null
    private var deleteBin: PDBImageView? = null

    private var doneButton: PBDTextView? = null

    /**
     * Created only when the editing background is first needed.
     */
    private val editingBackground = lazyNone {
        ColorDrawable(context.getColorCompat(R.color.blacktrans_50))
    }

    private val editingBg: ColorDrawable
        get() = editingBackground.value

    /**
     * Each assignment wires both panel callbacks onto the new panel.
     */
    var editorPanel: StoryEditorPanelView? = null
        set(value) {
            field = value
            // Stores the chosen preset on the input and recolors the label being edited, if it is
            // a ColoredTextSticker.
            value?.onColorClicked = {
                editTextSticker?.styleColor = it

                editingSticker?.let { sticker ->
                    when (sticker) {
                        is ColoredTextSticker -> {
                            sticker.colorLabel = it.colorLabel
                            sticker.setColors(it.textColor, it.backgroundColor)
                        }
                        else -> {
                        }
                    }
                }
                invalidate()
            }
            // Removes every label, then reuses or creates the input and fills it with the prompt
            // text in the current style. With no stored style it falls back to the default colors.
            value?.onPromptClicked = {
                stickers.clear()
                activeSticker = null
                editingSticker = null
                deselectAll()

                val styleColor = editTextSticker?.styleColor ?: defaultStyleColor
                val tv = editTextSticker ?: createTextSticker()
                tv.visibility = VISIBLE
                tv.focusAndShowKeyboard()
                it.content.let {
                    tv.setText(it)
                    tv.setTextColor(styleColor.textColor)
                    tv.applyBackgroundColor(styleColor.backgroundColor)
                    tv.moveCursorToEnd()
                }
                editorPanel?.selectStyleTab() // 显示prompt也需要切到style tab
            }
        }

    /**
     * Squared so isTap can compare squared distances without a square root.
     */
    private val doubleTapSlopSquared: Double =
        Math.pow(ViewConfiguration.get(context).scaledDoubleTapSlop.toDouble(), 2.0)

    /**
     * If either finger span is under this many pixels, updateGesture sets the pinch ratio to 0 and
     * leaves the scale unchanged.
     */
    private val minSpanDistance = 0.5F

    /**
     * Together with maxAngleThreshold, decides in updateGesture when a pinch is treated as
     * scale-only and rotation is held.
     */
    private val minRatioThreshold = 0.3F

    private val maxAngleThreshold = 0.5F

    // Scaler
    private var scaleFactor = 1.0

    // Labels: touch states
    private val pointerIds = IntArray(MAX_POINTER_COUNT) { -1 }
    /**
     * During moves, downX/downY hold a slot's newest position and currentX/currentY its previous
     * one; handleMove turns their difference into a per-event drag delta.
     */
    private val downX = FloatArray(MAX_POINTER_COUNT)
    private val downY = FloatArray(MAX_POINTER_COUNT)
    private val currentX = FloatArray(MAX_POINTER_COUNT)
    private val currentY = FloatArray(MAX_POINTER_COUNT)

    // Touch slop around labels for hit testing
    private val labelSpacing = 16.dpToPx

    /**
     * Runs on the main looper; it only handles the long-touch message.
     */
    private val handler = EditorHandler()

    /**
     * Returns a copy, so callers cannot change the internal list.
     */
    fun getStickers(): List<StorySticker> = stickers.toList()

    /**
     * Reused for every hit test in findStickerAt, so no new point is created per touch.
     */
    private val touchPoint = PointF()

    /**
     * The on-screen text input; created lazily by createTextSticker and kept, hidden, between
     * edits.
     */
    private var editTextSticker: TextSticker? = null

    /**
     * Dismiss label editor
     */
    fun dismissEditor() {
        dismissEditorOrPanel()
    }

    /**
     * Commit the text being edited as a label
     */
    fun commitEditing() {
        finishEdit()
    }

    /**
     * Draw all labels onto the given canvas
     */
    fun drawStickers(canvas: Canvas) {
        // Draws in list order, the same way dispatchDraw does, but onto an outside canvas.
        stickers.forEach { sticker ->
            stickerRenderer.draw(canvas, sticker)
        }
    }

    /**
     * Dismiss label editor or color panel
     *
     * While the text input is visible, stop the panel animation and confirm via the done button;
     * otherwise leave editor mode, hide the panel and commit the text.
     */
    private fun dismissEditorOrPanel() {
        if (editTextSticker?.visibility == VISIBLE) {
            editorPanel?.cancelAnimator()
            // doneButton is created only once editor mode has been entered; if it does not exist
            // yet, this call does nothing.
            doneButton?.performClick()
        } else {
            // Must be cleared before finishEdit, which returns without committing while editor
            // mode is on.
            inEditorMode = false
            editTextSticker?.let { it.hideKeyboard() }
            editorPanel?.animateHide()
            // While the keyboard is up, the panel is hidden at once instead of waiting for the
            // hide animation.
            if (editorPanel?.isImeShow() == true) {
                editorPanel?.visibility = GONE
            }
            finishEdit()
        }
    }

    /**
     * Blank content, including whitespace only such as "  ", removes every label with labelId and
     * returns false. Any other content creates or updates the label and returns true.
     */
    public fun saveLabel(
        labelId: String,
        content: CharSequence,
        styleColor: ColorPreset,
    ): Boolean {
        var res = true
        if (content.isBlank()) {
            stickers.removeIf { it.id == labelId }
            // Keeps editingSticker from pointing at a label that has just been removed.
            if (editingSticker?.id == labelId) {
                editingSticker = null
            }
            res = false
        } else {
            createOrUpdateLabel(
                labelId, content, styleColor
            )
        }
        invalidate()
        return res
    }

    private fun finishEdit() {
        // A no-op in editor mode; onClick and dismissEditorOrPanel clear inEditorMode before
        // calling.
        if (inEditorMode) {
            return
        }
        editTextSticker?.let { tv ->
            tv.clearFocus()
            // The input's editId picks the label to update; a successful save marks every label as
            // selected.
            if (saveLabel(tv.editId, tv.text.toString(), tv.styleColor ?: defaultStyleColor)) {
                selectAll()
            }
            // The input is hidden but kept, so the next edit reuses it.
            tv.setVisibility(GONE)
        }
    }

    fun deselectAll() {
        stickers.forEach { sticker ->
            sticker.selected = false
        }
        invalidate()
    }

    /**
     * Set when a secondary finger lifts; handleMove ignores moves until the final ACTION_UP clears
     * it, so the remaining finger does not drag the sticker.
     */
    private var pointerUpPending = false

    private fun selectAll() {
        stickers.forEach { sticker ->
            sticker.selected = true
        }
        invalidate()
    }

    /**
     * 创建或更新mask label
     * 1. find or create sticker (a new one is added to [stickers])
     * 2. update text
     * 3. update colors
     * 4. update layout
     * 5. no request EditText focus
     */
    private fun createOrUpdateLabel(
        labelId: String,
        content: CharSequence,
        styleColor: ColorPreset,
    ): ColoredTextSticker {
        // The 20dp text size matches the size createTextSticker gives the input, so the measured
        // layout matches what was typed.
        val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = 20.dpToPxWith(context)
            color = styleColor.textColor
        }

        // 计算 圆角EditText可用空间
        val maxEditWidth = getScreenWidth() - 60.dpToPx
        val startTopBottom = Rect()
        val horizontalPadding = 12.dpToPx
        val editTv = editTextSticker
        // With an input present, its width minus the 12dp padding is the wrap width, and its
        // drawing rect supplies the height.
        val editWidth = if (editTv != null) {
            textPaint.typeface = editTv.typeface
            editTv.getDrawingRect(startTopBottom)
            editTv.width - horizontalPadding
        } else {
            // Without an input, the hidden template supplies the typeface and the top and bottom.
            // The width is the larger of the measured advance and the glyph bounds, capped at
            // maxEditWidth − padding (864px in the 1080px example).
            textPaint.typeface = measureTextSticker.typeface
            measureTextSticker.getDrawingRect(startTopBottom)
            val startTop = startTopBottom.top
            val startBottom = startTopBottom.bottom
            val textWidth = ceil(textPaint.measureText(content.toString())).toInt()
            textPaint.getTextBounds(content.toString(), 0, content.length, startTopBottom)
            val width = max(textWidth, startTopBottom.width())
                .coerceAtMost(maxEditWidth - horizontalPadding)
            // Keeps the left and right from the text bounds but restores the template's top and
            // bottom, so startHeight reflects the template's height.
            startTopBottom.set(startTopBottom.left, startTop, startTopBottom.right, startBottom)
            width
        }

        // Horizontal start of a new label. Example at density 3, screen 1080, editWidth 300: 540 −
        // (900 − 336)/2 + 36 = 294.
        val labelX = ScreenMetrics.screenSize.width / 2f -
                (maxEditWidth - (editWidth + horizontalPadding)) / 2f + 12.dpToPx

        // Reuses an existing label with the same id, which keeps its position. Otherwise it
        // creates one centered at labelX and 168dp, then appends it so it is drawn on top.
        val sticker =
            stickers.find { it is ColoredTextSticker && it.id == labelId } as? ColoredTextSticker
                ?: (ColoredTextSticker(
                    id = labelId,
                    content = content,
                    textColor = styleColor.textColor,
                    backgroundColor = styleColor.backgroundColor,
                    colorLabel = styleColor.colorLabel,
                    offsetX = 6.dpToPx,
                    offsetY = 6.dpToPx
                ).apply {
                    centerPoint.set(labelX, 168.dpToPxF)
                }).also { stickers.add(it) }

        // Wraps the content at editWidth; the decoration is derived from this layout, and the
        // sticker's size comes from it.
        val mls = StaticLayout.Builder.obtain(content, 0, content.length, textPaint, editWidth)
            .build()
        val startHeight = startTopBottom.height()
        val decoration = StickerDecoration.fromLayout(mls)
        sticker.apply {
            this.decoration = decoration
            this.text = content
            setColors(styleColor.textColor, styleColor.backgroundColor)
            this.colorLabel = styleColor.colorLabel
            // Height is the larger of the template or input height and the wrapped text height
            // plus padding, so a one-line label is never shorter than the input.
            val maxHeight = max(startHeight, decoration.height + horizontalPadding)
            size = Size(editWidth + horizontalPadding, maxHeight)
        }
        // Remembered so a later createTextSticker reuses this id and startEditing(null) reloads
        // this label.
        editingSticker = sticker

        return sticker
    }

    /**
     * Handle a tap: with nothing tapped and a panel that should hide, dismiss the editor;
     * otherwise start editing the tapped label (or the current one)
     */
    private fun selectOrEdit(selected: StorySticker?) {
        // Only a tap on empty space while the panel reports shouldHide closes editing; any other
        // tap starts editing, with focus requested.
        if (selected == null && editorPanel?.shouldHide == true) {
            dismissEditorOrPanel()
        } else {
            startEditing(selected, true)
        }
    }

    fun startEditing(sticker: StorySticker?, requestFocus: Boolean) {
        // Set before the lifecycle lookup, so editor mode turns on even when the view has no
        // lifecycle owner.
        inEditorMode = true
        findViewTreeLifecycleOwner()?.lifecycle?.let {
            attachLifecycle(it, requestFocus)
            // With no sticker given, the last edited label is loaded; its id, text and color
            // preset are copied into the input so committing updates that label.
            val selected = sticker ?: editingSticker
            (selected as? ColoredTextSticker)?.let {
                editTextSticker?.apply {
                    editId = it.id
                    setText(it.text)
                    styleColor = ColorPresets.fromColorLabel(it.colorLabel)
                    moveCursorToEnd()
                }
            }
            // All labels are unselected while the input is shown.
            deselectAll()
        }
    }

    /**
     * Private copies from MotionEvent.obtain; each is recycled before being replaced.
     */
    private var lastUpEvent: MotionEvent? = null
    private var lastDownEvent: MotionEvent? = null
    private var firstDownEvent: MotionEvent? = null

    /**
     * 识别 tap 手势
     */
    private fun isTap(
        preDown: MotionEvent,
        preUp: MotionEvent,
        curUp: MotionEvent,
        sticker: StorySticker,
    ) = preDown.pointerCount <= 1 && preUp.pointerCount <= 1 && curUp.pointerCount <= 1 &&
            (curUp.eventTime - preUp.eventTime <= 300 && curUp.eventTime - preUp.eventTime >= 100) &&

            sticker.run {
                // 检验是否为邻近的坐标
                val dx = (curUp.x.toInt() - preUp.x.toInt())
                val dy = (curUp.y.toInt() - preUp.y.toInt())
                (dx * dx + dy * dy) < doubleTapSlopSquared
            }

    /**
     * 响应删除版的二次放大
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Runs before onTouchEvent and child dispatch, so the bin highlight and deletion work
        // whatever touch handling follows.
        when (ev?.action) {
            MotionEvent.ACTION_MOVE -> {
                deleteBin?.let { deleteBin ->
                    if (deleteBin.y - hitPadding <= ev.y && ev.y <= (deleteBin.y + deleteBin.height + hitPadding) &&
                        deleteBin.x - hitPadding <= ev.x && ev.x <= (deleteBin.x + deleteBin.width + hitPadding)
                    ) {
                        // The scale doubles as the zoom flag (see isDeleteBinZoomed), so the color
                        // and scale are set only on entering the zone.
                        if (!isDeleteBinZoomed()) {
                            (deleteBin.background as ColorDrawable).setColor(
                                context.getColorCompat(R.color.sematic_error)
                                    .withAlpha(0.8F)
                            )

                            deleteBin.apply {
                                scaleX = 1.33F
                                scaleY = 1.33F
                                // Brought to the front so the enlarged bin is drawn above the
                                // other children.
                                bringToFront()
                            }
                        }
                        // Returns here so the reset below runs only once the pointer leaves the
                        // widened zone.
                        return super.dispatchTouchEvent(ev)
                    }

                    // move out of view
                    if (isDeleteBinZoomed()) {
                        (deleteBin.background as ColorDrawable).setColor(context.getColorCompat(R.color.blacktrans_50))

                        deleteBin.apply {
                            scaleX = 1f
                            scaleY = 1f
                        }
                    }
                }
            }
            MotionEvent.ACTION_UP -> {
                // Lifting a finger while the bin is zoomed deletes the active sticker, clears the
                // input text and drops editingSticker if it was that sticker.
                if (activeSticker != null && isDeleteBinZoomed()) {
                    val active = activeSticker
                    stickers.removeIf { it == active }
                    editTextSticker?.setText(null)
                    invalidate()
                    if (editingSticker == activeSticker) {
                        editingSticker = null
                    }
                }

                // dismiss 实现移开界面恢复小的效果
                deleteBin?.apply {
                    visibility = GONE
                    if (isDeleteBinZoomed()) {
                        (background as ColorDrawable).setColor(context.getColorCompat(R.color.blacktrans_50))
                        scaleX = 1f
                        scaleY = 1f
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Zoom state is read from the bin's scale; there is no separate flag, and a missing bin counts
     * as not zoomed.
     */
    private fun isDeleteBinZoomed() = (deleteBin?.scaleX ?: 1f) > 1f

    /**
     * Created on first use and placed bottom center, 40dp above the edge; later calls return the
     * same view.
     */
    private fun getDeleteBin(): PDBImageView {
        if (deleteBin == null) {
            deleteBin = PDBImageView(context).apply {
                id = pdb.app.user.R.id.ivEditorDeleteBin
                setImageResource(R.drawable.ic_delete_bin)
                adjustViewBounds = true
                scaleType = ImageView.ScaleType.FIT_XY
                val padding = 8.dpToPx
                imageTintList = ColorStateList.valueOf(context.getColorCompat(R.color.white))
                // A ColorDrawable background is required, because dispatchTouchEvent casts the
                // background to ColorDrawable to recolor it.
                background = ColorDrawable(context.getColorCompat(R.color.backtrans_20))
                clipToCircle()
                setPadding(padding, padding, padding, padding)
            }
            addView(deleteBin, LayoutParams(48.dpToPx, 48.dpToPx).apply {
                gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
                bottomMargin = 40.dpToPx
            })
        }

        return deleteBin!!
    }

    /**
     * Rotation in degrees, accumulated across a gesture and kept in [0, 360) by updateGesture.
     */
    private var rotationAngle = 0.0
    /**
     * Set by updateAngleLock near a right angle; while true, rotation changes are not applied.
     */
    private var angleLocked = false
    /**
     * Makes the bin appear once per drag; reset on the final up.
     */
    private var deleteBinShown = false

    /**
     * Only the done button's id is handled. Editor mode is left first so finishEdit goes on to
     * commit the text.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            pdb.app.user.R.id.tvEditorDone -> {
                inEditorMode = false
                editTextSticker?.let { it.hideKeyboard() }

                // If the keyboard is showing, the panel is hidden immediately; otherwise it
                // animates out.
                if (editorPanel?.isImeShow() == true) {
                    editorPanel?.visibility = GONE
                } else {
                    editorPanel?.animateHide()

                }
                finishEdit()
            }
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        // Display Label
        stickers.forEach { sticker ->
            stickerRenderer.draw(canvas, sticker)
        }

        // Draw UI
        super.dispatchDraw(canvas)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event == null) {
            return super.onTouchEvent(event)
        }
        // Sticker gestures are handled only outside editor mode; in editor mode FrameLayout's
        // default handling applies.
        return if (!inEditorMode) {
            // action ANDed with actionMasked yields the masked action, so POINTER_DOWN and
            // POINTER_UP match whichever pointer index they carry.
            when (event.action and event.actionMasked) {
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN -> {
                    // Pointer ids and positions are captured before handleDown, and current
                    // positions right after, so both arrays start equal.
                    updatePointerPositions(event)
                    handleDown(event).also {
                        trackPointerMove(event)
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    // Overwrites the down positions with the new ones while currentX/currentY
                    // still hold the previous ones; handleMove then sees the per-event delta, and
                    // trackPointerMove advances the current values.
                    trackDownPositions(event)
                    handleMove(event).also { trackPointerMove(event) }
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_POINTER_UP -> {
                    updatePointerPositions(event)
                    handleUp(event)
                }
                MotionEvent.ACTION_CANCEL -> {
                    // Clears pointer slots, the trail, the active sticker, the pending long touch
                    // and the bin.
                    resetGestureState()
                    true
                }
                else -> true
            }
        } else {
            super.onTouchEvent(event)
        }
    }

    /**
     * A long-touch message shows the bin and hides the panel only if a sticker is still active;
     * movement and ups remove the pending message.
     */
    private inner class EditorHandler(looper: Looper = Looper.getMainLooper()) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_LONG_TOUCH -> {
                    activeSticker?.let {
                        getDeleteBin().visibility = VISIBLE
                        editorPanel?.animateHide()
                    }
                }
                else -> throw RuntimeException("Unknown message $msg")
            }
        }
    }

    /**
     * Flat list of positions appended in pairs (pointer 0, then pointer 1) during two-finger
     * moves; updateGesture compares the last two pairs.
     */
    private val pointerTrail = mutableListOf<PointF>()

    private fun resetGestureState() {
        for (i in 0 until MAX_POINTER_COUNT)
            pointerIds[i] = -1
        pointerTrail.clear()
        activeSticker = null
        handler.removeMessages(MSG_LONG_TOUCH)
        deleteBin?.visibility = GONE
    }

    private fun updatePointerPositions(event: MotionEvent) {
        for (i in 0 until MAX_POINTER_COUNT) {
            // On an up event, resolvePointerIndex skips the lifting pointer, so the remaining
            // pointer shifts into slot 0 and a missing one marks its slot with -1.
            val index = resolvePointerIndex(event, i)
            if (index == -1)
                pointerIds[i] = -1
            else {
                pointerIds[i] = event.getPointerId(index)
                downX[i] = event.getX(index)
                downY[i] = event.getY(index)
            }
        }
    }

    /**
     * Maps a slot to a pointer index and skips the pointer being lifted. Example, POINTER_UP with
     * actionIndex 0 and two pointers: slot 0 maps to index 1, and slot 1 maps to 2, which is at
     * least the count, so it returns -1.
     */
    private fun resolvePointerIndex(event: MotionEvent, index: Int): Int {
        var ret = index
        val count = event.pointerCount
        val action = event.actionMasked
        val activePointerIndex = event.actionIndex
        val skipIndex = activePointerIndex
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP)
            if (ret >= skipIndex)
                ret++
        return if (ret >= count) -1 else ret
    }

    private fun trackPointerMove(event: MotionEvent) {
        for (i in 0 until MAX_POINTER_COUNT) {
            // findPointerIndex returns -1 for an id not in this event, so empty or lifted slots
            // are skipped.
            val index = event.findPointerIndex(pointerIds[i])
            if (index == -1) continue
            currentX[i] = event.getX(index)
            currentY[i] = event.getY(index)
        }
    }

    private fun trackDownPositions(event: MotionEvent) {
        for (i in 0 until MAX_POINTER_COUNT) {
            val index = event.findPointerIndex(pointerIds[i])
            if (index == -1) continue
            downX[i] = event.getX(index)
            downY[i] = event.getY(index)
        }
    }

    private fun handleDown(event: MotionEvent): Boolean {
        // 0xff keeps only the action bits and drops the pointer index.
        when (event.action and 0xff) {
            MotionEvent.ACTION_DOWN -> {
                firstDownEvent?.recycle()
                // Kept as the gesture's first down; the previous copy is recycled first.
                firstDownEvent = MotionEvent.obtain(event)

                // Hit testing may reorder the stickers list to bring the hit sticker to the top.
                activeSticker = findStickerAt(event)
                lastDownEvent?.recycle()
                lastDownEvent = MotionEvent.obtain(event)
                activeSticker?.let {
                    // A single-finger press on a sticker schedules the long-touch message after
                    // the system long-press timeout.
                    if (event.pointerCount == 1) { // Fresh touch
                        handler.removeMessages(MSG_LONG_TOUCH)
                        handler.sendMessageDelayed(
                            handler.obtainMessage(MSG_LONG_TOUCH),
                            ViewConfiguration.getLongPressTimeout().toLong()
                        )
                    } else { // 有 pointer 按下时，active sticker 不为空
                        pointerTrail.add(PointF(event.getX(0), event.getY(0)))
                    }
                }
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                // A second finger cancels the long press and snapshots the sticker's rotation and
                // scale as the gesture baseline.
                handler.removeMessages(MSG_LONG_TOUCH)
                recordGestureStart()
                // The second finger's position is appended only when the trail already holds a
                // point; otherwise nothing is added.
                if (pointerTrail.isEmpty())
                    return true
                else if (activeSticker != null) {
                    pointerTrail.add(PointF(event.getX(1), event.getY(1)))
                }
            }
        }
        return true
    }

    private fun handleMove(event: MotionEvent): Boolean {
        // Moves after a secondary finger lifts are ignored until the final up.
        if (pointerUpPending) return true
        val sticker = activeSticker ?: return true

        // With two fingers, both positions are appended as a pair before scale and rotation are
        // recomputed.
        if (event.pointerCount == 2) {
            pointerTrail.add(PointF(event.getX(0), event.getY(0)))
            pointerTrail.add(PointF(event.getX(1), event.getY(1)))
            updateGesture()
        } else if (event.pointerCount == 1) {
            // New minus previous position of slot 0 (see the ordering in onTouchEvent). Example:
            // previous x 100 and new x 110 give dx = 10, so the center moves 10px right.
            val dx = downX[0] - currentX[0]
            val dy = downY[0] - currentY[0]
            // More than 200 ms since the last down counts as a long touch and reveals the bin
            // during the drag.
            val isLongTouch = (event.eventTime - (lastDownEvent?.eventTime ?: 0L)) > 200L
            // Moving more than 1px (squared distance above 1) cancels the pending long-touch
            // message.
            if (handler.hasMessages(MSG_LONG_TOUCH) && dx * dx + dy * dy > 1f)
                handler.removeMessages(MSG_LONG_TOUCH)
            if (isLongTouch) {
                if (!deleteBinShown) {
                    deleteBinShown = true
                    getDeleteBin().visibility = VISIBLE
                }
                nudgeSticker(sticker, dy, dx)
                nudgeStickerBy(sticker, dx, dy)
                // Both branches drag the sticker by the same delta; the long-touch branch also
                // reveals the bin.
                moveHorizontally(sticker, dx, true)
                moveVertically(sticker, dy, true)
            } else {
                moveHorizontally(sticker, dx, true)
                moveVertically(sticker, dy, true)
            }
            invalidate()
        }
        return true
    }

    private fun moveVertically(sticker: StorySticker, dy: Float, enabled: Boolean) {
        // A sticker that cannot scroll on an axis keeps that coordinate.
        if (sticker.canScrollVertically && enabled)
            sticker.centerPoint.offset(0f, dy)
    }

    private fun moveHorizontally(sticker: StorySticker, dx: Float, enabled: Boolean) {
        if (sticker.canScrollHorizontally && enabled)
            sticker.centerPoint.offset(dx, 0f)
    }

    private fun nudgeSticker(sticker: StorySticker, dy: Float, dx: Float, enabled: Boolean = true) {
    }

    private fun nudgeStickerBy(
        sticker: StorySticker,
        f: Float,
        f2: Float,
        enabled: Boolean = true
    ) {
    }

    private fun handleUp(event: MotionEvent): Boolean {
        val pointerUp: Int = event.action and event.actionMasked
        // Final finger lifted: the long press is cancelled and move blocking ends.
        if (pointerUp == MotionEvent.ACTION_UP) {
            handler.removeMessages(MSG_LONG_TOUCH)
            pointerUpPending = false
            // If the up event still reports two pointers, only the trail is cleared and no tap is
            // checked.
            if (event.pointerCount == 2) {
                pointerTrail.clear()
            } else {
                val sticker = activeSticker

                deleteBinShown = false
                val lDown = lastDownEvent
                val lUp = lastUpEvent

                // TapDetector is consulted only when isTap fails for the previous down/up and this
                // up. A passing tap calls selectOrEdit with the active sticker, which may be null
                // for empty space.
                if (!(sticker != null &&
                            lDown != null && lUp != null &&
                            isTap(lDown, lUp, event, sticker))
                ) {
                    lDown?.let {
                        if (TapDetector.isTapGesture(
                                this, it, event
                            )
                        ) {
                            selectOrEdit(sticker)
                        }
                    }
                }
                // The active sticker is cleared, and this up is kept for the next isTap check.
                activeSticker = null
                lastUpEvent?.recycle()
                lastUpEvent = MotionEvent.obtain(event)
            }
        } else if (pointerUp == MotionEvent.ACTION_POINTER_UP) {
            // Moves are blocked, the angle lock is released, and the trail is cleared, so any
            // later pair starts fresh.
            pointerUpPending = true
            angleLocked = false
            pointerTrail.clear()
        }
        return true
    }

    private fun recordGestureStart() {
        // Baseline from the active sticker; with none, rotation 0 and scale 1.
        rotationAngle = activeSticker?.rotation?.toDouble() ?: 0.0
        scaleFactor = activeSticker?.scale?.toDouble() ?: 1.0
    }

    private fun applyRotation() {
        val sticker = activeSticker ?: return
        sticker.rotation = rotationAngle.toFloat()
    }

    private fun applyScale() {
        activeSticker?.scale = scaleFactor.toFloat()
    }

    /**
     * Needs two full pairs: f1 and f2 are the older finger positions, f3 and f4 the newest. Scale
     * and rotation come from how the line between the fingers changes.
     */
    private fun updateGesture() {
        val sticker = activeSticker ?: return
        if (!sticker.canScaleAndRotate) return

        val size = pointerTrail.size
        if (size < 4) return

        val f1 = pointerTrail[size - 4]
        val f2 = pointerTrail[size - 3]
        val f3 = pointerTrail[size - 2]
        val f4 = pointerTrail[size - 1]
        val trailLength = distance(f1, f3) + distance(f2, f4)
        // If the fingers together moved less than 5px, the newest pair is dropped, so small moves
        // add up against the older pair. Example: 2px + 2px = 4, which is dropped.
        if (trailLength < 5.0) {
            pointerTrail.removeAt(size - 1)
            pointerTrail.removeAt(size - 2)
            return
        }
        // Angle between the older finger-to-finger vector (f1→f2) and the newer one (f3→f4).
        val angle = signedAngle(f1, f3, f2, f4)
        val startSpan = distance(f1, f2)
        val endSpan = distance(f3, f4)
        // The ratio is the new span over the old span, and the scale is multiplied by it and
        // clamped. Example: span 200 → 220 gives 1.1, so scale 1.0 becomes 1.1.
        val ratio = if (startSpan < minSpanDistance || endSpan < minSpanDistance) 0.0
        else {
            val r = endSpan / startSpan
            scaleFactor = (scaleFactor * r)
                .let { if (it < minScale) minScale else if (it > maxScale) maxScale else it }
            r
        }

        val angleApplicable = updateAngleLock(angle)

        // Rotation is held when the angle lock is on, or when the ratio is above 0.3 and the angle
        // is under 0.5°. Example: ratio 1.02 and angle 0.3 hold rotation, while an angle of 2
        // rotates.
        val lockAngle = angleApplicable ||
                (abs(ratio) > minRatioThreshold && abs(angle) < maxAngleThreshold)

        if (sticker.canRotate && !lockAngle) {
            rotationAngle += angle
            // Wraps into [0, 360), e.g. 359 + 2 = 361 becomes 1, and 1 − 3 = −2 becomes 358.
            if (rotationAngle >= 360.0) rotationAngle -= 360.0
            if (rotationAngle < 0.0) rotationAngle += 360.0
            applyRotation()
        }
        applyScale()
        invalidate()
    }

    /**
     * Update rotation status related to 90-degree angles
     *
     * @param angleDiff new rotation change
     */
    private fun updateAngleLock(angleDiff: Double): Boolean {
        // Locks when the sticker's rotation truncates to 0, 90, 180 or 270, so small twists do not
        // move it off a right angle. A step above 1° unlocks it in the same call. Example:
        // rotation 90.4 locks; a diff of 0.8 stays locked, a diff of 1.5 unlocks.
        val sticker = activeSticker
        if (sticker != null) {
            // Snap to 90-degree angles
            val angle = sticker.rotation.toInt()
            if (angle == 0 || angle == 90 || angle == 180 || angle == 270)
                angleLocked = true

            // Release snapping when the diff is too large (> 1 degree)
            if (abs(angleDiff) > 1.0) angleLocked = false
        }
        return angleLocked
    }

    /**
     * Calculate vector distance between two points
     *
     * @param spt start point
     * @param ept end point
     */
    private fun distance(spt: PointF, ept: PointF): Double {
        val dx = spt.x - ept.x
        val dy = spt.y - ept.y
        return sqrt((dx * dx + dy * dy).toDouble())
    }

    /**
     * Calculate the length of a vector
     *
     * @param v vector
     */
    private fun vectorLength(v: PointF): Double = sqrt((v.x * v.x + v.y * v.y).toDouble())

    /**
     * Calculate the angle from two vectors with two points as they
     * consist of, and the returned angle value would be in the range
     * [-180.0, 180.0]
     *
     * @param spt1 start point of vector1
     * @param spt2 start point of vector2
     * @param ept1 end point of vector1
     * @param ept2 end point of vector2
     */
    private fun signedAngle(spt1: PointF, spt2: PointF, ept1: PointF, ept2: PointF): Double {
        // Both vectors run from a start point to an end point; their lengths feed the cosine and
        // the normalization below.
        val v1 = PointF(ept1.x - spt1.x, ept1.y - spt1.y)
        val v2 = PointF(ept2.x - spt2.x, ept2.y - spt2.y)
        val v1len = vectorLength(v1)
        val v2len = vectorLength(v2)

        // Angle between two vectors, we do not care if it's
        // clockwise or counterclockwise
        val angle = v1.x * v2.x + v1.y * v2.y
        // Cosine from the dot product over the product of the lengths. Example: v1 (1,0) and v2
        // (0,1) give 0, i.e. 90°.
        val cosValue = angle / (v1len * v2len)
        // Cut at 1 so rounding just above 1 cannot make acos return NaN.
        val cosAngle = if (cosValue > 1.0) 1.0 else cosValue
        var unsigned = acos(cosAngle) * 180.0 / Math.PI

        // Normalize v1 and v2
        v1.x /= v1len.toFloat()
        v1.y /= v1len.toFloat()
        v2.x /= v2len.toFloat()
        v2.y /= v2len.toFloat()

        // Simulate right side normal vector of v2, by swapping the x and y axis;
        // Operating in this coordinate system, we multiply the corresponding
        // x-y values of v1 and v2N, to see if their sum is non-positive to
        // deduce the direction of rotation
        val v2N = PointF(v2.y, -v2.x)

        // Check the rotation direction, and return the "signed" angle yielded
        return if (v1.x * v2N.x + v1.y * v2N.y <= 0) -unsigned else unsigned
    }

    fun findStickerAt(
        event: MotionEvent,
        isTwoFingerMode: Boolean = false
    ): StorySticker? {
        // In two-finger mode with a single sticker, that sticker is returned without hit testing.
        if (isTwoFingerMode && stickers.size == 1) return stickers[0]
        touchPoint.set(event.x, event.y)
        // Candidates are stickers within labelSpacing of the touch. With several, only those the
        // touch is strictly inside remain; if none remain, the result is null. The last, topmost
        // candidate wins and is moved to the end of the list.
        return stickers.asSequence().filter { sticker ->
            ScreenMetrics.isInside(sticker, touchPoint, labelSpacing)
        }.toList().let { sticker ->
            if (sticker.size > 1) sticker.filter { widget ->
                ScreenMetrics.isTouchInside(widget, touchPoint)
            } else sticker
        }.lastOrNull()?.also { selected ->
            if (stickers.lastOrNull() != selected) {
                stickers.remove(selected)
                stickers.add(selected)
            }
        }
    }

    fun addLabelsOnPreDraw(labelMetas: List<LabelMeta>) {
        // Deferred to the next pre-draw so the template sticker has been laid out and its rect and
        // typeface can size each label.
        OneShotPreDrawListener.add(this@StoryMaskEditorView) {
            labelMetas.map { labelMeta ->
                measureTextSticker.setText(labelMeta.text)
                createOrUpdateLabel(
                    labelId = labelMeta.id,
                    content = labelMeta.text,
                    styleColor = defaultStyleColor
                ).apply { applyMeta(labelMeta) }
            }

            // After loading, the panel's color is synced to the last created label.
            if (editingSticker is ColoredTextSticker) {
                (editingSticker as ColoredTextSticker).colorLabel.let { now ->
                    editorPanel?.setColorLabel(now)
                }
            }
        }
    }

    fun hasNonEmptyLabel(): Boolean {
        // Only ColoredTextSticker labels with non-empty text count.
        return stickers.any {
            it is ColoredTextSticker && it.text.isNotEmpty()
        }
    }

    /**
     * Each call creates and adds a new input and replaces the editTextSticker reference. When
     * requireIme is true, the view must have a view tree lifecycle owner.
     */
    fun createTextSticker(requireIme: Boolean = true): TextSticker {
        return TextSticker(context).apply {
            setTextSize(20F)

            // 能从editingSticker确定mask text的label id
            editId = editingSticker?.id ?: randomUuid()


            val lp = LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                marginStart = 30.dpToPx
                marginEnd = marginStart
                topMargin = 100.dpToPx
            }

            addView(this, lp)

            styleColor = defaultStyleColor
            moveCursorToEnd()
            if (requireIme) showImeDelayed(
                coroutineScope = this@StoryMaskEditorView.findViewTreeLifecycleOwner()!!.lifecycleScope,
                delayMillis = 100L
            )
        }.also {
            editTextSticker = it
        }
    }


    private fun attachLifecycle(lifecycle: Lifecycle, requestFocus: Boolean = false) {

        // Reuses the input or creates one. When a new input is created with requestFocus,
        // createTextSticker also schedules its own keyboard request.
        val creationTextView = editTextSticker ?: createTextSticker(requestFocus)
        creationTextView.visibility = VISIBLE

        if (requestFocus) {
            creationTextView.showImeDelayed(
                coroutineScope = lifecycle.coroutineScope,
                delayMillis = 150L
            )
        }

        inEditorMode = true
    }

    private fun getDoneButton(): PBDTextView {
        // Created and added on first call, aligned to the end edge; its clicks go to onClick.
        return doneButton ?: run {
            doneButton = PBDTextView(context).apply {
                setTextSize(16F)
                id = pdb.app.user.R.id.tvEditorDone
                setText(pdb.app.wording.R.string.common_done)
                setTextColor(context.getColorCompat(R.color.pbdgreen_04))
                setFontWeight(FontWeight.SemiBold)
                setPadding(24.dpToPx, 24.dpToPx, 24.dpToPx, 14.dpToPx)
            }
            addView(doneButton, LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    gravity = Gravity.END
                })

            doneButton?.setOnClickListener(this@StoryMaskEditorView)
            doneButton!!
        }
    }

    var inEditorMode: Boolean = false
        set(value) {
            // Acts only on a change. Turning it on installs the editing background at full alpha
            // and shows the done button; turning it off fades the background to alpha 0 and hides
            // the button.
            if (field != value) {
                if (value) {
                    if (background != editingBg) background = editingBg
                    editingBg.setDrawableAlphaFraction(1f)
                    getDoneButton().visibility = VISIBLE
                } else {
                    editingBg.setDrawableAlphaFraction(0f)
                    doneButton?.visibility = GONE
                }
            }

            field = value
        }
}
