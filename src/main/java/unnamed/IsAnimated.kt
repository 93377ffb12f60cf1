package unnamed

import pdb.app.repo.common.PreviewImage

/** GIFs and WebPs are treated as animated. */
fun PreviewImage.isAnimated(): Boolean =
    type.equals("gif", ignoreCase = true) || type.equals("webp", ignoreCase = true)
