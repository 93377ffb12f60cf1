/*
 * A RecyclerView whose own onTouchEvent always returns false, so the list never consumes touches
 * itself, while its children still receive them through dispatch.
 */
package pdb.app.base.wigets

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.recyclerview.widget.RecyclerView

class BlockTouchRecyclerView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, style: Int = -1
) : RecyclerView(context, attributeSet, style) {
    override fun onTouchEvent(e: MotionEvent): Boolean {
        return false
    }
}
