/*
 * Draws a small gradient "premium" tag and a tappable banner that either promotes premium or
 * confirms it. PremiumBanner picks its text and colour from whether the user is pro and from the
 * banner type, and reuses PremiumBadge at its start. The same PremiumBannerData is read by both
 * the click handler and the layout, so the two use the same expiration test. Taps by non-pro users
 * open a premium page chosen per type; taps by pro users act only near expiration. When expiration
 * falls within the threshold, a highlighted renewal line is added, with a duration derived from
 * the expiration value.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import pdb.app.base.R
import pdb.app.base.router.Router
import pdb.app.billing.ByPremiumID
import pdb.app.billing.PremiumNoAD
import pdb.app.billing.PremiumPowerPDBServer
import pdb.app.billing.PremiumVisitor
import pdb.app.billing.PurchaseManager
import pdb.app.repo.user.PremiumBannerData
import pdb.app.wording.R.string

/**
 * Compact tag; the caller's modifier comes first in the chain, so positioning it passes before the
 * gradient background.
 */
@Composable
fun PremiumBadge(modifier: Modifier = Modifier) {
    // Background comes before padding, so the gradient with 3dp corners also fills the 2dp by
    // 0.5dp inset around the icon and text.
    Row(
        modifier = modifier
            .background(
                brush = Brush.linearGradient(
                    listOf(
                        colorResource(R.color.premium_main),
                        colorResource(R.color.premium_secondary),
                    )
                ),
                shape = RoundedCornerShape(3.dp)
            )
            .padding(horizontal = 2.dp, vertical = 0.5.dp),
        horizontalArrangement = Arrangement.spacedBy(2.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The icon is forced into an 8dp square with FillBounds, so a non-square drawable is
        // stretched rather than letterboxed.
        Image(
            painter = painterResource(R.drawable.ic_premium_badge),
            contentDescription = "",
            modifier = Modifier
                .size(8.dp)
                .align(Alignment.CenterVertically),
            contentScale = ContentScale.FillBounds
        )
        // Text is drawn in content_bg so it stands out against the gradient; 8sp matches the icon
        // height.
        Text(
            text = stringResource(string.premium),
            modifier = Modifier.align(Alignment.CenterVertically),
            style = TextStyle(
                fontSize = 8.sp,
                lineHeight = 11.2.sp,
                fontWeight = FontWeight(600),
                color = colorResource(R.color.content_bg),
                letterSpacing = 0.24.sp,
            )
        )
    }
}

/**
 * marginTop is applied inside the clickable Box, so that extra space is part of the tap area, not
 * outside it.
 */
@Composable
fun PremiumBanner(
    premiumBannerData: PremiumBannerData,
    type: PremiumBannerType,
    marginTop: Dp = 0.dp,
) {
    val context = LocalContext.current
    // Pro users get premium_main and others get gray_03; this one colour drives the message text,
    // the arrow tint and both stops of the background gradient.
    val mainColor = colorResource(
        if (premiumBannerData.isProUser)
            R.color.premium_main
        else
            R.color.gray_03
    )
    // Keyed on the data and the type, so the random wording below stays fixed across
    // recompositions and is picked again only when either key changes; context is read but is not
    // a key.
    val content = remember(premiumBannerData, type) {
        if (premiumBannerData.isProUser) {
            when (type) {
                PremiumBannerType.Visitor ->
                    context.getString(string.premium_banner_visitor_unlock)

                PremiumBannerType.RequestChat ->
                    context.getString(string.premium_banner_chat_unlocked)

                PremiumBannerType.Subcategory ->
                    context.getString(string.premium_banner_profiles_unlock)

                PremiumBannerType.ContextSearch ->
                    context.getString(string.premium_banner_search_unlock)

            }
        } else {
            // A missing daily price is shown as "*" in the format argument, so the message still
            // formats.
            val price = premiumBannerData.priceADay ?: "*"
            when (type) {
                // One of two visitor messages is picked at random on each remember computation.
                PremiumBannerType.Visitor ->
                    context.getString(
                        listOf(
                            string.premium_banner_visitor_1,
                            string.premium_banner_visitor_3,
                        ).random(),
                        price
                    )

                PremiumBannerType.RequestChat ->
                    context.getString(
                        listOf(
                            string.premium_banner_request_chat_1,
                            string.premium_banner_request_chat_2,
                            string.premium_banner_request_chat_3,
                            string.premium_banner_request_chat_4
                        ).random(),
                        price
                    )

                // For non-pro users these two types share the personality messages, while pro
                // users get separate texts for each.
                PremiumBannerType.Subcategory,
                PremiumBannerType.ContextSearch ->
                    context.getString(
                        listOf(
                            string.premium_banner_personality_1,
                            string.premium_banner_personality_2,
                            string.premium_banner_personality_3,
                            string.premium_banner_personality_4,
                            string.premium_banner_personality_5,
                        ).random(),
                        price
                    )
            }
        }
    }

    // Coroutines launched from the tap are tied to this composition and are cancelled when the
    // banner leaves it.
    val scope = rememberCoroutineScope()

    Box(
        modifier = Modifier
            .appClickable {
                // For a pro user the tap does something only when expiration is non-null and at or
                // below expirationThreshold; otherwise it is ignored.
                if (premiumBannerData.isProUser) {
                    // Close to expiration: buy the known product again, else open the premium page
                    premiumBannerData.expiration?.let { expiration ->
                        if (expiration <= premiumBannerData.expirationThreshold) {
                            // Reads the currently held product; when none is held, the premium
                            // page opens with the ByPremiumID id, and otherwise
                            // observeProductState runs for that product in scope.
                            val product = PurchaseManager.getInstance().products.value
                            if (
                                product == null ||
                                scope.launch {
                                    PurchaseManager.getInstance().observeProductState(product)
                                } == null
                            ) {
                                Router.toPremium(ByPremiumID().id)
                            }
                        }
                    }
                } else {
                    // The when is an expression with no else, so any new PremiumBannerType must
                    // get its own premium id here before this compiles.
                    val toPremium = when (type) {
                        PremiumBannerType.Visitor -> PremiumVisitor().id
                        PremiumBannerType.Subcategory -> PremiumNoAD().id
                        PremiumBannerType.ContextSearch -> PremiumPowerPDBServer().id
                        PremiumBannerType.RequestChat -> ByPremiumID().id
                    }
                    Router.toPremium(toPremium)
                }
            }
            .padding(horizontal = 16.dp, vertical = 8.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // marginTop is padded before the background, so it adds space above the tinted strip
        // without being coloured; the gradient fades from 10% to 2% alpha of mainColor.
        Row(
            modifier = Modifier
                .padding(top = marginTop)
                .fillMaxWidth()
                .background(
                    brush = Brush.linearGradient(
                        listOf(
                            mainColor.copy(alpha = .1f),
                            mainColor.copy(alpha = .02f)
                        )
                    ),
                    shape = RoundedCornerShape(4.dp)
                )
                .padding(horizontal = 4.dp, vertical = 2.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top,
        ) {
            PremiumBadge(
                modifier = Modifier.align(Alignment.CenterVertically)
            )
            Column(
                modifier = Modifier.align(Alignment.CenterVertically),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // This repeats the click handler's test: a null expiration counts as not expiring,
                // and a value equal to the threshold counts as expiring.
                val expiring =
                    premiumBannerData.expiration?.let { it <= premiumBannerData.expirationThreshold } ?: false
                Row(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    Text(
                        text = content,
                        modifier = Modifier.align(Alignment.CenterVertically),
                        style = TextStyle(
                            fontSize = 12.sp,
                            lineHeight = 16.8.sp,
                            fontWeight = FontWeight(400),
                            color = mainColor,
                            letterSpacing = 0.24.sp,
                        )
                    )
                    // Only non-pro users see the arrow, since their tap always navigates.
                    if (!premiumBannerData.isProUser) {
                        Icon(
                            modifier = Modifier.align(Alignment.CenterVertically),
                            painter = painterResource(R.drawable.ic_arrow_right_12),
                            contentDescription = "",
                            tint = mainColor,
                        )
                    }
                }
                if (expiring) {
                    // expiring is true only when expiration is non-null, so the assertion holds
                    // here.
                    val expiration = premiumBannerData.expiration!!
                    // The count is a whole-number division by 86400 per day, times 7 for "week"
                    // and 30 for "month", and is raised to at least 1. For example, 1,000,000
                    // gives 1 week, 0 months raised to 1 month, or 11 days for any other unit.
                    val expirationDurationString = when (premiumBannerData.priceDurationUnit) {
                        "week" -> pluralString(
                            (expiration / (86400 * 7)).coerceAtLeast(1),
                            string.common_x_week,
                            string.common_x_weeks,
                        )

                        "month" -> pluralString(
                            (expiration / (86400 * 30)).coerceAtLeast(1),
                            string.common_x_month,
                            string.common_x_months,
                        )

                        else -> pluralString(
                            (expiration / 86400).coerceAtLeast(1),
                            string.common_x_day,
                            string.common_x_days
                        )
                    }
                    // The pluralised duration fills the renewal message; the result is passed with
                    // the highlight colour to buildColoredString.
                    val text = stringResource(string.premium_expiration_keep_now, expirationDurationString)
                    val highlight = colorResource(R.color.solid_viva_darkgolden)
                    // The renewal line carries its own arrow, tinted like its text with
                    // solid_viva_darkgolden, and it appears whether or not the user is pro.
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        Text(
                            text = buildColoredString(text, highlight),
                            modifier = Modifier.align(Alignment.CenterVertically),
                            style = TextStyle(
                                fontSize = 12.sp,
                                lineHeight = 16.8.sp,
                                fontWeight = FontWeight(400),
                                color = highlight,
                                letterSpacing = 0.24.sp,
                            )
                        )
                        Icon(
                            modifier = Modifier.align(Alignment.CenterVertically),
                            painter = painterResource(R.drawable.ic_arrow_right_12),
                            contentDescription = "",
                            tint = highlight,
                        )
                    }
                }
            }
        }
    }
}
