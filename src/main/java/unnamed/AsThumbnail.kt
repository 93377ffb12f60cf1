package unnamed

import com.bumptech.glide.Priority
import com.bumptech.glide.RequestBuilder

/** Makes [this] the quick stand-in load shown until the full image arrives: first in line, no fade. */
fun <T> RequestBuilder<T>.asThumbnail(): RequestBuilder<T> = priority(Priority.IMMEDIATE).dontAnimate()
