/*
 * Shows the nearby-users screen in Compose and turns its callbacks into view model calls,
 * analytics events, premium routing or a tab-change result. The screen is driven by
 * NearbyViewModel's state and status flows. A location-permission flag is kept in the view model's
 * refreshing holder. It is set from the granted location permissions when the view is created, and
 * set to true by the controller's allow callback. The screen's location and result actions check
 * that flag, and the controller's dismiss callback resets the view model.
 */
package pdb.app.user.irl.nearby

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.core.content.ContextCompat
import pdb.app.base.router.Router
import pdb.app.base.ui.BaseComposeFragment
import pdb.app.billing.NearbyUnlockAll
import pdb.app.user.R
import pdb.app.user.irl.feed.NearbyViewModel
import unnamed.Analytics2
import unnamed.NearbyController
import unnamed.NearbyScreen
import unnamed.putFragmentResult

class NearbyPagerFragment : BaseComposeFragment() {
    private val viewModel by lazy { getViewModel(NearbyViewModel::class.java, true) as NearbyViewModel }
    /**
     * A getter, so each read goes back to the view model's refreshing holder, where this fragment
     * stores its location-permission flag.
     */
    private val permissionLiveData get() = viewModel.refreshing
    private val controller = NearbyController(
        fragment = this,
        dismissBlock = {
            viewModel.reset()
        },
        allowLocationBlock = {
            permissionLiveData.value = true
        }
    )

    private fun updateLocationPermission() {
        // True when either fine or coarse location is granted, so approximate-only permission
        // still counts as allowed.
        permissionLiveData.value = ContextCompat.checkSelfPermission(
            requireContext(), Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(
            requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }

    private fun sendChangeTabResult() {
        // Posts a "changeTab" result carrying the tabMeet id to the parent fragment manager, for
        // whatever listener is registered there.
        putFragmentResult(parentFragmentManager, "changeTab") {
            putInt("id", R.id.tabMeet)
        }
    }

    override fun onResume() {
        super.onResume()
        Analytics2.logEvent("connectNearbyView")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Analytics2.logEvent("connectNearbyCreated")
        // Recomputed each time the view is created, so a grant or revocation made while away is
        // picked up when the view is rebuilt.
        updateLocationPermission()
    }

    /**
     * The lambda is built on each read, and collectAsState recomposes it whenever either flow
     * emits. The profile is passed as null when the user list is empty or blurred, and a null
     * blurred value counts as not blurred.
     */
    override val content: @Composable () -> Unit get() = {
        val nearbyScreenState = viewModel.state.collectAsState().value
        val pageState = viewModel.status.collectAsState().value
        val loadState = nearbyScreenState.loadState
        val users = nearbyScreenState.users
        val likedUserIds = nearbyScreenState.likedUserIds
        val startingChatIds = nearbyScreenState.startingChatIds
        val isRefreshing = nearbyScreenState.isRefreshing
        val nearbyListDescriptionLink = nearbyScreenState.nearbyListDescriptionLink
        val myProfile = nearbyScreenState.myProfile
        val blurred = nearbyScreenState.blurred == true
        val blurredJumpLink = nearbyScreenState.blurredJumpLink
        NearbyScreen(
            buttonsBarVisible = true,
            users = users,
            loadState = loadState,
            pageState = pageState,
            likedUserIds = likedUserIds,
            startingChatIds = startingChatIds,
            isRefreshing = isRefreshing,
            nearbyListDescriptionLink = nearbyListDescriptionLink,
            myProfile = if (users.isEmpty() || blurred) null else myProfile,
            blurred = blurred,
            blurredJumpLink = blurredJumpLink,
            allowLocationAction = {
                if (permissionLiveData.value == false) {
                    Analytics2.logEvent("meetNearbyEmptyLocationAction")
                }
                controller.dismissEmptyLocation()
            },
            emptyLocationAction = {
                if (permissionLiveData.value == true) {
                    // Nothing happens here while the flag is false or still null.
                    viewModel.loadUsers(true)
                }
            },
            emptyResultAction = {
                if (permissionLiveData.value == true) {
                    Analytics2.logEvent("meetNearbyEmptyResultAction")
                }
                sendChangeTabResult()
            },
            likeBlock = { userId ->
                if (nearbyScreenState.blurred == true) {
                    // The blurred check reads the state captured at this composition, so a tap on
                    // a blurred list goes to premium with the NearbyUnlockAll id instead of
                    // liking.
                    Router.toPremium(NearbyUnlockAll().id)
                } else {
                    Analytics2.logEvent("meetNearbyUserLike")
                    viewModel.startLikeUser(userId)
                }
            },
            chatBlock = { userId ->
                if (nearbyScreenState.blurred == true) {
                    // Chat follows the same blurred gate as like.
                    Router.toPremium(NearbyUnlockAll().id)
                } else {
                    Analytics2.logEvent("meetNearbyUserChatClick")
                    viewModel.checkChatStatus(userId)
                }
            },
            {
                // Passed positionally, together with the trailing 4, after the named arguments.
                // Unlike the empty-location action, this calls loadUsers with its default
                // argument.
                viewModel.loadUsers()
            },
            4
        )
    }
}
