package unnamed

import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

object ImageLoaders {
    /** Image loading bound to [fragment]'s lifecycle. */
    fun with(fragment: Fragment): RequestManager = Glide.with(fragment)
}
