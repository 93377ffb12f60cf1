/*
 * Shows a guide card, at most 144 dp wide, that opens post creation with no preset arguments when
 * tapped. It hides itself four seconds after it first enters composition by clearing the owner's
 * guideVisible flag.
 */
package pdb.app.community

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.requiredSizeIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import pdb.app.base.R
import pdb.app.base.router.Router
import unnamed.ComposeTopBarLambdas
import unnamed.currentActivity

/**
 * Holds the owner only to reach its guideVisible state.
 */
internal class AnimatedCardContent(private val owner: HomeCommunityTabCompose) {

    @Composable
    operator fun invoke(animatedVisibilityScope: AnimatedVisibilityScope) {
        Card(
            onClick = {
                Router.toCreatePost(null, null, null, null)
            },
            modifier = Modifier.requiredSizeIn(maxWidth = 144.dp),
            shape = RoundedCornerShape(8.dp),
            colors = CardDefaults.cardColors(
                containerColor = colorResource(R.color.bg_03)
            ),
            content = ComposeTopBarLambdas.guideTextLambda
        )

        // Hide the hint again after four seconds
        LaunchedEffect(true) {
            // Keyed on a constant, so the timer starts once per entry into composition and is
            // cancelled if the card leaves before it fires.
            delay(4000)
            owner.guideVisible.value = false
        }
    }
}
