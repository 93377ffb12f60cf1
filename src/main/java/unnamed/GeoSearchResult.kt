package unnamed

import pdb.app.repo.user.UserRegion

/** The regions found for the geo filter's search, as a tracked change of the UI state. */
typealias GeoSearchResult = ChangeTracker<List<UserRegion>?>
