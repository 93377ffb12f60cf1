/*
 * A bordered vertical card for one subscription product. bindProduct fills the period, price and
 * discount texts from a Product, and planSelected switches the card between selected and
 * unselected styling. dispatchDraw paints the rounded border before the children, so the inflated
 * content draws on top of it. The init block sets the paint to the unselected look, matching
 * planSelected's initial false.
 */
package pdb.app.billing.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import pdb.app.billing.R
import pdb.app.billing.databinding.ViewWingBillingPlanBinding
import unnamed.AppUtils
import unnamed.Product
import unnamed.applyLocale
import unnamed.dp
import unnamed.dpF
import unnamed.dpToPx
import unnamed.getColorCompat
import unnamed.withAlpha

class SubPlanView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = -1,
) : LinearLayout(context, attributeSet, style) {
    private val binding: ViewWingBillingPlanBinding
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    var planSelected = false
        set(value) {
            if (field == value) {
                return
            }
            borderPaint.strokeWidth = (if (value) 2 else 1).dpF
            with(binding.tvPriceDay) {
                if (value) {
                    setBackgroundResource(pdb.app.base.R.color.solid_viva_brightyellow)
                    setTextColor(context.getColorCompat(pdb.app.base.R.color.content_bg))
                } else {
                    background = null
                    setTextColor(context.getColorCompat(pdb.app.base.R.color.solid_viva_brightyellow))
                }
            }
            if (value) {
                borderPaint.color = context.getColorCompat(R.color.billingTextMainSecond)
            } else {
                borderPaint.color =
                    context.getColorCompat(R.color.billingTextMainSecond).withAlpha(0.5f)
            }
            // Requests a redraw so dispatchDraw repaints the border with the new width and colour.
            invalidate()
            field = value
        }
    var product: Product? = null

    init {
        orientation = VERTICAL
        val hPadding = 12.dpToPx(context)
        gravity = Gravity.CENTER
        borderPaint.strokeWidth = 1.dpF
        borderPaint.style = Paint.Style.STROKE
        borderPaint.color =
            context.getColorCompat(R.color.billingTextMainSecond).withAlpha(0.5f)

        // Inflating with attachToRoot true adds the layout's views to this card, which the bind
        // call below then looks up.
        LayoutInflater.from(context).inflate(R.layout.view_wing_billing_plan, this, true)

        setPadding(hPadding, 26.dpToPx(context), hPadding, 16.dp)
        binding = ViewWingBillingPlanBinding.bind(this)
        background = null
    }

    fun bindProduct(product: Product) {
        this.product = product
        // Example: month 0 with week 2 gives "2-" followed by the weekly string, and month 6 fills
        // x_Monthly with "6". Only the weekly texts pass through applyLocale.
        binding.tvPeriod.text = when (product.month) {
            0 -> {
                if (product.week == 1) context.getString(pdb.app.wording.R.string.weekly).applyLocale(AppUtils.locale)
                else "${product.week}-${context.getString(pdb.app.wording.R.string.weekly).applyLocale(AppUtils.locale)}"
            }

            1 -> context.getString(pdb.app.wording.R.string.monthly)
            12 -> context.getString(pdb.app.wording.R.string.yearly)
            else -> context.getString(pdb.app.wording.R.string.x_Monthly, product.month.toString())
        }
        // Week-based products show the price for 7 days and all others a monthly price; a null
        // currencySymbol leaves no prefix.
        if (product.basePeriod == 'W') {
            val d = "${product.currencySymbol ?: ""}${product.priceForDays(days = 7)}"
            binding.tvPrice.text = context.getString(pdb.app.wording.R.string.premium_wk_price, d)
        } else {
            val d =
                "${product.currencySymbol ?: ""}${product.priceForMonths()}"
            binding.tvPrice.text = context.getString(pdb.app.wording.R.string.premium_mth_price, d)
        }
        binding.tvPriceDay.text = "${context.getString(pdb.app.wording.R.string.billing_plan_off, product.off)}"
        // INVISIBLE rather than GONE keeps the badge's space in the layout when there is no
        // discount (off of 0 or less).
        binding.tvPriceDay.visibility = if (product.off > 0) View.VISIBLE else View.INVISIBLE
    }

    override fun dispatchDraw(canvas: Canvas) {
        // The stroke is centred on the path, so insetting by half its width keeps it inside the
        // view. Example: a 2 dp stroke is inset 1 dp on every side.
        val hf = borderPaint.strokeWidth / 2
        val wf = hf
        canvas.drawRoundRect(wf, hf, width - wf, height - hf, 8.dpF, 8.dpF, borderPaint)
        super.dispatchDraw(canvas)
    }
}
