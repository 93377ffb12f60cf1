/*
 * Shows a full-screen bottom sheet with a user's name, bio, info text and a blurred cover image.
 * newInstance puts a BioInfo into the arguments under "info". onCreateView inflates the layout and
 * keeps the binding. onViewCreated then reads the BioInfo back and fills the views, so the sheet
 * must be created through newInstance.
 */
package pdb.app.profilebase.ai.detail

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.updateLayoutParams
import com.bumptech.glide.Glide
import kotlinx.parcelize.Parcelize
import pdb.app.base.R
import pdb.app.base.ui.BaseBottomSheetDialogFragment
import pdb.app.fundation.databinding.FragmentBioDetailBinding
import unnamed.AppUtils
import unnamed.DensityUtils
import com.bumptech.glide.load.engine.DiskCacheStrategy
import unnamed.PullDimens
import unnamed.applyGlideBlur
import unnamed.orIfEmpty
import unnamed.withArgs

class ShowBioDetailFragment : BaseBottomSheetDialogFragment(true) {

    var binding: FragmentBioDetailBinding? = null

    // This sheet applies no bottom padding
    override fun setBottomPadding(h: Int) {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentBioDetailBinding.inflate(inflater, container, false)
        this.binding = binding
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = this.binding!!
        // Throws if the arguments lack an "info" BioInfo.
        val info = requireArguments().getParcelable<BioInfo>("info")!!
        binding.indicator.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            // Places the drag indicator below the top inset plus 12dp.
            topMargin = PullDimens.topInset() + DensityUtils.dpToPx(12, requireContext())
        }
        binding.root.updateLayoutParams {
            // The root is as tall as the screen, so the sheet covers the full screen.
            height = AppUtils.getScreenHeight()
        }
        binding.tvName.setText(info.username)
        // The fallback lambda dims the bio text to the translucent white color and then yields an
        // empty string.
        binding.tvBio.text = info.bio.orIfEmpty {
            binding.tvBio.setTextColor(ContextCompat.getColor(requireContext(), R.color.solid_whitetrans_70))
            ""
        }
        binding.tvInfo.text = info.info
        val coverUrl = info.coverUrl
        // A null coverUrl loads the default avatar instead. The thumbnail request fetches the same
        // URL without disk caching.
        val request = Glide.with(this).asDrawable()
            .load(coverUrl ?: R.drawable.img_default_avatar)
            .thumbnail(Glide.with(this).asDrawable().diskCacheStrategy(DiskCacheStrategy.NONE).load(coverUrl))
            .placeholder(R.color.common_placeholder_color)
        request.applyGlideBlur(binding.ivBg, 10).into(binding.ivBg)
    }

    @Parcelize
    data class BioInfo(
        val username: String,
        val bio: String?,
        val coverUrl: String?,
        val info: CharSequence
    ) : Parcelable

    companion object {
        /**
         * Stores the BioInfo under the "info" key that onViewCreated reads back.
         */
        fun newInstance(bioInfo: BioInfo): ShowBioDetailFragment {
            return ShowBioDetailFragment().withArgs {
                putParcelable("info", bioInfo)
            } as ShowBioDetailFragment
        }
    }
}
