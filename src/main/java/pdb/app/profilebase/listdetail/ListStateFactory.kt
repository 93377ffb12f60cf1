/*
 * Creates a new BoardRepository on every call, so no instance is shared.
 */
package pdb.app.profilebase.listdetail

import unnamed.BoardRepository

object ListStateFactory : () -> BoardRepository {
    override fun invoke(): BoardRepository {
        return BoardRepository()
    }
}
