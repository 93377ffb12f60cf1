/*
 * Shows the subcategories of one PagerData as a row of SubcategoryPager tiles sized so three fit
 * across. bind stores the data, computes tile size, then lets syncChildren create tiles and fill
 * each with its image and translated or plain name. A click maps the tapped child's position back
 * to the stored subcategories and routes to that one.
 */
package pdb.app.profilebase.category

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.graphics.drawable.Drawable
import android.widget.LinearLayout
import com.bumptech.glide.RequestBuilder
import pdb.app.base.router.Router
import pdb.app.repo.category.TopSubcategory
import unnamed.DensityUtils
import unnamed.PagerData
import unnamed.getTranslation
import unnamed.syncChildren

class PagerView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = -1
) : LinearLayout(context, attributeSet, style), View.OnClickListener {

    private var pagerData: PagerData? = null
    var index = -1

    init {
        // Scaling and rotation are anchored on the left edge.
        pivotX = 0f
        pivotY = 0.5f
    }

    fun bind(pager: PagerData, glideRequest: RequestBuilder<Drawable>) {
        pagerData = pager
        // Before the first layout the screen width stands in for the view width.
        val pagerWidth = (if (isLaidOut) measuredWidth else {
            null
        }?:context.resources.displayMetrics.widthPixels)
        // For example 1080 px width at density 3: (1080 − 156) / 3 = 308 px wide, 462 px plus 25
        // system dp high.
        val itemWidth = pagerWidth.minus(DensityUtils.dpToPx(52, context)) / 3
        val itemHeight = (itemWidth * 1.5f).toInt() + DensityUtils.systemDpToPx(25)
        syncChildren(pager.subcategories, { parent: ViewGroup ->
            SubcategoryPager(context, itemWidth = itemWidth, itemHeight = itemHeight)
                .also {
                    val p = LinearLayout.LayoutParams(LinearLayout.LayoutParams(itemWidth, itemHeight))
                    p.marginEnd = DensityUtils.dpToPx(3, it.context)
                    p.marginStart = p.marginEnd
                    parent.addView(it, p)
                    it.setOnClickListener(this)
                }
        }, { subcategoryPager: SubcategoryPager, item: Any? ->
            val data = item as TopSubcategory
            glideRequest.load(data.image?.picURL).into(subcategoryPager.image)
            // -- I18n for subcategory name --
            subcategoryPager.tvName.text = data.i18n?.getTranslation() ?: data.name
        })
    }

    override fun onClick(v: View?) {
        // Relies on child order matching subcategories order; a position outside the list does
        // nothing through getOrNull.
        pagerData?.subcategories?.let { array ->
            v?.let {
                (array.getOrNull(indexOfChild(it)))?.let { subcategory ->
                    Router.toSubcategory(subcategory.id)
                }
            }
        }
    }
}
