/*
 * An identified, named division that may nest a DivisionType listing more divisions.
 */
package pdb.app.repo.user

import androidx.annotation.Keep

@Keep
data class Division(
    val id: String,
    val name: String,
    val divisions: DivisionType?
){

}
