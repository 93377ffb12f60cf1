package pdb.app.profilebase.profile

import android.content.Context
import android.util.AttributeSet

import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.platform.AbstractComposeView
import androidx.lifecycle.MutableLiveData

import unnamed.ProfileCard
import unnamed.ProfileCardState

/**
 * A profile list row drawn by the ProfileCard composable. The row holder sets stateLiveData on
 * every bind; the card recomposes when it changes.
 */
class ProfileCardView @JvmOverloads constructor(
  context: Context,
  attr: AttributeSet? = null,
  defStyleAttr: Int = 0
) : AbstractComposeView(context, attr, defStyleAttr) {

  /**
   * Drawing is skipped while this is null.
   */
  val stateLiveData = MutableLiveData<ProfileCardState?>(null)

  private var onClick: (() -> Unit)? = null
  private var onRevealClick: (() -> Unit)? = null

  /** Click on the whole card. */
  fun setOnClick(listener: () -> Unit) {
    onClick = listener
  }

  /** Click on the "reveal" label of a blurred type; without one, the card click is used. */
  fun setOnRevealClick(listener: () -> Unit) {
    onRevealClick = listener
  }

  @Composable
  override fun Content() {
    // Recomposes whenever the LiveData changes.
    val state = stateLiveData.observeAsState().value ?: return
    ProfileCard(
      coverModel = state.coverModel,
      title = state.title,
      description = state.description,
      MBTI = state.mbti,
      xwx = state.xwx,
      vote = state.vote,
      analysis = state.analysis,
      isNeedReveal = state.isNeedReveal,
      showWaterMark = state.showWaterMark,
      MBTIColor = if (state.color == Color.Unspecified) colorResource(pdb.app.base.R.color.orange_04) else state.color,
      needBg = state.needItemBg,
      showVote = state.rate,
      horizontalPadding = state.horizontalPadding,
      onClick = { onClick?.invoke() },
      onRevealClick = { (onRevealClick ?: onClick)?.invoke() }
    )
  }
}
