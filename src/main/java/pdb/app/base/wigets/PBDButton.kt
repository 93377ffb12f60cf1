/*
 * A Material button that clips itself to a rounded outline when the pdbOutlineRadius attribute of
 * the PDBView styleable is set.
 */
package pdb.app.base.wigets

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.button.MaterialButton
import pdb.app.base.R
import unnamed.clipToRoundedOutline

class PBDButton: MaterialButton {

    @JvmOverloads
    constructor(
        context: Context, attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr) {
        attrs?.let {
            val styledAttributes = context.obtainStyledAttributes(it, R.styleable.PDBView)
            val outlineRadius = styledAttributes.getDimensionPixelSize(R.styleable.PDBView_pdbOutlineRadius, 0)
            // A radius of 0, which is also the default when the attribute is missing, leaves the
            // outline unclipped.
            if (outlineRadius != 0) {
                clipToRoundedOutline(outlineRadius.toFloat())
            }
            // The typed array is recycled once the radius has been read.
            styledAttributes.recycle()
        }
    }

}
