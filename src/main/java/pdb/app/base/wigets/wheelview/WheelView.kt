/*
 * Draws a vertically scrolling picker wheel: the row in the centre band is drawn with the selected
 * paint and the rows above and below with the normal paint. Attributes and text entries are read
 * once in init; onMeasure sizes the view and then builds the three clip bands that every draw call
 * depends on. onDraw paints the highlight, then the visible rows, then the dividers. Scroll
 * position, touch handling, fling continuation and change listeners all go through the
 * WheelScroller created at the end of init, which setEntries and setCyclic reset.
 */
package pdb.app.base.wigets.wheelview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.text.TextPaint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import pdb.app.base.R
import unnamed.DpConverter
import unnamed.OnWheelChangedListener
import unnamed.WheelScroller
import unnamed.getColorCompat

/**
 * Wheel view with vertical scrolling.
 */
open class WheelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    /**
     * Draws one row at its scrolled position, splitting it across the clip bands so that whatever
     * part lies inside the centre band uses the selected colour. Returns early for rows with no
     * text, such as out-of-range indices on a non-cyclic wheel. Needs updateClipRects to have run
     * first, because the rects are dereferenced with !!.
     */
    open fun drawItem(canvas: Canvas, index: Int, offsetY: Int) {
        val item = getItemText(index) ?: return

        val xCentre = mClipRectMiddle!!.centerX()
        val yCentre = mClipRectMiddle!!.centerY()

        // the distance between the center of the current item and the center of the wheel
        val hOffsetText: Int =
            (index - mScroller.scrolledItemCount) * mItemHeight - offsetY

        // Subtracting the mean of the font's top (negative) and bottom (positive) from the centre
        // line centres the glyphs vertically on the row, not on the baseline.
        val textMetrics = mTextPaint.fontMetrics
        val hOffset2 = ((textMetrics.top + textMetrics.bottom) / 2).toInt()

        // A positive offset means the row sits below the centre. For example, with mItemHeight 28,
        // the row after the current one (index = scroll + 1) and offsetY 10 gives an offset of 28
        // - 10 = 18, so the row straddles the middle and bottom bands. It is drawn twice at the
        // same baseline, and each clip shows only its own part.
        if (hOffsetText in 1 until mItemHeight) {
            canvas.run {
                save()
                clipRect(mClipRectMiddle!!)
                drawText(
                    item,
                    0,
                    item.length,
                    xCentre.toFloat(),
                    yCentre - hOffset2 + hOffsetText.toFloat(),
                    mSelectedTextPaint
                )
                restore()

                save()
                clipRect(mClipRectBottom!!)
                drawText(
                    item,
                    0,
                    item.length,
                    xCentre.toFloat(),
                    yCentre - hOffset2 + hOffsetText.toFloat(),
                    mTextPaint
                )
                restore()
            }
        } else if (hOffsetText >= mItemHeight) {
            canvas.run {
                save()
                clipRect(mClipRectBottom!!)
                drawText(
                    item,
                    0,
                    item.length,
                    xCentre.toFloat(),
                    yCentre - hOffset2 + hOffsetText.toFloat(),
                    mTextPaint
                )
                restore()
            }
        } else if (hOffsetText in (-mItemHeight + 1)..-1) {
            canvas.run {
                save()
                clipRect(mClipRectMiddle!!)
                drawText(
                    item,
                    0,
                    item.length,
                    xCentre.toFloat(),
                    yCentre - hOffset2 + hOffsetText.toFloat(),
                    mSelectedTextPaint
                )
                restore()

                save()
                clipRect(mClipRectTop!!)
                drawText(
                    item,
                    0,
                    item.length,
                    xCentre.toFloat(),
                    yCentre - hOffset2 + hOffsetText.toFloat(),
                    mTextPaint
                )
                restore()
            }
        } else if (hOffsetText <= -mItemHeight) {
            canvas.run {
                save()
                clipRect(mClipRectTop!!)
                drawText(
                    item,
                    0,
                    item.length,
                    xCentre.toFloat(),
                    yCentre - hOffset2 + hOffsetText.toFloat(),
                    mTextPaint
                )
                restore()
            }
        } else {
            canvas.run {
                save()
                clipRect(mClipRectMiddle!!)
                drawText(
                    item,
                    0,
                    item.length,
                    xCentre.toFloat(),
                    yCentre - hOffset2 + hOffsetText.toFloat(),
                    mSelectedTextPaint
                )
                restore()
            }
        }
    }

    override fun computeScroll() {
        // The framework calls this while drawing, so the scroller can advance an ongoing animation
        // frame by frame.
        mScroller.continueScroll()
    }

    fun drawDividers(canvas: Canvas) {
        canvas.run {
            // Draws horizontal lines along the top and bottom edges of the centre band, marking
            // the selection.
            drawLine(
                mClipRectMiddle!!.left.toFloat(),
                mClipRectMiddle!!.top.toFloat(),
                mClipRectMiddle!!.right.toFloat(),
                mClipRectMiddle!!.top.toFloat(),
                mDividerPaint
            )
            drawLine(
                mClipRectMiddle!!.left.toFloat(),
                mClipRectMiddle!!.bottom.toFloat(),
                mClipRectMiddle!!.right.toFloat(),
                mClipRectMiddle!!.bottom.toFloat(),
                mDividerPaint
            )
        }
    }

    fun drawHighlight(canvas: Canvas) {
        // Unlike the other draw helpers, this one tolerates missing clip rects and simply draws
        // nothing before the first measure.
        val clipRectMiddle = mClipRectMiddle
        if (clipRectMiddle != null)
            canvas.drawRoundRect(
                clipRectMiddle.left.toFloat(),
                clipRectMiddle.top.toFloat(),
                clipRectMiddle.right.toFloat(),
                clipRectMiddle.bottom.toFloat(),
                highlightRadius,
                highlightRadius,
                mHighlightPaint
            )
    }

    fun drawItems(canvas: Canvas) {
        val scroll = mScroller.scrolledItemCount
        val offsetY = mScroller.scrollRemainder
        // Half the visible rows, rounded up. With mItemCount 9, diff is 5, so a still wheel draws
        // indices scroll-5 through scroll+4.
        val diff = (mItemCount + 1) / 2

        val start: Int
        val end: Int
        when {
            // A partial scroll exposes one extra row on one side. A negative remainder extends the
            // range upward by one row and a positive one extends it downward, so no gap shows at
            // the edge.
            offsetY < 0 -> {
                start = scroll - diff - 1
                end = scroll + diff
            }

            offsetY > 0 -> {
                start = scroll - diff
                end = scroll + diff + 1
            }

            else -> {
                start = scroll - diff
                end = scroll + diff
            }
        }

        for (index in start until end) {
            drawItem(canvas, index, offsetY)
        }
    }

    fun getItemText(index: Int): CharSequence? {
        val itemSize = entries.size

        if (itemSize == 0) {
            return null
        }

        // Wraps any index into range. Kotlin's % keeps the sign, so with 5 entries, index -1 gives
        // -1 and then 4, and index 7 gives 2.
        if (isCyclic()) {
            val fixedIndex = index % itemSize
            return entries[if (fixedIndex < 0) fixedIndex + itemSize else fixedIndex].getText()
        }

        // Without cycling, indices outside the list yield null, and drawItem then skips them,
        // leaving blank space past either end.
        return when (index) {
            in 0 until itemSize -> entries[index].getText()
            else -> null
        }
    }

    /**
     * The preferred height fits exactly mItemCount rows plus vertical padding.
     */
    open fun getPrefHeight(): Int = paddingTop + paddingBottom + mItemHeight * mItemCount

    fun getPrefWidth(): Int = paddingLeft + paddingRight + mItemWidth

    /**
     * Splits the content area into three bands: a centre band one item high, plus the areas above
     * and below it. Uses measuredWidth and measuredHeight, so it only gives correct bands after
     * setMeasuredDimension has been called.
     */
    fun updateClipRects() {
        val left: Int = paddingLeft
        val right: Int = measuredWidth - paddingRight
        val top: Int = paddingTop
        val bottom: Int = measuredHeight - paddingBottom

        // Integer halving means an odd mItemHeight gives a centre band one pixel shorter. For
        // example, 29 gives 14 + 14 = 28.
        val centerY = (top + bottom) / 2
        mClipRectMiddle = Rect(
            left,
            centerY - mItemHeight / 2,
            right,
            centerY + mItemHeight / 2
        )
        mClipRectTop = Rect(
            left,
            top,
            right,
            centerY - mItemHeight / 2
        )
        mClipRectBottom = Rect(
            left,
            centerY + mItemHeight / 2,
            right,
            bottom
        )
    }

    public override fun onDraw(canvas: Canvas) {
        // The order sets the layering: the highlight is drawn behind the text, and the dividers
        // are drawn over it.
        drawHighlight(canvas)
        drawItems(canvas)
        if (showDivider) {
            drawDividers(canvas)
        }
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)

        // Any mode other than EXACTLY, including AT_MOST, falls back to the preferred size for
        // that dimension.
        when {
            widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY -> {
                setMeasuredDimension(widthSize, heightSize)
            }

            widthMode == MeasureSpec.EXACTLY -> {
                setMeasuredDimension(widthSize, getPrefHeight())
            }

            heightMode == MeasureSpec.EXACTLY -> {
                setMeasuredDimension(getPrefWidth(), heightSize)
            }

            else -> {
                setMeasuredDimension(getPrefWidth(), getPrefHeight())
            }
        }
        // Rebuilt on every measure so the clip bands follow size and padding changes before the
        // next draw.
        updateClipRects()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // All touch input goes to the scroller, and its return value decides whether the view
        // keeps the gesture.
        return mScroller.onTouchEvent(event)
    }

    /**
     * Indicates that the items are scrolled as a loop.
     */
    var mCyclic = false

    /**
     * The number of displayed items.
     */
    var mItemCount = 0

    /**
     * The item width in pixels.
     *
     *
     * Default: 160dp
     */
    var mItemWidth = 0

    /**
     * The item height in pixels.
     *
     *
     * Default: 28dp
     */
    var mItemHeight = 0

    /**
     * Paint for rows outside the centre band. It shares its size and centre alignment with
     * mSelectedTextPaint, so the two halves of a straddling row line up.
     */
    var mTextPaint: TextPaint

    var mSelectedTextPaint: TextPaint

    var mDividerPaint: Paint

    var mHighlightPaint: Paint

    var mScroller: WheelScroller

    /**
     * The three bands are null until the first onMeasure and are replaced on each measure.
     */
    var mClipRectTop: Rect? = null

    var mClipRectMiddle: Rect? = null

    var mClipRectBottom: Rect? = null

    /**
     * Whether the dividers are shown.
     */
    private var showDivider = true

    /**
     * The entry data set.
     */
    private val entries: MutableList<WheelItem> = mutableListOf()

    private var highlightRadius: Float = 0f

    /**
     * Setting this jumps to the index without animation.
     */
    var currentIndex: Int
        get() = mScroller.getCurrentIndex()
        set(value) {
            scrollToIndex(value, false)
        }

    /**
     * Does not wrap indices the way getItemText does, so this is null whenever the scroller's
     * index falls outside the list.
     */
    val currentItem: WheelItem?
        get() = getItem(currentIndex)

    val textSize: Float
        get() = mTextPaint.textSize

    /**
     * Applies the size to both paints. A straddling row is drawn with both paints at one baseline,
     * so different sizes would misalign its halves.
     */
    fun setTextSize(textSize: Int) {
        val size = textSize.toFloat()
        mTextPaint.textSize = size
        mSelectedTextPaint.textSize = size
        invalidate()
    }

    var selectedTextColor: Int
        get() = mSelectedTextPaint.color
        set(color) {
            mSelectedTextPaint.color = color
            invalidate()
        }

    var textColor: Int
        get() = mTextPaint.color
        set(color) {
            mTextPaint.color = color
            invalidate()
        }

    var onWheelChangedListener: OnWheelChangedListener?
        get() = mScroller.getWheelChangedListener()
        set(listener) {
            mScroller.setOnWheelChangedListener(listener)
        }

    /**
     * Returns the size of entry data set.
     *
     * @return the size of entry data set
     */
    val itemSize: Int
        get() = entries.size

    /**
     * Gets the item by index.
     *
     * @param index the item index
     * @return the item, or null if the index is out of range
     */
    fun getItem(index: Int): WheelItem? {
        return when (index) {
            // Checks against the list bounds only, regardless of mCyclic.
            !in entries.indices -> null
            else -> entries[index]
        }
    }

    fun isCyclic(): Boolean {
        return mCyclic
    }

    fun setCyclic(cyclic: Boolean) {
        // The scroller is reset because a changed wrapping mode can make the current scroll
        // position meaningless.
        mCyclic = cyclic
        mScroller.reset()
        invalidate()
    }

    /**
     * Sets the entry [Collection].
     *
     * @param data the entry data set
     */
    fun setEntries(data: Collection<WheelItem>) {
        // Replaces the contents of the existing list instead of keeping the caller's collection,
        // so later changes to data do not reach the wheel.
        entries.clear()
        if (data.isNotEmpty()) {
            entries.addAll(data)
        }
        // Resets the scroll state so the wheel does not keep an index from the old data.
        mScroller.reset()
        invalidate()
    }

    /**
     * Scroll to the specified index, optionally with animation.
     *
     * @param index the target index
     */
    fun scrollToIndex(index: Int, animated: Boolean) {
        mScroller.scrollToItem(index, animated)
    }

    /**
     * An item displayed in the wheel.
     */
    fun interface WheelItem {
        fun getText(): CharSequence
    }

    init {
        val typedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.WheelView
        )
        mCyclic = typedArray.getBoolean(
            R.styleable.WheelView_wheelCyclic,
            false
        )
        // The default of 9 visible rows gives a diff of 5 in drawItems.
        mItemCount = typedArray.getInt(
            R.styleable.WheelView_wheelItemCount,
            9
        )
        mItemWidth = typedArray.getDimensionPixelOffset(
            R.styleable.WheelView_wheelItemWidth,
            DpConverter.dpToPx(
                DEFAULT_ITEM_WIDTH, context
            )
        )
        mItemHeight = typedArray.getDimensionPixelOffset(
            R.styleable.WheelView_wheelItemHeight,
            DpConverter.dpToPx(
                DEFAULT_ITEM_HEIGHT, context
            )
        )
        val textSize = typedArray.getDimensionPixelSize(
            R.styleable.WheelView_wheelTextSize,
            DpConverter.spToPx(
                DEFAULT_TEXT_SIZE, context
            )
        ).toFloat()
        // The colour defaults come from the resources that getColorCompat resolves.
        val textColor =
            typedArray.getColor(
                R.styleable.WheelView_wheelTextColor,
                context.getColorCompat(R.color.gray_04)
            )
        val selectedTextColor =
            typedArray.getColor(
                R.styleable.WheelView_wheelSelectedTextColor,
                context.getColorCompat(R.color.gray_02)
            )
        val dividerColor =
            typedArray.getColor(
                R.styleable.WheelView_wheelDividerColor,
                context.getColorCompat(R.color.bg_01)
            )
        val highlightColor =
            typedArray.getColor(
                R.styleable.WheelView_wheelHighlightColor,
                context.getColorCompat(R.color.bg_01)
            )
        // This local shadows the entries property, which is why the list is later reached through
        // this@WheelView.
        val entries = typedArray.getTextArray(
            R.styleable.WheelView_wheelEntries
        )
        // The corner radius for the highlight rounded rect defaults to 8dp.
        highlightRadius =
            typedArray.getDimension(
                R.styleable.WheelView_wheelHighlightRadius,
                DpConverter.dpToPxF(8, context).toFloat()
            )
        showDivider = typedArray.getBoolean(
            R.styleable.WheelView_wheelShowDivider,
            true
        )
        // Recycled only after every attribute has been read. The paints below use the values
        // copied out of the array.
        typedArray.recycle()

        mTextPaint = TextPaint().apply {
            isAntiAlias = true
            textAlign = Paint.Align.CENTER
            this.textSize = textSize
            color = textColor
        }

        mSelectedTextPaint = TextPaint().apply {
            isAntiAlias = true
            textAlign = Paint.Align.CENTER
            this.textSize = textSize
            color = selectedTextColor
        }

        mDividerPaint = Paint().apply {
            isAntiAlias = true
            // The stroke width sets the thickness of the divider lines, 1dp.
            strokeWidth = DpConverter.dpToPxF(1, context).toFloat()
            color = dividerColor
        }

        mHighlightPaint = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.FILL
            color = highlightColor
        }

        if (entries != null && entries.isNotEmpty()) {
            // Each XML string is wrapped in an object that returns it unchanged as its text.
            val list = entries.map {
                object : WheelItem {
                    override fun getText(): CharSequence = it
                }
            }
            this@WheelView.entries.addAll(list)
        }

        // Created last and handed this view, after the paints and entries are in place.
        mScroller = WheelScroller(context, this@WheelView)
    }

    companion object {

        /**
         * Units differ: the text size is in sp, and the item width and height are in dp, all
         * converted to pixels in init.
         */
        const val DEFAULT_TEXT_SIZE = 20
        const val DEFAULT_ITEM_WIDTH = 160
        const val DEFAULT_ITEM_HEIGHT = 28
    }
}
