/*
 * Enter animation for navigation destinations. The incoming screen slides in horizontally from an
 * offset of half its width, so a screen 1080 px wide starts 540 px to the right.
 */
package pdb.app.inbox.chats

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.slideInHorizontally
import androidx.navigation.NavBackStackEntry

object SlideInEnterTransition : (AnimatedContentTransitionScope<NavBackStackEntry>) -> EnterTransition {
    override fun invoke(scope: AnimatedContentTransitionScope<NavBackStackEntry>): EnterTransition {
        return slideInHorizontally(initialOffsetX = { it / 2 })
    }
}
