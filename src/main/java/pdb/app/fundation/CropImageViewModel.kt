package pdb.app.fundation

import pdb.app.base.ui.BaseViewModel

/**
 * The crop screen keeps no state of its own beyond the fragment's.
 */
class CropImageViewModel : BaseViewModel()
