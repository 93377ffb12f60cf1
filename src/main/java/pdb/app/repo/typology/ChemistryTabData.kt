/*
 * Immutable tab data: avatar image, jump link, prompt text and title, all declared non-null.
 */
package pdb.app.repo.typology

import androidx.annotation.Keep
import pdb.app.network.bean.Image

@Keep
data class ChemistryTabData(
    val avatar: Image,
    val jumpLink: String,
    val selectProfileText: String,
    val title: String
)
