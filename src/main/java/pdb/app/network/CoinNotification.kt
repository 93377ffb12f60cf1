/*
 * Describes a coin prompt with its title, description, image, coin target, type string, and
 * optional consume and go-premium actions. The companion builds three fixed sample notifications
 * with hard-coded text, images, membership deep links and coin targets, and each sample leaves
 * consume null.
 */
package pdb.app.network

import androidx.annotation.Keep
import pdb.app.network.bean.Image

/**
 * Only consume and goPremium are nullable, so every other field must be given when the class is
 * constructed in Kotlin.
 */
@Keep
data class CoinNotification(
    val consume: Opt?,
    val description: String,
    val goPremium: Opt?,
    val image: Image,
    val targetCoins: Int,
    val title: String,
    val type: String
) {
    companion object {
        /**
         * Builds a new list on each call, so callers get fresh instances. The samples differ by
         * type (superChat, bubble, boom) and by targetCoins (120, 70, 180).
         */
        fun getSampleNotifications(): List<CoinNotification> {
            // The goPremium labels keep the {PREMIUM} placeholder as is. The bubble and boom
            // samples share one image URL, and superChat and boom use the same membership link.
            return listOf(
                CoinNotification(
                    consume = null,
                    description = "Stay on top of their Chat list and be 10x more likely to get a message back!",
                    goPremium = Opt(
                        "Get 15 every week with {PREMIUM}",
                        "pdb://app.pdb/membership/10"
                    ),
                    image = Image(
                        "https://static.cdn.example/app_static/premium_list/superchat.png"
                    ),
                    targetCoins = 120,
                    title = "Be Noticed",
                    type = "superChat"
                ),
                CoinNotification(
                    consume = null,
                    description = "Refill for more exciting encounters!",
                    goPremium = Opt(
                        "Get 2 every week with {PREMIUM}",
                        "pdb://app.pdb/membership/5"
                    ),
                    image = Image(
                        "https://static.cdn.example/app_static/premium_list/boom.png"
                    ),
                    targetCoins = 70,
                    title = "Keep the fun going",
                    type = "bubble"
                ),
                CoinNotification(
                    consume = null,
                    description = "No more waiting. Become friends immediately!",
                    goPremium = Opt(
                        "Get 5 every week with {PREMIUM}",
                        "pdb://app.pdb/membership/10"
                    ),
                    image = Image(
                        "https://static.cdn.example/app_static/premium_list/boom.png"
                    ),
                    targetCoins = 180,
                    title = "Skip the line",
                    type = "boom"
                )
            )
        }
    }
}
