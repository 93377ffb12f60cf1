/*
 * Inflates a settings-style row with a title, an optional description and a Switcher, and fills
 * them from XML attributes. All setup happens once in init, and callers reach the toggle through
 * switcher. In arrow mode the Switcher is hidden and an arrow image is added at the end instead,
 * tinted with the title's colors.
 */
package pdb.app.user.pdbpage

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import pdb.app.base.R.color
import pdb.app.base.R.drawable
import pdb.app.base.ui.PDBImageView
import pdb.app.base.wigets.PBDTextView
import pdb.app.base.wigets.Switcher
import pdb.app.user.R
import unnamed.dpToPx
import unnamed.getColorCompat

class PageActionView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = 0
) : RelativeLayout(context, attributeSet, style) {
    /**
     * Assigned in init even in arrow mode, where it stays in the layout but is GONE.
     */
    val switcher: Switcher

    init {
        LayoutInflater.from(context).inflate(R.layout.view_pdb_page_action, this, true)
        val title = findViewById<PBDTextView>(R.id.tvTitle)
        val desc = findViewById<PBDTextView>(R.id.tvDesc)
        switcher = findViewById(R.id.switchStatus)
        // The attribute array is released when the block ends, so every attribute read has to
        // happen inside it.
        context.obtainStyledAttributes(attributeSet, R.styleable.PageActionView).use { array ->
            desc.text = array.getString(R.styleable.PageActionView_actionDesc)
            title.text = array.getString(R.styleable.PageActionView_actionTitle)
            // The description is shown unless actionEnableDesc is set to false. The title color
            // falls back to gray_02.
            desc.visibility = if (array.getBoolean(
                    R.styleable.PageActionView_actionEnableDesc,
                    true
                )
            ) View.VISIBLE else View.GONE
            title.setTextColor(
                array.getColor(
                    R.styleable.PageActionView_actionTitleColor,
                    context.getColorCompat(color.gray_02)
                )
            )
            if (array.getBoolean(R.styleable.PageActionView_actionArrowMode, false)) {
                switcher.visibility = View.GONE
                val arrow = PDBImageView(context)
                arrow.setImageResource(drawable.ic_arrow_24)
                arrow.imageTintList = title.textColors
                // The arrow is centred vertically against the end edge with a 34dp end margin,
                // converted to pixels for the current density.
                addView(
                    arrow,
                    LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                        addRule(CENTER_VERTICAL)
                        addRule(ALIGN_PARENT_END)
                        marginEnd = 34.dpToPx(context)
                    }
                )
            }
        }
    }
}
