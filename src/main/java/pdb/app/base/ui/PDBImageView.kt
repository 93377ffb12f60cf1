/*
 * An image view that can clip itself to a rounded outline set from XML and that logs a failed
 * state restore.
 */
package pdb.app.base.ui

import android.content.Context
import android.os.Parcelable
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

import pdb.app.base.R

import unnamed.Logger
import unnamed.clipToRoundedOutline

open class PDBImageView
@JvmOverloads
constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = 0,
) : AppCompatImageView(context, attributeSet, style) {
    init {
        // Attributes are read only when the view is inflated with an AttributeSet; views built in
        // code get no clipping here.
        attributeSet?.also {
            var outlineRadius = 0
            // The typed array is recycled right after the radius is read, as
            // obtainStyledAttributes requires.
            context.obtainStyledAttributes(it, R.styleable.PDBView)
                .also { array ->
                    outlineRadius = array.getDimensionPixelSize(
                        R.styleable.PDBView_pdbOutlineRadius,
                        outlineRadius
                    )
                }
                .recycle()
            // The default of 0 means no rounding; a dimension such as 8dp arrives as pixels and is
            // passed as a float radius.
            if (outlineRadius != 0) {
                clipToRoundedOutline(outlineRadius.toFloat())
            }
        }
    }

    // A failing state restore is logged instead of crashing the view.
    override fun onRestoreInstanceState(state: Parcelable?) {
        // runCatching catches any Throwable from the superclass restore, and on failure logs the
        // view's description and the exception under the tag PDB.
        runCatching { super.onRestoreInstanceState(state) }
            .onFailure {
                Logger.microscope { toString() }
                Logger.e("PDB", it)
            }
    }
}
