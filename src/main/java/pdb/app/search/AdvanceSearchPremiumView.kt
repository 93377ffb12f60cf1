/*
 * Shows a bottom panel for advanced search: a gradient that fades from transparent into the window
 * background, then a button to watch an ad, then a premium-unlock button that appears only when a
 * remote-config flag is on. The host writes adLoadState and premiumPrice, which are Compose state,
 * so changing them recomposes Content. Taps are passed back through onWatchAdClick and
 * onGetPremiumClick. The ad button shows a spinner only after it has been tapped and while
 * adLoadState is LOADING. onTouchEvent returns true, so the view consumes touches it receives.
 */
package pdb.app.search

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pdb.app.base.R
import pdb.app.compose.WrapperComposeView
import pdb.app.wording.R as WordingR
import unnamed.LoadState
import unnamed.RemoteConfigManager
import unnamed.ValuePair
import unnamed.CpLoadingView
import unnamed.coloredText
import unnamed.coloredTextWithValues

class AdvanceSearchPremiumView @JvmOverloads constructor(
	context: Context,
	attrs: AttributeSet? = null,
	defStyleAttr: Int = 0
) : WrapperComposeView(context, attrs, defStyleAttr) {

	/**
	 * Used as the initializer of the lazy delegate below; it wraps the "MBTIUnlockByPremium"
	 * remote-config read in derivedStateOf so Content can read the flag as a State.
	 */
	private object PremiumActionProvider : () -> State<Boolean> {
		private object UnlockByPremiumFlag : () -> Boolean {
			override fun invoke(): Boolean {
				return RemoteConfigManager.getBoolean("MBTIUnlockByPremium")
			}
		}

		override fun invoke(): State<Boolean> {
			return derivedStateOf(UnlockByPremiumFlag)
		}
	}

	/**
	 * Set by the host; it is read only in the spinner check, together with showAdLoading.
	 */
	var adLoadState by mutableStateOf(LoadState.NONE)
	/**
	 * A null or empty value selects the price-less wording; any other value is inserted into the
	 * v2 wording.
	 */
	var premiumPrice: String? by mutableStateOf(null)

	/**
	 * lazy runs PremiumActionProvider on the first read of showPremiumAction, which is in Content,
	 * and keeps that State for the life of this view instance.
	 */
	private val showPremiumAction by lazy(PremiumActionProvider)

	/**
	 * Both callbacks are optional; if onWatchAdClick is null, a tap still sets showAdLoading.
	 */
	var onWatchAdClick: (() -> Unit)? = null
	var onGetPremiumClick: (() -> Unit)? = null

	@Composable
	override fun Content() {
		Column(
			modifier = Modifier.fillMaxWidth(),
			verticalArrangement = Arrangement.Top,
			horizontalAlignment = Alignment.Start
		) {
			// gradient fading into the window background
			val colors =
				listOf(Color.Transparent, colorResource(pdb.app.base.R.color.window_bg))
			// The fraction 0.56179774 applies to the maximum height the parent allows, so the
			// gradient's height depends on the container's constraints.
			Spacer(
				Modifier
					.fillMaxWidth()
					.fillMaxHeight(0.56179774f)
					.background(Brush.verticalGradient(colors = colors))
			)

			Column(
				modifier = Modifier
					.fillMaxSize()
					.background(colorResource(id = R.color.window_bg)),
				verticalArrangement = Arrangement.Top,
				horizontalAlignment = Alignment.Start,
			) {
				// Remembered for as long as Content stays in composition. It is set to true on the
				// first tap and never set back to false here.
				var showAdLoading by remember { mutableStateOf(false) }

				Button(
					onClick = {
						onWatchAdClick?.invoke()
						showAdLoading = true
					},
					modifier = Modifier
						.padding(12.dp)
						.fillMaxWidth(),
					shape = RoundedCornerShape(8.dp),
					colors = ButtonDefaults.buttonColors(containerColor = colorResource(id = R.color.content_bg)),
					contentPadding = PaddingValues(12.dp)
				) {
					Box(contentAlignment = Alignment.TopStart) {
						Row(
							modifier = Modifier.align(Alignment.Center),
							horizontalArrangement = Arrangement.spacedBy(4.dp),
							verticalAlignment = Alignment.Top
						) {
							// Both conditions must hold. For example, the user taps, so
							// showAdLoading becomes true, and the host then sets LOADING, so the
							// spinner shows. If the host moves to another state, the spinner
							// hides. If the host sets LOADING again later, the spinner reappears
							// without a new tap, because showAdLoading is still true.
							if (showAdLoading && adLoadState == LoadState.LOADING) {
								CpLoadingView(
									color = colorResource(id = R.color.pbdgreen_04),
									modifier = Modifier.align(alignment = Alignment.CenterVertically)
								)
							}

							Text(
								text = stringResource(id = WordingR.string.search_advance_search_with_ad_v2),
								style = TextStyle(
									color = colorResource(id = R.color.gray_02),
									fontSize = 12.sp,
									fontWeight = FontWeight(400),
									letterSpacing = 0.36.sp,
									lineHeight = 16.8.sp,
								)
							)
							Icon(
								painter = painterResource(id = R.drawable.ic_arrow_right),
								contentDescription = "arrow",
								modifier = Modifier
									.size(16.dp)
									.align(alignment = Alignment.CenterVertically),
								tint = colorResource(id = R.color.gray_02)
							)
						}
					}
				}


				// Reading .value is what triggers the lazy provider. When the flag is false, the
				// premium button is not composed at all.
				if (showPremiumAction.value) {
					Button(
						onClick = { onGetPremiumClick?.invoke() },
						modifier = Modifier
							.padding(horizontal = 12.dp)
							.fillMaxWidth(),
						shape = RoundedCornerShape(8.dp),
						colors = ButtonDefaults.buttonColors(containerColor = colorResource(id = R.color.content_bg)),
						contentPadding = PaddingValues(12.dp)
					) {
						Box(contentAlignment = Alignment.TopStart) {
							Row(
								modifier = Modifier.align(Alignment.Center),
								horizontalArrangement = Arrangement.spacedBy(4.dp),
								verticalAlignment = Alignment.Top
							) {
								// Empty and null are handled the same way. The elvis "*" in the
								// else branch only satisfies the String type, because a delegated
								// var cannot be smart-cast after the null check.
								val annotatedString = if (premiumPrice.isNullOrEmpty()) {
									coloredText(
										stringResource(id = WordingR.string.common_unlock_by_premium_with_regex),
										colorResource(id = R.color.premium_main)
									)
								} else {
									// Passes the price under the "PREMIUM" key to
									// coloredTextWithValues, together with the premium_main color.
									coloredTextWithValues(
										stringResource(id = WordingR.string.common_unlock_by_premium_with_regex_v2),
										colorResource(id = R.color.premium_main),
										listOf(ValuePair("PREMIUM", premiumPrice ?: "*")),
										false
									)
								}

								Text(
									text = annotatedString,
									style = TextStyle(
										color = colorResource(id = R.color.gray_02),
										fontSize = 12.sp,
										fontWeight = FontWeight(400),
										letterSpacing = 0.36.sp,
										lineHeight = 16.8.sp,
									)
								)
								Icon(
									painter = painterResource(id = R.drawable.ic_arrow_right),
									contentDescription = "arrow",
									modifier = Modifier
										.size(16.dp)
										.align(alignment = Alignment.CenterVertically),
									tint = colorResource(id = R.color.gray_02)
								)
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Returns true for every event, including null, so touches this view receives are consumed
	 * rather than passed to whatever lies behind it.
	 */
	override fun onTouchEvent(event: MotionEvent?): Boolean = true

}
