package pdb.app.search.result

import android.os.Bundle
import android.os.Parcelable
import pdb.app.base.common.SearchContext
import pdb.app.common.BaseUserActivity
import unnamed.addFragment

/**
 * Host of the search screen (route "/search/result"): shows [SearchingResultFragment] with the
 * hot word to search at once, the optional title and the optional search context.
 */
class SearchingResultActivity : BaseUserActivity(true) {
    override fun onUserReady(savedInstanceState: Bundle?) {
        // The fragment is added once; after a recreation the fragment manager restores it.
        if (savedInstanceState != null) return
        @Suppress("DEPRECATION")
        val searchContext = intent.getParcelableExtra<Parcelable>("searchContext") as? SearchContext
        addFragment(
            SearchingResultFragment.newInstance(
                intent.getStringExtra("hotWord"),
                searchContext,
                intent.getStringExtra("title")
            ),
            tag = null
        )
    }
}
