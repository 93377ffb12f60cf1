/*
 * Shows a row of post thumbnails: showImages empties and hides the row when there are no images.
 * Otherwise it lets syncChildren match child views to the list, getting a view from the pool or
 * creating one, and loads each item's safeThumbUrl through Glide.
 */
package pdb.app.common.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.view.isVisible
import pdb.app.base.R
import pdb.app.base.ui.PDBImageView
import pdb.app.repo.post.PostImage
import com.bumptech.glide.Glide
import android.graphics.drawable.Drawable
import com.bumptech.glide.RequestBuilder
import unnamed.clipToRoundedOutlineDp
import unnamed.dp
import unnamed.lazyNone
import unnamed.syncChildren

class UserPostImagesLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = -1
) : LinearLayout(context, attrs, defStyleAttr){
    fun showImages(data: List<PostImage>?, glideRequest: RequestBuilder<Drawable>?=null, viewPools:(()->PDBImageView?)?=null, recycle:((View)->Unit)?=null, heightRatio: Float = 1F) {
        if (data == null || data.isEmpty()){
            removeAllViews()
            isVisible = false
            return
        }
        isVisible = true
        // Width is 19.2% of screen width and height is that times heightRatio: at 1080 px wide and
        // a ratio of 1.5 this gives 207 by 310 px.
        val size = (context.resources.displayMetrics.widthPixels * 0.192F).toInt()
        syncChildren(data, {
           (viewPools?.invoke()?: PDBImageView(context).apply {
               adjustViewBounds = true
               clipToRoundedOutlineDp(6)
               scaleType = ImageView.ScaleType.CENTER_CROP
               addView(
                   this, LayoutParams(size, (size * heightRatio).toInt()).apply {
                       marginEnd = 4.dp
                   })
           })
        },{ view, item ->
            (glideRequest ?: requestBuilder).load((item as PostImage).safeThumbUrl).into(view as PDBImageView)
        },recycle)
    }

    private val requestBuilder by lazyNone {
        Glide.with(this)
            .asDrawable()
            .placeholder(R.color.common_placeholder_color)
    }


}
