/*
 * Animation property for a view's uniform scale: reads scaleX and writes one value to both axes.
 */
package pdb.app.base.utils

import android.view.View
import androidx.dynamicanimation.animation.FloatPropertyCompat

class ViewScale: FloatPropertyCompat<View>("scale") {
    override fun getValue(view: View): Float {
        return view.scaleX
    }

    override fun setValue(view: View, value: Float) {
        view.scaleX = value
        view.scaleY = value
    }
}
