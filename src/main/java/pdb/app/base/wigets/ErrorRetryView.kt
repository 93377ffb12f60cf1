/*
 * Builds a vertical, centered error state: an optional error image, an error message and a
 * tap-to-retry button, stacked with 24dp of bottom padding. The companion's createRetryButton
 * makes a standalone button styled like the built-in one, and EmptyView also uses it for its
 * action button. Callers reach the label and button through the public fields, for example to
 * attach a click listener to retryButton.
 */
package pdb.app.base.wigets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import pdb.app.base.R
import pdb.app.wording.R as WordingR
import unnamed.clipToCircle
import unnamed.dpToPx
import unnamed.getColorCompat
import unnamed.isDarkMode

class ErrorRetryView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = -1,
    needErrorImg: Boolean = true
) : LinearLayout(context, attributeSet, style) {

    val textView = TextView(context)
    val retryButton = Button(context)

    companion object {
        fun createRetryButton(context: Context) = Button(context).apply {
            // This id is the same one retryButton is given, so a view holding both would contain
            // duplicate ids.
            id = R.id.common_retry_button
            clipToCircle()
            gravity = Gravity.CENTER
            textSize = 16f
            // Uses 32dp horizontal and 12dp vertical padding; unlike retryButton, this padding is
            // not overwritten afterwards.
            val leftPadding = 32.dpToPx()
            setPadding(leftPadding, 12.dpToPx(), leftPadding, 12.dpToPx())
            setText(WordingR.string.common_tap_to_retry)
            setTextColor(context.getColorCompat(R.color.solid_white_94))
            setBackgroundColor(context.getColorCompat(R.color.pbdgreen_04))
        }
    }

    init {
        // Lets children draw into the 24dp bottom padding set next, while the existing left, top
        // and right padding are kept.
        clipToPadding = false
        setPadding(paddingLeft, paddingTop, paddingRight, 24.dpToPx(context))
        orientation = VERTICAL
        gravity = Gravity.CENTER
        // needErrorImg is read only here; when it is false, the text becomes the first child.
        if(needErrorImg) {
            val imageSize = 140.dpToPx(context)
            addView(
                ImageView(context).apply {
                    setImageResource(R.drawable.img_common_error)
                },
                LayoutParams(imageSize, imageSize).apply {
                    gravity = Gravity.CENTER_HORIZONTAL
                }
            )
        }

        textView.textSize = 14f
        textView.setText(WordingR.string.common_error_state)
        textView.setTextColor(context.getColorCompat(R.color.gray_04))
        addView(
            textView,
            LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                // topMargin is still the default 0 at this point, so the start and end margins are
                // 0; topMargin is assigned only after them.
                marginStart = topMargin
                gravity = Gravity.CENTER_HORIZONTAL
                marginEnd = topMargin
                // 24dp gap above the text.
                topMargin = 24.dpToPx(context)
            })

        retryButton.id = R.id.common_retry_button
        retryButton.clipToCircle()
        retryButton.gravity = Gravity.CENTER
        retryButton.textSize = 16f
        retryButton.setText(WordingR.string.common_tap_to_retry)
        // This 32dp/12dp padding is replaced a few lines below.
        retryButton.setPadding(32.dpToPx(), 12.dpToPx(), 32.dpToPx(), 12.dpToPx())
        retryButton.setTextColor(context.getColorCompat(R.color.solid_white_94))
        retryButton.setBackgroundColor(context.getColorCompat(R.color.pbdgreen_04))

        val retryBtnParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        retryBtnParams.topMargin = 16.dpToPx(context)
        retryBtnParams.gravity = Gravity.CENTER_HORIZONTAL
        // Reuses the 16dp margin value as horizontal padding and sets vertical padding to zero,
        // overriding the padding set above.
        retryButton.setPadding(retryBtnParams.topMargin, 0, retryBtnParams.topMargin, 0)
        addView(retryButton, retryBtnParams)
    }
}
