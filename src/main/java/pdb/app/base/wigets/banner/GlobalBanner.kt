/*
 * Inflates the banner layout into this ConstraintLayout, keeps its view binding, gives the binding
 * root the layoutBanner id and clips the view to a rounded outline of 8 dp; bannerId is a plain
 * field for callers.
 */
package pdb.app.base.wigets.banner

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import pdb.app.base.R
import pdb.app.base.databinding.ViewGlobalBannerBinding
import unnamed.clipToRoundedOutlineDp

class GlobalBanner @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, style: Int = -1) :
    ConstraintLayout(context, attributeSet, style) {

    val binding: ViewGlobalBannerBinding

    var bannerId = ""

    init {
        LayoutInflater.from(context).inflate(R.layout.view_global_banner, this, true)
        binding = ViewGlobalBannerBinding.bind(this)
        binding.root.id = R.id.layoutBanner
        clipToRoundedOutlineDp(8)
    }
}
