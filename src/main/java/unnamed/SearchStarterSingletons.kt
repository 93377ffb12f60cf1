/*
 * Holds a single shared object that hands out a composable drawing the arrow icon in gray_03,
 * filling whatever size the caller's layout gives it.
 */
package unnamed

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import pdb.app.base.R

/**
 * Pieces the search starter screen shares.
 */
class SearchStarterSingletons private constructor() {

    /** The inline arrow drawn after a hint text. */
    fun arrowContent(): @Composable (String) -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_arrow_24),
            contentDescription = null,
            tint = colorResource(R.color.gray_03),
            modifier = Modifier.fillMaxSize(),
        )
    }

    companion object {
        /**
         * The private constructor leaves this as the only instance, so every caller gets the same
         * object and the same arrow lambda factory.
         */
        val INSTANCE = SearchStarterSingletons()
    }
}
