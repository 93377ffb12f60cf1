package unnamed

import pdb.app.common.UserContext

/** Days an expired chat is kept, from the user config; 14 when the config has none. */
fun getExpiredChannelDuration(): Int =
    UserContext.getCurrent()?.userConfigState?.value?.chatConfig?.expiredChannelDuration ?: 14
