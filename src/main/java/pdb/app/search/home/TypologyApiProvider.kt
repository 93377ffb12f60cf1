/*
 * Exposes a SummaryApi property whose getter calls ApiProvider create on every read.
 */
package pdb.app.search.home

import unnamed.ApiProvider
import unnamed.SummaryApi

// typologyApi 提供
val typologyApi: SummaryApi
    get() {
        return ApiProvider.instance.get().create(SummaryApi::class.java)
    }
