package unnamed

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

/**
 * The Glide request manager of this context.
 */
fun Context.getGlide(): RequestManager = Glide.with(this)
