/*
 * Looks up the peek bar views inside an AppTopBar and styles them once at construction: it rounds
 * the cover, sets the label text and picks a text color from the theme flag.
 */
package unnamed

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import pdb.app.base.R
import pdb.app.base.wigets.AppTopBar

class PeekBarView(appTopBar: AppTopBar, isDarkTheme: Boolean,text: String, radius: Int = -1) {
    /**
     * The lookups are cast directly, so a view of another type fails construction with
     * ClassCastException.
     */
    val layout = appTopBar.findViewNotNull(R.id.layoutPeekTopBar) as LinearLayout
    val cover =  appTopBar.findViewNotNull(R.id.ivPeekCover) as ImageView
    val name = appTopBar.findViewNotNull(R.id.tvPeekName) as TextView

    init {
        // The default radius of -1 is passed through unchanged.
        cover.clipToRoundedOutlineDp(radius)
        name.text = text
        val color = if(isDarkTheme){
            appTopBar.context.getColorCompat(R.color.gray_01)
        }else{
            appTopBar.context.getColorCompat(R.color.solid_white_94)
        }
        name.setTextColor(color)
    }
}
