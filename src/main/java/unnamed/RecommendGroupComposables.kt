package unnamed

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Fixed parts of the recommended groups screen. */
class RecommendGroupComposables private constructor() {

    val topBarTitleLambda: @Composable () -> Unit = {
        Text(
            stringResource(pdb.app.wording.R.string.recommend_groups),
            fontSize = 17.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }

    /** Room under the list for the floating create button and the navigation bar. */
    val spacerLambda: @Composable () -> Unit = {
        Spacer(Modifier.fillMaxWidth().navigationBarsPadding().height(88.dp))
    }

    val dividerLambda: @Composable LazyItemScope.() -> Unit = {
        HorizontalDivider(color = colorResource(pdb.app.base.R.color.window_bg))
    }

    companion object {
        val instance = RecommendGroupComposables()
    }
}
