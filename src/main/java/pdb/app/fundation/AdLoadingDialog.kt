/*
 * Shows a full-screen, Compose-drawn loading card while a reward ad loads, and falls back to a
 * deep link if the ad takes too long. The companion's show and dismiss both locate the dialog
 * through its class simple name, so one instance per FragmentManager is addressed at a time. Once
 * the view exists, the dialog registers a back-press handler that does nothing and starts a timer.
 * When the timer expires, it logs an event, routes to the configured fallback page, notifies the
 * caller through the event bus using the tag passed to show, and dismisses itself.
 */
package pdb.app.fundation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.rememberLottieComposition
import kotlinx.coroutines.delay
import pdb.app.base.R
import pdb.app.base.router.Router
import pdb.app.base.ui.FullScreenDialogFragment
import pdb.app.common.UserContext
import pdb.app.network.UserConfigs
import unnamed.EventBusPoster
import unnamed.PostEvent
import unnamed.clickAction
import unnamed.launchInLifecycle
import unnamed.trackEvent

/**
 * The only exits are the close icon, the companion dismiss, or the timeout path in onViewCreated.
 */
class AdLoadingDialog : FullScreenDialogFragment() {
    companion object {
        /**
         * The caller's tag is only stored in the arguments for the timeout event. The fragment tag
         * is always the class simple name, which lets dismiss find the instance.
         */
        fun show(fm: FragmentManager, tag: String? = null) {
            // Showing a DialogFragment after the manager has saved state throws, so the request is
            // silently dropped in that case.
            if (fm.isStateSaved || fm.isDestroyed) {
                return
            }
            AdLoadingDialog().apply {
                arguments = bundleOf(
                        "tag" to tag,
                )
            }.show(
                    fm,
                    AdLoadingDialog::class.java.simpleName
            )
        }

        /**
         * This does nothing if no fragment with the class-name tag exists or the manager is
         * unusable.
         */
        fun dismiss(fm: FragmentManager) {
            if (fm.isStateSaved || fm.isDestroyed) {
                return
            }
            fm.findFragmentByTag(AdLoadingDialog::class.java.simpleName)?.let {
                // The type check guards against another fragment registered under the same tag
                // string.
                if (it is AdLoadingDialog) it.dismissAllowingStateLoss()
            }
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View = ComposeView(requireContext()).apply {
        // The outer Box fills the screen. It centres the card and pins the close icon to the
        // top-end corner, on top of the card.
        setContent {
            Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.TopStart,
                    content = {
                        Box(modifier = Modifier.align(Alignment.Center)) {
                            // The card is at least 200dp wide with 32dp padding. It holds a
                            // circularly clipped Lottie animation, looped Int.MAX_VALUE times at
                            // 1.5x speed, above a centred loading label.
                            Column(
                                    modifier = Modifier
                                            .align(Alignment.Center)
                                            .defaultMinSize(
                                                    minWidth = 200.dp
                                            )
                                            .background(
                                                    colorResource(id = R.color.bg_02),
                                                    RoundedCornerShape(16.dp)
                                            )
                                            .padding(32.dp),
                                    verticalArrangement = Arrangement.Top,
                                    horizontalAlignment = Alignment.Start,
                                    content = {
                                        val composition by rememberLottieComposition(
                                                LottieCompositionSpec.Asset("loading_wrap.json")
                                        )
                                        LottieAnimation(
                                                composition = composition,
                                                modifier = Modifier
                                                        .clip(CircleShape)
                                                        .align(Alignment.CenterHorizontally),
                                                speed = 1.5f,
                                                iterations = Int.MAX_VALUE,
                                                contentScale = ContentScale.Crop,
                                        )
                                        Text(
                                                text = stringResource(id = pdb.app.wording.R.string.loading),
                                                modifier = Modifier
                                                        .align(Alignment.CenterHorizontally)
                                                        .padding(top = 16.dp),
                                                style = TextStyle(
                                                        fontSize = 16.sp,
                                                        lineHeight = 22.4.sp,
                                                        fontWeight = FontWeight(400),
                                                        color = colorResource(id = R.color.gray_04),
                                                        textAlign = TextAlign.Justify,
                                                        letterSpacing = 0.48.sp,
                                                ),
                                        )
                                    }
                            )
                        }
                        Image(
                                painter = painterResource(id = R.drawable.ic_close_24),
                                contentDescription = "",
                                modifier = Modifier
                                        .size(40.dp)
                                        .align(Alignment.TopEnd)
                                        .clickAction { dismissAllowingStateLoss() }
                                        .padding(8.dp),
                                colorFilter = ColorFilter.tint(colorResource(id = R.color.gray_05)),
                        )
                    }
            )
        }
    }

    /**
     * Both the back handler and the timer are set up here, so they start only once a view exists.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The callback is enabled from the start and bound to viewLifecycleOwner, so it is removed
        // together with the view. While registered, it keeps activity back presses from reaching
        // other handlers.
        requireActivity().onBackPressedDispatcher.addCallback(
                viewLifecycleOwner,
                object : OnBackPressedCallback(true) {
                    override fun handleOnBackPressed() {
                        // Back presses are swallowed while the ad is loading
                    }
                }
        )

        // If the ad doesn't show up in time, route to the fallback page instead
        launchInLifecycle {
            // This reads the server-provided fallback settings. A null rewardAdsFallback means
            // every fallback value below uses its default.
            val rewardAdsFallback =
                    (UserContext.getInstance().userConfigState.value as UserConfigs).rewardAdsFallback
            // The value t is in seconds. For example, t = 5 gives 5000 ms, and a missing config
            // gives 10 * 1000 = 10000 ms.
            val timeoutMs = (rewardAdsFallback?.t ?: 10) * 1000L
            // Everything after this line runs only if the wait finishes, meaning the ad did not
            // replace the dialog first.
            delay(timeoutMs)
            trackEvent("adFallbackTimeout")
            // The configured URL is used if present. Otherwise the route goes to the built-in
            // membership deep link.
            Router.tryRoute(rewardAdsFallback?.url ?: "pdb://app.pdb/membership/6")
            // The event is posted only when show received a non-null tag. A null tag is stored as
            // null and read back as null, so nothing is posted.
            arguments?.getString("tag")?.let { tag ->
                EventBusPoster.post(PostEvent(tag))
            }
            // State loss is allowed because the timer can fire after the host has saved its state,
            // when a plain dismiss would throw.
            dismissAllowingStateLoss()
        }
    }
}
