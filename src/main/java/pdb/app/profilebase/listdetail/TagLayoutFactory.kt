package pdb.app.profilebase.listdetail

import android.content.Context
import android.content.res.ColorStateList
import android.view.Gravity
import android.widget.LinearLayout
import com.google.android.material.shape.MaterialShapeDrawable
import pdb.app.base.R
import pdb.app.base.ui.PDBImageView
import pdb.app.base.wigets.PBDTextView
import unnamed.dpToPx
import unnamed.dpToPxF
import unnamed.getColorCompat

/**
 * A lambda that builds a small tag view in a LinearLayout. It holds a 12dp icon first and a
 * wrap-content text second, sits on a rounded background filled with the window color, and has a
 * 1dp stroke width. Callers reach the icon and text by child index 0 and 1.
 */
val TagLayoutFactory = { context: Context ->
    LinearLayout(context).apply {
        val icon = PDBImageView(context)
        // Corners are 5dp and fill uses the window background color, so the tag blends with the
        // screen behind it.
        val bg = MaterialShapeDrawable().apply {
            setCornerSize(5.dpToPxF(context))
            setStrokeWidth(1.dpToPxF(context))
            setFillColor(ColorStateList.valueOf(context.getColorCompat(R.color.window_bg)))
        }
        background = bg
        val padding = 6.dpToPx(context)
        val paddingV = 4.dpToPx(context)
        // 6dp on the left and right and 4dp on top and bottom give the tag its pill-like inset.
        setPadding(padding, paddingV, padding, paddingV)
        // With LinearLayout's default horizontal orientation, this centers the icon and text
        // vertically on one row.
        gravity = Gravity.CENTER_VERTICAL
        addView(
            icon,
            LinearLayout.LayoutParams(12.dpToPx(context), 12.dpToPx(context))
                .apply {
                    // A 2dp end margin separates the icon from the text.
                    marginEnd = 2.dpToPx(context)
                }
        )
        addView(
            PBDTextView(context).apply {
                // A plain float passed to textSize is read as scaled pixels, so this is 10sp.
                textSize = 10f
                setFontWeight(500)
            },
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        )
    }
}
