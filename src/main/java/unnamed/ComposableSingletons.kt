/*
 * Holds the two row-scoped offer texts as composable lambdas, each created once so callers pass
 * the same instance.
 */
package unnamed

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal object ComposableSingletons {
    val limitedOfferLambda: @Composable RowScope.() -> Unit = { ClaimLimitedOfferText() }

    val missOutLambda: @Composable RowScope.() -> Unit = { PremiumMissOutText() }
}
