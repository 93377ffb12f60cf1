/*
 * Exit animation for navigation destinations. The outgoing screen slides horizontally by half its
 * width while it fades out, and plus runs both effects together. A screen 1080 px wide ends 540 px
 * to the right.
 */
package pdb.app.inbox.chats

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideOutHorizontally
import androidx.navigation.NavBackStackEntry

object SlideOutExitTransition : (AnimatedContentTransitionScope<NavBackStackEntry>) -> ExitTransition {
    override fun invoke(scope: AnimatedContentTransitionScope<NavBackStackEntry>): ExitTransition {
        return slideOutHorizontally(targetOffsetX = { it / 2 }).plus(fadeOut())
    }
}
