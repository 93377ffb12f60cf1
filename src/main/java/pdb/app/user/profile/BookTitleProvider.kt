/*
 * Builds a title string from a book emoji followed by the profile name.
 */
package pdb.app.user.profile

import pdb.app.repo.profile.Profile

class BookTitleProvider(private val profileDetailData: Profile) : () -> String {

    override fun invoke(): String {
        return "📖 " + profileDetailData.name
    }
}
