/*
 * A view model for image preview that declares no members beyond UserViewModel.
 */
package pdb.app.common.images

import pdb.app.common.UserViewModel

class ImagesPreviewViewModel : UserViewModel()
