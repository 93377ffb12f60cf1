package unnamed

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Fixed list parts of the mention sheet. */
class MentionMemberComposables private constructor() {

    /** Space after the row of picked members. */
    fun selectedRowFooter(): @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.width(16.dp)) }

    /** The "@all" row above the members. */
    fun mentionAllHeader(): @Composable LazyItemScope.() -> Unit = {
        Text(
            "@" + stringResource(pdb.app.wording.R.string.common_all),
            fontSize = 15.sp,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
        )
    }

    /** Space under the last member, above the keyboard. */
    fun memberListFooter(): @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(48.dp)) }

    companion object {
        val instance = MentionMemberComposables()
    }
}
