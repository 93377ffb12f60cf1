package unnamed

import pdb.app.repo.common.PreviewImage

/** Checks on a [PreviewImage] for code that holds it as a plain value. */
object PreviewImageChecks {
    fun isAnimated(image: PreviewImage): Boolean = image.isAnimated()
}
