/*
 * Shows a user's profile details in a bottom sheet. Callers build it through `newInstance`, which
 * stores a `BioInfo` under the "info" argument. `onCreateView` inflates the binding and
 * `onViewCreated` reads that argument. It then fills the username, the bio and a multi-line info
 * text, and loads a blurred cover image as the full-screen background.
 */
package pdb.app.user.profile

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.updateLayoutParams
import com.bumptech.glide.Glide
import kotlinx.parcelize.Parcelize
import pdb.app.base.R
import pdb.app.base.ui.BaseBottomSheetDialogFragment
import pdb.app.user.databinding.FragmentProfileBioDetailBinding
import pdb.app.wording.R as WordingR
import unnamed.AppUtils
import unnamed.CacheStrategy
import unnamed.DateFormatter
import unnamed.PullDimens
import unnamed.applyGlideBlur
import unnamed.dp
import unnamed.getColorCompat
import unnamed.orIfEmpty
import unnamed.withArgs

class ShowBioDetailFragment : BaseBottomSheetDialogFragment(enableBottomInset = true) {
  /**
   * Empty on purpose, so no bottom padding passed in by the base class is applied to this sheet's
   * views.
   */
  override fun setBottomPadding(paddingBottom: Int) {
    // Intentionally does nothing.
  }

  /**
   * Parcelled whole into the arguments. A null `lastSeenTimeMilli` drops the last-seen line, and
   * `defaultBio` is the first fallback for an empty bio.
   */
  @Parcelize
  data class BioInfo(
    val userId: String,
    val username: String,
    val bio: String?,
    val coverUrl: String?,
    val favoriteCat: String?,
    val from: String?,
    val joinedTimeMilli: Long,

    val lastSeenTimeMilli: Long?,
    val defaultBio: String?
  ) : Parcelable

  companion object {
    fun newInstance(
      bioInfo: BioInfo
    ) = ShowBioDetailFragment()
      .withArgs {
        // This key must match the one read back in `onViewCreated`.
        putParcelable("info", bioInfo)
      } as ShowBioDetailFragment
  }

  /**
   * Set in `onCreateView`. `onViewCreated` dereferences it with `!!`, so it must run after
   * inflation.
   */
  private var binding: FragmentProfileBioDetailBinding? = null

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    binding = FragmentProfileBioDetailBinding.inflate(inflater, container, false)
    return binding!!.root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    val binding = binding!!

    // Throws if the fragment was created without arguments holding "info", for example not through
    // `newInstance`.
    val info = requireArguments().getParcelable<BioInfo>("info")!!

    binding.indicator.updateLayoutParams<ViewGroup.MarginLayoutParams> {
      // Pushes the indicator below the pull-handle area, at its height plus 12dp.
      topMargin = (PullDimens.indicatorHeight + (12).dp(requireContext()))
    }

    binding.root.updateLayoutParams<ViewGroup.LayoutParams> { height = AppUtils.getScreenHeight() }

    binding.tvUsername.text = info.username


    // The fallback lambda dims the text colour as a side effect before returning `defaultBio`, or
    // the generic no-bio tip when that is null.
    binding.tvBio.text = info.bio.orIfEmpty {
      binding.tvBio.setTextColor(getColorCompat(R.color.solid_whitetrans_70))

      info.defaultBio ?: getString(WordingR.string.user_no_bio_tips)
    }

    // Produces for example "Category: Books\nJoined: <date>\nLast seen: <relative>". A null
    // category leaves the value after the colon empty, and the last line has no trailing newline.
    binding.tvInfo.text = buildString {
      append(getString(WordingR.string.most_save_category))
      append(": ")
      append(info.favoriteCat.orEmpty())
      append("\n")

      append(getString(WordingR.string.date_joined))
      append(": ")
      appendLine(DateFormatter.time2readable(info.joinedTimeMilli))

      info.lastSeenTimeMilli?.let { lastSeen ->
        append(getString(WordingR.string.last_seen))
        append(": ")
        append(DateFormatter.message(requireContext(), lastSeen))
      }
    }

    run {
      val coverUrl = info.coverUrl

      // Falls back to the default avatar drawable when `coverUrl` is null. The placeholder colour
      // shows while loading.
      val glide = Glide.with(this).h()
        .load(coverUrl ?: R.drawable.img_default_avatar)
        .Y0(Glide.with(this).h().j(CacheStrategy.THUMBNAIL).load(coverUrl))
        .placeholder(R.color.common_placeholder_color)

      // The request returned with the blur applied is then loaded into `ivBg`.
      applyGlideBlur(glide, binding.ivBg, 10, false)
        .into(binding.ivBg)
    }
  }

}
