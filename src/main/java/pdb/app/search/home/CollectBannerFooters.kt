package pdb.app.search.home

import pdb.app.repo.typology.BannerFooter

// Suspend helper to collect banner footers
suspend fun HomeTrendingSearchViewModel.collectBannerFooters(list: List<BannerFooter>) {
    // Each emitted list replaces the footers and bumps forceNotify.
    updateState(ApplyBannerFooters(list))
}
