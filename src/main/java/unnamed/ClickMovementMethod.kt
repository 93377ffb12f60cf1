package unnamed

import android.text.method.LinkMovementMethod
import android.text.method.MovementMethod

/**
 * The movement method that makes the links and mentions in a text clickable.
 */
fun clickMovementMethod(): MovementMethod = LinkMovementMethod.getInstance()
