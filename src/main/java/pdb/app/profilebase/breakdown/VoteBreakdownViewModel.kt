package pdb.app.profilebase.breakdown

import pdb.app.common.UserViewModel

/**
 * The view model of the vote breakdown page. The page shows the breakdown the profile screen
 * already loaded (held by its ProfileShareState), so this one keeps no data of its own.
 */
class VoteBreakdownViewModel : UserViewModel()
