package pdb.app.onboarding

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.requiredSizeIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import pdb.app.base.R
import pdb.app.repo.profile.Subcategory
import unnamed.SubcategoryState
import unnamed.UiState
import unnamed.getTranslationIfEnabled

@Composable
fun SubcategoryItem(
    modifier: Modifier = Modifier,
    subcategory: Subcategory,
    isSelected: Boolean,
    onClick: (Subcategory) -> Unit
) {
    // The button keeps only the click handling. Transparent colors, square corners and zero
    // padding let the cover and title fill it edge to edge with no button fill behind them.
    val colors = ButtonDefaults.buttonColors(
        containerColor = Color.Transparent,
        contentColor = Color.Transparent
    )
    val shape = RoundedCornerShape(0f)
    val contentPadding = PaddingValues(0.dp)
    Button(
        modifier = modifier,
        onClick = { onClick(subcategory) },
        shape = shape,
        colors = colors,
        contentPadding = contentPadding,
    ) {
        Column(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .align(Alignment.CenterVertically),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Box(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .align(Alignment.CenterHorizontally),
                contentAlignment = Alignment.TopStart
            ) {
                AsyncImage(
                    modifier =
                    Modifier
                        .fillMaxSize()
                        .aspectRatio(0.66451615f)
                        .alpha(if (isSelected) 0.5f else 1f),
                    model = subcategory.coverUrl(),
                    contentScale = ContentScale.Crop,
                    contentDescription = subcategory.name,
                    placeholder = ColorPainter(colorResource(R.color.bg_03))
                )

                // The check overlay comes after the image inside the Box, so it is drawn on top,
                // centred on the cover.
                if (isSelected) {
                    val circleColor =
                        colorResource(id = R.color.bg_02)
                            .copy(alpha = 0.90f)
                    // The circle fills the 56dp box and the 24dp icon sits centred inside it.
                    Box(
                        modifier = Modifier
                            .align(Alignment.Center)
                            .size(56.dp)
                            .drawBehind { drawCircle(color = circleColor) }
                    ) {
                        Icon(
                            modifier = Modifier
                                .size(24.dp)
                                .align(Alignment.Center),
                            imageVector = ImageVector.vectorResource(id = R.drawable.ic_chekced),
                            tint = colorResource(id = R.color.pbdgreen_04),
                            contentDescription = "checked",
                        )
                    }
                }
            }

            Text(
                modifier = Modifier.requiredSizeIn(minHeight = 40.dp),
                text = subcategory.i18n?.getTranslationIfEnabled() ?: subcategory.name(),
                style = TextStyle(
                    color = colorResource(id = R.color.gray_02),
                    lineHeight = 19.6.sp,
                    fontSize = 14.sp,
                    fontWeight = FontWeight(400),
                    letterSpacing = 0.42.sp,
                ),
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
            )
        }
    }
}

@Composable
fun SubcategoryPage(
    viewModel: OnboardingViewModel,
    uiState: UiState,
    subcategoryState: SubcategoryState,
    onClick: (Subcategory) -> Unit
) {
    LazyVerticalGrid(
        modifier =
        Modifier
            .padding(24.dp),
        columns = GridCells.Fixed(3),
        verticalArrangement = Arrangement.spacedBy(24.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Selection is asked of the state for each item, so a cell redraws its overlay when that
        // state changes.
        items(subcategoryState.subcategories()) { subcategory ->
            SubcategoryItem(
                subcategory = subcategory,
                isSelected = subcategoryState.isSelected(subcategory),
                onClick = onClick
            )
        }
    }
}
