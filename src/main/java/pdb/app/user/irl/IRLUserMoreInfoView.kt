/*
 * Renders a user's profile cards in Compose inside a classic view and acts as its own lifecycle
 * owner. Profile data is pushed through the state setter into a LiveData that Content observes, so
 * each new value recomposes the cards. The lifecycle moves to STARTED on attach and to STOPPED on
 * detach. Only while STARTED does the player's LiveData feed updateTrackState. That method keeps
 * the playback state for this user's song in Compose state for the song card. The share action
 * logs an analytics event and opens a share sheet for the user's link.
 */
package pdb.app.user.irl

import android.content.Context
import android.util.AttributeSet
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.MutableLiveData
import androidx.fragment.app.FragmentActivity
import pdb.app.common.UserContext
import pdb.app.compose.WrapperComposeView
import pdb.app.profilebase.share.ShareToSheet
import unnamed.Analytics3
import unnamed.AboutCard
import unnamed.MediaPlayer2
import unnamed.ChemistryCard
import unnamed.ContextHolder2
import unnamed.HobbiesCard
import unnamed.InfoCard
import unnamed.IrlUserInfoState
import unnamed.MomentsCard
import unnamed.PlayerManager
import unnamed.ShareLinks
import unnamed.SongCard

class IRLUserMoreInfoView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = 0
) : WrapperComposeView(context, attributeSet, style), LifecycleOwner {

    data class TrackState(
        val state: MediaPlayer2.State
    )

    /**
     * Placeholder with empty cards, used as the initial LiveData value and as the getter's
     * fallback.
     */
    private val defaultState = IrlUserInfoState(
        InfoCard(),
        AboutCard(),
        MomentsCard(),
        HobbiesCard(),
        ChemistryCard(),
        SongCard(),
        null,
        null,
        "",
        false,
        false,
        ""
    )

    private val stateLiveData = MutableLiveData(defaultState)

    /**
     * Writes go through LiveData.setValue, so they must happen on the main thread.
     */
    var state: IrlUserInfoState
        get() = stateLiveData.value ?: defaultState
        set(it) {
            stateLiveData.value = it
        }

    var onReportRequest: (() -> Unit)? = null

    private val lifecycleRegistry = LifecycleRegistry(this)

    /**
     * Compose snapshot state, so reading it in Content recomposes the view whenever
     * updateTrackState changes it.
     */
    private val trackStateHolder = mutableStateOf(TrackState(MediaPlayer2.State.None))

    private var trackState: TrackState
        get() {
            return trackStateHolder.value
        }
        set(value) {
            trackStateHolder.value = value
        }

    @Composable
    override fun Content() {
        // If the observed value is null, nothing is drawn for this composition.
        val state0 = stateLiveData.observeAsState().value ?: return
        AboutMe(
            modifier = Modifier,
            state = state0,
            trackState = trackState,
            showContextMenu = !UserContext.isCurrentUser(state0.uid),
            onContextMenuClick = { onReportRequest?.invoke() }
        ) {
            // previewMode picks which of the two recommend-click events is logged before sharing.
            if (state0.previewMode) {
                Analytics3.logEvent("othersIRLRecommendClick")
            } else {
                Analytics3.logEvent("othersMeetRecommendClick")
            }
            // The share sheet opens only when the top activity is a FragmentActivity; otherwise
            // the click only logs.
            ContextHolder2.topActivity()?.let { context ->
                (context as? FragmentActivity)?.also { activity ->
                    ShareToSheet.show(
                        activity.supportFragmentManager,
                        "",
                        ShareLinks.buildUserShareLink(state0.uid),
                        "IRL"
                    )
                }
            }
        }
    }

    // Only reflect the player state when it belongs to this user's song.
    fun updateTrackState(trackStatus: MediaPlayer2.Event?) {
        // Compares against whichever state is current when the event arrives; replacing state
        // later doesn't recompute the track state until the next player event. A null event with a
        // song URL yields None.
        val newState = if (trackStatus?.url == state.songCard.track?.url) {
            TrackState(trackStatus?.playState ?: MediaPlayer2.State.None)
        } else {
            TrackState(MediaPlayer2.State.None)
        }
        trackState = newState
    }

    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Moving from INITIALIZED to STARTED makes the observer below active, so LiveData delivers
        // its latest value right away.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
        PlayerManager.instance().trackStatus().observe(this) {
            updateTrackState(it)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The player observer is released on detach. The view may be attached again (a recycled
        // feed page), and a destroyed lifecycle can't start again, so it only stops.
        PlayerManager.instance().trackStatus().removeObservers(this)
        // The registry stops at CREATED instead of being destroyed, so the next attach can send
        // ON_START again.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
    }
}
