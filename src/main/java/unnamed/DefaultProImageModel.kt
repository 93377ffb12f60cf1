package unnamed

import pdb.app.base.R
import pdb.app.common.UserContext

/** The pro badge image: the configured active badge URL, or the bundled wings. */
fun defaultProImageModel(): Any =
    runCatching { UserContext.get().userConfigState.value.urlConfig?.premiumBadgeActive }.getOrNull()
        ?: R.drawable.ic_flag_wings_with_bg
