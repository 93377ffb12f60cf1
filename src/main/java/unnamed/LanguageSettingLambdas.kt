/*
 * Builds composable lambdas for a language settings screen: a centered title for a BoxScope top
 * bar, an unsized transparent spacer, and a gray CpLoadingView shown inside an
 * AnimatedVisibilityScope.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import pdb.app.wording.R

object LanguageSettingLambdas {
    /**
     * The BoxScope receiver is what makes align(Alignment.Center) available, so callers must
     * invoke this lambda inside a Box.
     */
    fun languageTopBarLambda(): (@Composable (BoxScope.() -> Unit)) =  {
        AppBarComponents.TopBarTitle(
            modifier = Modifier
                .align(Alignment.Center),
            title = stringResource(R.string.common_Languages)
        )
    }

    fun spacerLambda(): (@Composable  () -> Unit) = {
        Spacer(modifier = Modifier.background(Color.Transparent))
    }

    /**
     * The color comes from the base module's resources, not the wording module's R imported above.
     */
    fun dividerLambda():(@Composable AnimatedVisibilityScope.() -> Unit) = {
        CpLoadingView(color = colorResource(id = pdb.app.base.R.color.gray_01))
    }
}
