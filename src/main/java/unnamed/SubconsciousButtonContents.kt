package unnamed

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * The labels of the buttons on the subconscious "complete your profile" card: the screen's own
 * [SubconsciousComposableSingletons].
 */
object SubconsciousButtonContents {

    fun getAddMbtiButton(): @Composable RowScope.() -> Unit = SubconsciousComposableSingletons.addMbtiButton

    fun getAddBioButton(): @Composable RowScope.() -> Unit = SubconsciousComposableSingletons.addBioButton

    fun getAddEduButton(): @Composable RowScope.() -> Unit = SubconsciousComposableSingletons.addEduButton

    fun getLaterButton(): @Composable RowScope.() -> Unit = SubconsciousComposableSingletons.laterButton
}
