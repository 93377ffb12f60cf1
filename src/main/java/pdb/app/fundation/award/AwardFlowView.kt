/*
 * Shows an award summary as a wrapping set of pill-shaped chips, each with an icon and a count,
 * inside a view-based host for Compose. Callers push data by setting the value of state, and
 * Content collects that flow, so each new value redraws the chips. The view hides itself whenever
 * the summary or its award list is missing or empty, and shows itself again once awards arrive.
 */
package pdb.app.fundation.award

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.flow.MutableStateFlow
import pdb.app.base.R
import pdb.app.compose.WrapperComposeView
import pdb.app.repo.award.AwardSummary
import unnamed.LottieElseImage

/**
 * JvmOverloads generates the one-, two- and three-argument constructors, so the view can be built
 * from code or inflated from an XML layout.
 */
class AwardFlowView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = 0
) : WrapperComposeView(context, attributeSet, style) {
    /**
     * Holds the summary to display; null hides the whole view.
     */
    val state: MutableStateFlow<AwardSummary?> = MutableStateFlow(null)
    val enableAwardPoint: MutableStateFlow<Boolean> = MutableStateFlow(false)

    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    override fun Content() {
        // collectAsState subscribes to the flow, so assigning a new summary to state triggers
        // recomposition with that value.
        val state = state.collectAsState().value
        if (state == null) {
            visibility = View.GONE
            return
        }
        val award = state.awards
        // A null list and an empty list are treated the same way: nothing is drawn and the view
        // takes no space.
        if (award == null || award.isEmpty()) {
            visibility = View.GONE
            return
        }
        // This must be set on every visible pass, or a view hidden by an earlier null or empty
        // summary would stay gone after awards arrive.
        visibility = View.VISIBLE
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Chips fill a line and wrap onto new lines, with an 8 dp gap between chips in both
            // directions.
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Each award becomes one chip, in list order; RoundedCornerShape(50) rounds the
                // corners by 50 percent, giving capsule ends.
                award.forEach { item ->
                    Row(
                        Modifier
                            .clip(RoundedCornerShape(50))
                            .background(colorResource(R.color.bg_03)),
                        Arrangement.Start, Alignment.Top
                    ) {
                        // The lottie animation is only used when there is no preview image
                        LottieElseImage(
                            item.lottie.takeIf { item.preview.isNullOrEmpty() },
                            item.preview.orEmpty(),
                            Modifier
                                .padding(2.dp)
                                .size(20.dp, 20.dp)
                        )
                        // A count of 3 renders as "x3"; the text stays on one line and is cut with
                        // an ellipsis if it does not fit.
                        Text(
                            "x${item.count}",
                            modifier = Modifier
                                .padding(start = 2.dp, end = 8.dp)
                                .align(Alignment.CenterVertically),
                            color = colorResource(R.color.gray_03),
                            fontSize = 12.sp,
                            textAlign = TextAlign.Center,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    }
                }
            }
        }
    }
}
