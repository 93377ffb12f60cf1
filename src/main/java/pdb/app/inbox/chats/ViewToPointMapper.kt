package pdb.app.inbox.chats

import android.graphics.Point
import android.view.View

/**
 * Where the chat tab's menu is placed from: the top-right corner of the view on screen.
 */
internal object ViewToPointMapper : (View) -> Point {
    override fun invoke(view: View): Point {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        return Point(location[0] + view.width, location[1])
    }
}
