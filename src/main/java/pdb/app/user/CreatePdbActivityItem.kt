/*
 * Placeholder PageItem whose fixed type string makes UserActivitiesAdapter pick the create-page
 * card; it supplies no title, count, covers or profile id.
 */
package pdb.app.user

import android.content.Context
import pdb.app.repo.user.PageItem

/**
 * Dummy item to display create pdb page
 */
internal class CreatePdbActivityItem(private val value: String) : PageItem {
    override fun title(context: Context): String {
        return ""
    }

    override fun countInfo(): Int {
        return 0
    }

    override fun countDesc(): String {
        return ""
    }

    override fun type(): String {
        return "create_pdb_page"
    }

    override fun coverUrls(): List<String?>? {
        return null
    }

    override fun profileId(): String? {
        return null
    }
}
