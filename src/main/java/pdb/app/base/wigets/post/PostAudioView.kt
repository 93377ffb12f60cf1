/*
 * A BaseAudioView that only adds a fixed background colour and keeps all playback behaviour
 * unchanged.
 */
package pdb.app.base.wigets.post

import android.content.Context
import android.util.AttributeSet
import pdb.app.base.R
import unnamed.getColorCompat

class PostAudioView @JvmOverloads constructor(
  context: Context, attributeSet: AttributeSet? = null, style: Int = -1
) : BaseAudioView(context, attributeSet, style) {

  init {
    setBackgroundColor(context.getColorCompat(R.color.pbdgreen_04))
  }

}
