package unnamed

import pdb.app.base.router.BasicCoverNameInfo
import pdb.app.common.UserContext

/**
 * The board a new post goes to when the user picked none: the default board of the user's
 * configs.
 */
object BoardIds {
    fun defaultId(): String = UserContext.getCurrent()?.userConfigState?.value?.defaultBoard?.id.orEmpty()
}

/**
 * The default board as the id, name and cover a post screen opens with; null when the configs
 * have none.
 */
fun defaultBoardInfo(): BasicCoverNameInfo? =
    UserContext.getCurrent()?.userConfigState?.value?.defaultBoard?.let {
        BasicCoverNameInfo(it.id, it.name, it.image?.picURL)
    }
