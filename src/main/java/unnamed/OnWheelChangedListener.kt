package unnamed

import pdb.app.base.wigets.wheelview.WheelView

/**
 * Told when the wheel's selected index changes.
 */
interface OnWheelChangedListener {
    fun onWheelChanged(wheelView: WheelView, oldIndex: Int, newIndex: Int)
}
