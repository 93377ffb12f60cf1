/*
 * Builds a custom alert on top of an AppCompat AlertDialog, with an inflated view_app_alert
 * layout, an optional icon and caller-supplied action rows. The constructor fills in the title,
 * content and icon. addActions then appends tappable rows, and show() displays the dialog. A tap
 * on any row dismisses the dialog first and then passes the tapped view to the shared
 * clickListener. Any dismissal runs dismissCallback.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.appcompat.app.AlertDialog
import androidx.core.view.OneShotPreDrawListener

import pdb.app.base.R
import pdb.app.base.databinding.ViewAppAlertBinding
import pdb.app.base.ui.PDBImageView
import pdb.app.base.wigets.PBDTextView

/**
 * The layout is inflated with a null parent because the dialog window becomes its parent, hence
 * the lint suppression.
 */
@SuppressLint("InflateParams")
class AppAlertDialog(
    val context: Context,
    title: CharSequence? = null,
    content: CharSequence? = null,
    cancelable: Boolean = true,
    @DrawableRes iconRes: Int? = null,
    private var dismissCallback: (() -> Unit)? = null,
    private val clickListener: OnClickListener? = null
) {

    companion object {
        /**
         * In dp; converted to pixels for the actions area's top and bottom padding.
         */
        private const val DEFAULT_PADDING = 8
    }

    /**
     * One row in the actions list. id becomes the row view's id, so clickListener can tell rows
     * apart by view.id.
     */
    data class AlertAction(
        @IdRes val id: Int,
        val text: String,
        @ColorInt val color: Int? = null,
        val isBold: Boolean = true,
        val isAllCaps: Boolean = false,
        @ColorInt val backgroundColor: Int? = null
    )

    private val view = LayoutInflater.from(context)
        .inflate(R.layout.view_app_alert, null, false)

    /**
     * Every action row shares this single listener, which routes to onButtonClick.
     */
    private val buttonClickListener =
        OnClickListener { onButtonClick(it) }

    private val binding = ViewAppAlertBinding.bind(view)

    /**
     * cancelable decides whether back presses and outside taps can close the dialog.
     */
    private val dialog = AlertDialog.Builder(context)
        .setView(view)
        .setCancelable(cancelable)
        .create()

    /**
     * These views are public so callers can restyle them after construction.
     */
    val actionsLayout: LinearLayout = view.findViewById(R.id.actionsLayout)
    
    val titleView: TextView = view.findViewById<TextView>(R.id.tvTitle)

    val contentView: TextView = view.findViewById<TextView>(R.id.tvContent)

    init {
        binding.contentRoot.clipToRoundedOutlineDp(14)
        binding.contentRoot.overlayColor =
            context.getColorCompat(R.color.content_bg).withAlpha(0.85f)
        // The icon is added to the root FrameLayout, centred horizontally above the content box.
        if (iconRes != null) {
            val imageView = PDBImageView(context)
            imageView.setImageResource(iconRes)
            imageView.adjustViewBounds = true
            imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
            binding.root.addView(imageView, FrameLayout.LayoutParams(
                WRAP_CONTENT, WRAP_CONTENT
            ).also { it.gravity = Gravity.CENTER_HORIZONTAL })
            // Runs once before the next draw, when measuredHeight is known. For example, a 96 px
            // tall icon gives a 48 px top margin and 48 px top padding, so the icon overlaps the
            // box's top edge.
            OneShotPreDrawListener.add(imageView, AlertOffsetRunnable(imageView, binding))
        }
        // A transparent window background leaves only the rounded content box visible.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        titleView.setTextAndVisibility(title)
        contentView.setTextAndVisibility(content)
        dialog.setOnDismissListener { onDismiss(it) }
    }

    private fun onDismiss(@Suppress("UNUSED_PARAMETER") dialog: DialogInterface) {
        dismissCallback?.invoke()
    }

    /**
     * Dismisses the dialog before calling the listener, so the listener sees it already closing.
     */
    private fun onButtonClick(view: View) {
        dismiss()
        clickListener?.onClick(view)
    }

    /**
     * Each call appends rows and sets the same padding again. Calling it twice adds both lists. It
     * returns this, so the call can be chained before show().
     */
    fun addActions(actions: List<AlertAction>, smallPadding: Boolean = true): AppAlertDialog {
        actionsLayout.apply {
            setPadding(paddingLeft, dpToPx(DEFAULT_PADDING, this@AppAlertDialog.context), paddingRight,  dpToPx(DEFAULT_PADDING, this@AppAlertDialog.context))
            orientation = LinearLayout.VERTICAL
        }

        // Each action gets a 1 dp divider above it, the first one included. Two actions give four
        // children: divider, row, divider, row.
        actions.forEach {
            actionsLayout.addView(View(context).apply {
                setBackgroundColor(context.getColorCompat(R.color.gray_05).withAlpha(0.85f))
            }, LinearLayout.LayoutParams(MATCH_PARENT, dpToPx(1)))
            actionsLayout.addView(createActionView(it).apply {
                setOnClickListener(buttonClickListener)
            }, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
                gravity = Gravity.CENTER
            })
        }
        return this
    }

    /**
     * Convenience overload that converts the array and hands it to addActions.
     */
    fun addActionsArray(actions: Array<AlertAction>, smallPadding: Boolean = true): AppAlertDialog =
        addActions(actions.toList(), smallPadding)

    fun dismiss() {
        dialog.dismiss()
    }

    /**
     * Builds a centred 14sp text row with 41 dp horizontal and 11 dp vertical padding, styled from
     * the action's flags.
     */
    private fun createActionView(action: AlertAction): PBDTextView {
        val actionView = PBDTextView(context)
        actionView.id = action.id
        actionView.textSize = 14f
        actionView.text = action.text
        actionView.gravity = Gravity.CENTER
        actionView.isAllCaps = action.isAllCaps
        actionView.typeface = if (action.isBold) {
            Typeface.DEFAULT_BOLD
        } else {
            Typeface.DEFAULT
        }

        // With no backgroundColor, the row is transparent.
        val bgColor = action.backgroundColor
        actionView.setBackgroundColor(bgColor ?: Color.TRANSPARENT)
        val color = action.color
        actionView.setTextColor(color ?: if (bgColor != null && bgColor == Color.TRANSPARENT) {
            actionView.context.getColorCompat(R.color.gray_02)
        } else {
            actionView.context.getColorCompat(R.color.gray_04)
        })

        // This colour is the one the row keeps: action.color if set, otherwise pbdgreen_04.
        val textColor = color ?: actionView.context.getColorCompat(R.color.pbdgreen_04)
        actionView.setTextColor(textColor)

        val hPadding = dpToPx(41, actionView.context)
        val vPadding = dpToPx(11, actionView.context)

        actionView.setPadding(hPadding, vPadding, hPadding, vPadding)
        return actionView
    }

    fun show() {
        dialog.show()
    }

}
