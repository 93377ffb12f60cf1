package unnamed

import pdb.app.profilebase.shareV2.ProfileInstagramStickerState

/** What the share sheet shows besides its actions: the profile sticker of the story card, if any. */
data class ShareState(val profileSticker: ProfileInstagramStickerState?)
