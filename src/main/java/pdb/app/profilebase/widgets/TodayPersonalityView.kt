/*
 * Shows a swipeable pager of daily personality cards, fed by a StateFlow that any caller can write
 * to. When a new list is published, Content recomposes and expands the section into view, or
 * shrinks it away when the list is null or empty. Each page shows a title, a ProfileCard for each
 * result and a tappable description. Tapping a card logs an event and opens that profile. Tapping
 * the description opens the personality screen with the page's filters.
 */
package pdb.app.profilebase.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.util.lerp
import kotlinx.coroutines.flow.MutableStateFlow
import pdb.app.base.R
import pdb.app.base.router.Router
import pdb.app.compose.WrapperComposeView
import pdb.app.repo.typology.TodayPersonalityData
import unnamed.ProfileCard
import unnamed.getTranslation
import unnamed.getLocalI18nEnabledState
import unnamed.logEvent
import kotlin.math.abs

class TodayPersonalityView : WrapperComposeView {
    /**
     * The one- and two-argument constructors pass null attributes and a zero default style down to
     * the three-argument super constructor.
     */
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * Callers write the list here. Null and an empty list both collapse the section, and any
     * non-empty list shows one pager page per entry.
     */
    val todayPersonalityState = MutableStateFlow<List<TodayPersonalityData>?>(null)
    @Composable
    override fun Content() {
        // collectAsState reads the flow's current value, so every new list pushed into the flow
        // recomposes this content.
        val todayPersonality = todayPersonalityState.collectAsState().value
        // When the state becomes null, the pager block below is skipped at once, so during the
        // shrink animation only the bottom spacer is left to collapse.
        AnimatedVisibility(
            visible = !(todayPersonality == null || todayPersonality.isEmpty()),
            enter = expandVertically(),
            exit = shrinkVertically(),
        ) {
            Column (
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // An empty list still enters this block and builds a pager with zero pages, but
                // the section around it is hidden.
                todayPersonality?.let { list ->
                    val pagerState = rememberPagerState(pageCount = { list.size })
                    HorizontalPager(
                        state = pagerState,
                        contentPadding = PaddingValues(horizontal = 16.dp),
                        pageSpacing = 8.dp
                    ) { index ->
                        val item = list[index]
                        // Each page is a rounded, half-transparent panel. Its alpha depends on how
                        // far the page sits from the one the pager is settling on.
                        Column(
                            modifier = Modifier
                                .align(Alignment.CenterHorizontally)
                                .background(
                                    colorResource(R.color.bg_04).copy(alpha = 0.5f),
                                    shape = RoundedCornerShape(16.dp)
                                )
                                .padding(vertical = 24.dp)
                                // Fade pages out as they move away from the current page
                                .graphicsLayer {
                                    // The distance is currentPage minus index plus the offset
                                    // fraction, taken as an absolute value and clamped to 0..1,
                                    // then flipped. For example, with currentPage 0 and offset
                                    // 0.3, page 1 has distance 0.7, giving lerp(0.5, 1, 0.3) =
                                    // 0.65. Page 0 has distance 0.3 and gets 0.85. Any page at
                                    // distance 1 or more stays at 0.5.
                                    alpha = lerp(
                                        0.5f,
                                        1f,
                                        (1f - abs(
                                            ((pagerState.currentPage).toFloat() - index.toFloat() + pagerState.currentPageOffsetFraction).toFloat()
                                        ).coerceIn(0f, 1f))
                                    )
                                },
                            verticalArrangement = Arrangement.spacedBy(8.dp),
                            horizontalAlignment = Alignment.Start
                        ) {
                            // Page heading taken straight from the item's title.
                            Text(
                                text = item.title,
                                modifier = Modifier.padding(horizontal = 16.dp),
                                style = TextStyle(
                                    color = colorResource(R.color.gray_01),
                                    fontSize = 20.sp,
                                    fontWeight = FontWeight(600),
                                    lineHeight = 44.8.sp,
                                ),
                            )
                            // Each profile in results becomes one card in list order, so a page
                            // with no results shows only the title and description.
                            item.results.forEach { profile ->
                                ProfileCard(
                                    profile.coverUrl() ?: R.drawable.img_default_profile,
                                    profile.i18n?.let {
                                        // The translated name is used only when a translation
                                        // exists and local i18n is enabled. Otherwise, including
                                        // when i18n is null, the plain title() is used.
                                        it.getTranslation()
                                            ?.takeIf { getLocalI18nEnabledState().value }
                                            ?: profile.title()
                                    } ?: profile.title(),
                                    profile.subcatI18n?.let {
                                        // Unlike the name, there is no title() fallback here. A
                                        // missing translation or disabled i18n falls through to
                                        // desc() with the current context.
                                        it.getTranslation()
                                            ?.takeIf { getLocalI18nEnabledState().value }
                                    } ?: profile.desc(LocalContext.current),
                                    mbti = profile.mbti(),
                                    enneagram = profile.xwx(),
                                    vote = profile.voteCount,
                                    topAnalysis = profile.topAnalysis()?.content,
                                    coverSize = 48.dp,
                                    containerColor = colorResource(R.color.solid_viva_airplane),
                                    isCompact = false,
                                    showEnneagram = false,
                                    showDivider = false,
                                    maxLines = 1,
                                    onClick = {
                                        logEvent("mbtiTodayProfileClick")
                                        Router.toProfile(profile.id)
                                    },
                                )
                            }

                            // The description doubles as a link to the full personality list for
                            // this page.
                            Text(
                                text = item.description,
                                modifier = Modifier
                                    .clickable {
                                        // The page's selectedFilterID and its filters are passed
                                        // on. A null filters list is forwarded as a null array
                                        // rather than an empty one.
                                        Router.toPersonality(
                                            item.selectedFilterID,
                                            null,
                                            filters = item.filters?.toTypedArray()
                                        )
                                    }
                                    .fillMaxWidth()
                                    .padding(
                                        start = 24.dp,
                                        top = 32.dp,
                                        end = 24.dp,
                                        bottom = 8.dp
                                    ),
                                style = TextStyle(
                                    color = colorResource(R.color.gray_01).copy(alpha = 0.7f),
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight(400),
                                    textAlign = TextAlign.Center,
                                    letterSpacing = 0.24.sp,
                                    lineHeight = 16.8.sp
                                ),
                            )
                        }
                    }
                }
                // The fixed 40dp gap sits inside the animated column, so it appears and disappears
                // together with the pager.
                Spacer(modifier = Modifier.height(40.dp))
            }
        }
    }
}
