package unnamed

import android.widget.ImageView
import com.bumptech.glide.Glide

/**
 * Stops any image load into this view and clears what it shows.
 */
fun ImageView.resetImage() {
    Glide.with(this).clear(this)
    setImageDrawable(null)
}
