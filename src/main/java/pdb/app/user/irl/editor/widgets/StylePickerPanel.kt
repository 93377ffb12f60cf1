/*
 * Shows a small caption above a horizontal strip of round color swatches, one for each ColorPreset
 * given to submitColors. A tap on a swatch goes through the adapter's click callback to
 * toggleSingleSelect, and reaches onColorClicked with the tapped preset only when that call
 * returns true. selectPosition and selectColorLabel select a swatch from code and scroll to it
 * without calling onColorClicked. Each swatch draws a filled circle with a stroke ring, centered
 * inside a larger border view that is visible only while the adapter reports its position as
 * selected.
 */
package pdb.app.user.irl.editor.widgets

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseViewHolder
import pdb.app.base.wigets.PBDTextView
import pdb.app.user.R
import unnamed.AppUtils
import unnamed.ColorPreset
import unnamed.OnItemClickListener
import unnamed.StickerColor
import unnamed.clipToCircle
import unnamed.getColorCompat
import unnamed.toPx
import unnamed.toPxFloat
import pdb.app.base.R as BaseR
import pdb.app.wording.R as WordingR

class StylePickerPanel @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    private val adapter = ColorsAdapter()
    private val recyclerView: RecyclerView

    init {
        orientation = VERTICAL
        // Only the bottom padding is replaced; the other three sides keep whatever padding came
        // from attrs or the style.
        setPadding(paddingLeft, paddingTop, paddingRight, 24.toPx())
        addView(PBDTextView(context).apply {
            textSize = 12f
            setTextColor(context.getColorCompat(BaseR.color.gray_04))

            setText(WordingR.string.common_colors)
        }, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            marginStart = 24.toPx()
            // The top margin reuses the start margin, so both get the same converted 24 value.
            topMargin = marginStart
        })

        // This local shadows the field so the view can be fully configured first; the val field is
        // assigned from it further down, still inside init.
        val recyclerView = RecyclerView(context).apply {
            id = R.id.tvColors
            layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
            // The left and top padding together with clipToPadding false let swatches scroll into
            // the padded area instead of being cut off at the padding edge.
            setPadding(24.toPx(), 24.toPx(), paddingRight, paddingBottom)
            clipToPadding = false
        }
        addView(recyclerView, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            topMargin = 8.toPx()
        })

        this.recyclerView = recyclerView

        recyclerView.adapter = adapter
        adapter.callback = object : OnItemClickListener {
            override fun onItemClick(adapter: BaseAdapter<*>, view: View, position: Int) {
                // The qualified this is needed because the lambda parameter named adapter shadows
                // the panel's field.
                if (this@StylePickerPanel.adapter.toggleSingleSelect(position)) {
                    onColorClicked?.invoke(this@StylePickerPanel.adapter.getItem(position))
                }
            }
        }
    }

    var onColorClicked: ((data: ColorPreset) -> Unit)? = null

    fun submitColors(colors: List<ColorPreset>) {
        adapter.refreshWithDiff(colors)
    }

    /**
     * The adapter's selection and the scroll both use the same index.
     */
    fun selectPosition(index: Int) {
        adapter.toggleSingleSelect(index)
        recyclerView.scrollToPosition(index)
    }

    private class ColorsAdapter : BaseAdapter<ColorPreset>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<ColorPreset> {
            return ColorViewHolder(ColorItemView(getContext2()), this)
        }

        /**
         * The key is the fill color Int as a decimal string, so Color.WHITE gives "-1". Presets
         * with the same fill color share one key.
         */
        override fun keyOf(position: Int): String = getItem(position).color.toString()


        private class ColorViewHolder(
            val colorItemView: ColorItemView,
            val adapter: ColorsAdapter,
        ) : BaseViewHolder<ColorPreset>(colorItemView, adapter) {
            init {
                // Layout params are set here because the item view is created without a parent;
                // marginEnd leaves an 8 gap after each swatch.
                colorItemView.layoutParams = RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    marginEnd = 8.toPx()
                }
                bindClick(colorItemView)
            }

            // Payloads are ignored, so every bind redraws both colors and reads selection again
            // from the adapter for this position.
            override fun bindDataWithPayloads(
                data: ColorPreset,
                position: Int,
                payloads: List<Any>?
            ) {
                colorItemView.applyColors(data.color, data.strokeColor)
                colorItemView.borderVisible = adapter.isSelected(position)
            }
        }

        private class ColorItemView @JvmOverloads constructor(
            context: Context,
            attrs: AttributeSet? = null,
            defStyleAttr: Int = 0
        ) : FrameLayout(context, attrs, defStyleAttr) {
            private val colorView = object : View(context) {
                private val strokeWidth = 2.toPxFloat()
                // Paint strokes are centered on the circle's path, so pulling the radius in by
                // half the stroke keeps the ring inside the view. With a width of 100 and a stroke
                // of 4, the radius is 48 and the ring covers 46 to 50.
                private val halfStrokeWidth = strokeWidth / 2

                override fun onDraw(canvas: Canvas) {
                    super.onDraw(canvas)

                    // Stroke ring just inside the edge of the color circle
                    canvas.drawCircle(
                        width / 2f, height / 2f,
                        width / 2f - halfStrokeWidth,
                        strokePaint
                    )
                }
            }
            val borderView: View = View(context)
            /**
             * INVISIBLE rather than GONE keeps the border measured, so the FrameLayout stays at
             * the outer size whether or not the swatch is selected.
             */
            var borderVisible: Boolean = false
                set(value) {
                    field = value
                    borderView.visibility = if (value) {
                        View.VISIBLE
                    } else {
                        View.INVISIBLE
                    }
                }

            private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                style = Paint.Style.STROKE
            }

            init {
                // This must equal the strokeWidth used for the inset inside colorView, or the ring
                // would cross the circle's edge.
                strokePaint.strokeWidth = 2.toPxFloat()
                // Both sizes use integer math on the screen width. For a width of 1080, the border
                // is 56160 / 375 = 149 and the circle is 43200 / 375 = 115, with the fractions
                // truncated.
                val outerSize = AppUtils.getScreenWidth() * 52 / 375
                addView(borderView, FrameLayout.LayoutParams(outerSize, outerSize))
                colorView.clipToCircle()
                val innerSize = AppUtils.getScreenWidth() * 40/ 375
                addView(colorView, FrameLayout.LayoutParams(innerSize, innerSize).apply {
                    this.gravity = Gravity.CENTER
                })

                // Initialize default white background
                colorView.background = ColorDrawable(Color.WHITE)
                borderView.setBackgroundResource(R.drawable.irl_color_border)
            }

            /**
             * The fill tints the white ColorDrawable set in init instead of replacing it. The
             * stroke color is only read in onDraw, so invalidate is needed for a new stroke to
             * show.
             */
            fun applyColors(fillColor: Int, strokeColor: Int) {
                colorView.backgroundTintList = ColorStateList.valueOf(fillColor)
                strokePaint.color = strokeColor
                colorView.invalidate()
            }
        }
    }

    /**
     * The search runs over the adapter's current snapshot and stops at the first preset with a
     * matching label. With no match, nothing is selected and nothing scrolls.
     */
    fun selectColorLabel(colorLabel: StickerColor) {
        val position = adapter.snapshotItems().indexOfFirst {
            it.label == colorLabel
        }.takeIf { it >= 0 }

        if (position != null) {
            selectPosition(position)
        }
    }
}
