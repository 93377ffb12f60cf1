package pdb.app.search.home

import pdb.app.repo.profile.ProfileItem

/**
 * Maps one page's list of ProfileItem to a PagerProfile.
 */
val ProfilesMapper = { it: List<ProfileItem> ->
    TrendingProfilePagerView.PagerProfile(it)
}
