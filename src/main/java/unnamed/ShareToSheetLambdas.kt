/*
 * Gathers the share-sheet composable lambdas under one object so callers pick them by name; each
 * property only points at a top-level lambda in this package, so edit the lambda itself.
 */
package unnamed

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal object ShareToSheetLambdas {
    /**
     * Unlike the ColumnScope cells, the spacer takes a LazyItemScope receiver, so it is meant to
     * be emitted as a lazy-list item.
     */
    val spacerLambda: @Composable LazyItemScope.() -> Unit = ShareToSheetSpacerLambda

    val linkCellLambda: @Composable ColumnScope.() -> Unit = ShareToSheetLinkCellLambda

    val instagramCellLambda: @Composable ColumnScope.() -> Unit = ShareToSheetInstagramCellLambda

    val twitterCellLambda: @Composable ColumnScope.() -> Unit = ShareToSheetTwitterCellLambda

    val moreCellLambda: @Composable ColumnScope.() -> Unit = ShareToSheetMoreCellLambda

    val boxLambda: @Composable () -> Unit = ShareToSheetBoxLambda
}
