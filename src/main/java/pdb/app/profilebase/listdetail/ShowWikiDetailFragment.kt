/*
 * Bottom sheet that shows a wiki entry's name, text and blurred cover image, with a source row
 * that opens the source-info and report sheets. Its WikiInfo comes as a Parcelable argument under
 * "info", which newInstance puts there and wikiInfo reads lazily on first use. The binding is
 * created in onCreateView and force-unwrapped in onViewCreated, so that call order must hold.
 */
package pdb.app.profilebase.listdetail

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.bumptech.glide.Glide
import kotlinx.parcelize.Parcelize
import pdb.app.base.ui.BaseBottomSheetDialogFragment
import pdb.app.common.report.ReportRulesPickerSheet
import pdb.app.common.source.SourceInfoSheet
import pdb.app.profilebase.R
import pdb.app.profilebase.databinding.FragmentProfileListWikiDetailBinding
import unnamed.LifecycleHelper
import unnamed.PullDimens
import unnamed.UserSettingPage
import unnamed.applyGlideBlur
import unnamed.dpToPx
import com.bumptech.glide.load.engine.DiskCacheStrategy
import unnamed.lazyNone
import unnamed.withArgs

class ShowWikiDetailFragment : BaseBottomSheetDialogFragment(true), View.OnClickListener {

    /**
     * Throws on first access if the "info" argument is missing, because of the force-unwrap.
     */
    val wikiInfo: WikiInfo by lazyNone {
        requireArguments().getParcelable<WikiInfo>("info")!!
    }

    override fun setBottomPadding(padding: Int) {
        // Do nothing
    }

    /**
     * Set in onCreateView; it stays null until then.
     */
    var binding: FragmentProfileListWikiDetailBinding? = null

    /**
     * requireNotNull throws when source or sourceId is missing. These views are shown only for a
     * non-empty sourceId and a non-null source.
     */
    override fun onClick(v: View?) {
        // Clicks from any other view id are ignored.
        when (v?.id) {
            R.id.tvReport -> {
                ReportRulesPickerSheet.show(
                    parentFragmentManager,
                    requireNotNull(wikiInfo.getSource()),
                    requireNotNull(wikiInfo.getSourceId())
                )
            }

            R.id.tvSource -> {
                SourceInfoSheet.show(
                    parentFragmentManager,
                    requireNotNull(wikiInfo.getSource()),
                    requireNotNull(wikiInfo.getSourceId()),
                    wikiInfo.getCreditSummary() ?: ""
                )
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentProfileListWikiDetailBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding!!.apply {
            (indicator.layoutParams as ViewGroup.MarginLayoutParams).apply {
                topMargin = PullDimens.topInset() + 12.dpToPx(requireContext())

            }.also {
                // The edited params are set back so the view takes the new margin.
                indicator.layoutParams = it
            }

            // The sheet's root is sized to the full screen height from LifecycleHelper.
            root.layoutParams = root.layoutParams.also {
                it.height = LifecycleHelper.getScreenHeight()
            }

            tvName.setText(wikiInfo.getName())
            tvContent.text = wikiInfo.getWiki()

            val defaultPicRes = pdb.app.base.R.drawable.img_default_avatar
            val blurPicUrl = wikiInfo.getCoverUrl()
            // This thumbnail request loads the same URL but skips the disk cache, and is shown
            // while the main request below loads.
            val blurPicThumbnailRequest = Glide.with(this@ShowWikiDetailFragment).asDrawable()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .load(blurPicUrl)
            // When coverUrl is null, the default avatar drawable is loaded in its place.
            Glide.with(this@ShowWikiDetailFragment).asDrawable()
                .load(blurPicUrl ?: defaultPicRes)
                .thumbnail(blurPicThumbnailRequest)
                .placeholder(pdb.app.base.R.color.common_placeholder_color)
                .applyGlideBlur(
                    ivBg,
                    sampling = 10
                )
                .into(ivBg)

            // The divider is hidden when sourceId is null or empty or source is null, and those
            // are the only cases that hide it.
            sourceDivider.isGone = wikiInfo.getSourceId().isNullOrEmpty() || wikiInfo.getSource() == null
            // The source row follows the divider, so both hide when sourceId is null or empty or
            // source is null.
            sourceLayout.root.isVisible = sourceDivider.isVisible
            // Both links in the source row go to onClick, which tells them apart by view id.
            sourceLayout.tvSource.setOnClickListener(this@ShowWikiDetailFragment)
            sourceLayout.tvReport.setOnClickListener(this@ShowWikiDetailFragment)
        }
    }

    /**
     * Parcelize generates the Parcelable code, and the private fields are read only through the
     * getters below.
     */
    @Parcelize
    data class WikiInfo(
        private val name: String,
        private val wiki: String?,
        private val coverUrl: String?,
        private val source: UserSettingPage?,
        private val sourceId: String?,
        private val creditSummary: String?
    ) : Parcelable {

        fun getName(): String {
            return name
        }

        fun getWiki(): String? {
            return wiki
        }

        fun getCoverUrl(): String? {
            return coverUrl
        }

        fun getSource(): UserSettingPage? {
            return source
        }

        fun getSourceId(): String? {
            return sourceId
        }

        fun getCreditSummary(): String? {
            return creditSummary
        }
    }

    companion object {
        /**
         * The argument key "info" must match the key that wikiInfo reads, and the result of
         * withArgs is cast back to this fragment type.
         */
        fun newInstance(bioInfo: WikiInfo): ShowWikiDetailFragment {
            return ShowWikiDetailFragment().withArgs {
                putParcelable("info", bioInfo)
            } as ShowWikiDetailFragment
        }
    }
}
